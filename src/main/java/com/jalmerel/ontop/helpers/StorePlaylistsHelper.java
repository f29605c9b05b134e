/*
 * Persists playlists as Gson JSON in the playlist_data preferences file. Each playlist's video
 * list is stored under its own name, and the list of names is stored under a fixed key. Writes
 * commit synchronously, and reads return null for a missing key or malformed JSON.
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
import java.util.List;

public class StorePlaylistsHelper {
        /**
         * Same file name as StoreMusicCacheHelper.PLAYLIST_DATA_FILE, so both classes see the same
         * data.
         */
        public static String PLAYLIST_DATA_FILE = "playlist_data";
        public static String PLAYLIST_MAIN = "My Playlist";
        /**
         * Shares one key space with the playlist names, so a playlist with this exact name would
         * overwrite the stored name list.
         */
        public static String PLAYLISTS_LIST = "playlist_list";
        /**
         * Replaces the whole stored list for this name rather than appending; callers pass the
         * full updated list.
         */
        public static void addToPlayList(Context context, List<YouTubeProps> youTubePropList, String playlistName) {
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_DATA_FILE, Context.MODE_PRIVATE);
        //Set Properties for UserPlaylists
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(youTubePropList);
        edit.putString(playlistName, json);
        edit.commit();
    }

        /**
         * Also overwrites the entire name list, so callers must include the existing names.
         */
        public static void setPlayListNames(Context context, List<String> playlistList ) {
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_DATA_FILE, Context.MODE_PRIVATE);
        //Set Properties for UserPlaylists
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(playlistList);
        edit.putString(PLAYLISTS_LIST, json);
        edit.commit();
    }

        /**
         * Returns null until setPlayListNames has run, or when the stored JSON does not parse.
         */
        public static ArrayList<String> getPlaylistNames(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_DATA_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(PLAYLISTS_LIST, null);
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

        /**
         * Returns null for an unknown name; an empty list comes back only if an empty list was
         * saved.
         */
        public static ArrayList<YouTubeProps> getPlaylistVideos(Context context,String playlistName) {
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
