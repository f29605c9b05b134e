/*
 * Metadata for one post: owner, timestamp, ttl, time zone, base storage path, country code,
 * location, youtube value, tags, view count, delete flag and snap mode. The no-arg constructor
 * plus setters allow field-by-field filling. The full constructor starts a new post with delete
 * false and views 0. getTimestamp turns a Double timestamp into a long, so callers get a whole
 * number whichever numeric type was stored.
 */
package com.sybedex.core.api.Models;

import java.util.ArrayList;

public class FirePostMeta {
    private String userId;
    private Object timestamp;
    private int ttl;
    private int time_zone;
    private String base_storage_uri_path;
    /**
     * The " " default lasts only with the no-arg constructor. The full constructor always
     * overwrites it, even with null.
     */
    private String country_code = " ";
    private User.Location location;
    private String youtube;
    private ArrayList<String> tags;
    private boolean delete;
    private int views;
    String snapMode;

    public FirePostMeta() {}

    /**
     * Parameter order differs from field order: base_storage_uri_path comes before time_zone.
     * location is not a parameter and stays null until setLocation.
     */
    public FirePostMeta(String userId, Object timestamp, int ttl, String base_storage_uri_path, int time_zone, String country_code, String youtube, String snapMode, ArrayList<String> tags) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.ttl = ttl;
        this.base_storage_uri_path = base_storage_uri_path;
        this.time_zone = time_zone;
        this.country_code = country_code;
        this.youtube = youtube;
        this.tags = tags;
        this.delete = false;
        this.snapMode = snapMode;
        this.views = 0;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_code() {
        return country_code;
    }


    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setBase_storage_uri_path(String base_storage_uri_path) {
        this.base_storage_uri_path = base_storage_uri_path;
    }

    public void setTime_zone(int time_zone) {
        this.time_zone = time_zone;
    }

    public String getUserId() {
        return userId;
    }

    public Object getTimestamp() {
        // A Double is cut to a whole number, e.g. 1699.9 becomes 1699L. Any other value, including
        // null, comes back as stored.
        if (timestamp instanceof Double) {
            return ((Double) timestamp).longValue();
        }
        return timestamp;
    }

    public int getTtl() {
        return ttl;
    }

    public String getBase_storage_uri_path() {
        return base_storage_uri_path;
    }

    public int getTime_zone() {
        return time_zone;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getViews() {
        return views;
    }

    public User.Location getLocation() {
        return location;
    }

    public void setLocation(User.Location location) {
        this.location = location;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getSnapMode() {
        return snapMode;
    }

    public void setSnapMode(String snapMode) {
        this.snapMode = snapMode;
    }
}
