package com.sybedex.core.utils.cache;

import android.content.Context;

import com.sybedex.core.utils.Utils;

import java.io.File;

import timber.log.Timber;

/**
 * Caching class that creates a private cache dir and tests whether
 * a file is already stored in the video cache directory.
 */

public class CacheManager {
    Context context;
    public CacheManager(Context context)
    {
        this.context = context;
    }

    /**
     * Receives the local file once it is present in the cache.
     */
    public interface ICacheCallback {
        void getCachedFile(File cacheFile);
    }

    public File getImageStorageDir(Context context) {

        return getCacheStorageDir(context, "images");
    }

    public File getVideoCacheDir(Context context) {

        return getCacheStorageDir(context, "videos");
    }

    /**
     * Returns the folder even if mkdirs failed, so the returned path may not exist.
     */
    public File getCacheStorageDir(Context context, String cacheFolderName) {
        // Get the app's private cache directory for the given folder name.
        File file = Utils.getPrivateCacheStorageDir(context, cacheFolderName);
        if (!file.exists()) {
            boolean dirCreated = file.mkdirs();

            if (!dirCreated) {
                Timber.i("Directory not created");
            }
        } else {
            Timber.i("Directory not created, probably already exist");
        }
        return file;
    }

    /**
     * returns true if a file with the given name exists in the video cache folder
     */
    protected boolean isVideoCached(Context context, String fullPathUrl) {
        // fullPathUrl is treated as a name relative to the video folder, not as a URL.
        File file = new File(getVideoCacheDir(context), fullPathUrl);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the path whether or not the file exists. Check isVideoCached before relying on it.
     */
    protected File getVideoCached(Context context, String fullPathUrl) {

        return new File(getVideoCacheDir(context), fullPathUrl);

    }
}
