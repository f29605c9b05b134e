/*
 * Robolectric tests drive the YouTube search screen, which MainActivity shows as a SearchFragment.
 * The screen is opened from the Discover search box or by an intent carrying operation SEARCH. A
 * query is then typed, picked from suggestions or sent with the keyboard, and the result list's
 * visible texts are compared. openSearch and searchView locate the single visible SearchFragment,
 * and results() idles the main looper until the loading spinner is no longer visible, so each
 * assertion sees a settled list. Some tests seed the cached_youtube_props preferences or point the
 * youtube.host system property at a closed local port before searching. finishBackgroundWork
 * drains AsyncTasks that are still queued after the screen is left.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SearchFragment;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.ontop.ServiceActivityMessaging;
import com.sybedex.core.api.Models.YouTubeProps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** YouTube search on the Discover tab: results, suggestions, and search opened by an intent. */
public class SearchTest extends AppTestBase {

    /** Opens search from Discover's search box and returns the search screen's view. */
    private View openSearch() {
        // Pending main-looper work runs first, so the click reaches the Discover search box of a
        // started MainActivity.
        MainActivity main = startMainAsGuest();
        idle();
        main.findViewById(R.id.go_to_my_search_wrapper).performClick();
        return searchView(main);
    }

    /** The search screen MainActivity shows; fails when there is none. */
    private static View searchView(MainActivity main) {
        // Idling commits the fragment transaction the click started. The assertion fails both when
        // no search screen is shown and when two are visible at once.
        idle();
        assertEquals(1, searchScreens(main).size());
        return searchScreens(main).get(0).getView();
    }

