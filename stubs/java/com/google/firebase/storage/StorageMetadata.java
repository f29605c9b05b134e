// Stand-in for the Firebase Storage object metadata.
package com.google.firebase.storage;

public class StorageMetadata {

    private final String contentType;
    private final String md5Hash;

    StorageMetadata(String contentType, String md5Hash) {
        this.contentType = contentType;
        this.md5Hash = md5Hash;
    }

    /** Base64 of the MD5 of the stored bytes, as the real service gives it. */
    public String getMd5Hash() {
        return md5Hash;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, null);
        }
    }
}
