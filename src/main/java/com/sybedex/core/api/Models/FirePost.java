/*
 * Data holder for one post: each getter and setter mirrors one field, except getTimestamp, which
 * turns a Double into a long. The no-argument constructor and setters let mappers fill it field by
 * field. The eight-argument constructor sets the core fields and leaves coverImageUrl,
 * youtube_props, key and views to their setters.
 */
package com.sybedex.core.api.Models;

/**
 * One post (a feed post or a chat message post). Read with DataSnapshot.getValue, written with
 * Jackson (getter names are the database child names) and cached with Gson. key and views are
 * filled at read time from the snapshot key and the post meta.
 */
public class FirePost extends BasePost {

    /**
     * postMediaType stores one of these names as a String, so callers compare it with toString().
     */
    public enum PostMediaType { IMAGE, VIDEO }

    private Author author;
    private String postType;
    /**
     * ServerValue.TIMESTAMP when written, a Long after reading (a Double after a Gson round trip).
     */
    private Object timestamp;
    private String full_url;
    private String description;
    private String postMediaType;
    private String thumb_url;
    private String thumb_storage_uri;
    private String coverImageUrl;
    private YouTubeProps youtube_props;
    /**
     * Stays null until setKey, since no constructor sets it.
     */
    private String key;
    /**
     * 0 until setViews is called.
     */
    private int views;

    public FirePost() {
    }

    /**
     * Leaves coverImageUrl and youtube_props null, key null and views 0.
     */
    public FirePost(Author author, String postType, Object timestamp, String full_url, String description,
                    String postMediaType, String thumb_url, String thumb_storage_uri) {
        this.author = author;
        this.postType = postType;
        this.timestamp = timestamp;
        this.full_url = full_url;
        this.description = description;
        this.postMediaType = postMediaType;
        this.thumb_url = thumb_url;
        this.thumb_storage_uri = thumb_storage_uri;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public Object getTimestamp() {
        // longValue drops any fraction, e.g. a cached 1.5E12 comes back as 1500000000000L, so
        // readers see a Long whether the post came from the database or the cache.
        if (timestamp instanceof Double) {
            return ((Double) timestamp).longValue();
        }
        // Any other value, including null or the write placeholder, is returned unchanged, so
        // callers must check the type before casting.
        return timestamp;
    }

    public void setTimestamp(Object timestamp) {
        // Stored as given; the Double conversion happens only when read through getTimestamp.
        this.timestamp = timestamp;
    }

    public String getFull_url() {
        return full_url;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPostMediaType() {
        return postMediaType;
    }

    public void setPostMediaType(String postMediaType) {
        this.postMediaType = postMediaType;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getThumb_storage_uri() {
        return thumb_storage_uri;
    }

    public void setThumb_storage_uri(String thumb_storage_uri) {
        this.thumb_storage_uri = thumb_storage_uri;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public YouTubeProps getYoutube_props() {
        return youtube_props;
    }

    public void setYoutube_props(YouTubeProps youtube_props) {
        this.youtube_props = youtube_props;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
