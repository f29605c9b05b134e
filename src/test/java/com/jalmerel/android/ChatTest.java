/*
 * Robolectric tests of one-to-one chat between a guest A and an email user B, together with the
 * static steps and readings that ChatInboxTest imports. Each test writes B with signUpB, starts A
 * as a guest, opens the chat from B's profile and drives the views by clicks. It then checks both
 * the screen (message rows, menu titles, toasts) and the database paths the app wrote. Most steps
 * end with idle() so posted work and listeners run before the next read. signInAsB switches the
 * shared FirebaseAuth user, so uid() returns B's id after it.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.activity_fragment.ChatCameraFragment;
import com.jalmerel.android.activity_fragment.ChatFragment;
import com.jalmerel.android.activity_fragment.DiscoverFragment;
import com.jalmerel.android.activity_fragment.EditorFragmentChat;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.ProfileFragment;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.views.SingleChatHolderFragment;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.SunnyAskModel;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.views.CameraTextureView;
import com.sybedex.core.views.SimpleDrawingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * One-to-one chat (opened from a followed user's profile), its menu, and photo and video messages from the chat
 * camera.
 * User A is a guest signed in through the app; user B ("bob") has an email account whose records are written the
 * way sign-up writes them, so the test can sign in as B again to see B's side.
 */
public class ChatTest extends AppTestBase {

    /**
     * signUpB creates the account with this pair and signInAsB signs in with it again, so the two
     * must stay identical.
     */
    static final String B_EMAIL = "bob@example.com";
    static final String B_PASSWORD = "secret1";

    // Job 34: the first message creates the chat; the friend sees it and it is marked read.
    @Test
    public void hiSentFromAFollowedUsersProfileReachesTheFriend() {
        // signUpB has to come first: it signs B out at its end, so the guest sign-in in
        // startMainAsGuest becomes the current user.
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        // Read right after the guest start, this is A's uid; after signInAsB the same call would
        // return B's.
        String aUid = uid();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        assertEquals("bob", text(chat, R.id.friend_name));

        send(chat, "hi");

        assertEquals(list("hi"), messages(chat));
        // A started the chat, so its id is A's uid followed by B's, and both members' maps point
        // to it.
        String chatId = aUid + bUid;
        assertEquals(chatId, read("chats/members/" + aUid + "/members_to_chats/" + bUid));
        assertEquals(chatId, read("chats/members/" + bUid + "/members_to_chats/" + aUid));
        // The conversation keeps the meta key of its last message; readStatus lives under that key
        // in messages-meta and stays false until B opens the chat.
        String metaKey = (String) read("chats/conversations/" + chatId + "/lastMessageMetaKey");
        assertEquals(false, read("chats/messages-meta/" + metaKey + "/readStatus"));

        // B does not follow A, so the chat shows in B's others_chat_list, at row 0 as the only
        // chat.
        SingleChatHolderFragment bChat = openInboxChat(signInAsB(), R.id.others_chat_list, 0);
        assertEquals(list("hi"), messages(bChat));
        // Opening the chat on B's side is what flips the message's readStatus to true.
        assertEquals(true, read("chats/messages-meta/" + metaKey + "/readStatus"));
    }

