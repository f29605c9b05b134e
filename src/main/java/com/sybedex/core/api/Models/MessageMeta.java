/*
 * Metadata of one chat message: sender, recipient, key, type, ttl, chat id, an optional attached
 * FirePostMeta, a timestamp, and read and delete flags. setTimestamp and setMessageType return
 * this, so they can be chained after the four-argument constructor. getTimestamp turns a Double
 * into a long, the same way FirePostMeta does.
 */
package com.sybedex.core.api.Models;

import java.io.Serializable;

public class MessageMeta implements Serializable {
    String messageTo;
    String messageFrom;
    private int ttl;
    String messageKey;
    String messageType;
    private FirePostMeta firePostMeta;
    private String chatId;

    /**
     * Typed as Object, so it keeps whatever value is set. Read it through getTimestamp to get the
     * Double-to-long conversion.
     */
    Object timestamp;
    boolean readStatus = false;
    boolean delete = false;

    public Object getTimestamp() {
        if (timestamp instanceof Double) {
            return ((Double) timestamp).longValue();
        }
        return timestamp;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getMessageType() {
        return messageType;
    }

    public MessageMeta() {
    }

    /**
     * messageFrom comes first here, ahead of messageTo. messageType, chatId, timestamp and
     * firePostMeta stay null, and both flags stay false.
     */
    public MessageMeta(String messageFrom, String messageTo, String messageKey, int ttl) {
        this.messageTo = messageTo;
        this.messageKey = messageKey;
        this.messageFrom = messageFrom;
        this.ttl = ttl;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getTtl() {
        return ttl;
    }

    public void setFirePostMeta(FirePostMeta firePostMeta) {
        this.firePostMeta = firePostMeta;
    }

    public FirePostMeta getFirePostMeta() {
        return firePostMeta;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    /**
     * Returns this for chaining, e.g. new MessageMeta(from, to, key,
     * ttl).setTimestamp(ts).setMessageType(type).
     */
    public MessageMeta setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public MessageMeta setMessageType(String messageType) {
        this.messageType = messageType;
        return this;
    }

}
