/*
 * Builds Firebase Realtime Database locations for the app's data: users, posts and their id
 * indexes, chats, follows, likes, feed, violations and error logs. Every reference starts from the
 * root returned by getBaseRef, so all of them point into the default database instance. The
 * matching Path methods return the same locations as relative strings, mostly ending in a slash so
 * an id can be appended. Methods tied to the signed-in user read the id from FirebaseAuth on each
 * call, so their result follows the sign-in state. One helper also ties a child listener's
 * lifetime to a view's attachment.
 */
package com.jalmerel.android.api.firebase;

import android.content.Context;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sybedex.core.api.Models.Author;

public class FirebaseUtil {

    /**
     * Node names used by several Ref builders; the Path methods spell the same names as literals,
     * so a rename has to change both.
     */
    private static String users = "users";
    private static String user_minimal_data = "user_minimal_data";
    private static String posts = "posts";
    private static String chats = "chats";
    private static String members = "members";


    public static DatabaseReference getBaseRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Reads FirebaseAuth on every call without caching, so the value follows sign-in and sign-out;
     * it returns null when no one is signed in.
     */
    public static String getCurrentUserId() {

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            return firebaseUser.getUid();
        } else {
            return null;
        }


    }

    /**
     * Builds an Author from the current user's display name and uid, or returns null when signed
     * out; the display name can itself be null if the account has none.
     */
    public static Author getAuthor(Context context) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return null;
        } else {
            return new Author(firebaseUser.getDisplayName(), firebaseUser.getUid());
        }


    }

    /**
     * Returns null when signed out and the fixed string "user" otherwise; nothing is read from the
     * account.
     */
    public static String getCurrentUserName() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return null;
        } else {
            return "user";
        }


    }


    /**
     * Returns users/<uid> for the signed-in user or null when signed out, so callers have to check
     * for null before using the result.
     */
    public static DatabaseReference getCurrentUserRef() {
        if (getCurrentUserId() != null) {
            return getUsersRef().child(getCurrentUserId());

        } else {
            return null;
        }

    }

    public static DatabaseReference getAppConfigurationRef() {
        return getBaseRef().child("app_configuration");
    }

    public static DatabaseReference getPostsRef() {
        return getBaseRef().child(posts);
    }

    public static DatabaseReference getPostsMetaRef() {
        return getBaseRef().child("posts_meta");
    }

    /**
     * Index of all post ids; FeedHandler orders its children by a timestamp field and reads only
     * their keys.
     */
    public static DatabaseReference getAllPostsIdsRef() {
        return getMappingRef().child("all_posts_map");
    }

    public static DatabaseReference getMappingRef() {
        return getBaseRef().child("mapping");
    }

    /**
     * countryCode becomes a path segment, so a code such as "US" gives
     * mapping/country_code_posts_map/US.
     */
    public static DatabaseReference getCountryCodePostsIdsRef(String countryCode) {
        return getMappingRef().child("country_code_posts_map").child(countryCode);
    }

    /**
     * Per-user index of post ids; FeedHandler reads its last few children in key order to pick a
     * friend's latest posts.
     */
    public static DatabaseReference getUserPostsIdsRef(String userId) {
        return getMappingRef().child("users_posts_map").child(userId);
    }

    /**
     * Removes listener from ref once view leaves the window.
     */
    public static void removeListenerOnDetach(View view, final DatabaseReference ref, final ChildEventListener listener) {
        // The attach-state listener stays on the view, so each later detach runs the removal
        // again, and nothing re-adds the child listener when the view is attached again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ref.removeEventListener(listener);
            }
        });
    }

    /**
     * The views counter lives inside the post node itself, at posts/<postId>/views.
     */
    public static DatabaseReference getPostViewsRef(String postId) {
        return getPostsRef().child(postId).child("views");
    }

    public static DatabaseReference getMessagesRef() {
        return getBaseRef().child(chats).child("messages");
    }

    public static DatabaseReference getMessagesMetaRef() {
        return getBaseRef().child(chats).child("messages-meta");
    }

    public static DatabaseReference getConversationsRef() {
        return getBaseRef().child(chats).child("conversations");
    }

    public static DatabaseReference getMetaKeysPerChatRef() {
        return getBaseRef().child(chats).child("meta_keys_per_chat");
    }

    public static DatabaseReference getMembersRef() {
        return getBaseRef().child(chats).child(members);
    }

    /**
     * Like getMemberToChatRef and the current-user follow getters, this passes getCurrentUserId()
     * straight to child() without the null check getCurrentUserRef makes, so it needs a signed-in
     * user.
     */
    public static DatabaseReference getChatsByCurrentMemberRef() {
        return getBaseRef().child(chats).child(members).child(getCurrentUserId()).child("chats_ids_per_user");
    }

    public static DatabaseReference getMemberToChatRef() {
        return getBaseRef().child(chats).child(members).child(getCurrentUserId()).child("members_to_chats");
    }

    public static DatabaseReference getBlocksToChatsRef() {
        return getBaseRef().child(chats).child("block_to_chats");
    }


    public static DatabaseReference getBlocksByUserRef() {
        return getBaseRef().child("blocks_by_user");
    }


    public static DatabaseReference getChatLimitationRef(String chatId) {
        return getConversationsRef().child(chatId).child("limitations");
    }

    /**
     * Unlike most Path methods, this one already includes the id and has no trailing slash: "u1"
     * gives "blocks_by_user/u1".
     */
    public static String getBlocksByUserPath(String userId) {
        return "blocks_by_user/" + userId;
    }

    /**
     * Points under posts_map/users, a different root from the mapping/users_posts_map node that
     * getUserPostsIdsRef returns.
     */
    public static String getPostsMapPerUserPath(String userId) {
        return "posts_map/users/" + userId;
    }

    public static DatabaseReference getPostsMetaPerUserRef(String userId) {
        return getPostsMetaRef();
    }


    public static DatabaseReference getUsersRef() {
        return getBaseRef().child(users);
    }

    public static DatabaseReference getUserRefById(String userId) {
        return getBaseRef().child(users).child(userId);
    }

    /**
     * Appends to getUsersPath's trailing slash, so "u1" gives "users/u1".
     */
    public static String getUserPathById(String userId) {
        return getUsersPath() + userId;
    }

    public static DatabaseReference getUserMinimalRef() {
        return getBaseRef().child(user_minimal_data);
    }

    public static DatabaseReference getUserMinimalRefById(String userId) {
        return getBaseRef().child(user_minimal_data).child(userId);
    }

    public static String getUserMinimalPathById(String userId) {
        return "user_minimal_data/" + userId;
    }

    public static DatabaseReference getViolationsRef() {
        return getBaseRef().child("violations");
    }


    public static DatabaseReference getCommentsRef() {
        return getBaseRef().child("comments");
    }

    public static DatabaseReference getFeedRef() {
        return getBaseRef().child("feed");
    }

   public static DatabaseReference getLikesRef() {
        return getBaseRef().child("likes");
    }

    public static DatabaseReference getFollowersRef() {
        return getBaseRef().child("followers");
    }

    public static DatabaseReference getUsersTotalViewsRef() {
        return getBaseRef().child("users_total_views");
    }


    public static DatabaseReference getCurrentUserFollowingsRef() {
        return getFollowersRef().child(getCurrentUserId()).child("following");
    }

    public static DatabaseReference getCurrentUserFollowersRef() {
        return getFollowersRef().child(getCurrentUserId()).child("followers");
    }


    /**
     * Built from getFollowersPath: uid "u1" gives "followers/u1/following/", the same location as
     * getCurrentUserFollowingsRef; with no signed-in user, string concatenation yields
     * "followers/null/following/".
     */
    public static String getCurrentUserFollowingsPath() {
        return getFollowersPath() + getCurrentUserId() + "/following/";
    }

    public static String getCurrentUserFollowersPath() {
        return getFollowersPath() + getCurrentUserId() + "/followers/";
    }


    public static DatabaseReference getSpecificUserFollowingsRef(String userId) {
        return getFollowersRef().child(userId).child("following");
    }

    public static DatabaseReference getSpecificUserFollowersRef(String userId) {
        return getFollowersRef().child(userId).child("followers");
    }


    /**
     * Same layout as the current-user variant, with an explicit id: "u2" gives
     * "followers/u2/following/".
     */
    public static String getSpecificUserFollowingsPath(String userId) {
        return getFollowersPath() + userId + "/following/";
    }

    public static String getSpecificUserFollowersPath(String userId) {
        return getFollowersPath() + userId + "/followers/";
    }


    /**
     * Profile image settings sit inside app_configuration and share that node's prefix.
     */
    public static DatabaseReference getProfileImagesRef() {
        return FirebaseUtil.getAppConfigurationRef().child("profile_images");
    }

    /**
     * Each kind of error, such as "signup", gets its own node under "error".
     */
    public static DatabaseReference getFatalErrors(String errorKind) {
        return FirebaseUtil.getBaseRef().child("error").child(errorKind);
    }

    public static String getAppConfigurationPath() {
        return "app_configuration/";
    }

    /**
     * chats/violations has no Ref builder in this class; this string is the only form exposed
     * here.
     */
    public static String getChatViolationsPath() {
        return "chats/violations/";
    }

    public static String getConversationsPath() {
        return "chats/conversations/";
    }

    public static String getFollowersPath() {
        return "followers/";
    }

    public static String getMembersPath() {
        return "chats/members/";
    }

    public static String getMessagesMetaPath() {
        return "chats/messages-meta/";
    }

    public static String getMessagesPath() {
        return "chats/messages/";
    }

    public static String getMetaKeysPerChatPath() {
        return "chats/meta_keys_per_chat/";
    }

    public static String getPostsMetaPath() {
        return "posts_meta/";
    }

    public static String getPostsPath() {
        return "posts/";
    }

    public static String getUsersPath() {
        return "users/";
    }

    public static String getViolationsPath() {
        return "violations/";
    }

}
