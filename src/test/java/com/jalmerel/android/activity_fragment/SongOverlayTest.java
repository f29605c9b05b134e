package com.jalmerel.android.activity_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubePlayer;
import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;

import org.junit.Test;

/** Job 43: the song picked for a post plays over the main camera, with its own controls. */
public class SongOverlayTest extends AppTestBase {

    @Test
    public void theSongPlaysOverTheCameraWithItsControls() {
        MainActivity main = startMainAsGuest();
        idle();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        GridView grid = main.findViewById(R.id.youtube_selector_most_popular_grid);
        for (int i = 0; i < 150 && grid.getCount() == 0; i++) {
            idle();
        }
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        MainCameraFragment camera = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainCameraFragment) {
                camera = (MainCameraFragment) fragment;
            }
        }
        YouTubePlayer player = camera.youTubeViewLoader.getYouTubePlayer();
        ImageView playPause = main.findViewById(R.id.play_pause);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_circle_outline, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        click(main, R.id.player_forward_plus_30);
        click(main, R.id.player_reply_10);
        assertEquals(20000, player.getCurrentTimeMillis());
        click(main, R.id.play_pause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Its cancel button leaves the camera.
        click(main, R.id.cancel);
        assertFalse(camera.isAdded());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }
}
