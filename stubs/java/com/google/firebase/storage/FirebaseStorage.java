// Stand-in for the Firebase Storage client: a file store in a local folder, java.io.tmpdir/firebase-storage,
// holding gs://<bucket>/<path> as <folder>/<bucket>/<path>. Download URLs are file:// URLs of the stored files.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Deletes every stored file. */
    public static synchronized void resetForTests() {
        delete(getInstance().folder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Takes "gs://bucket[/path]" or a download URL this store gave out. */
    public StorageReference getReferenceFromUrl(String url) {
        String bucketAndPath;
        if (url.startsWith("gs://")) {
            bucketAndPath = url.substring("gs://".length());
        } else {
            String file = Uri.parse(url).getPath();
            if (!url.startsWith("file:") || !file.startsWith(folder.getPath() + "/")) {
                throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
            }
            bucketAndPath = file.substring(folder.getPath().length() + 1);
        }
        int slash = bucketAndPath.indexOf('/');
        return slash < 0 ? new StorageReference(this, bucketAndPath, "")
                : new StorageReference(this, bucketAndPath.substring(0, slash), bucketAndPath.substring(slash + 1));
    }
}
