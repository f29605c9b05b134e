/*
 * Robolectric tests cover the Camera page's song picker, MusicListFragment. songPicker selects tab
 * 4 and polls until the most-popular grid has songs. search types a query and polls until the
 * descriptor shows results. Tapping a grid song opens MainCameraFragment, whose YouTube player
 * starts playing. The tests check the player's skip and pause buttons and icons, the cancel
 * button, and the loading spinner. They also check that a failed search keeps the grid usable,
 * that moving text stops when its view is detached, and that destroying the activity during a
 * search stays quiet.
 */
package com.jalmerel.android.activity_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;
import com.jalmerel.android.SearchTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The Camera page's song picker, and job 43: the song picked for a post plays over the main camera, with its own controls. */
public class SongOverlayTest extends AppTestBase {

    @Test
    public void theSongPlaysOverTheCameraWithItsControls() {
        MainActivity main = startMainAsGuest();
        idle();
        // The camera permission is granted before a song is picked, so that picking it opens the
        // camera page.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        GridView grid = main.findViewById(R.id.youtube_selector_most_popular_grid);
        // This polls at most 150 idles for the grid's first songs.
        for (int i = 0; i < 150 && grid.getCount() == 0; i++) {
            idle();
        }
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        MainCameraFragment camera = null;
        // The loop scans every added fragment and keeps the last MainCameraFragment it finds.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainCameraFragment) {
                camera = (MainCameraFragment) fragment;
            }
        }
        YouTubePlayer player = camera.youTubeViewLoader.getYouTubePlayer();
        ImageView playPause = main.findViewById(R.id.play_pause);
        assertTrue(player.isPlaying());
        // getCreatedFromResId names the drawable resource behind the button, so the pause icon
        // means the song is playing.
        assertEquals(R.drawable.ic_pause_circle_outline, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // From position 0, +30 s then -10 s gives 30000 - 10000 = 20000 ms.
        click(main, R.id.player_forward_plus_30);
        click(main, R.id.player_reply_10);
        assertEquals(20000, player.getCurrentTimeMillis());
        // Play/pause toggles: the player stops and the button switches to the play arrow.
        click(main, R.id.play_pause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Its cancel button leaves the camera.
        click(main, R.id.cancel);
        // Cancel removes the camera fragment and brings the tab bar back.
        assertFalse(camera.isAdded());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void spinnerHidesOnceSongsAreListed() {
        View page = songPicker(startMainAsGuest()).getView();
        // The spinner is already hidden once the grid is filled, and it must be hidden again after
        // the search results are listed.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.loading_youtube_result).getVisibility());

        search(page, "love");
        assertEquals(View.INVISIBLE, page.findViewById(R.id.loading_youtube_result).getVisibility());
    }

    @Test
    public void failedSearchLeavesTheShownSongsPickable() {
        MainActivity main = startMainAsGuest();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        View page = songPicker(main).getView();
        // The unreachable host is set only after the grid has loaded, so the songs already shown
        // stay on screen when the search fails.
        System.setProperty("youtube.host", "http://127.0.0.1:1/");
        search(page, "love");
        GridView grid = page.findViewById(R.id.youtube_selector_most_popular_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();

        boolean cameraOpened = false;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The |= flag collects a match from any fragment, not only the last one checked.
            cameraOpened |= fragment instanceof MainCameraFragment;
        }
        assertTrue(cameraOpened);
    }

    @Test
    public void movingTextStopsWithItsView() {
        MainActivity main = startMainAsGuest();
        MusicListFragment picker = songPicker(main);
        // The view is made again, so its text starts moving now (a test runner's endless animator ends after two rounds).
        main.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        TextView moving = picker.getView().findViewById(R.id.description_first);
        // Detaching destroys the new view while its text keeps a size from the layout call. The
        // main-looper clock then advances one second, and an unchanged translationX shows the
        // animation stopped with the view.
        main.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        moving.layout(0, 0, 300, 40);
        float stopped = moving.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(stopped, moving.getTranslationX(), 0f);
    }

    @Test
    public void leavingTheAppWhileASearchRunsIsQuiet() throws Exception {
        // Anonymous sign-up starts MainActivity for a signed-in user, and that intent launches a
        // controllable activity.
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup();
        View page = songPicker(controller.get()).getView();
        ((EditText) page.findViewById(R.id.search_youtube_video_edit_text)).setText("love");
        page.findViewById(R.id.search_youtube_video_icon).performClick();
        // The whole teardown runs while the search task is still queued. Draining the background
        // work afterwards must raise nothing, and the activity must be destroyed.
        controller.pause().stop().destroy();
        SearchTest.finishBackgroundWork();

        assertTrue(controller.get().isDestroyed());
    }

    /** Opens the Camera page and waits for its most-popular grid: the song picker. */
    private static MusicListFragment songPicker(MainActivity main) {
        // This idles so the activity settles, then selects the Camera tab and polls at most 150
        // idles for songs.
        idle();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        GridView grid = main.findViewById(R.id.youtube_selector_most_popular_grid);
        for (int i = 0; i < 150 && grid.getCount() == 0; i++) {
            idle();
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicListFragment) {
                return (MusicListFragment) fragment;
            }
        }
        // null is returned when no MusicListFragment has been added.
        return null;
    }

    private static void search(View page, String query) {
        ((EditText) page.findViewById(R.id.search_youtube_video_edit_text)).setText(query);
        page.findViewById(R.id.search_youtube_video_icon).performClick();
        TextView descriptor = page.findViewById(R.id.current_search_descriptor);
        // Polling stops at 150 idles, so a search that never shows "Results for" still returns.
        // The failed-search test depends on that.
        for (int i = 0; i < 150 && !descriptor.getText().toString().startsWith("Results for"); i++) {
            idle();
        }
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }
}
