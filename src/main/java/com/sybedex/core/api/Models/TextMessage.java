/*
 * Plain holder of a sender id and message text. A mapper can build it with the empty constructor
 * and setters; the two-argument constructor sets both fields at once.
 */
package com.sybedex.core.api.Models;

import java.io.Serializable;

/**
 * Body of a text chat message, stored under chats/messages/{key}.
 */
public class TextMessage implements Serializable {
    private String userId;
    private String text;

    public TextMessage() {
    }

    public TextMessage(String userId, String text) {
        this.userId = userId;
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
