/*
 * Keeps chats, other users' chats, friends and minimal user data keyed by string in one lazily
 * created, process-wide instance.
 */
package com.sybedex.core.services;

import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.User;

import java.util.ArrayList;
import java.util.HashMap;

public class DataService {

    ArrayList<ChatWrapper> chatList = new ArrayList<>();

    ArrayList<ChatWrapper> othersChatList = new ArrayList<>();

    ArrayList<User.UserMinimalData> friends = new ArrayList<>();

    HashMap<String,User.UserMinimalData> userMinimalDataMap = new HashMap<>();

    /**
     * Each getter returns the field itself, so changes a caller makes to a returned collection are
     * seen by every other caller.
     */
    public ArrayList<ChatWrapper> getChatList() {
        return chatList;
    }

    public ArrayList<ChatWrapper> getOthersChatList() {
        return othersChatList;
    }

    public ArrayList<User.UserMinimalData> getFriends() {
        return friends;
    }

    public HashMap<String, User.UserMinimalData> getUserMinimalDataMap() {
        return userMinimalDataMap;
    }

    private static DataService mInstance = null;



    /**
     * Synchronized, so concurrent first calls still create only one instance; the private
     * constructor blocks any other creation.
     */
    public static synchronized DataService getInstance(){
        if(mInstance == null){
            mInstance = new DataService();
        }
        return mInstance;
    }




    private DataService(){


    }



}
