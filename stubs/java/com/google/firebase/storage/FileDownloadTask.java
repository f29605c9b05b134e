// Stand-in for the Firebase Storage download-to-file task.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(TaskSnapshot snapshot, Exception failure) {
        super(snapshot, failure);
    }

    public static class TaskSnapshot {
    }
}
