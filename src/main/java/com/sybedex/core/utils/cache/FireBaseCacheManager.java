/*
 * Keeps local copies of Firebase Storage videos in the app's video cache directory and prunes old
 * ones. getOrAddCacheFireBaseFile first checks an in-memory map from URL to cached file name. If
 * that misses, it fetches the object's metadata, names the local file after a hash of the reported
 * MD5, and downloads only when that file is absent. The map is written only after a file is found
 * or downloaded, so later calls for the same URL on this instance skip the metadata request while
 * the file survives. deleteOldVideoFiles runs independently and removes files by modification
 * time.
 */
package com.sybedex.core.utils.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.sybedex.core.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class FireBaseCacheManager extends CacheManager {

    /**
     * Keys are Storage URLs and values are file names inside the video cache dir. Entries are
     * never removed here, so an entry can outlive its file.
     */
    HashMap<String, String> inMemoryVideoFilesMapCache = new HashMap<String, String>();

    private static final long ONE_DAY_MILLISECONDS = 1000 * 60 * 60 * 24; //MILLISECONDS * SECONDS * MINUTES * HOURS
    private static final int DAYS_AGO_TO_DELETE = 1;

    public FireBaseCacheManager(Context context) {
        super(context);
    }

    public void deleteOldVideoFiles(int maxVideosToDelete) {

        // -1 means no limit, 0 deletes nothing, and anything below -1 is rejected before touching
        // the disk.
        if (maxVideosToDelete < -1) {

            Timber.e("maxVideosToDelete value is invalid ,maxVideosToDelete = " + Integer.toString(maxVideosToDelete));
            return;
        }
        // Cutoff is now minus one day, so a file last modified 25 hours ago passes the filter and
        // one modified 23 hours ago stays.
        final long daysAgoInMilli = new Date().getTime() - DAYS_AGO_TO_DELETE * ONE_DAY_MILLISECONDS;

        File[] filesToDelete = getVideoCacheDir(this.context).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.lastModified() < daysAgoInMilli);
            }
        });
        try {
            // If listFiles returned null, for example for an unreadable dir, Arrays.asList throws
            // and the catch below absorbs it.
            List<File> filesToDeleteList = Arrays.asList(filesToDelete);
            // -1 means no limit on the number of files to delete
            if (maxVideosToDelete != -1 && filesToDeleteList.size() > maxVideosToDelete) {
                // listFiles gives no ordering, so with 5 old files and a limit of 2, the two
                // deleted are the first two in listing order, not the oldest.
                filesToDeleteList = filesToDeleteList.subList(0, maxVideosToDelete);
            }
            for (File file : filesToDeleteList) {
                // The boolean result is ignored; a file that fails to delete remains and is
                // offered again on the next call.
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
            Timber.d("Do not crash the app if file deletion not succeeded ");
        }
    }


    /**
     * The callback fires only when a local file is available. Metadata or download failures are
     * only logged; a failed download's partial file is deleted.
     */
    public void getOrAddCacheFireBaseFile(final String url, final ICacheCallback callback) {
        String fileNameInDir = inMemoryVideoFilesMapCache.get(url);

        if (fileNameInDir != null) {
            final File optionalCachedVideoFile = getVideoCached(this.context, fileNameInDir);
            // Re-checked on disk because deleteOldVideoFiles may have removed the file after the
            // map entry was written.
            if (isVideoCached(this.context, fileNameInDir)) {
                callback.getCachedFile(optionalCachedVideoFile);
                Timber.d("load video from map cache");
                return;
            }

        }

        // Everything below completes asynchronously, so the callback fires after this method
        // returns, or not at all.
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference httpsReference = storage.getReferenceFromUrl(url);

        httpsReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {

                // The name is derived from content, not the URL: two URLs serving identical bytes
                // share one file, and a re-uploaded object gets a new name.
                final String fileNameInDir = Utils.MD5_Hash(storageMetadata.getMd5Hash().getBytes());
                Timber.i(" file hash md5: " + fileNameInDir);
                final File optionalCachedVideoFile = getVideoCached(FireBaseCacheManager.this.context, fileNameInDir);
                if (isVideoCached(FireBaseCacheManager.this.context, fileNameInDir)) {
                    callback.getCachedFile(optionalCachedVideoFile);
                    inMemoryVideoFilesMapCache.put(url, fileNameInDir);
                } else {
                    Timber.d("try to fetch video from server");

                    // Downloads straight to the final cache path, which is why a failure must
                    // remove the partial file.
                    httpsReference.getFile(optionalCachedVideoFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Timber.i("Saved file successfully into : " + optionalCachedVideoFile.toURI().toString());
                            callback.getCachedFile(optionalCachedVideoFile);
                            inMemoryVideoFilesMapCache.put(url, fileNameInDir);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Timber.w("failed to load file from full Url : " + url);
                            // A partial file at the cache path would later pass as cached.
                            optionalCachedVideoFile.delete();
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Timber.i("failed to load metadata from full Url : " + url);
            }
        });
    }
}
