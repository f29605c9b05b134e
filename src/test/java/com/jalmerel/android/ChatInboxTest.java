package com.jalmerel.android;

import static com.jalmerel.android.ChatTest.grantCameraPermissions;
import static com.jalmerel.android.ChatTest.list;
import static com.jalmerel.android.ChatTest.messages;
import static com.jalmerel.android.ChatTest.openChatFromProfile;
import static com.jalmerel.android.ChatTest.openInbox;
import static com.jalmerel.android.ChatTest.openInboxChat;
import static com.jalmerel.android.ChatTest.root;
import static com.jalmerel.android.ChatTest.runAnimations;
import static com.jalmerel.android.ChatTest.send;
import static com.jalmerel.android.ChatTest.sendAs;
import static com.jalmerel.android.ChatTest.signInAsB;
import static com.jalmerel.android.ChatTest.signUpB;
import static com.jalmerel.android.ChatTest.takePicture;
import static com.jalmerel.android.ChatTest.text;
import static com.jalmerel.android.ChatTest.top;
import static com.jalmerel.android.ChatTest.uid;
import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalmerel.android.activity_fragment.ChatFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.views.AddFriendsFragment;
import com.jalmerel.android.views.SingleChatHolderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat inbox (the Chat page): friends' chats and others' chats, the friend search, and adding a friend by user
 * name. User A is a guest signed in through the app; B ("bob") is written the way sign-up writes a user.
 */
public class ChatInboxTest extends AppTestBase {

    // Job 37: a friend's chat is listed with its last message and opens.
    @Test
    public void theInboxListsTheChatWithAFriendAndOpensIt() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        send(openChatFromProfile(a, bUid), "hi");
        a.onBackPressed();
        a.onBackPressed();
        idle();

        ChatFragment inbox = openInbox(a);

