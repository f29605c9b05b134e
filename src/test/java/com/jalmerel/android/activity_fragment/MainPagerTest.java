/*
 * Robolectric tests cover MainActivity's five-page pager. clickTab taps a tab the way a user
 * would, and shownPage reads the pager adapter's item at the current index. Between them, the
 * tests check the tab labels and icons, the page type and visibility hint behind each new tab, and
 * the status-bar colour per page. They also check the order in which Back pops a pushed screen,
 * returns to Discover and finishes the activity. Two further tests cover a ShareFragment that
 * keeps itself on Back, and a first-login path whose song fetch fails.
 */
package com.jalmerel.android.activity_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.jalmerel.android.views.AddFriendsFragment;
import com.sybedex.core.flow.ShareCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;

import org.junit.Test;

import java.util.Arrays;

/** The main screen shell (job 9): the five pages of MainActivity's pager, their tabs, status-bar colour and Back. */
public class MainPagerTest extends AppTestBase {

    /**
     * The tab's custom view sits inside the tab's own view, so clicking that parent goes through
     * TabLayout's tab selection as a tap does.
     */
    static void clickTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        idle();
    }

    static Fragment shownPage(MainActivity main) {
        // The pager adapter is asked for the item at the current index, which lets tests check the
        // page's type, view and visibility hint.
        return main.mAppSectionsPagerAdapter.getItem(main.getCurrentFragmentIndex());
    }

    @Test
    public void eachNewPageOpensFromItsTab() {
        MainActivity main = startMainAsGuest();
        idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Labels are listed in tab order, so index 0 is Discover and index 4 is Camera.
        assertEquals(Arrays.asList("Discover", "My Library", "Feed", "Chat", "Camera"), visibleTexts(tabs));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.custom_image_tab)).getDrawable());
        }

        clickTab(main, 2);
        Fragment page = shownPage(main);
        assertTrue(page instanceof FeedFragment);
        // The pager marks only the page it shows as user-visible.
        assertTrue(page.getUserVisibleHint());
        assertEquals(R.id.feed_fragment, page.getView().getId());

        clickTab(main, 3);
        page = shownPage(main);
        assertTrue(page instanceof ChatFragment);
        assertTrue(page.getUserVisibleHint());
        assertTrue(visibleTexts(page.getView()).contains("Search friends"));

        clickTab(main, 4);
        page = shownPage(main);
        assertTrue(page instanceof MusicListFragment);
        assertTrue(page.getUserVisibleHint());
        assertTrue(visibleTexts(page.getView()).contains("Search YouTube"));
    }

    @Test
    public void statusBarIsBlackOnMyLibraryOnlyAndLightCoralElsewhere() {
        MainActivity main = startMainAsGuest();
        idle();
        int black = main.getResources().getColor(R.color.Black);
        int lightCoral = main.getResources().getColor(R.color.LightCoral);
        // expected is indexed by page number, and only page 1 (My Library) is black.
        int[] expected = {lightCoral, black, lightCoral, lightCoral, lightCoral};
        // Pages 1 to 4 are visited, then Discover last, so every page is reached from another one.
        // The last step checks that leaving My Library brings Light Coral back.
        for (int page : new int[]{1, 2, 3, 4, 0}) {
            clickTab(main, page);
            assertEquals("page " + page, expected[page], main.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void backPopsAScreenPushedOnANewPageThenGoesToDiscoverThenLeaves() {
        MainActivity main = startMainAsGuest();
        idle();
        View tabs = main.findViewById(R.id.tab_layout);
        clickTab(main, 3);
        // On the Chat page, the settings button pushes AddFriendsFragment into the chat_fragment
        // container and hides the tabs.
        main.findViewById(R.id.go_to_settings).performClick();
        idle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        assertTrue(top instanceof AddFriendsFragment);
        assertEquals(View.GONE, tabs.getVisibility());

        // The first Back only pops the pushed screen. The tabs come back and the pager stays on
        // Chat, page 3.
        main.onBackPressed();
        idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.chat_fragment));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, main.getCurrentFragmentIndex());

        // The second Back switches to Discover without finishing the activity. Only the third
        // Back, on Discover, finishes it.
        main.onBackPressed();
        idle();
        assertEquals(0, main.getCurrentFragmentIndex());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backIsAskedOfTheScreenOnTopWhichMayKeepIt() {
        MainActivity main = startMainAsGuest();
        idle();
        clickTab(main, 4);
        MusicListFragment songPicker = (MusicListFragment) shownPage(main);
        PostCreationData post = new PostCreationData(FirebaseUtil.getCurrentUserId(), NewPostUploadTask.PostType.POST.toString());
        post.setCapturedImage(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // A one-element array lets the anonymous callback record the cancel.
        final boolean[] canceled = {false};
        // The share screen is pushed into the song picker's base container, adding one back-stack
        // entry.
        songPicker.addShareFragment(songPicker.getBaseParentId(), post, new ShareCompletionCallBack() {
            @Override
            public void onComplete(PostCreationData output) {
            }

            @Override
            public void onFailed(String errorMessage) {
            }

            @Override
            public void onCanceled(boolean backFromCodeBlockSelection) {
                canceled[0] = true;
            }
        });
        idle();

        // Back is first offered to the ShareFragment. It reports onCanceled but stays on top, and
        // the back stack keeps its one entry.
        main.onBackPressed();
        idle();
        assertTrue(canceled[0]);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.music_list_fragment) instanceof ShareFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFirstLoginWhoseSongIsNotFetchedStartsNoPlayer() {
        MainActivity main = startMainAsGuest();
        idle();
        // Port 9 on the loopback address has nothing listening, so the song fetch for a first
        // login fails.
        System.setProperty("youtube.host", "http://127.0.0.1:9/");
        // A successful overlay-permission result is fed to the activity, as after the permission
        // screen.
        main.onActivityResult(MainActivity.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        // Several idle rounds let the failed fetch and its follow-up work run out before the
        // service check.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        // No service start is recorded, so no player was started.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