    private static List<Fragment> searchScreens(MainActivity main) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // An exact class match leaves out subclasses, and isVisible skips search fragments
            // that are added but hidden or without a view.
            if (fragment.getClass() == SearchFragment.class && fragment.isVisible()) {
                found.add(fragment);
            }
        }
        return found;
    }

    private static AutoCompleteTextView box(View search) {
        return search.findViewById(R.id.search_youtube_video_edit_text);
    }

    /** The result list's texts once the spinner is gone (search, then video details). */
    private static List<String> results(View search) {
        // The do-while idles at least once, so work queued by a click that has just happened runs
        // before the spinner is checked.
        do {
            idle();
        } while (search.findViewById(R.id.loading_youtube_result).getVisibility() == View.VISIBLE);
        // The texts come in view order: the "Results for: ..." header, then each row's rank,
        // title, channel and duration.
        return visibleTexts(search.findViewById(R.id.result_parent));
    }

    @Test
    public void typedQueryListsNumberTitleChannelDurationAndThumbnail() {
        View search = openSearch();
        box(search).setText("wonderful");
        search.findViewById(R.id.search_youtube_video_icon).performClick();

        // One row is expected. The duration is shown as minutes:seconds, for example "2:21".
        assertEquals(Arrays.asList("Results for: wonderful", "1.", "Louis Armstrong - What A Wonderful World",
                "Louis Armstrong", "2:21"), results(search));
        RecyclerView songs = search.findViewById(R.id.songs_items);
        assertNotNull(((ImageView) songs.getChildAt(0).findViewById(R.id.youtube_cover)).getDrawable());
        // The search stores the video's props in cached_youtube_props under its video id, the same
        // key that cachedVideoIsListedFromTheCache seeds beforehand.
        assertTrue(app().getSharedPreferences("cached_youtube_props", Context.MODE_PRIVATE).contains("gurR3KSWkvZ"));
    }

    @Test
    public void pickingASuggestionRunsItsSearch() {
        View search = openSearch();
        AutoCompleteTextView box = box(search);
        // As on a device, the activity's window is shown and has the input focus (the text view
        // opens its dropdown only then); Robolectric reports neither by itself.
        ViewRootImpl window = (ViewRootImpl) box.getRootView().getParent();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // Together with the focus change above, this makes the window both visible and focused, as
        // on a device.
        window.dispatchAppVisibility(true);
        idle();
        box.setText("lo");
        // This idle lets the filter publish its suggestions for "lo" before the popup is
        // inspected.
        idle();

        // The suggestion list is the content of the last popup window the application shadow
        // recorded.
        ListView dropdown = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(box.isPopupShowing());
        assertEquals("lose yourself", dropdown.getItemAtPosition(0));
        // Clicking row 0 fills the box with the suggestion, and the assertion below checks that it
        // also runs the search.
        dropdown.performItemClick(dropdown.getChildAt(0), 0, 0);

        assertEquals(Arrays.asList("Results for: lose yourself", "1.", "Eminem - Lose Yourself", "Eminem", "5:26"),
                results(search));
    }

    @Test
    public void keyboardSearchKeyRunsTheSearchAndBlankQueriesDoNothing() {
        View search = openSearch();
        AutoCompleteTextView box = box(search);
        // The search key is first pressed on an empty box, then the close button and the search
        // icon are clicked. Result list and spinner both staying INVISIBLE shows that none of
        // these blank attempts starts a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.findViewById(R.id.close_youtube_search).performClick();
        search.findViewById(R.id.search_youtube_video_icon).performClick();
        idle();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.result_parent).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.loading_youtube_result).getVisibility());

        box.setText("love");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> texts = results(search);
        // A "love" search returns more than one row, so only the header and the first row's rank
        // and title are compared.
        assertEquals(Arrays.asList("Results for: love", "1.", "Ed Sheeran - Perfect (Official Music Video)"),
                texts.subList(0, 3));
    }

    @Test
    public void cachedVideoIsListedFromTheCache() {
        // The cached entry uses the video id the search returns but a different title. Its
        // duration PT1M5S is ISO-8601 for 1 minute 5 seconds. Seeing that title and "1:05" in the
        // list proves the row was built from the cache. commit() writes synchronously, so the
        // entry exists before the activity starts.
        YouTubeProps cached = new YouTubeProps("gurR3KSWkvZ", null, "Cached Wonderful World");
        cached.setSong_duration("PT1M5S");
        app().getSharedPreferences("cached_youtube_props", Context.MODE_PRIVATE).edit()
                .putString("gurR3KSWkvZ", new Gson().toJson(cached)).commit();
        View search = openSearch();
        box(search).setText("wonderful");
        search.findViewById(R.id.search_youtube_video_icon).performClick();

        // Compared with the typed-query test, this row has no channel text, so four texts are
        // listed instead of five.
        assertEquals(Arrays.asList("Results for: wonderful", "1.", "Cached Wonderful World", "1:05"), results(search));
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorToast() {
        View search = openSearch();
        // Port 1 on the loopback address has nothing listening. The property is set after the
        // screen is open, so only the search request is affected.
        System.setProperty("youtube.host", "http://127.0.0.1:1/");
        box(search).setText("love");
        search.findViewById(R.id.search_youtube_video_icon).performClick();
        idle();

        assertEquals(app().getString(R.string.network_error_try_later), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.loading_youtube_result).getVisibility());
    }

    @Test
    public void leavingSearchWhileItRunsIsQuiet() throws Exception {
        // The screen is opened by hand rather than through openSearch, because MainActivity itself
        // is needed to press Back.
        MainActivity main = startMainAsGuest();
        idle();
        main.findViewById(R.id.go_to_my_search_wrapper).performClick();
        View search = searchView(main);
        box(search).setText("love");
        search.findViewById(R.id.search_youtube_video_icon).performClick();
        // Back is pressed while the search work is still queued on the background executor.
        main.onBackPressed();
        // Two rounds cover the search fetch and the video-details fetch that its result queues.
        // Each round waits only for the tasks queued so far.
        for (int fetch = 0; fetch < 2; fetch++) {
            finishBackgroundWork();
        }

        // The late results leave no visible search screen behind, and the test passes only if
        // delivering them throws nothing.
        assertEquals(0, searchScreens(main).size());
    }

    /** Waits for the AsyncTasks queued so far (they run one at a time) and runs their results on the main looper. */
    public static void finishBackgroundWork() throws InterruptedException {
        // The latch is released by a no-op runnable placed behind everything already queued on the
        // serial executor. Because that executor runs tasks one at a time in submission order, the
        // release shows that every earlier task's background part has finished.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The 20-second bound turns a stuck task into an assertion failure instead of a hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Results that AsyncTasks post back to the main looper, such as onPostExecute, run only
        // during this idle.
        idle();
    }

    @Test
    public void searchOperationOpensSearchAtStartAndOnReentry() {
        // Anonymous sign-up starts MainActivity for a signed-in user. The intent it started is
        // captured and reused for both launches below.
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        Intent signedIn = nextStartedActivity();
        // The copy keeps the SEARCH extra out of signedIn, which is used again below for a launch
        // without it.
        searchView(Robolectric.buildActivity(MainActivity.class, new Intent(signedIn)
                .putExtra("operation", ServiceActivityMessaging.SEARCH)).setup().get());

        // Without the operation extra, MainActivity starts with no search screen.
        ActivityController<MainActivity> plain = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        idle();
        assertEquals(0, searchScreens(plain.get()).size());
        // newIntent delivers the SEARCH operation to the running activity through onNewIntent, and
        // the search screen must then appear.
        plain.newIntent(new Intent(app(), MainActivity.class).putExtra("operation", ServiceActivityMessaging.SEARCH));
        searchView(plain.get());
    }
}
