/*
 * Drives MainActivity's Discover page as a guest under Robolectric and checks its three browse
 * rows: country tiles and artist tiles, each in a RecyclerView, and genre tiles in a GridView.
 * Each test starts the activity and idles through discover() until the page exists. It then either
 * inspects tiles or clicks one and uses top() to wait for the opened list screen to finish
 * loading. The preferences file "single_background_cache_file" is the shared state between test
 * and app. Tests seed it before launch to stand for cached thumbnails and read it afterward to see
 * which URLs the app stored. Keys are a country code such as "GB", a genre search such as "Jazz",
 * or an artist name.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.MostPopularSearchItemsFragment;
import com.jalmerel.android.activity_fragment.SubjectResultItemsFragment;
import com.jalmerel.android.adapters.RecyclerViewArtistsAdapter;
import com.jalmerel.android.adapters.RecyclerViewCountriesAdapter;
import com.jalmerel.ontop.service.MusicForegroundService;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.YouTubeProps;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Discover's browse rows (country charts, artists, genres) and the lists their tiles open. */
public class DiscoverTest extends AppTestBase {

    /**
     * Title expected in the first row of the United States chart that the third country tile
     * opens.
     */
    private static final String US_FIRST = "Sunny Morning Band - Wake Up Smiling (Official Video)";

    /**
     * The app writes one thumbnail URL per tile key into this private file; entries seeded here
     * before launch count toward the 31 that awaitThumbnails() waits for.
     */
    private static SharedPreferences thumbnailCache() {
        return app().getSharedPreferences("single_background_cache_file", Context.MODE_PRIVATE);
    }

    private static View discover(MainActivity main) {
        // Running queued main-looper work first lets pending fragment transactions attach the
        // Discover page; before that, the lookup can come back null.
        idle();
        return main.findViewById(R.id.music_fragment);
    }

    /** Idles until all 31 tiles (6 countries, 10 artists, 15 genres) have a cached thumbnail. */
    private static void awaitThumbnails() {
        // At most 25 idle passes, stopping early at 31 entries, so the assertion below fails
        // rather than waiting forever. A seeded key counts once, so seeding "GB" still ends at 31
        // only if the app does not add it again.
        for (int i = 0; i < 25 && thumbnailCache().getAll().size() < 31; i++) {
            idle();
        }
        assertEquals(31, thumbnailCache().getAll().size());
    }

