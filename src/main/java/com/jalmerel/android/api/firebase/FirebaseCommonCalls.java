/*
 * Static helpers over the Firebase Realtime Database for posts, users, follows and chats. Counters
 * and single fields are changed with runTransaction, while multi-node changes such as
 * follow/unfollow, chat creation and message sending go through one updateChildren call on the
 * base reference, so all their paths are applied together. Reads are one-shot listeners whose
 * results go back through the small callback interfaces declared here. The three message fetchers
 * check SharedPreferences first and cache what they load from the server. Sending a text message
 * takes two writes in order: the body, and only then the meta and conversation fields.
 */
package com.jalmerel.android.api.firebase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.sybedex.core.api.Models.ChatItem;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.MessageMeta;
import com.sybedex.core.api.Models.TextMessage;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FirebaseCommonCalls {


    /**
     * Used only by the android.util.Log calls; the Timber calls build their own tags.
     */
    private static String TAG = FirebaseCommonCalls.class.getSimpleName();

    interface IServerCalls {
        void increaseNumberOfViews(String key, String userId);
    }


    /**
     * Callback for the message fetchers: a fetch that finds its data calls fetched, one whose
     * snapshot does not exist calls failed.
     */
    public interface fetchData<T> {
        void fetched(T data);

        void failed(String errorInfo);
    }


    /**
     * Callback for fetchPostByKey; fetched receives the post and its meta wrapped together under
     * the post key.
     */
    public interface FetchPostCallBack {
        void fetched(ItemWrapper item);

        void failed(String errorInfo);
    }

    /**
     * Receives true after profile_images was written and the thumbnail mirrored, false when the
     * write reported an error.
     */
    public interface setProfileImageCallBack {
        void onSetImageProfile(boolean isSet);
    }

    public interface GetUserMinimalDataCallBack {
        void onGetUserMinimalData(User.UserMinimalData userMinimalData);
    }

    /**
     * Adds one to the view count stored in the post's meta under postId.
     */
    public static void increaseNumberOfViews(String postOwnerId, final String postId) {


        FirebaseUtil.getPostsMetaRef()
                .child(postId).child("views")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {

                        // runTransaction may run this several times, each time with the latest
                        // server value, so two clients counting at once both land: 41 becomes 42,
                        // then 43. A null value means the views node does not exist yet, so the
                        // count starts at 1.
                        Integer views = mutableData.getValue(Integer.class);
                        if (views == null) {
                            mutableData.setValue(1);
                        } else {
                            mutableData.setValue(views + 1);
                        }
                        return Transaction.success(mutableData);

                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

                        // Only a committed transaction is logged; a failed or aborted one passes
                        // silently.
                        if (committed) {
                            Timber.d("Transaction of increase views count for postId : " + postId + " completed");
                        }

                    }
                });


    }

    /**
     * Same counting transaction as increaseNumberOfViews, but on the per-user total under userId,
     * and it logs both outcomes.
     */
    public static void increaseNumberOfViewsPerUser(final String userId) {


        FirebaseUtil.getUsersTotalViewsRef()
                .child(userId).child("views")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {

                        Integer views = mutableData.getValue(Integer.class);
                        if (views == null) {
                            mutableData.setValue(1);
                        } else {
                            mutableData.setValue(views + 1);
                        }
                        return Transaction.success(mutableData);

                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

                        if (committed) {
                            Timber.d("Transaction of increase views count for userId: " + userId + " completed");
                        } else {
                            Timber.d("Transaction of increase views count for userId: " + userId + " failed");

                        }

                    }
                });


    }

    /**
     * Records that userId reported the message post postId, at chats/violations/postId/userId.
     * Reporting the same post again writes the same key, so it is not counted twice.
     */
    public static void reportOnViolationChatMessage(final Context context, String postId, String userId) {
        Timber.d("Starting report on violation on post id :" + postId);

        // A single-entry multi-path update; the true value under the reporter's id is a marker,
        // not a counter.
        Map<String, Object> postUpdates = new HashMap<>();


        postUpdates.put(FirebaseUtil.getChatViolationsPath() + "/" + postId + "/" + userId, true);


        FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                if (databaseError != null) {
                    // The failure toast shows the literal text operation_failed rather than a
                    // string resource.
                    Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "failed to perform reportOnViolation" + databaseError.getMessage());
                } else {
                    Toast.makeText(context, R.string.report_violation_toast, Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Same as reportOnViolationChatMessage but writes under the general violations path:
     * violations/postId/userId set to true. A repeated report from one user rewrites the same key.
     */
    public static void reportOnViolation(final Context context, String postId, String userId) {
        Timber.d("Starting report on violation on post id :" + postId);

        Map<String, Object> postUpdates = new HashMap<>();


        postUpdates.put(FirebaseUtil.getViolationsPath() + "/" + postId + "/" + userId, true);


        FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                if (databaseError != null) {
                    Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "failed to perform reportOnViolation" + databaseError.getMessage());
                } else {
                    Toast.makeText(context, R.string.report_violation_toast, Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Runs one separate transaction per meta key. They are not atomic as a group, so some keys can
     * commit while others fail. An empty list does nothing.
     */
    public static void setMessageAsSeen(final String chatId, ArrayList<String> metaKeyList) {

        for (String metaKey : metaKeyList) {

            setMessageAsSeen(chatId, metaKey);

        }


    }


    /**
     * The transaction ignores the current value and always stores value at
     * users/userId/locales/country_code, so the last caller wins.
     */
    public static void setLastKnownLocation(String userId, final String value) {
        FirebaseUtil.getUsersRef().child(userId).child("locales").child("country_code")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(value);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                        if (committed) {
                            Log.v(TAG, "Transaction of set last known location completed");

                        }


                    }
                });
    }

    /**
     * setValue replaces the whole locations node of the user, and no completion listener is
     * attached, so errors are not reported.
     */
    public static void setUserLocation(String userId, User.Location location) {

        FirebaseUtil.getUsersRef().child(userId).child("locations").setValue(location);
    }

    /**
     * Writes the image URL into the current user's minimal-data node under signedUrlThumb.
     * setProfileImage calls it after a successful save, so lightweight user reads see the new
     * thumbnail.
     */
    public static void setUserMinimalDataImageProfile(final String userImage) {
        FirebaseUtil.getUserMinimalRefById(FirebaseUtil.getCurrentUserId()).child("signedUrlThumb")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(userImage);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                        if (committed) {
                            Log.v(TAG, "Transaction of set Minimal Data Image Profile completed");

                        }


                    }
                });


    }

    /**
     * Sets readStatus to true on one message meta. Repeating it leaves the same result, so calling
     * it twice for one key is harmless.
     */
    public static void setMessageAsSeen(String chatId, final String metaKey) {

        FirebaseUtil.getMessagesMetaRef().child(metaKey).child("readStatus")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        mutableData.setValue(true);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                        if (committed) {
                            Log.v(TAG, "Transaction of set message as seen " + " completed");

                        }


                    }
                });


    }

    /**
     * true shows the person icon (already following) and false the add-person icon. The background
     * is cleared in both cases.
     */
    public static void setFollowIcon(boolean isFollow, ImageView view) {
        if (isFollow) {
            view.setImageResource(R.drawable.ic_person_black_36dp);
        } else {
            view.setImageResource(R.drawable.ic_person_add_black_36dp);
        }
        view.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Toggles following of friendToFollow by the user CUID. It first reads whether the current
     * user's followings already contain the friend, then writes both sides of the relation in one
     * update.
     */
    public static void followUser(final Activity context, final String friendToFollow, final ImageView followIcon, final String CUID) {

        FirebaseUtil.getCurrentUserFollowingsRef().child(friendToFollow).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Map<String, Object> postUpdates = new HashMap<>();
                // Kept final because the completion listener below reads it to choose which local
                // list change to make.
                final boolean friendExists = dataSnapshot.exists();
                if (friendExists) {
                    //if your already a friend, we need to unfollow the userID
                    //this adds an update to delete the userId:true from your friends list
                    Log.d(TAG, "unfollow operation :");
                    // In updateChildren a null value deletes that path, so these two entries
                    // remove the following and the matching follower entry together.
                    postUpdates.put(FirebaseUtil.getCurrentUserFollowingsPath() + friendToFollow, null);
                    postUpdates.put(FirebaseUtil.getSpecificUserFollowersPath(friendToFollow) + "/" + CUID, null);
                    // The icon changes before the server write finishes and is left as set if the
                    // write fails.
                    setFollowIcon(false, followIcon);

                } else {
                    //this adds an update to add the useris:true to your friends list
                    Log.d(TAG, "follow operation :");
                    postUpdates.put(FirebaseUtil.getCurrentUserFollowingsPath() + friendToFollow, true);
                    postUpdates.put(FirebaseUtil.getSpecificUserFollowersPath(friendToFollow) + "/" + CUID, true);
                    setFollowIcon(true, followIcon);


                }


                FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                        if (databaseError != null) {
                            Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "failed to perform follow/unfollow operation" + databaseError.getMessage());
                        } else {
                            // The local friends list in SharedPreferences is changed only after
                            // the server confirmed the update, so it follows the server state.
                            if (friendExists) {
                                //unfollow operation updated success
                                //also remove from shared preferences the id
                                SharedPreferencesHelper.removeFriendFromList(context, friendToFollow);

                            } else {
                                //follow operation updated success
                                // also add from shared preferences the id
                                SharedPreferencesHelper.saveInFriendsList(context, friendToFollow);

                            }

                        }

                    }
                });
            }

            // A cancelled read makes no change and shows nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the user's minimal-data node once. If the node is absent, getValue yields null and the
     * callback receives null.
     */
    public static void getUserMinimalData(String targetUserId, final GetUserMinimalDataCallBack getUserMinimalDataCallBack) {


        FirebaseUtil.getUserMinimalRefById(targetUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                User.UserMinimalData minimalData = dataSnapshot.getValue(User.UserMinimalData.class);

                getUserMinimalDataCallBack.onGetUserMinimalData(minimalData);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The callback is not invoked when the read is cancelled.
                Timber.e("failed to get userMinimalData");

            }
        });


    }

    /**
     * Reports whether addUser's follow write succeeded.
     */
    public interface AddFriendCallBack {
        void onUserAdded(boolean isAdded);
    }

    /**
     * Convenience overload with no result callback.
     */
    public static void addUser(final Context context, final String friendToFollow, final String CUID) {
        addUser(context, friendToFollow, CUID, null);
    }

    /**
     * Follows friendToFollow only when the current user is not following them yet. If the entry
     * already exists, nothing is written and the callback is not called.
     */
    public static void addUser(final Context context, final String friendToFollow, final String CUID, final AddFriendCallBack addFriendCallBack) {

        FirebaseUtil.getCurrentUserFollowingsRef().child(friendToFollow).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Map<String, Object> postUpdates = new HashMap<>();
                boolean friendExists = dataSnapshot.exists();
                if (!friendExists) {
                    //this adds an update to add the useris:true to your friends list
                    Log.d(TAG, "follow operation :");
                    postUpdates.put(FirebaseUtil.getCurrentUserFollowingsPath() + friendToFollow, true);
                    // The follower entry sits under the followed user's followers path keyed by
                    // CUID, mirroring the following entry.
                    postUpdates.put(FirebaseUtil.getSpecificUserFollowersPath(friendToFollow) + "/" + CUID, true);

                    FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                            if (databaseError != null) {
                                Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                                if (addFriendCallBack != null) {
                                    addFriendCallBack.onUserAdded(false);
                                }

                                Log.d(TAG, "failed to perform follow/unfollow operation" + databaseError.getMessage());
                            } else {
                                //follow operation updated success
                                // also add from shared preferences the id
                                SharedPreferencesHelper.saveInFriendsList(context, friendToFollow);
                                if (addFriendCallBack != null) {
                                    addFriendCallBack.onUserAdded(true);
                                }
                                // Shown only after the server write succeeded and the local list
                                // was updated.
                                Toast.makeText(context, "Enjoy :)", Toast.LENGTH_SHORT).show();

                            }

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Unfollow counterpart of addUser: when no following entry exists, it does nothing.
     */
    public static void removeUser(final Context context, final String userId, final String CUID) {

        FirebaseUtil.getCurrentUserFollowingsRef().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> postUpdates = new HashMap<>();
                boolean friendExists = dataSnapshot.exists();
                if (friendExists) {
                    //if your already a friend, we need to unfollow the userID
                    //this adds an update to delete the userId:true from your friends list
                    Timber.d("unfollow operation :");
                    // null values delete both the following and the follower entry in one atomic
                    // update.
                    postUpdates.put(FirebaseUtil.getCurrentUserFollowingsPath() + userId, null);
                    postUpdates.put(FirebaseUtil.getSpecificUserFollowersPath(userId) + "/" + CUID, null);
                    FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                            if (databaseError != null) {
                                Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                                Timber.d("failed to perform unfollow operation" + databaseError.getMessage());
                            } else {

                                //unfollow operation updated success
                                //also remove from shared preferences the id
                                SharedPreferencesHelper.removeFriendFromList(context, userId);
                                Timber.d("userID :" + userId + " removed from freind list");

                            }

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Convenience overload with no result callback.
     */
    public static void setProfileImage(final Context context, HashMap<String, Object> urls) {
        setProfileImage(context, urls, null);
    }

    /**
     * Merges urls into the current user's profile_images node; keys not in urls are kept. urls
     * must hold a signedUrlThumb entry, because the success path reads it with toString to mirror
     * the thumbnail.
     */
    public static void setProfileImage(final Context context, HashMap<String, Object> urls, final setProfileImageCallBack callback) {

        FirebaseUtil.getUsersRef().child(FirebaseUtil.getCurrentUserId()).child("profile_images").updateChildren(urls, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Toast.makeText(context, "Couldn't save user profile image: " + databaseError.getMessage(),
                            Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onSetImageProfile(false);
                    }


                } else {
                    Log.d(TAG, "Save user image url");
                    // Runs only after the profile images saved, so the minimal data never points
                    // to a thumbnail whose save failed.
                    setUserMinimalDataImageProfile(urls.get("signedUrlThumb").toString());
                    if (callback != null) {
                        callback.onSetImageProfile(true);
                    }

                }
            }
        });
    }

    /**
     * Receives the conversation id, or null when creating a new chat failed.
     */
    public interface GetChatId {
        void getChatId(String chatId);

    }

    /**
     * Finds or creates the conversation between CUID and friendUserId. The members-to-chat
     * reference is queried for a key equal to friendUserId; a hit returns the stored id, a miss
     * creates a new chat.
     */
    public static void getChatId(final String friendUserId, final String CUID, final GetChatId getChatIdCallBack) {
        FirebaseUtil.getMemberToChatRef()
                .orderByKey()
                .equalTo(friendUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // get chatId if already exists
                            String chatId = ((HashMap<String, String>) dataSnapshot.getValue()).get(friendUserId).toString();
                            getChatIdCallBack.getChatId(chatId);

                        } else {
                            //create ChatId
                            Map<String, Object> postUpdates = new HashMap<>();
                            // The new id joins the two ids in call order: CUID "abc" and friend
                            // "xyz" give "abcxyz".
                            String conversationID = CUID + friendUserId;
                            // Five paths in one update: the chat id is listed for both members,
                            // each member maps the other to the chat, and the conversation record
                            // is created, so no member is left pointing at a chat that is not
                            // there.
                            postUpdates.put(FirebaseUtil.getMembersPath() + CUID + "/chats_ids_per_user/" + conversationID, true);
                            postUpdates.put(FirebaseUtil.getMembersPath() + friendUserId + "/chats_ids_per_user/" + conversationID, true);
                            postUpdates.put(FirebaseUtil.getMembersPath() + CUID + "/members_to_chats/" + friendUserId, conversationID);
                            postUpdates.put(FirebaseUtil.getMembersPath() + friendUserId + "/members_to_chats/" + CUID, conversationID);
                            postUpdates.put(FirebaseUtil.getConversationsPath() + conversationID + "/",
                                    new ObjectMapper().convertValue(new ChatItem(CUID, friendUserId, ServerValue.TIMESTAMP), Map.class));
                            FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                                    if (databaseError == null) {
                                        getChatIdCallBack.getChatId(conversationID);
                                    } else {
                                        Log.e(TAG, "Unable to get ChatID: " + databaseError.getMessage());
                                        getChatIdCallBack.getChatId(null);
                                    }


                                }
                            });
                        }
                    }

                    // A cancelled lookup leaves the callback uncalled.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Each user blocks under their own id in blockedBy, so two users can block the same chat
     * independently. unblockChat removes only the caller's entry.
     */
    public static void blockChat(String chatId) {
        FirebaseUtil.getChatLimitationRef(chatId).child("blockedBy").child(FirebaseUtil.getCurrentUserId()).setValue(true);
    }

    /**
     * Sets a delete flag on the post meta; the post node itself is not removed here.
     */
    public static void deletePost(String postKey) {
        FirebaseUtil.getPostsMetaRef().child(postKey).child("delete").setValue(true);
    }

    public static void unblockChat(String chatId) {
        FirebaseUtil.getChatLimitationRef(chatId).child("blockedBy").child(FirebaseUtil.getCurrentUserId()).removeValue();
    }

    /**
     * Writes the meta for a message whose body is already stored under newMessageKey and moves the
     * conversation's pointers to it. messageType must not be null, since equals is called on it.
     */
    public static void sendChatMessage(final Context context, final String chatId, final String newMessageKey, final String senderId,
                                       final String recipientId, final String messageType, FirePostMeta meta, final IChat iChatCallBack) {
        // Returns before any write and without calling iChatCallBack when the chat or the
        // recipient is missing.
        if ((recipientId == null) || chatId == null) {
            Timber.e("friendUserId or chatID are null,can resume with sending chat message ");
            return;
        }
        Map<String, Object> postUpdates = new HashMap<>();
        // Utils.getTTLInHours supplies the time-to-live stored on the meta; the timestamp is the
        // server placeholder, resolved when written.
        MessageMeta messageMeta = new MessageMeta(senderId, recipientId, newMessageKey, Utils.getTTLInHours())
                .setTimestamp(ServerValue.TIMESTAMP)
                .setMessageType(messageType);
        // Only POST messages carry the post meta; for other types the meta argument is not stored.
        if (messageType.equals(enums.MessageType.POST.toString())) {
            messageMeta.setFirePostMeta(meta);
        }
        messageMeta.setChatId(chatId);
        // push() makes a unique key on the client without a round trip, so it can be used in the
        // paths below before anything is written.
        String messageMetaKey = FirebaseUtil.getMessagesMetaRef().push().getKey();
        // The meta, the conversation's last-update time, last message key, last meta key and the
        // per-chat meta index are written in one update. The conversation therefore never points
        // to a meta that was not written.
        postUpdates.put(FirebaseUtil.getMessagesMetaPath() + "/" + messageMetaKey, new ObjectMapper().convertValue(messageMeta, Map.class));
        postUpdates.put(FirebaseUtil.getConversationsPath() + chatId + "/lastUpdateTimestamp", ServerValue.TIMESTAMP);
        postUpdates.put(FirebaseUtil.getConversationsPath() + chatId + "/lastMessageKey", newMessageKey);
        postUpdates.put(FirebaseUtil.getConversationsPath() + chatId + "/lastMessageMetaKey", messageMetaKey);
        postUpdates.put(FirebaseUtil.getMetaKeysPerChatPath() + chatId + "/" + messageMetaKey, true);

        FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                if (databaseError == null) {
                    // Success passes the message key and logs an analytics event; failure passes
                    // null to the same callback method and sends the error to Crashlytics.
                    iChatCallBack.onMessageSendComplete(newMessageKey);
                    FirebaseAnaliticsUtils.messageSent(context, messageType);
                } else {
                    Log.e(TAG, "Unable to send message: " + databaseError.getMessage());
                    Crashlytics.log(databaseError.toException().toString());

                    iChatCallBack.onMessageSendComplete(null);
                }


            }
        });


    }

    /**
     * Stores a text body under a new message key, then hands over to sendChatMessage to write the
     * meta. The outcome comes through iChatCallBack: onMessageSendFailed if the body write fails,
     * onMessageSendComplete with the key or null after the meta step. The returned value is null.
     */
    public static String sendTextMessage(final Context context, final String chatId, String text, final String CUID, final String friendUid, final IChat iChatCallBack) {

        // The key is created before the write because sendChatMessage needs it to link the meta
        // and the conversation to this body.
        final String newMessageKey = FirebaseUtil.getMessagesRef().push().getKey();

        TextMessage message = new TextMessage(CUID, text);

        Map<String, Object> postUpdates = new HashMap<>();
        postUpdates.put(FirebaseUtil.getMessagesPath() + newMessageKey, (new ObjectMapper()).convertValue(message, Map.class));

        FirebaseUtil.getBaseRef().updateChildren(postUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {

                if (databaseError == null) {

                    // Runs only after the body exists, so a meta written here always refers to
                    // stored message data.
                    FirebaseCommonCalls.sendChatMessage(context, chatId, newMessageKey, CUID, friendUid,
                            enums.MessageType.TEXT.toString(), null, iChatCallBack);


                } else {
                    Log.e(TAG, "Unable to send message: " + databaseError.getMessage());
                    Crashlytics.log(databaseError.toException().toString());

                    iChatCallBack.onMessageSendFailed(databaseError.getMessage());
                }


            }
        });

        return null;
    }

    /**
     * Loads the post meta, then the post with the same key. The meta's view count is copied onto
     * the post. A missing meta or a cancelled meta read calls failed.
     */
    public static void fetchPostByKey(String postKey, final FetchPostCallBack fetchPostCallBack) {

        // Reads the meta first because the views count lives there. The post itself is then read
        // from the posts reference under the same key.
        FirebaseUtil.getPostsMetaRef().child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final FirePostMeta postMeta = dataSnapshot.getValue(FirePostMeta.class);
                if (postMeta == null) {
                    fetchPostCallBack.failed("can't get post meta");
                    return;
                }
                // Read out before the nested read so the inner listener can copy it onto the post.
                final int views = postMeta.getViews();

                FirebaseUtil.getPostsRef().child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String key = dataSnapshot.getKey();
                        FirePost post = dataSnapshot.getValue(FirePost.class);
                        if (post != null) {
                            post.setKey(key);
                            post.setViews(views);
                        } else {
                            // A missing post ends here with neither fetched nor failed being
                            // called.
                            return;
                        }

                        ItemWrapper<FirePost, FirePostMeta> itemWrapper = new ItemWrapper(key, post, postMeta);
                        // The wrapper's timestamp is taken from the post, not from the meta.
                        itemWrapper.setTimestamp((long) post.getTimestamp());
                        fetchPostCallBack.fetched(itemWrapper);


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        fetchPostCallBack.failed(databaseError.toString());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                fetchPostCallBack.failed(databaseError.toString());
            }
        });
    }

    /**
     * Cache-first read: a meta already stored in SharedPreferences under key is passed to callback
     * at once, before this method returns, and the server is not read.
     */
    public static void fetchMessageMetaByKey(Context context, String key, final fetchData<MessageMeta> callback) {
        MessageMeta messageMeta = (MessageMeta) SharedPreferencesHelper.getObject(context, key, MessageMeta.class);
        if (messageMeta != null) {
            Timber.d("Fetch data from SP");
            callback.fetched(messageMeta);
            return;
        }
        FirebaseUtil.getMessagesMetaRef().child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // The server copy is delivered first and then saved under the same key, so
                    // later calls for this key are served from SharedPreferences.
                    callback.fetched(dataSnapshot.getValue(MessageMeta.class));
                    SharedPreferencesHelper.saveObject(context, dataSnapshot.getValue(MessageMeta.class), key);
                } else {
                    callback.failed("can't get data");
                }
            }

            // A cancelled read calls neither fetched nor failed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Same cache-first flow as fetchMessageMetaByKey, but for post data stored in the messages
     * node.
     */
    public static void fetchMessagePostDataByKey(Context context, String key, final fetchData<FirePost> callback) {
        //try to fetch from shared references storage
        FirePost firePost = (FirePost) SharedPreferencesHelper.getObject(context, key, FirePost.class);
        if (firePost != null) {
            Timber.d("Fetch data from SP");
            callback.fetched(firePost);
            return;
        }
        FirebaseUtil.getMessagesRef().child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    FirePost post = dataSnapshot.getValue(FirePost.class);
                    // The key is set on the post before it is delivered and cached, so both copies
                    // carry it.
                    post.setKey(key);
                    callback.fetched(post);
                    SharedPreferencesHelper.saveObject(context, post, key);
                } else {
                    callback.failed("can't get data");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Same cache-first flow for text messages, read from the messages node under key and cached
     * under that key.
     */
    public static void fetchMessageTextDataByKey(Context context, String key, final fetchData<TextMessage> callback) {
        TextMessage textMessage = (TextMessage) SharedPreferencesHelper.getObject(context, key, TextMessage.class);
        if (textMessage != null) {
            Timber.d("Fetch data from SP");
            callback.fetched(textMessage);
            return;
        }
        FirebaseUtil.getMessagesRef().child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // getValue is called twice, once to deliver and once to cache, so the callback
                    // and the cache get separate objects.
                    callback.fetched(dataSnapshot.getValue(TextMessage.class));
                    SharedPreferencesHelper.saveObject(context, dataSnapshot.getValue(TextMessage.class), key);

                } else {
                    callback.failed("can't get data");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * setValue replaces the current user's whole country_codes node; the completion listener
     * ignores the result.
     */
    public static void updateUserCountryCodes(User.CountryCodes countryCodes) {

        FirebaseUtil.getUserRefById(FirebaseUtil.getCurrentUserId())
                .child("country_codes")
                .setValue(countryCodes, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    }
                });

    }

    /**
     * Stores the error text under the signup fatal-errors node keyed by userId; a later error for
     * the same user overwrites the earlier one.
     */
    public static void updateOnSignUpFatalError(String userId, String error) {
        FirebaseUtil.getFatalErrors("signup").child(userId).setValue(error, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

            }
        });

    }
}