        assertEquals(list("bob", "hi"), row(inbox.getView(), R.id.chat_list));
        assertEquals(0, ((ListView) inbox.getView().findViewById(R.id.others_chat_list)).getCount());
        SingleChatHolderFragment chat = openInboxChat(a, R.id.chat_list, 0);
        assertEquals("bob", text(chat, R.id.friend_name));
        assertEquals(list("hi"), messages(chat));
    }

    // Job 37 rule: others' chats are listed apart, until their writer is followed.
    @Test
    public void aChatFromSomeoneNotFollowedMovesToFriendsOnceFollowed() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aName = (String) read("user_minimal_data/" + uid() + "/userName");
        send(openChatFromProfile(a, bUid), "hi");

        MainActivity b = signInAsB();
        View inbox = openInbox(b).getView();
        assertEquals(0, ((ListView) inbox.findViewById(R.id.chat_list)).getCount());
        assertEquals(list(aName, "hi"), row(inbox, R.id.others_chat_list));

        addFriend(b, aName).findViewById(R.id.add_new_friend_wrapper).performClick();
        idle();
        assertEquals(list(aName, "hi"), row(inbox, R.id.chat_list));
        assertEquals(0, ((ListView) inbox.findViewById(R.id.others_chat_list)).getCount());
    }

    // Job 37: the friend search filters by name; a friend without a chat gets a new one.
    @Test
    public void theFriendSearchFiltersFriendsAndStartsANewChat() {
        String bUid = signUpB();
        String cUid = writeUser("carol");
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        root().child("followers/" + aUid + "/following/" + bUid).setValue(true);
        root().child("followers/" + aUid + "/following/" + cUid).setValue(true);
        idle();
        View inbox = openInbox(a).getView();
        EditText search = inbox.findViewById(R.id.search_field);
        ListView friends = inbox.findViewById(R.id.friends_list);

        search.requestFocus();
        idle();
        assertEquals(list("bob", "carol"), sorted(visibleTexts(friends)));
        search.setText("CA");
        idle();
        assertEquals(list("carol"), visibleTexts(friends));

        friends.performItemClick(friends.getChildAt(0), 0, 0);
        idle();
        SingleChatHolderFragment chat = top(a, SingleChatHolderFragment.class);
        assertEquals("carol", text(chat, R.id.friend_name));
        send(chat, "hey");
        assertEquals(list("hey"), messages(chat));
        assertEquals(aUid + cUid, read("chats/members/" + aUid + "/members_to_chats/" + cUid));
    }

    // Job 37 with 36: a picture from a chat opened in the inbox goes into that chat.
    @Test
    public void aPictureSentFromAnInboxChatGoesIntoThatChat() {
        String bUid = signUpB();
        MainActivity a = sayHiAndGoBack(bUid);
        String aUid = uid();
        SingleChatHolderFragment chat = openInboxChat(a, R.id.chat_list, 0);
        grantCameraPermissions();

        takePicture(a, chat).getView().findViewById(R.id.upload_post_wrapper).performClick();
        runAnimations();

        assertEquals(list("hi", "[picture]"), messages(chat));
        assertEquals(2, ((Map<?, ?>) read("chats/meta_keys_per_chat/" + aUid + bUid)).size());
        a.onBackPressed();
        idle();
        assertEquals(list("bob", "Post"), row(top(a, ChatFragment.class).getView(), R.id.chat_list));
    }

    /** Signs in as a guest, says "hi" to bUid from their profile and goes back to the main screen. */
    static MainActivity sayHiAndGoBack(String bUid) {
        MainActivity a = startMainAsGuest();
        send(openChatFromProfile(a, bUid), "hi");
        a.onBackPressed();
        a.onBackPressed();
        idle();
        return a;
    }

    // Job 37 rule: the inbox's work for a new message stays the same, however many came before.
    @Test
    public void eachNewMessageCostsTheInboxTheSame() {
        String bUid = signUpB();
        MainActivity a = sayHiAndGoBack(bUid);
        String aUid = uid();
        View inbox = openInbox(a).getView();

        int first = redraws(inbox, () -> sendAs(bUid, aUid, "one"));
        sendAs(bUid, aUid, "two");
        sendAs(bUid, aUid, "three");
        assertEquals(first, redraws(inbox, () -> sendAs(bUid, aUid, "four")));
    }

    // Job 37 rule: the inbox's work when a message is read stays the same, however often the chat changed.
    @Test
    public void aReadMessageCostsTheInboxTheSame() {
        String bUid = signUpB();
        MainActivity a = sayHiAndGoBack(bUid);
        String aUid = uid();
        View inbox = openInbox(a).getView();
        String chatId = aUid + bUid;

        String one = sendAs(bUid, aUid, "one");
        int first = redraws(inbox, () -> seen(chatId, one));
        String two = sendAs(bUid, aUid, "two");
        root().child("chats/conversations/" + chatId + "/limitations/blockedBy/" + bUid).setValue(true);
        idle();
        root().child("chats/conversations/" + chatId + "/limitations").removeValue();
        idle();
        assertEquals(first, redraws(inbox, () -> seen(chatId, two)));
    }

    // Job 37 rule: an inbox that is gone no longer follows the chats.
    @Test
    public void aDestroyedInboxNoLongerFollowsTheChats() {
        String bUid = signUpB();
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup();
        idle();
        String aUid = uid();
        send(openChatFromProfile(a.get(), bUid), "hi");
        View inbox = openInbox(a.get()).getView();

        a.pause().stop().destroy();
        assertEquals(0, redraws(inbox, () -> sendAs(bUid, aUid, "one")));
    }

    // Job 38: add a friend by exact user name.
    @Test
    public void aFriendIsAddedByExactUserName() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();

        View found = addFriend(a, "bob");
        assertEquals(list("bob", "Add friend"), visibleTexts(found.findViewById(R.id.founded_friend)));
        found.findViewById(R.id.add_new_friend_wrapper).performClick();
        idle();

        assertEquals(true, read("followers/" + aUid + "/following/" + bUid));
        assertEquals(true, read("followers/" + bUid + "/followers/" + aUid));
        assertEquals("Enjoy :)", ShadowToast.getTextOfLatestToast());
        assertEquals(list("bob"), visibleTexts(found.findViewById(R.id.founded_friend)));
    }

    // Job 38 rules: the name must match exactly; a friend is not added twice.
    @Test
    public void addingAFriendRefusesUnknownNamesAndExistingFriends() {
        signUpB();
        MainActivity a = startMainAsGuest();

        View page = addFriend(a, "Bob");
        assertEquals("no users found", ShadowToast.getTextOfLatestToast());
        assertEquals(list(), visibleTexts(page.findViewById(R.id.founded_friend)));

        search(page, "bob").findViewById(R.id.add_new_friend_wrapper).performClick();
        idle();
        search(page, "bob");
        assertEquals("You are already friends", ShadowToast.getTextOfLatestToast());
        assertEquals(list("bob"), visibleTexts(page.findViewById(R.id.founded_friend)));
    }

    // ---- steps ----

    /** The only row of an inbox list as a person reads it: the friend's name and the last message. */
    static List<String> row(View inbox, int listId) {
        ListView chats = inbox.findViewById(listId);
        assertEquals(1, chats.getCount());
        return visibleTexts(chats).subList(0, 2);
    }

    /** How often the inbox's chat list is told its data changed while step runs. */
    static int redraws(View inbox, Runnable step) {
        int[] count = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        };
        ListAdapter chats = ((ListView) inbox.findViewById(R.id.chat_list)).getAdapter();
        chats.registerDataSetObserver(observer);
        step.run();
        chats.unregisterDataSetObserver(observer);
        return count[0];
    }

    /** Marks a message read, as the chat screen does when it is opened. */
    static void seen(String chatId, String metaKey) {
        FirebaseCommonCalls.setMessageAsSeen(chatId, metaKey);
        idle();
    }

    /** Opens Add Friends from the inbox's add icon and searches the user name. */
    static View addFriend(MainActivity activity, String userName) {
        openInbox(activity).getView().findViewById(R.id.go_to_settings).performClick();
        idle();
        return search(top(activity, AddFriendsFragment.class).getView(), userName);
    }

    static View search(View page, String userName) {
        ((EditText) page.findViewById(R.id.search_by_username_field)).setText(userName);
        page.findViewById(R.id.search_by_username_button).performClick();
        idle();
        return page;
    }

    /** Writes a user's records the way sign-up writes them. */
    static String writeUser(String userName) {
        String uid = root().push().getKey();
        Map<String, Object> minimal = new HashMap<>();
        minimal.put("userName", userName);
        minimal.put("userId", uid);
        minimal.put("signedUrlThumb", "");
        root().child("user_minimal_data/" + uid).setValue(minimal);
        root().child("users/" + uid + "/userName").setValue(userName);
        return uid;
    }

    static List<String> sorted(List<String> items) {
        List<String> copy = new ArrayList<>(items);
        java.util.Collections.sort(copy);
        return copy;
    }
}