    /** The list screen of the given class that MainActivity shows, once loaded; fails when there is none. */
    private static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Exact class match plus isVisible skips subclasses and hidden screens of the same
            // type.
            if (fragment.getClass() == type && fragment.isVisible()) {
                // Any visibility other than VISIBLE ends the wait; rows are read only after the
                // loading indicator is gone.
                while (fragment.getView().findViewById(R.id.loading_youtube_result).getVisibility() == View.VISIBLE) {
                    idle();
                }
                return type.cast(fragment);
            }
        }
        // Reached when no visible screen of that class exists, for instance when a click opened
        // nothing.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static View tile(View page, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so callers ask
        // only for early positions; a miss shows up as a NullPointerException.
        return ((RecyclerView) page.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browseRowsShowCountryArtistAndGenreTilesWithCachedThumbnails() {
        View page = discover(startMainAsGuest());
        awaitThumbnails();

        List<String> texts = visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("United Kingdom", "Argentina", "United States",
                "Ed sheeran", "Jazz Music", "Electronic Music")));
        ImageView country = tile(page, R.id.best_countries, 0).findViewById(R.id.videoThumb);
        ImageView artist = tile(page, R.id.best_artists, 0).findViewById(R.id.videoThumb);
        // GridView has no view holders, so its first laid-out child is read directly.
        ImageView genre = ((GridView) page.findViewById(R.id.subjects_grid)).getChildAt(0).findViewById(R.id.subject_image);
        // Images can arrive after their URLs are cached, so up to 10 more idle passes wait for all
        // three drawables.
        for (int i = 0; i < 10 && (country.getDrawable() == null || artist.getDrawable() == null || genre.getDrawable() == null); i++) {
            idle();
        }
        assertNotNull(country.getDrawable());
        assertNotNull(artist.getDrawable());
        assertNotNull(genre.getDrawable());
        // Only the URL endings are compared, leaving the host unchecked; the artist entry is
        // checked only for its file name.
        assertTrue(thumbnailCache().getString("US", "").endsWith("/vi/bnVUHWCynig/mqdefault.jpg"));
        assertTrue(thumbnailCache().getString("Jazz", "").endsWith("/vi/gurR3KSWkvZ/mqdefault.jpg"));
        assertTrue(thumbnailCache().getString("Ed sheeran", "").endsWith("/mqdefault.jpg"));
    }

    @Test
    public void countryTileListsThatRegionsChartAndPlaysARow() {
        MainActivity main = startMainAsGuest();
        // Position 2 is the United States tile, as the chart header asserted below confirms.
        tile(discover(main), R.id.best_countries, 2).performClick();
        View chart = top(main, MostPopularSearchItemsFragment.class).getView();

        List<String> texts = visibleTexts(chart);
        assertEquals("Most popular videos : United States", texts.get(0));
        // Each row reads as rank, title, channel, duration; subList(1, 5) skips the header at
        // index 0.
        assertEquals(Arrays.asList("1.", US_FIRST, "Sunny Morning Band", "3:12"), texts.subList(1, 5));
        RecyclerView songs = chart.findViewById(R.id.songs_items);
        assertEquals(12, songs.getAdapter().getItemCount());

        // Tapping a row starts MusicForegroundService with the songs wrapped in an ItemWrapper
        // under "add_to_queue".
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MusicForegroundService.class.getName(), service.getComponent().getClassName());
        ArrayList<YouTubeProps> queue = (ArrayList<YouTubeProps>) ((ItemWrapper) service.getSerializableExtra("add_to_queue")).getData();
        // The first queued cue id is the same id that the first test expects in the cached US
        // thumbnail URL.
        assertEquals("bnVUHWCynig", queue.get(0).getYoutube_cue());
    }

    @Test
    public void artistTileOpensTheArtistThatWasTapped() {
        // A cached artist's tile is added at once, ahead of the fetched ones and out of list order.
        thumbnailCache().edit().putString("Sixto Rodriguez", "http://example.invalid/sixto.jpg").commit();
        MainActivity main = startMainAsGuest();
        // Position 0 holds the seeded artist because of that early insertion.
        View tile = tile(discover(main), R.id.best_artists, 0);
        assertEquals("Sixto Rodriguez", ((TextView) tile.findViewById(R.id.artistName)).getText());
        tile.performClick();

        assertEquals(Arrays.asList("Results for: Sixto Rodriguez", "1.", "Sixto Rodriguez - Sugar Man"),
                visibleTexts(top(main, SubjectResultItemsFragment.class).getView()).subList(0, 3));
    }

    @Test
    public void genreTileListsItsSongs() {
        MainActivity main = startMainAsGuest();
        GridView genres = discover(main).findViewById(R.id.subjects_grid);
        // Position and id 14 select the last of the 15 genre tiles, which opens the Jazz results.
        genres.performItemClick(genres.getChildAt(14), 14, 14);

        List<String> texts = visibleTexts(top(main, SubjectResultItemsFragment.class).getView());
        assertEquals(Arrays.asList("Results for: Jazz", "1.", "Louis Armstrong - What A Wonderful World",
                "Louis Armstrong", "2:21"), texts.subList(0, 5));
    }

    @Test
    public void electronicTileIsLabelledAsItsSearch() {
        MainActivity main = startMainAsGuest();
        GridView genres = discover(main).findViewById(R.id.subjects_grid);
        // The tile label carries "Music" while the results header shows only the search term; the
        // test pins that difference.
        View tile = genres.getChildAt(12);
        assertEquals("Electronic Music", ((TextView) tile.findViewById(R.id.subject_name)).getText().toString());
        genres.performItemClick(tile, 12, 12);

        assertEquals("Results for: Electronic", visibleTexts(top(main, SubjectResultItemsFragment.class).getView()).get(0));
    }

    @Test
    public void countryAndArtistTilesGiveTheirThumbnailUrls() {
        // Seeding before launch lets getItem(0) return the cached URLs at once, with no fetch to
        // wait for.
        thumbnailCache().edit().putString("GB", "http://example.invalid/gb.jpg")
                .putString("Sixto Rodriguez", "http://example.invalid/sixto.jpg").commit();
        View page = discover(startMainAsGuest());

        // For these adapters getItem returns a tile's thumbnail URL, not its name.
        assertEquals("http://example.invalid/gb.jpg",
                ((RecyclerViewCountriesAdapter) ((RecyclerView) page.findViewById(R.id.best_countries)).getAdapter()).getItem(0));
        assertEquals("http://example.invalid/sixto.jpg",
                ((RecyclerViewArtistsAdapter) ((RecyclerView) page.findViewById(R.id.best_artists)).getAdapter()).getItem(0));
    }

    @Test
    public void homeCountryInTheFixedListIsNotAddedAgain() {
        View page = discover(startMainAsGuest());
        awaitThumbnails();
        // The device's home country here is already one of the fixed six, so no seventh tile
        // appears and nothing is cached under its lower-case code.
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.best_countries)).getAdapter().getItemCount());
        assertNull(thumbnailCache().getString("us", null));
    }

    @Test
    public void homeCountryOutsideTheFixedListLeadsAndOpensItsChart() {
        // "il" is outside the fixed list, so the app adds a seventh tile at position 0, labelled
        // Israel.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("il");
        MainActivity main = startMainAsGuest();
        View page = discover(main);
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.best_countries)).getAdapter().getItemCount());
        assertEquals("Israel", ((TextView) tile(page, R.id.best_countries, 0).findViewById(R.id.countryName)).getText());

        tile(page, R.id.best_countries, 0).performClick();
        RecyclerView songs = top(main, MostPopularSearchItemsFragment.class).getView().findViewById(R.id.songs_items);
        // Israel's chart has 8 rows, against 12 for the United States chart.
        assertEquals(8, songs.getAdapter().getItemCount());
    }

    @Test
    public void cachedThumbnailIsUsedWithoutAFetch() {
        thumbnailCache().edit().putString("GB", "http://example.invalid/cached.jpg").commit();
        discover(startMainAsGuest());
        awaitThumbnails();
        // The seeded value is still there once all 31 keys exist, so the cached URL was not
        // replaced by a fetched one.
        assertEquals("http://example.invalid/cached.jpg", thumbnailCache().getString("GB", null));
    }

    @Test
    public void unreachableServerLeavesNamedTilesWithoutImagesAndCachesNothing() {
        // Port 1 on the loopback address refuses connections, so every request to the host fails.
        System.setProperty("youtube.host", "http://127.0.0.1:1/");
        MainActivity main = startMainAsGuest();
        View page = discover(main);

        // Tile names come from fixed data and appear even though nothing could be fetched.
        assertTrue(visibleTexts(page).containsAll(Arrays.asList("United Kingdom", "Ed sheeran", "Jazz Music")));
        assertNull(((ImageView) tile(page, R.id.best_countries, 0).findViewById(R.id.videoThumb)).getDrawable());
        assertTrue(thumbnailCache().getAll().isEmpty());

        // With the server unreachable, a country tap shows the network-error toast instead of
        // opening a chart.
        tile(page, R.id.best_countries, 0).performClick();
        idle();
        assertEquals(app().getString(R.string.network_error_try_later), ShadowToast.getTextOfLatestToast());
    }
}
