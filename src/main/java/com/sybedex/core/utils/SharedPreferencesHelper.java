/*
 * Persists app state in several private SharedPreferences files, opening the named file with
 * MODE_PRIVATE on every call and writing through synchronous commit(). Fixed-purpose accessors
 * cover the current user, friends, the first-login flag and the home country. Generic typed save
 * and get methods take the file name from the caller. saveObject and getObject keep Gson JSON in
 * SERIALIZED_DATA, which clearSerializedOldData wipes at most once a day by its stored timestamp.
 * Methods share nothing but the stored files, so any method using the same file name and key can
 * read a value, for example saveStringToPref with USER_DATA_PREFS and getHomeCountry.
 */
package com.sybedex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/***
 ***
 * in this class I save all values for app
 * */

public class SharedPreferencesHelper {

    /**
     * These are public and non-final file names; reassigning one makes later calls open a
     * different file, and data in the old file is then no longer read.
     */
    public static String FRIENDS_LIST_PREFS = "friends_list";
    public static String FRIENDS_DATA_PREFS = "friends_data";
    public static String USER_DATA_PREFS = "user_data";
    public static String META_DATA_PREFS = "meta_data";
    public static String POSTS_DATA = "posts_data";
    public static String POSTS_META = "posts_meta";
    public static String SERIALIZED_DATA = "serialized_data";
    private static String FIRST_LOGIN = "first_login";
    private static String HOME_COUNTRY = "home_country";


    public static void saveCurrentUserName(Context context, String key, String username) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, username);
        // commit() writes to disk on the calling thread, and its success flag is dropped here.
        editor.commit();
    }

    public static String getCurrentUserName(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    public static void saveI18nRegion(Context context, String val) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("i18nRegion", val);
        editor.commit();
    }

    public static String getI18nRegion(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getString("i18nRegion", null);
    }


    public static String getCurrentUserCountryCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        // No method here writes "lkl" by a fixed name; this returns null until something has
        // stored that key in USER_DATA_PREFS.
        return sharedPref.getString("lkl", null);
    }

    public static void saveFriendUserName(Context context, String key, String username) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_DATA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, username);
        editor.commit();
    }

    public static String getFriendUserName(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_DATA_PREFS, Context.MODE_PRIVATE);
        // Unknown friends read as "App User" rather than null, so callers cannot tell a missing
        // entry from a stored one with that text.
        return sharedPref.getString(key, "App User");
    }

    public static void saveInFriendsList(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_LIST_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The friends list is a set of keys whose value is always true; removal deletes the key,
        // so isFriendExists falls back to false.
        editor.putBoolean(key, true);
        editor.commit();
    }

    public static void removeFriendFromList(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_LIST_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean isFriendExists(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_LIST_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, false);

    }

    /**
     * Writes val only when it differs from the stored value, and returns the replaced value or
     * null. Stored "a" with val "a" gives no write and null; stored "a" with val "b" writes "b"
     * and returns "a"; with nothing stored it writes val and returns null, so null alone does not
     * mean nothing changed.
     */
    public static String saveIfNotEquals(Context context, String key, String val, String prefsName) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String oldVal = sharedPref.getString(key, null);
        if (oldVal != null && oldVal.equals(val))
            return null;
        SharedPreferences.Editor editor = sharedPref.edit();
        // When val is null and a value was stored, putString(key, null) removes the key.
        editor.putString(key, val).commit();
        return oldVal;
    }

    public static boolean saveStringToPref(Context context, String key, String val, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putString(key, val)
                .commit();
    }

    /**
     * The Long is unboxed for putLong, so a null val throws NullPointerException;
     * saveBooleanToPref does the same with Boolean.
     */
    public static boolean saveLongToPref(Context context, String key, Long val, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putLong(key, val)
                .commit();
    }

    public static boolean saveBooleanToPref(Context context, String key, Boolean val, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putBoolean(key, val)
                .commit();
    }

    /**
     * Performs the same lookup as getStringFromPref; getString throws ClassCastException if the
     * key holds a non-String value.
     */
    public static String getValue(Context context, String key, String prefsName) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    public static String getStringFromPref(Context context, String key, String prefsName) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    public static Long getLongFromPref(Context context, String key, String prefsName) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key and a stored 0 both read as 0, and a key written as another type throws
        // ClassCastException.
        return sharedPref.getLong(key, 0l);
    }

    /**
     * Clears only the two friends files; user data, meta data and serialized objects are kept.
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_LIST_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().clear().commit();
        sharedPref = context.getSharedPreferences(FRIENDS_DATA_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().clear().commit();
    }

    public static void clearFriendsList(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(FRIENDS_LIST_PREFS, Context.MODE_PRIVATE);
        sharedPref.edit().clear().commit();
    }


    // first login

    public static boolean isFirstLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(META_DATA_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so an install that never called setFirstLogin counts as a first login.
        return prefs.getBoolean(FIRST_LOGIN, true);
    }

    public static boolean setFirstLogin(Context context, boolean val) {
        return saveBooleanToPref(context, FIRST_LOGIN, val, META_DATA_PREFS);
    }

    public static void setHomeCountry(Context context, String val) {
        // Goes through the generic helper, so the commit result is dropped; getHomeCountry reads
        // the same key from the same file.
        saveStringToPref(context, HOME_COUNTRY, val, USER_DATA_PREFS);
    }

    public static String getHomeCountry(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_DATA_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getString(HOME_COUNTRY, null);
    }

    public static void clearSerializedOldData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SERIALIZED_DATA, Context.MODE_PRIVATE);
        // Clears once more than a day (86,400,000 ms) has passed since last_delete, and a missing
        // timestamp reads as 0, so the first call always clears. For example, last_delete
        // 1,000,000 and now 90,000,000 gives 87,400,000 < 90,000,000, so the file is cleared.
        if ((prefs.getLong("last_delete", 0) + TimeUnit.DAYS.toMillis(1)) < System.currentTimeMillis()) {
            prefs.edit().clear().commit();
            // The new timestamp is written in its own commit after the clear, because the clear
            // also removes last_delete from this same file.
            prefs.edit().putLong("last_delete", System.currentTimeMillis()).commit();

            Timber.d("preform shared preferences clearSerializedOldData , last delete :" + Long.toString(prefs.getLong("last_delete", 0)) + " TimeUnit.DAYS.toMillis(1)" + Long.toString(TimeUnit.DAYS.toMillis(1)) + " System.currentTimeMillis()" + Long.toString(System.currentTimeMillis()));
        }
    }

    /**
     * Serializes the runtime object with Gson and stores the JSON under key in SERIALIZED_DATA,
     * where clearSerializedOldData may remove it a day later.
     */
    public static void saveObject(Context context, Object data, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(SERIALIZED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Gson gson = new Gson();
        String json = gson.toJson(data);

        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null when the key is absent or the JSON is malformed; otherwise the caller must cast
     * the returned Object to modelClass's type.
     */
    public static Object getObject(Context context, String key, Class modelClass) {
        SharedPreferences sharedPref = context.getSharedPreferences(SERIALIZED_DATA, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPref.getString(key, null);

        if (json == null) {
            return null;
        } else {
            try {
                return gson.fromJson(json, modelClass);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
