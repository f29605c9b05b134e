// Stand-in for the Firebase Storage reference: one object (file) of the local store. Transfers run at once on
// the calling thread; their listeners are called on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Base64;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder();
        for (String segment : (path + "/" + pathString).split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, bucket, joined.toString());
    }

    private File file() {
        return new File(new File(storage.folder, bucket), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            file().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file())) {
                out.write(bytes);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file()), bytes.length), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /**
     * This stub ignores the metadata argument, while the real client stores it, such as the
     * content type, with the object.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        try {
            file().getParentFile().mkdirs();
            long size = copy(new File(uri.getPath()), file());
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file()), size), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    public FileDownloadTask getFile(File destination) {
        try {
            copy(existing(), destination);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            return new FileDownloadTask(null, e);
        }
    }

    public Task<StorageMetadata> getMetadata() {
        try (InputStream in = new FileInputStream(existing())) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            // This stub fills in only the MD5 hash; the content type and the other fields the real
            // service returns stay null.
            return Tasks.forResult(new StorageMetadata(null, Base64.getEncoder().encodeToString(md5.digest())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            return Tasks.forResult(Uri.fromFile(existing()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private File existing() throws FirebaseException {
        if (!file().isFile()) {
            // The real client fails with a StorageException for a missing object, not this plain
            // FirebaseException.
            throw new FirebaseException("Object does not exist at location.");
        }
        return file();
    }

    private static long copy(File from, File to) throws IOException {
        long size = 0;
        try (InputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
        }
        return size;
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
