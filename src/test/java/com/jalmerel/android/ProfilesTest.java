/*
 * Exercises profile screens end to end on the same two-user setup. This covers my own profile
 * opened from the main screen and the other user's profile, reached through the followers or
 * followings overlay. It also covers the stock-picture picker, the invite share, follow and
 * unfollow with their confirmation dialog, starting a chat and logging out. Tests write follows,
 * posts and counters through the ProfileTestBase helpers or set, then read back both the database
 * and the visible views. Two tests use listenersUnder to count live database listeners and show
 * that closing a profile or a chat detaches them.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalmerel.android.activity_fragment.SignUpActivity;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.views.SingleChatHolderFragment;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class ProfilesTest extends ProfileTestBase {

    /**
     * One pass through the main flows. It follows back from the follower's profile and checks the
     * counts on both sides, then reopens my profile to see the new following. It watches my video
     * and changes my picture.
     */
    @Test
    public void triedAsANewUserWould() throws Exception {
        follows(other, me);
        String image = postImage();
        String video = writePost(me, FirePost.PostMediaType.VIDEO, "a short video".getBytes(), null);

        View own = openOwnProfile();
        View theirs = openFirstOf(own, R.id.followers_layout, R.id.followers_list);
        assertTrue(visibleTexts(theirs).contains("@" + name(other)));
        // Following back hides the Follow label, shows the chat button, and raises the other
        // user's followers_count and my following_count to 1.
        theirs.findViewById(R.id.add_user).performClick();
        idle();
        assertFalse(visibleTexts(theirs).contains("Follow"));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.start_chat).getVisibility());
        assertEquals(1L, read("followers/" + other + "/followers_count"));
        assertEquals(1L, read("followers/" + me + "/following_count"));
        // Both back buttons close the other profile and then my own, so the next openOwnProfile
        // opens it again.
        theirs.findViewById(R.id.back_from_section).performClick();
        own.findViewById(R.id.back_from_section).performClick();
        idle();

        own = openOwnProfile();
        assertEquals("1", text(own, R.id.followings));
        theirs = openFirstOf(own, R.id.followings_layout, R.id.followings_list);
        assertEquals("1", text(theirs, R.id.followers));
        assertFalse(visibleTexts(theirs).contains("Follow"));
        theirs.findViewById(R.id.back_from_section).performClick();
        ((View) own.findViewById(R.id.followings_list).getParent()).findViewById(R.id.back_from_section).performClick();
        idle();

        // The image from postImage and the hand-written video make two tiles.
        assertEquals(2, ((GridView) own.findViewById(R.id.preview_user_posts_grid)).getCount());
        VideoView player = watch(own, video).findViewById(R.id.video_view_post_player);
        assertTrue(player.isPlaying());
        // Only the watched video gains a view; the image stays at 0.
        assertEquals(1L, read("posts_meta/" + video + "/views"));
        assertEquals(0L, read("posts_meta/" + image + "/views"));
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        own.findViewById(R.id.back_from_section).performClick();
        idle();
        own = openOwnProfile();
        // After reopening, total_views reads 1 for the single view just counted.
        assertEquals("1", text(own, R.id.total_views));

        String picked = pickStockPicture(own);
        ImageView picture = own.findViewById(R.id.user_profile_image);
        assertEquals(picked, shownUrl(picture));
    }

    /**
     * Counts are shown when the profile opens: 3 preset views, 1 follower and 0 followings. The
     * grid then follows the database live as a video is added and an image is flagged deleted.
     */
    @Test
    public void ownProfileShowsNameCountsAndPostsAsTheyComeAndGo() throws Exception {
        follows(other, me);
        set("users_total_views/" + me + "/views", 3L);
        String image = postImage();

        View own = openOwnProfile();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> texts = visibleTexts(own);
        assertTrue(texts.contains("@" + name(me)));
        assertEquals("3", text(own, R.id.total_views));
        assertEquals("1", text(own, R.id.followers));
        assertEquals("0", text(own, R.id.followings));
        GridView posts = own.findViewById(R.id.preview_user_posts_grid);
        assertEquals(1, posts.getCount());

        // The new video appears without reopening, at position 0 ahead of the older image. Only
        // its tile shows the video mark.
        String video = writePost(me, FirePost.PostMediaType.VIDEO, "a short video".getBytes(), null);
        assertEquals(2, posts.getCount());
        assertEquals(video, key(posts, 0));
        assertEquals(View.VISIBLE, posts.getChildAt(0).findViewById(R.id.profile_post_video_mark).getVisibility());
        assertEquals(View.GONE, posts.getChildAt(1).findViewById(R.id.profile_post_video_mark).getVisibility());

        set("posts_meta/" + image + "/delete", true);
        // Setting the image's delete flag, as the server would, removes its tile at once and
        // leaves the video first.
        assertEquals(1, posts.getCount());
        assertEquals(video, key(posts, 0));
    }

    /**
     * Picking a stock picture writes its URL to both the full profile image and the thumb in
     * user_minimal_data, and the profile view loads it.
     */
    @Test
    public void pickedStockPictureIsStoredAndShown() throws Exception {
        View own = openOwnProfile();
        String before = (String) read("users/" + me + "/profile_images/signedUrlFull");
        assertEquals(before, shownUrl((ImageView) own.findViewById(R.id.user_profile_image)));

        String picked = pickStockPicture(own);

        // pickStockPicture skips the current picture, so the stored URL must change.
        assertNotEquals(before, picked);
        assertEquals(picked, read("users/" + me + "/profile_images/signedUrlFull"));
        assertEquals(picked, read("user_minimal_data/" + me + "/signedUrlThumb"));
        assertEquals(picked, shownUrl((ImageView) own.findViewById(R.id.user_profile_image)));
    }

    /**
     * A picture tapped in the catalog but not confirmed with done is dropped when the picker
     * closes. The overlay hides and signedUrlFull keeps its old value.
     */
    @Test
    public void closingThePickerKeepsThePicture() throws Exception {
        View own = openOwnProfile();
        String before = (String) read("users/" + me + "/profile_images/signedUrlFull");
        own.findViewById(R.id.user_profile_image).performClick();
        idle();
        GridView catalog = own.findViewById(R.id.profile_images_grid);
        // The last tile is tapped, then close is pressed instead of selection_done.
        catalog.getChildAt(catalog.getCount() - 1).performClick();
        own.findViewById(R.id.close_image_selection).performClick();
        idle();
        assertEquals(View.GONE, ((View) catalog.getParent()).getVisibility());
        assertEquals(before, read("users/" + me + "/profile_images/signedUrlFull"));
    }

    /**
     * The invite is a plain-text ACTION_SEND whose text carries my user name and the app's store
     * listing.
     */
    @Test
    public void shareProfileSendsAnInviteWithTheUserName() {
        View own = openOwnProfile();
        own.findViewById(R.id.share_profile_wrapper).performClick();
        Intent sent = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("find me as " + name(me)));
        assertTrue(text, text.contains("play.google.com/store/apps/details?id=com.jalmerel.android"));
    }

    /**
     * With follows both ways, the followers list shows the other user's name under a Followers
     * heading. Profiles also chain: my followings lead to theirs, and their followers lead back to
     * mine, recognised by its Share profile label.
     */
    @Test
    public void followersAndFollowingsListsOpenThoseProfiles() {
        follows(other, me);
        follows(me, other);
        View own = openOwnProfile();
        own.findViewById(R.id.followers_layout).performClick();
        idle();
        ListView followers = own.findViewById(R.id.followers_list);
        assertTrue(visibleTexts(followers).contains(name(other)));
        assertTrue(visibleTexts(own).contains("Followers"));

        View theirs = openFirstOf(own, R.id.followings_layout, R.id.followings_list);
        assertTrue(visibleTexts(theirs).contains("@" + name(other)));
        theirs = openFirstOf(theirs, R.id.followers_layout, R.id.followers_list);
        assertTrue(visibleTexts(theirs).contains("@" + name(me)));
        assertTrue(visibleTexts(theirs).contains("Share profile"));
    }

    @Test
    public void removedFollowerLeavesTheListAndBackHidesIt() {
        follows(other, me);
        View own = openOwnProfile();
        own.findViewById(R.id.followers_layout).performClick();
        idle();
        ListView followers = own.findViewById(R.id.followers_list);
        assertEquals(1, followers.getCount());
        set("followers/" + me + "/followers/" + other, null);
        // Setting the follower entry to null empties the open list without reopening it.
        assertEquals(0, followers.getCount());
        View overlay = (View) followers.getParent();
        overlay.findViewById(R.id.back_from_section).performClick();
        // The overlay hides straight from the click, with no idle in between.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * Following writes both sides of the link and records the friend in shared preferences.
     * Unfollow asks "Unfollow {name} ?". On confirm it removes the following node, drops their
     * followers_count to 0, forgets the friend, and shows Follow again with the chat button
     * invisible.
     */
    @Test
    public void followThenUnfollowAfterConfirmation() {
        follows(other, me);
        View theirs = openFirstOf(openOwnProfile(), R.id.followers_layout, R.id.followers_list);
        // Their follower count starts at 0 because only they follow me.
        assertEquals("0", text(theirs, R.id.followers));
        theirs.findViewById(R.id.add_user).performClick();
        idle();
        assertEquals(true, read("followers/" + me + "/following/" + other));
        assertEquals(true, read("followers/" + other + "/followers/" + me));
        assertTrue(SharedPreferencesHelper.isFriendExists(main, other));
        assertEquals(View.GONE, theirs.findViewById(R.id.follow_layout).getVisibility());

        theirs.findViewById(R.id.remove_user).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfollow " + name(other) + " ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The whole following node is gone, since it held only this one entry.
        assertNull(read("followers/" + me + "/following"));
        assertEquals(0L, read("followers/" + other + "/followers_count"));
        assertFalse(SharedPreferencesHelper.isFriendExists(main, other));
        assertTrue(visibleTexts(theirs).contains("Follow"));
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.start_chat).getVisibility());
    }

    /**
     * The negative button leaves the following entry in place, and the unfollow button stays
     * visible.
     */
    @Test
    public void cancelledUnfollowKeepsFollowing() {
        follows(other, me);
        View theirs = openFirstOf(openOwnProfile(), R.id.followers_layout, R.id.followers_list);
        theirs.findViewById(R.id.add_user).performClick();
        idle();
        theirs.findViewById(R.id.remove_user).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(true, read("followers/" + me + "/following/" + other));
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.remove_user).getVisibility());
    }

    /** The other user follows me; I follow back from their profile and start a chat there. */
    void startChatWithOther() {
        follows(other, me);
        View theirs = openFirstOf(openOwnProfile(), R.id.followers_layout, R.id.followers_list);
        theirs.findViewById(R.id.add_user).performClick();
        idle();
        // The chat button is visible once following back has taken effect, so the follow click
        // comes first.
        theirs.findViewById(R.id.start_chat).performClick();
        idle();
    }

    /**
     * Starting the chat adds a SingleChatHolderFragment whose view shows the other name; if
     * several are found, the last one is checked.
     */
    @Test
    public void followedUserProfileStartsAChatWithThem() {
        startChatWithOther();
        SingleChatHolderFragment chat = null;
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SingleChatHolderFragment) {
                chat = (SingleChatHolderFragment) fragment;
            }
        }
        assertTrue(visibleTexts(chat.getView()).contains(name(other)));
    }

    /**
     * addUser already makes me follow them, so their profile opens with the unfollow button. The
     * first unfollow click comes before any idle, and the dialog checked is the one from the
     * second click, which must still carry the name.
     */
    @Test
    public void unfollowTappedBeforeTheNameHasLoadedWaitsForIt() {
        follows(other, me);
        FirebaseCommonCalls.addUser(main, other, me);
        idle();
        View own = openOwnProfile();
        own.findViewById(R.id.followers_layout).performClick();
        idle();
        ListView rows = own.findViewById(R.id.followers_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Running the pending transaction opens the profile without running the main looper, so
        // its data has not yet been delivered.
        main.getSupportFragmentManager().executePendingTransactions();
        View theirs = profile();
        theirs.findViewById(R.id.remove_user).performClick();
        idle();
        theirs.findViewById(R.id.remove_user).performClick();
        assertEquals("Unfollow " + name(other) + " ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * With my profile and theirs open, two listeners sit under mapping/users_posts_map/, and
     * closing both leaves none. The empty owner prefix counts listeners of any class.
     */
    @Test
    public void closedProfilesStopListeningToTheirPosts() throws Exception {
        follows(other, me);
        View own = openOwnProfile();
        View theirs = openFirstOf(own, R.id.followers_layout, R.id.followers_list);
        assertEquals(2, listenersUnder("mapping/users_posts_map/", ""));
        theirs.findViewById(R.id.back_from_section).performClick();
        idle();
        own.findViewById(R.id.back_from_section).performClick();
        idle();
        assertEquals(0, listenersUnder("mapping/users_posts_map/", ""));
    }

    @Test
    public void closedChatStopsListeningToItsConversation() throws Exception {
        startChatWithOther();
        ((EditText) main.findViewById(R.id.textMessage)).setText("hello");
        main.findViewById(R.id.send_text_message).performClick();
        idle();
        // Only listeners whose class name starts with SingleChatHolderFragment's name are counted,
        // which includes its nested and anonymous classes, named Outer$….
        assertTrue(listenersUnder("chats/conversations/", SingleChatHolderFragment.class.getName()) > 0);
        main.findViewById(R.id.back_to_chats_button).performClick();
        idle();
        assertEquals(0, listenersUnder("chats/conversations/", SingleChatHolderFragment.class.getName()));
    }

    /**
     * Log out goes through settings and a confirm dialog. The intent that starts SignUpActivity is
     * masked so only NEW_TASK and CLEAR_TASK are compared, and both must be set.
     */
    @Test
    public void logOutOpensTheSignUpScreenInAClearedTask() {
        openOwnProfile();
        main.findViewById(R.id.go_to_settings).performClick();
        idle();
        main.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent signUp = nextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                signUp.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Opens the picker, taps the first stock picture that is not the current one, and is done. */
    private String pickStockPicture(View own) {
        String current = (String) read("users/" + me + "/profile_images/signedUrlFull");
        own.findViewById(R.id.user_profile_image).performClick();
        idle();
        GridView catalog = own.findViewById(R.id.profile_images_grid);
        // The picker lists the catalog in key order, so position 0 is stockPicture(0). If that is
        // already my picture, position 1 is taken so the picture changes.
        int pick = current.equals(stockPicture(0)) ? 1 : 0;
        catalog.getChildAt(pick).performClick();
        own.findViewById(R.id.selection_done).performClick();
        idle();
        // Done must hide the picker overlay, which is the grid's parent.
        assertEquals(View.GONE, ((View) catalog.getParent()).getVisibility());
        return stockPicture(pick);
    }

    /** The catalog's pictures in key order, as the picker lists them. */
    private static String stockPicture(int position) {
        // Catalog keys start at 1001, so position p reads key 1001 + p; position 1, for example,
        // reads app_configuration/profile_images/1002/signedUrlFull.
        return (String) read("app_configuration/profile_images/" + (1001 + position) + "/signedUrlFull");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Key of the adapter item at position, used to check grid order.
     */
    private static String key(GridView posts, int position) {
        return ((ItemWrapper) posts.getItemAtPosition(position)).getKey();
    }
}
