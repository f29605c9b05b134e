/*
 * Wraps three SharedPreferences files. One holds per-section background URLs with an age-based
 * wipe, one holds YouTubeProps cached as Gson JSON keyed by cue, and one holds playlists read by
 * name. Each write uses commit(), which writes synchronously, and each read returns null when the
 * key is missing or the JSON is malformed.
 */
package com.jalmerel.ontop.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sybedex.core.api.Models.YouTubeProps;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StoreMusicCacheHelper {
    /**
     * One file holds both the section URLs and the last_delete timestamp, so clearing it also
     * resets the timestamp.
     */
    public static String SINGLE_BACKGROUND_CACHE_FILE = "single_background_cache_file";
    public static String CACHED_YOUTUBE_PROPS = "cached_youtube_props";
    //playlist videos shared pref file
    public static String PLAYLIST_DATA_FILE = "playlist_data";
    /**
     * Defined but not read anywhere in this class.
     */
    public static String SECTION_FIRST_VIDEO_CACHE_FILE = "section_first_video_cache_file";

    /**
     * delete cached background data every 6 days
     */
    public static void checkToClearOldData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first call always clears. Example: after a wipe
        // at day 0, a call on day 5 keeps the data and a call on day 7 clears it.
        if (prefs.getLong("last_delete", 0) + TimeUnit.DAYS.toMillis(6) < System.currentTimeMillis()) {
            prefs.edit().clear()
                    .commit();
            // Written after clear() because clear() also removes last_delete; without it, every
            // call would wipe the data again.
            prefs.edit().putLong("last_delete", System.currentTimeMillis()).commit();
            Timber.d("preform shared preferences SINGLE_BACKGROUND_CACHE_FILE"
                    + " , last delete :"
                    + Long.toString(prefs.getLong("last_delete", 0))
                    + " TimeUnit.DAYS.toMillis(1)" + TimeUnit.DAYS.toMillis(1) + " System.currentTimeMillis()" + System.currentTimeMillis());
        }
    }

    /**
     * Wipes the section URLs and last_delete alike, so the next checkToClearOldData call clears
     * again.
     */
    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);

            prefs.edit().clear()
                    .commit();

    }

    /**
     * Returns null when nothing has been cached for that key.
     */
    public static String getBackgroundUrlPerSection(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static void cacheBackgroundUrlPerSection(Context context, String key, String url) {
        SharedPreferences prefs = context.getSharedPreferences(
                SINGLE_BACKGROUND_CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, url);
        edit.commit();


    }


    public static void cacheYoutubeProps(Context context, YouTubeProps youTubeProps) {
        SharedPreferences prefs =context.getSharedPreferences(
                CACHED_YOUTUBE_PROPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(youTubeProps);
        // Keyed by the cue value, so caching props that share a cue overwrites the earlier entry.
        edit.putString(youTubeProps.getYoutube_cue(), json);
        edit.commit();
    }

    /**
     * The key must be the cue used in cacheYoutubeProps. The Guava TypeToken only supplies the
     * Type that Gson needs.
     */
    public static YouTubeProps getCacheYoutubeProps(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                CACHED_YOUTUBE_PROPS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<YouTubeProps>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the same playlist_data file that StorePlaylistsHelper writes, with the same null
     * rules.
     */
    public static ArrayList<YouTubeProps> getPlaylistVideos(Context context, String playlistName) {
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_DATA_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(playlistName, null);
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<YouTubeProps>>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
