package com.sybedex.core.api.Models;

import java.io.Serializable;

/**
 * The user who made a post: display name, uid and the location at upload time (may be null).
 */
public class Author implements Serializable {
    private String full_name;
    private String uid;
    private User.Location location;

    public Author() {
    }

    public Author(String full_name, String uid) {
        this.full_name = full_name;
        this.uid = uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public User.Location getLocation() {
        return location;
    }

    public void setLocation(User.Location location) {
        this.location = location;
    }
}
