// Stand-in for the Firebase Storage upload task.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception failure) {
        super(snapshot, failure);
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        /** A file:// URL of the stored object, loadable by Glide and taken back by getReferenceFromUrl. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