    // Job 34/35 rules: an empty text is not sent; without a chat there is nothing to block.
    @Test
    public void beforeTheFirstMessageNothingIsSentAndBlockIsOff() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);

        send(chat, "");
        // A null read of the whole chats node means nothing was written at all, not even the
        // members entries.
        assertNull(read("chats"));
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.textMessage)).getText().toString());

        chat.getView().findViewById(R.id.more_options_chat).performClick();
        // The menu still opens, but Block is disabled while no chat exists.
        assertFalse(menuItem(a, "Block").isEnabled());
    }

    // Job 34 rules: the existing chat is reused, in order, live, and messages to me are marked read.
    @Test
    public void earlierMessagesLoadInOrderAndNewOnesArriveLiveAndAreSeen() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        send(openChatFromProfile(a, bUid), "one");
        a.onBackPressed();
        a.onBackPressed();
        idle();
        // "two" is written as B while A's chat screen is closed, so it can only appear through the
        // stored history when the chat reopens.
        sendAs(bUid, aUid, "two");

        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        assertEquals(list("one", "two"), messages(chat));
        send(chat, "three");
        // "four" arrives while the chat is open; its readStatus is expected true because the open
        // chat marks messages to A as read.
        String fromB = sendAs(bUid, aUid, "four");

        assertEquals(list("one", "two", "three", "four"), messages(chat));
        assertEquals(true, read("chats/messages-meta/" + fromB + "/readStatus"));
        // meta_keys_per_chat holds one entry per message, so four messages give 4.
        assertEquals(4, ((Map<?, ?>) read("chats/meta_keys_per_chat/" + aUid + bUid)).size());
    }

    // Job 35: the menu offers what the stored block says.
    @Test
    public void blockingTheChatMakesTheMenuOfferUnblock() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        send(chat, "hi");
        View more = chat.getView().findViewById(R.id.more_options_chat);

        more.performClick();
        clickMenuItem(a, "Block");
        // The block is stored under the blocking user's uid inside the conversation's limitations.
        assertEquals(true, read("chats/conversations/" + aUid + bUid + "/limitations/blockedBy/" + aUid));
        more.performClick();
        assertEquals(list("Unblock", "View profile"), menuTitles(a));

        clickMenuItem(a, "Unblock");
        // Unblock removes the whole limitations node, not only A's entry.
        assertNull(read("chats/conversations/" + aUid + bUid + "/limitations"));
        more.performClick();
        assertEquals(list("Block", "View profile"), menuTitles(a));
    }

    // Job 35: the menu's View profile opens the friend's profile.
    @Test
    public void viewProfileFromTheChatMenu() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);

        chat.getView().findViewById(R.id.more_options_chat).performClick();
        clickMenuItem(a, "View profile");

        ProfileFragment profile = top(a, ProfileFragment.class);
        // The profile must sit above the chat in the fragment list, so it was pushed on top of it.
        assertTrue(a.getSupportFragmentManager().getFragments().indexOf(profile)
                > a.getSupportFragmentManager().getFragments().indexOf(chat));
        assertTrue(visibleTexts(profile.getView()).contains("@bob"));
    }

    // Job 36: tap = picture; a word is written on it in the chat editor and it is sent as a message.
    @Test
    public void pictureWithAWordFromTheChatCameraReachesTheFriend() throws Exception {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        send(chat, "hi");
        grantCameraPermissions();

        EditorFragmentChat editor = takePicture(a, chat);
        View edit = editor.getView();
        edit.findViewById(R.id.add_text).performClick();
        ((EditText) edit.findViewById(R.id.TextEditCover)).setText("wow");
        edit.findViewById(R.id.add_text_done).performClick();
        View picture = edit.findViewById(R.id.imageView);
        // The editor's displayed size is captured before upload so it can be compared with the
        // sent image's size.
        String shown = picture.getWidth() + "x" + picture.getHeight();
        edit.findViewById(R.id.upload_post_wrapper).performClick();
        runAnimations();

        assertNull(top(a, ChatCameraFragment.class));
        assertEquals(list("hi", "[picture]"), messages(chat));
        SingleChatHolderFragment bChat = openInboxChat(signInAsB(), R.id.others_chat_list, 0);
        assertEquals(list("hi", "[picture]"), messages(bChat));
        Map<?, ?> post = (Map<?, ?>) read("chats/messages/" + read("chats/conversations/" + aUid + bUid + "/lastMessageKey"));
        assertEquals("IMAGE", post.get("postMediaType"));
        // The picture sent is the one the editor shows, with the word on it, not the camera's raw frame.
        BufferedImage sent = ImageIO.read(new File(URI.create((String) post.get("full_url"))));
        assertEquals(shown, sent.getWidth() + "x" + sent.getHeight());
        assertEquals("messages", post.get("postType"));
    }

    // Job 36 with 45: a capture that carries a prompt shows it over the picture in the chat editor.
    @Test
    public void aPromptCarriedByTheCaptureIsShownInTheChatEditor() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();
        chat.getView().findViewById(R.id.start_post_message).performClick();
        idle();
        SunnyAskModel ask = new SunnyAskModel("This day should end somehow");
        ask.setHashtag("work");
        // The prompt is placed on the camera's post creation data before the capture, so the
        // editor opened by the capture receives it.
        top(a, ChatCameraFragment.class).getPostCreationData().setSunnyAskModel(ask);

        a.findViewById(R.id.record_button).performClick();
        idle();
        TextView overlay = top(a, EditorFragmentChat.class).getView().findViewById(R.id.sunny_ask_overlay_text);
        assertTrue(overlay.isShown());
        // The overlay shows the prompt, a space, then the hashtag with a leading "#".
        assertEquals("This day should end somehow #work", overlay.getText().toString());
    }

    // Job 36: drawing and stickers in the chat editor.
    @Test
    public void aDrawingAndAStickerOnThePictureAreSent() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();
        View edit = takePicture(a, chat).getView();

        edit.findViewById(R.id.draw).performClick();
        // After Draw is tapped, the drawing view is the editor root's second-to-last child.
        View canvas = ((ViewGroup) edit).getChildAt(((ViewGroup) edit).getChildCount() - 2);
        assertTrue(canvas instanceof SimpleDrawingView);
        long now = SystemClock.uptimeMillis();
        // A single stroke from (10,10) to (80,90); the three events share one timestamp.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 90, 0));
        edit.findViewById(R.id.add_draw_done).performClick();
        edit.findViewById(R.id.add_stickers).performClick();
        GridView stickers = edit.findViewById(R.id.stickers_selector);
        // Idling lets the sticker grid lay out its children, so getChildAt(0) returns a view.
        idle();
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        edit.findViewById(R.id.upload_post_wrapper).performClick();
        runAnimations();

        assertEquals(list("[picture]"), messages(chat));
    }

    // Job 36: cancel goes back to the camera, back to the chat, nothing is sent.
    @Test
    public void cancellingTheEditorGoesBackToTheChatCamera() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();

        takePicture(a, chat).getView().findViewById(R.id.cancel_edit_post).performClick();
        idle();

        assertNull(top(a, EditorFragmentChat.class));
        assertNotNull(top(a, ChatCameraFragment.class));
        // Leaving the camera returns to the chat; the null read of chats below shows that nothing
        // was stored.
        a.findViewById(R.id.back_to_chat_from_snap).performClick();
        idle();
        assertNull(top(a, ChatCameraFragment.class));
        assertNull(read("chats"));
    }

    // Job 34: a photo/video message opens in the post player, where the friend can report it.
    @Test
    public void aPictureMessageOpensInThePlayerAndCanBeReported() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();
        takePicture(a, chat).getView().findViewById(R.id.upload_post_wrapper).performClick();
        runAnimations();
        SingleChatHolderFragment bChat = openInboxChat(signInAsB(), R.id.others_chat_list, 0);

        ListView list = bChat.getView().findViewById(R.id.message_list);
        // The picture is the chat's only message, so it is row 0 on B's side.
        list.performItemClick(list.getChildAt(0), 0, 0);
        runAnimations();
        // The player is looked up by its tag from the root view, because it is not inside the chat
        // fragment's own view.
        View player = bChat.getView().getRootView().findViewWithTag("player");
        assertNotNull(player);
        player.findViewById(R.id.report_violation_indicator).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first option of the report dialog is chosen.
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();

        String postKey = (String) read("chats/conversations/" + aUid + bUid + "/lastMessageKey");
        // Reports are stored under the post's key and then the reporting user's uid.
        assertEquals(true, read("chats/violations/" + postKey + "/" + bUid));
        assertEquals(app().getString(R.string.report_violation_toast), ShadowToast.getTextOfLatestToast());
    }

    // Job 36 rule: without the camera permission it is asked for and no camera opens.
    @Test
    public void chatCameraWaitsForTheCameraPermission() {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);

        // No grantCameraPermissions here, so the tap must ask for the permission instead of
        // opening the camera.
        chat.getView().findViewById(R.id.start_post_message).performClick();
        idle();

        assertNull(top(a, ChatCameraFragment.class));
        // CAMERA must be the first permission in the last request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    // Job 36 rule: hold = video; shorter than a second is refused.
    @Test
    public void aTooShortVideoIsRefused() throws Exception {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();
        chat.getView().findViewById(R.id.start_post_message).performClick();
        idle();

        // 300 ms is under the one-second minimum, so the app must refuse the clip.
        hold(a, Duration.ofMillis(300));

        assertEquals("Video is too short", ShadowToast.getTextOfLatestToast());
        assertNull(top(a, EditorFragmentChat.class));
        assertNotNull(top(a, ChatCameraFragment.class));
    }

    // Job 36: hold = video; with a word on it, sent as a message.
    @Test
    @Config(shadows = Clips.class)
    public void aHeldRecordButtonSendsAVideoMessage() throws Exception {
        String bUid = signUpB();
        MainActivity a = startMainAsGuest();
        String aUid = uid();
        SingleChatHolderFragment chat = openChatFromProfile(a, bUid);
        grantCameraPermissions();
        chat.getView().findViewById(R.id.start_post_message).performClick();
        idle();

        // Two seconds passes the one-second minimum, so the editor opens with the clip.
        hold(a, Duration.ofSeconds(2));
        View edit = top(a, EditorFragmentChat.class).getView();
        edit.findViewById(R.id.add_text).performClick();
        ((EditText) edit.findViewById(R.id.TextEditCover)).setText("wow");
        edit.findViewById(R.id.add_text_done).performClick();
        edit.findViewById(R.id.upload_post_wrapper).performClick();
        runAnimations();

        assertEquals(list("[picture]"), messages(chat));
        Map<?, ?> post = (Map<?, ?>) read("chats/messages/" + read("chats/conversations/" + aUid + bUid + "/lastMessageKey"));
        assertEquals("VIDEO", post.get("postMediaType"));
        // The word was drawn over the clip (the cover overlay effect) before it was sent.
        String sent = Utils.getPrivateStorageDir(app(), "uploads").list()[0];
        assertTrue(sent, sent.startsWith("effect_"));
    }

    /** Recorded clips: every path reads as a two-second video with sound (Robolectric's media reader knows no files). */
    @Implements(MediaMetadataRetriever.class)
    public static class Clips extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            // Every path is mapped to the single source "clip.mp4", so the metadata and frame
            // below answer for any file the app opens.
            setDataSource(DataSource.toDataSource("clip.mp4"));
            addMetadata("clip.mp4", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            addMetadata("clip.mp4", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            addMetadata("clip.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
            addMetadata("clip.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
            // A duration of 2000 ms with a 96x96 video track; the frame is registered at 1,000,000
            // microseconds, the one-second mark.
            addMetadata("clip.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            addFrame("clip.mp4", 1000000L, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        }
    }

    // ---- steps and readings shared with ChatInboxTest ----

    /** Creates B's email account and writes B's records as sign-up does, then signs B out. */
    static String signUpB() {
        // uid() is read right after, so the new account must already be the current user when this
        // call returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(B_EMAIL, B_PASSWORD);
        String uid = uid();
        Map<String, Object> minimal = new HashMap<>();
        minimal.put("userName", "bob");
        minimal.put("userId", uid);
        minimal.put("signedUrlThumb", "");
        // These are the same two records ChatInboxTest.writeUser writes: the minimal record and
        // the userName under users.
        root().child("user_minimal_data/" + uid).setValue(minimal);
        root().child("users/" + uid + "/userName").setValue("bob");
        // B is signed out so that the guest sign-in which follows starts from no user.
        FirebaseAuth.getInstance().signOut();
        idle();
        return uid;
    }

    /** B signs in on B's own phone: a fresh app process, so nothing of A's session is held. */
    static MainActivity signInAsB() {
        // Signing out first makes the email sign-in replace whichever user is current.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(B_EMAIL, B_PASSWORD);
        // Drops A's cached friends and chats from the process-wide DataService before B's
        // MainActivity loads its own.
        clearDataService();
        idle();
        // Built without an intent, as a launch from the home screen would be.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return b;
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Opens the friend's profile (as a followers row does), follows the friend there and starts the chat. */
    static SingleChatHolderFragment openChatFromProfile(MainActivity a, String friendUid) {
        DiscoverFragment discover = top(a, DiscoverFragment.class);
        // Pushes B's profile through Discover's own method, the way a followers row opens it.
        discover.addProfileFragmentToBackStack(discover.getBaseParentId(), friendUid);
        idle();
        View profile = top(a, ProfileFragment.class).getView();
        // Follow is tapped only while its button is shown, so opening the chat again for a friend
        // already followed skips it.
        if (profile.findViewById(R.id.add_user).getVisibility() == View.VISIBLE) {
            profile.findViewById(R.id.add_user).performClick();
            idle();
        }
        profile.findViewById(R.id.start_chat).performClick();
        idle();
        return top(a, SingleChatHolderFragment.class);
    }

    /** Shows the Chat page by tapping its tab. */
    static ChatFragment openInbox(MainActivity activity) {
        // Tab index 3 is the Chat page; the click goes to the custom view's parent, the tab's own
        // view, which handles the tap.
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        idle();
        return top(activity, ChatFragment.class);
    }

    static SingleChatHolderFragment openInboxChat(MainActivity activity, int listId, int row) {
        ListView list = openInbox(activity).getView().findViewById(listId);
        // performItemClick needs a laid-out child for the row; row is passed as both the position
        // and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        return top(activity, SingleChatHolderFragment.class);
    }

    static void send(SingleChatHolderFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.textMessage)).setText(text);
        // Send is tapped even for an empty text, which lets the empty-text rule be tested.
        chat.getView().findViewById(R.id.send_text_message).performClick();
        idle();
    }

    /** Sends a text the way the chat screen of the signed-out friend does; returns its meta key. */
    static String sendAs(String fromUid, String toUid, String text) {
        // The chat id is taken from the sender's members map, so the chat must already exist from
        // an earlier send.
        String chatId = (String) read("chats/members/" + fromUid + "/members_to_chats/" + toUid);
        // The callbacks are ignored; the result is read back from the database instead.
        FirebaseCommonCalls.sendTextMessage(app(), chatId, text, fromUid, toUid, new IChat() {
            @Override
            public String onMessageSendComplete(String key) {
                return null;
            }

            @Override
            public String onMessageSendFailed(String key) {
                return null;
            }

            @Override
            public void onMessagePostUploadCompleted(String key, String toUserId, FirePostMeta meta) {
            }
        });
        idle();
        // The chat's lastMessageMetaKey after the send is the meta key of this message.
        return (String) read("chats/conversations/" + chatId + "/lastMessageMetaKey");
    }

    static void grantCameraPermissions() {
        // Grants camera, microphone and storage together, which the picture and video tests both
        // need.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the chat camera and taps the record button, which takes a picture and opens the chat editor. */
    static EditorFragmentChat takePicture(MainActivity a, SingleChatHolderFragment chat) {
        chat.getView().findViewById(R.id.start_post_message).performClick();
        idle();
        // A tap on the record button, not a hold, makes a picture.
        a.findViewById(R.id.record_button).performClick();
        idle();
        return top(a, EditorFragmentChat.class);
    }

    /**
     * Holds the chat camera's record button for the given time, the camera recording a short clip, then lets go.
     * (Robolectric's recorder writes no file; idling would play the 20 s record animation to its end.)
     */
    static void hold(MainActivity a, Duration time) throws Exception {
        View record = a.findViewById(R.id.record_button);
        // A long click starts recording; the loop then polls isRecording for up to 500 × 10 ms,
        // five seconds.
        record.performLongClick();
        CameraTextureView camera = top(a, ChatCameraFragment.class).cameraPreview;
        for (int i = 0; i < 500 && !camera.isRecording(); i++) {
            Thread.sleep(10);
        }
        // A few bytes are written at the video path so a file exists there when the released clip
        // is processed.
        Files.write(new File(camera.getVideoFileUri().getPath()).toPath(), "a recorded clip".getBytes());
        // Moves SystemClock forward by the hold time, so the release below comes exactly that long
        // after the recording started on the app's clock.
        ShadowSystemClock.advanceBy(time);
        long now = SystemClock.uptimeMillis();
        // The release is a raw ACTION_UP at the advanced time, as a finger lifting off.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    static void runAnimations() {
        // Advancing the looper one second lets animations and delayed posts of up to that length
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /** The message rows a person sees in a chat: each text, or "[picture]" for a photo/video message. */
    static List<String> messages(SingleChatHolderFragment chat) {
        ListView list = chat.getView().findViewById(R.id.message_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out children are read, so rows scrolled out of view are not listed; a
            // visible post wrapper marks a photo or video row.
            rows.add(row.findViewById(R.id.message_post_wrapper).getVisibility() == View.VISIBLE
                    ? "[picture]" : ((TextView) row.findViewById(R.id.message_text)).getText().toString());
        }
        return rows;
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The shown popup menu (the last popup window) of the activity. */
    static ListView popupMenu(MainActivity activity) {
        idle();
        // The last view added to the window manager is taken as the popup; the assertion fails if
        // some other window was added later.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        assertTrue(popup.getClass().getName().contains("Popup"));
        return findList(popup);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> menuTitles(MainActivity activity) {
        return visibleTexts(popupMenu(activity));
    }

    static MenuItem menuItem(MainActivity activity, String title) {
        ListView menu = popupMenu(activity);
        // Titles are matched on the adapter's items rather than on views, so the returned item
        // reflects its enabled state.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                return item;
            }
        }
        // The failure message lists the titles that were shown, to help find a renamed item.
        throw new AssertionError("no menu item " + title + " in " + menuTitles(activity));
    }

    static void clickMenuItem(MainActivity activity, String title) {
        ListView menu = popupMenu(activity);
        // The position comes from the visible titles, which follow the same order as the list's
        // children.
        int position = menuTitles(activity).indexOf(title);
        menu.performItemClick(menu.getChildAt(position), position, position);
        idle();
    }

    static <T extends Fragment> T top(MainActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the end so the most recently added fragment of the type is returned; null
        // when none matches.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Builds an ArrayList so assertEquals compares it by content with lists from visibleTexts and
     * messages.
     */
    static List<String> list(String... items) {
        List<String> result = new ArrayList<>();
        for (String item : items) {
            result.add(item);
        }
        return result;
    }
}
