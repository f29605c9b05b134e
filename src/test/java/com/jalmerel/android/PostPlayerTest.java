/*
 * Drives the post player through Robolectric on the two-user setup of ProfileTestBase. Each test
 * writes posts with writePost or postImage and opens a profile. watch then taps the post's grid
 * tile, so the view tagged "player" appears inside that profile. The tests check what the player
 * shows, the view counts written under posts_meta and users_total_views, how presses pause or
 * close it, and what each menu item does. choose and touch drive the menu dialog and touch events
 * and let pending work run before the asserts. item looks up a grid entry so it can be handed
 * straight to a PostPlayerViewLoader.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.jalmerel.android.views.PostPlayerViewLoader;
import com.sybedex.core.api.Models.Author;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PostPlayerTest extends ProfileTestBase {

    /**
     * Body of every video written here; the file handed to the VideoView is compared byte for byte
     * with it.
     */
    static final byte[] VIDEO = "a short video".getBytes();

    /**
     * The other user's video, reached through my followers list, must be copied into
     * cacheDir/videos with these exact bytes and start playing. Opening it counts one view on the
     * post and one on its owner's total.
     */
    @Test
    public void videoPostIsFetchedIntoTheCacheAndPlaysWithItsCover() throws Exception {
        String video = writePost(other, FirePost.PostMediaType.VIDEO, VIDEO, picture("1005.png"));
        follows(other, me);
        View theirs = openFirstOf(openOwnProfile(), R.id.followers_layout, R.id.followers_list);

        View player = watch(theirs, video);
        VideoView screen = player.findViewById(R.id.video_view_post_player);
        File played = new File(shadowOf(screen).getVideoPath());
        assertEquals(new File(main.getCacheDir(), "videos"), played.getParentFile());
        assertArrayEquals(VIDEO, Files.readAllBytes(played.toPath()));
        assertTrue(screen.isPlaying());
        assertTrue(visibleTexts(player).contains("@" + name(other)));
        assertEquals(1L, read("posts_meta/" + video + "/views"));
        assertEquals(1L, read("users_total_views/" + other + "/views"));

        // The prepared callback is fired by hand; after it, the cover view must be visible and
        // show the post's coverImageUrl.
        shadowOf(screen).getOnPreparedListener().onPrepared(null);
        idle();
        ImageView cover = player.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(read("posts/" + video + "/coverImageUrl"), shownUrl(cover));

        // Completion removes the view tagged "player" from the profile.
        shadowOf(screen).getOnCompletionListener().onCompletion(null);
        assertNull(theirs.findViewWithTag("player"));
    }

    /**
     * The player is still there after five seconds and gone after seven, so the image's display
     * time falls between the two. The progress bar is already invisible once the picture is shown.
     */
    @Test
    public void imagePostShowsForSixSecondsThenCloses() throws Exception {
        String image = postImage();
        View own = openOwnProfile();

        View player = watch(own, image);
        assertEquals(read("posts/" + image + "/full_url"), shownUrl((ImageView) player.findViewById(R.id.imageView)));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(own.findViewWithTag("player"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(own.findViewWithTag("player"));
        // Watching my own image adds one view to my total.
        assertEquals(1L, read("users_total_views/" + me + "/views"));
    }

    /**
     * A press held for 400 ms of looper time pauses the video, and its release resumes it without
     * closing. A press released with no time in between counts as a tap and closes the player.
     */
    @Test
    public void holdPausesUntilReleaseAndATapCloses() throws Exception {
        String video = writePost(me, FirePost.PostMediaType.VIDEO, VIDEO, null);
        View own = openOwnProfile();
        View player = watch(own, video);
        VideoView screen = player.findViewById(R.id.video_view_post_player);
        View info = player.findViewById(R.id.displayPostData);

        touch(info, MotionEvent.ACTION_DOWN);
        // The clock is advanced only here; touch itself never moves it, so the second press below
        // has zero duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(screen.isPlaying());
        touch(info, MotionEvent.ACTION_UP);
        assertTrue(screen.isPlaying());
        assertNotNull(own.findViewWithTag("player"));

        touch(info, MotionEvent.ACTION_DOWN);
        touch(info, MotionEvent.ACTION_UP);
        assertNull(own.findViewWithTag("player"));
    }

    /**
     * The download URL parses to a local file path, so deleting that file removes the video from
     * storage before playback. The spinner stays visible and nothing plays.
     */
    @Test
    public void videoMissingFromStorageLeavesTheSpinner() throws Exception {
        String video = writePost(me, FirePost.PostMediaType.VIDEO, VIDEO, null);
        new File(Uri.parse((String) read("posts/" + video + "/full_url")).getPath()).delete();
        View player = watch(openOwnProfile(), video);
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressBar).getVisibility());
        assertFalse(((VideoView) player.findViewById(R.id.video_view_post_player)).isPlaying());
    }

    /**
     * On my own image the menu offers Share, Save to device and Delete at positions 0, 1 and 2.
     */
    @Test
    public void ownPostMenuSharesSavesAndDeletes() throws Exception {
        String image = postImage();
        View own = openOwnProfile();
        View player = watch(own, image);
        // The uploaded image's bytes, read from the path its full_url parses to, are what both the
        // shared and the saved file must match.
        byte[] stored = Files.readAllBytes(new File(Uri.parse((String) read("posts/" + image + "/full_url")).getPath()).toPath());

        assertEquals("Share", choose(player, 0));
        Intent chooser = nextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(stored, Files.readAllBytes(new File(shared.getPath()).toPath()));

        assertEquals("Save to device", choose(player, 1));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Image saved into "));
        // The toast ends with the saved file's path; cutting off the fixed prefix gives the file
        // to read back.
        assertArrayEquals(stored, Files.readAllBytes(new File(toast.substring("Image saved into ".length())).toPath()));

        assertEquals("Delete", choose(player, 2));
        assertEquals("story deletion done", ShadowToast.getTextOfLatestToast());
        // Delete sets the post's delete flag in posts_meta, and the grid drops the tile, leaving
        // it empty.
        assertEquals(true, read("posts_meta/" + image + "/delete"));
        assertEquals(0, ((GridView) own.findViewById(R.id.preview_user_posts_grid)).getCount());
    }

    /**
     * On another user's post, positions 1 and 2 are Report violation and Copy story ID. Reporting
     * writes true at violations/{post}/{me} and shows the report toast.
     */
    @Test
    public void othersPostMenuReportsAndCopiesTheId() throws Exception {
        String video = writePost(other, FirePost.PostMediaType.VIDEO, VIDEO, null);
        follows(other, me);
        View player = watch(openFirstOf(openOwnProfile(), R.id.followers_layout, R.id.followers_list), video);

        assertEquals("Report violation", choose(player, 1));
        assertEquals(true, read("violations/" + video + "/" + me));
        assertEquals(main.getString(R.string.report_violation_toast), ShadowToast.getTextOfLatestToast());

        assertEquals("Copy story ID", choose(player, 2));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the post key.
        assertEquals(video, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * A message post with key -message is built by hand and played through a loader made directly
     * on the profile view. Its only checked item, Report, writes under chats/violations, and no
     * view count appears under posts_meta for it.
     */
    @Test
    public void chatPostMenuReportsTheMessage() throws Exception {
        FirePost message = new FirePost(new Author(name(other), other), "messages", 1L,
                "file:///nowhere.jpg", "text post", FirePost.PostMediaType.IMAGE.toString(), null, null);
        message.setKey("-message");
        ViewGroup chat = (ViewGroup) openOwnProfile();
        new PostPlayerViewLoader(main, main.getLayoutInflater(), main, chat, me, false)
                .playPost(new ItemWrapper<>("-message", message));
        idle();

        assertEquals("Report", choose(chat.findViewWithTag("player"), 0));
        assertEquals(true, read("chats/violations/-message/" + me));
        assertNull(read("posts_meta/-message/views"));
    }

    /**
     * Opening the menu pauses the video, and dismissing the dialog without a choice resumes it.
     */
    @Test
    public void dismissingTheMenuResumesTheVideo() throws Exception {
        String video = writePost(me, FirePost.PostMediaType.VIDEO, VIDEO, null);
        View player = watch(openOwnProfile(), video);
        VideoView screen = player.findViewById(R.id.video_view_post_player);
        player.findViewById(R.id.report_violation_indicator).performClick();
        assertFalse(screen.isPlaying());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(screen.isPlaying());
    }

    /**
     * One loader plays the same post twice, and each time a quick tap must close its player. The
     * 400 ms idle after each close runs any delayed work from that tap before the next play.
     */
    @Test
    public void aQuickTapClosesEachPostOfOnePlayer() throws Exception {
        String video = writePost(me, FirePost.PostMediaType.VIDEO, VIDEO, null);
        ViewGroup own = (ViewGroup) openOwnProfile();
        PostPlayerViewLoader loader = new PostPlayerViewLoader(main, main.getLayoutInflater(), main, own, me, false);
        for (int i = 0; i < 2; i++) {
            loader.playPost(item(own, video));
            idle();
            View info = own.findViewWithTag("player").findViewById(R.id.displayPostData);
            touch(info, MotionEvent.ACTION_DOWN);
            touch(info, MotionEvent.ACTION_UP);
            assertNull(own.findViewWithTag("player"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /**
     * With one loader, the first video's menu is used and its player closed by a tap. After the
     * loader plays an image, the first video, still held in screen, must not restart when a menu
     * is opened and dismissed.
     */
    @Test
    public void anImageMenuLeavesTheEarlierVideoOfOnePlayerStopped() throws Exception {
        String video = writePost(me, FirePost.PostMediaType.VIDEO, VIDEO, null);
        String image = postImage();
        ViewGroup own = (ViewGroup) openOwnProfile();
        PostPlayerViewLoader loader = new PostPlayerViewLoader(main, main.getLayoutInflater(), main, own, me, false);
        loader.playPost(item(own, video));
        idle();
        View player = own.findViewWithTag("player");
        VideoView screen = player.findViewById(R.id.video_view_post_player);
        // Choosing Share pauses the video; the tap below then closes this first player.
        assertEquals("Share", choose(player, 0));
        assertFalse(screen.isPlaying());
        touch(player.findViewById(R.id.displayPostData), MotionEvent.ACTION_DOWN);
        touch(player.findViewById(R.id.displayPostData), MotionEvent.ACTION_UP);

        loader.playPost(item(own, image));
        idle();
        // The menu is opened from the indicator of the view still held in player, then dismissed
        // without a choice.
        player.findViewById(R.id.report_violation_indicator).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(screen.isPlaying());
    }

    /**
     * Walks the grid's items from position 0 until the key matches and returns that wrapper. There
     * is no end check, so the key must be in the grid.
     */
    static ItemWrapper item(View profile, String key) {
        GridView posts = profile.findViewById(R.id.preview_user_posts_grid);
        for (int i = 0; ; i++) {
            if (((ItemWrapper) posts.getItemAtPosition(i)).getKey().equals(key)) {
                return (ItemWrapper) posts.getItemAtPosition(i);
            }
        }
    }

    /** Opens the player's menu and picks the item at position; the item's title. */
    static String choose(View player, int position) {
        player.findViewById(R.id.report_violation_indicator).performClick();
        // The dialog is taken as the latest one ShadowDialog recorded, so the click above must
        // have shown it.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The title is read before the click, so it can be returned whatever the choice does to
        // the dialog.
        String title = items.getAdapter().getItem(position).toString();
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // position also serves as the row id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
        return title;
    }

    /**
     * Sends one event at point (1, 1), stamped with the current uptime, then runs only the
     * main-looper work that is already due. The clock does not advance, so DOWN followed straight
     * by UP reads as a quick tap.
     */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
