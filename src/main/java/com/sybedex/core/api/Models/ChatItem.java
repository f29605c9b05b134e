/*
 * Models one chat between two users given by UID. It stores the keys of the last message and its
 * meta, a last-update timestamp, a blocked flag and a Limitations object. The no-arg constructor
 * and getter/setter pairs allow field-by-field filling, while the two other constructors build new
 * chats in code. compareTo compares a target timestamp with the stored one, and Limitations groups
 * the deletedAt and blockedBy maps.
 */
package com.sybedex.core.api.Models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatItem {
    ///userUID's keys/////////
    String friendAUID;
    String friendBUID;
    //end of user uid

    String lastMessageKey;
    String lastMessageMetaKey;
    /**
     * Typed as Object, but compareTo casts it to Long. Any other non-null type, such as a Double,
     * throws ClassCastException there.
     */
    Object lastUpdateTimestamp;
    Boolean blocked;
    Limitations limitations;

    /**
     * Nothing in this class fills this map, so it stays null until setMetaMessagesKeys is called.
     */
    HashMap<String, Boolean> metaMessagesKeys;

    public String getFriendAUID() {
        return friendAUID;
    }

    public void setFriendAUID(String friendAUID) {
        this.friendAUID = friendAUID;
    }

    public String getFriendBUID() {
        return friendBUID;
    }

    public void setFriendBUID(String friendBUID) {
        this.friendBUID = friendBUID;
    }

    public Object getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(Object lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public String getLastMessageMetaKey() {
        return lastMessageMetaKey;
    }

    public void setLastMessageMetaKey(String lastMessageMetaKey) {
        this.lastMessageMetaKey = lastMessageMetaKey;
    }

    public String getLastMessageKey() {
        return lastMessageKey;
    }

    public void setLastMessageKey(String lastMessageKey) {
        this.lastMessageKey = lastMessageKey;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Limitations getLimitations() {
        return limitations;
    }

    public void setLimitations(Limitations limitations) {
        this.limitations = limitations;
    }

    public HashMap<String, Boolean> getMetaMessagesKeys() {
        return metaMessagesKeys;
    }

    public void setMetaMessagesKeys(HashMap<String, Boolean> metaMessagesKeys) {
        this.metaMessagesKeys = metaMessagesKeys;
    }

    public ChatItem() {
    }


    //friendAUID and friendBUID are uids not userNames
    public ChatItem(String friendAUID, String friendBUID, Object lastUpdateTimestamp) {
        this.friendAUID = friendAUID;
        this.friendBUID = friendBUID;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        this.limitations = new Limitations();
        this.blocked = false;
    }

    //friendAUID and friendBUID are uids not userNames
    public ChatItem(String friendAUID, String friendBUID, String lastKey, String lastMetaKey, Object lastUpdateTimestamp) {
        this.friendAUID = friendAUID;
        this.friendBUID = friendBUID;
        this.lastMessageKey = lastKey;
        this.lastMessageMetaKey = lastMetaKey;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        this.blocked = false;
    }


    /**
     * Returns timestamp_target.compareTo(lastUpdateTimestamp). For example, target 100 against
     * stored 200 gives -1, a later target gives a positive value, and equal values give 0. It also
     * returns 0 when either value is null.
     */
    public int compareTo(Long timestamp_target) {
        int compare_result = 0;
        if (timestamp_target != null && lastUpdateTimestamp != null) {
            compare_result = timestamp_target.compareTo((Long) lastUpdateTimestamp);
        }
        return compare_result;
    }

    /**
     * Both maps start empty in the constructor, so entries can be added without null checks unless
     * a setter replaces them with null.
     */
    public static class Limitations implements Serializable {
        Map<String, String> deletedAt;
        Map<String, Boolean> blockedBy;

        public Map<String, String> getDeletedAt() {
            return deletedAt;
        }

        public void setDeletedAt(Map<String, String> deletedAt) {
            this.deletedAt = deletedAt;
        }

        public Map<String, Boolean> getBlockedBy() {
            return blockedBy;
        }

        public void setBlockedBy(Map<String, Boolean> blockedBy) {
            this.blockedBy = blockedBy;
        }

        public Limitations() {
            this.deletedAt = new HashMap<>();
            this.blockedBy = new HashMap<>();
        }
    }
}
