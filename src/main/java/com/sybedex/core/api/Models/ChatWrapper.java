/*
 * Client-side holder for one chat. It wraps a ChatItem of type T together with the chat id, the
 * friend's UID and name, loaded messages, pending message meta keys, and the last message's meta
 * and data. equals and hashCode use ids only, so two wrappers with the same id count as equal even
 * if their other contents differ. chatItem is transient, so Java serialization skips it.
 */
package com.sybedex.core.api.Models;

import java.util.ArrayList;

public class ChatWrapper<T extends ChatItem> {
    String friendUserUID;
    String friendUserName;


    ArrayList<String> pendingMessagesMetaKeys;
    /**
     * Uses raw ItemWrapper, so messages with any data and metadata types can be mixed in one list.
     */
    ArrayList<ItemWrapper> messages;
    MessageMeta lastMessageMeta;
    ItemWrapper lastMessageData;
    User.UserMinimalData userMinimalData;

    String id;
    transient T chatItem;

    public String getId() {
        return id;
    }

    public T getChatItem() {
        return chatItem;
    }

    public void setChatItem(T chatItem) {
        this.chatItem = chatItem;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public String getFriendUserUID() {
        return friendUserUID;
    }

    public void setFriendUserUID(String friendUserUID) {
        this.friendUserUID = friendUserUID;
    }


    public ArrayList<String> getPendingMessagesMetaKeys() {
        return pendingMessagesMetaKeys;
    }

    public void setPendingMessagesMetaKeys(ArrayList<String> pendingMessagesMetaKeys) {
        this.pendingMessagesMetaKeys = pendingMessagesMetaKeys;
    }

    public MessageMeta getLastMessageMeta() {
        return lastMessageMeta;
    }

    public void setLastMessageMeta(MessageMeta lastMessageMeta) {
        this.lastMessageMeta = lastMessageMeta;
    }

    public ItemWrapper getLastMessageData() {
        return lastMessageData;
    }

    public void setLastMessageData(ItemWrapper lastMessageData) {
        this.lastMessageData = lastMessageData;
    }

    public ArrayList<ItemWrapper> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<ItemWrapper> messages) {
        this.messages = messages;
    }

    public User.UserMinimalData getUserMinimalData() {
        return userMinimalData;
    }

    public void setUserMinimalData(User.UserMinimalData userMinimalData) {
        this.userMinimalData = userMinimalData;
    }

    /**
     * Both lists start empty, so addPendingMessage and addMessage need no null checks. Every other
     * field stays null until set.
     */
    public ChatWrapper(String id, T chatItem) {
        this.id = id;
        this.chatItem = chatItem;
        this.pendingMessagesMetaKeys = new ArrayList<>();
        this.messages = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChatWrapper)) {
            return false;
        }
        ChatWrapper other = (ChatWrapper) obj;
        // obj must have a non-null id. The cast is raw, so wrappers with different T can still be
        // equal.
        return (other.id.equals(this.getId()));
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Keys pile up in insertion order, with duplicates allowed, until clearPendingMessage empties
     * the list.
     */
    public void addPendingMessage(String pendingMessageMetaKey) {
        this.pendingMessagesMetaKeys.add(pendingMessageMetaKey);
    }

    public void clearPendingMessage() {
        this.pendingMessagesMetaKeys.clear();
    }

    public void addMessage(ItemWrapper message) {
        this.messages.add(message);
    }

}
