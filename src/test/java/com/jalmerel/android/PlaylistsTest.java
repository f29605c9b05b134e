/*
 * Tests playlist handling through the UI. Each test starts MainActivity as a guest, and most
 * search "love" to get result rows. A row's action menu leads to the add-to-playlist picker and
 * from there to the create dialog. Each test then compares what My Library shows with what
 * StorePlaylistsHelper reads back from storage. The fields main and results are set first, by
 * searchLove() or directly, and every row and library helper depends on them. Dialogs are taken as
 * the latest one shown, and songs are identified by their description text.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.MyLibraryFragment;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.YouTubeProps;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playlists: jobs 11 (the default playlist), 18 (a song's "add to playlist") and 19 (My Library). */
public class PlaylistsTest extends AppTestBase {

    /**
     * Set at the start of each test; library() and libraryRow() read it.
     */
    private MainActivity main;
    /**
     * Set only by searchLove(); row() and title() depend on it.
     */
    private RecyclerView results;

    // job 11: the first start makes the default "My Playlist", which My Library lists
    @Test
    public void firstStartMakesMyPlaylist() {
        main = startMainAsGuest();
        idle();

        assertEquals(Arrays.asList("My Playlist"), StorePlaylistsHelper.getPlaylistNames(app()));
        // An empty playlist's row shows its name and the Play and Delete labels, with no item
        // count; compare "road" with "1 items" in later tests.
        assertEquals(Arrays.asList("My Playlist", "Play", "Delete"), library());
    }

    // job 18 (the new user's try): a song's menu creates the playlist "road" with it, and My Library lists it
    @Test
    public void songMenuCreatesAPlaylistThatMyLibraryLists() {
        searchLove();
        createPlaylistFromRow(0, "road");

        assertEquals(Arrays.asList("My Playlist", "Play", "Delete", "road", "1 items", "Play", "Delete"), library());
        // Creating a playlist from row 0 also puts row 0's song into it.
        assertEquals(Arrays.asList(title(0)), titlesOf("road"));
    }

    // job 18: a one-letter name is refused with the code's toast; a name already taken is not made again
    @Test
    public void playlistNameRules() {
        searchLove();
        // "r" is one character, below the two-character minimum, so no playlist is created.
        createPlaylistFromRow(0, "r");
        assertEquals(app().getString(R.string.playlist_at_least_2_chars_alert), ShadowToast.getTextOfLatestToast());
        // "My Playlist" is already taken. The next two assertions show that no second name is
        // stored and that row 1's song is not added to the existing playlist.
        createPlaylistFromRow(1, "My Playlist");

        assertEquals(Arrays.asList("My Playlist"), StorePlaylistsHelper.getPlaylistNames(app()));
        assertEquals(new ArrayList<String>(), titlesOf("My Playlist"));
    }

    // job 18: ADD puts the song into the chosen playlist, once
    @Test
    public void addPutsTheSongIntoTheChosenPlaylistOnce() {
        searchLove();
        createPlaylistFromRow(0, "road");
        // The same ADD for row 1 runs twice; the song must appear only once.
        for (int i = 0; i < 2; i++) {
            AlertDialog picker = openAddToPlaylist(1);
            RadioGroup choices = picker.findViewById(R.id.radio_group);
            // Two choices, "My Playlist" then "road", so child 1 is "road".
            assertEquals(2, choices.getChildCount());
            choices.getChildAt(1).performClick();
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }

        assertEquals(Arrays.asList(title(0), title(1)), titlesOf("road"));
        assertEquals(new ArrayList<String>(), titlesOf("My Playlist"));
    }

    // job 18: ADD with no choice made takes the first playlist, as the first picker did, not an earlier picker's choice
    @Test
    public void addWithoutAChoiceTakesTheFirstPlaylist() {
        searchLove();
        createPlaylistFromRow(0, "road");
        AlertDialog picker = openAddToPlaylist(1);
        ((RadioGroup) picker.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The second picker, for row 2, gets ADD with no choice and must use child 0, "My
        // Playlist", not the earlier "road".
        openAddToPlaylist(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList(title(0), title(1)), titlesOf("road"));
        assertEquals(Arrays.asList(title(2)), titlesOf("My Playlist"));
    }

    // job 18: Cancel in the create dialog goes back to the picker
    @Test
    public void cancelCreateGoesBackToThePicker() {
        searchLove();
        // In the picker, NEUTRAL is CREATE, which opens the name dialog; that dialog's NEGATIVE
        // button is its cancel.
        openAddToPlaylist(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker is back with its title, its one choice and all three button labels.
        assertEquals(Arrays.asList("Add to playlist", "My Playlist", "CREATE", "CANCEL", "ADD"),
                visibleTexts(picker.getWindow().getDecorView()));
    }

    // job 19: My Library shows the count and cover, plays a playlist, and removes one after its confirmation
    @Test
    public void myLibraryPlaysAndRemovesAPlaylist() {
        searchLove();
        createPlaylistFromRow(0, "road");
        // Adding row 2 to "road" gives it two songs: row 0 from its creation and row 2 here.
        AlertDialog picker = openAddToPlaylist(2);
        ((RadioGroup) picker.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("My Playlist", "Play", "Delete", "road", "2 items", "Play", "Delete"), library());
        assertNotNull(((ImageView) libraryRow(1).findViewById(R.id.playlist_image)).getDrawable());

        // The Play button queues the playlist's songs in stored order.
        libraryRow(1).findViewById(R.id.play_playlist_wrapper).performClick();
        assertEquals(Arrays.asList(title(0), title(2)), queued(shadowOf(app()).getNextStartedService()));
        ListView list = main.findViewById(R.id.user_playlists);
        // Tapping the row itself queues the same songs as its Play button.
        list.performItemClick(libraryRow(1), 1, 1);
        assertEquals(Arrays.asList(title(0), title(2)), queued(shadowOf(app()).getNextStartedService()));

        libraryRow(1).findViewById(R.id.delete_playlist_wrapper).performClick();
        // The confirmation is a platform android.app.AlertDialog, not the support one, so
        // ShadowAlertDialog is used to find it.
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove playlist \"road\" ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the playlist from both the list and storage.
        assertEquals(Arrays.asList("My Playlist", "Play", "Delete"), library());
        assertEquals(Arrays.asList("My Playlist"), StorePlaylistsHelper.getPlaylistNames(app()));
    }

    // job 19: My Library's view made again (the page detached and attached) lists each playlist once
    @Test
    public void myLibraryMadeAgainListsEachPlaylistOnce() {
        main = startMainAsGuest();
        idle();
        library();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment page : fragments.getFragments()) {
            if (page instanceof MyLibraryFragment) {
                // Detach then attach destroys and rebuilds the page's view while keeping the
                // fragment; commitNow runs each step at once, in order.
                fragments.beginTransaction().detach(page).commitNow();
                fragments.beginTransaction().attach(page).commitNow();
            }
        }

        // The rebuilt view must not list the existing playlists a second time.
        assertEquals(Arrays.asList("My Playlist", "Play", "Delete"), library());
    }

    // ---- helpers ----

    private void searchLove() {
        main = startMainAsGuest();
        idle();
        results = searchFor(main, "love");
    }

    private View row(int position) {
        // Forces a 1000x5000 layout so view holders exist for the first rows; without it the
        // lookup can return null. It runs again on every call because the list may have changed.
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 5000);
        return results.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        // This description text is the title that titles() also reads from stored songs, so UI
        // rows and storage compare directly.
        return ((android.widget.TextView) row(position).findViewById(R.id.youtube_video_description)).getText().toString();
    }

    /** The row's menu, "Add to playlist": the picker dialog. */
    private AlertDialog openAddToPlaylist(int position) {
        // Taps the row's action button, then calls the popup's listener with the add_to_playlist
        // item, as a menu tap would.
        row(position).findViewById(R.id.actions_tube_wrapper).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add_to_playlist));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void createPlaylistFromRow(int position, String name) {
        // CREATE opens the name dialog, and its positive button submits the name. Nothing is
        // checked here, so refusals show up only as toasts or missing playlists.
        openAddToPlaylist(position).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(create.getWindow().getDecorView()).setText(name);
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first EditText found, or null when there is none; for a
     * view that is not a ViewGroup the loop never runs.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Leaves search and opens the My Library tab: the texts of its playlist rows. */
    private List<String> library() {
        // Pops one back-stack level, the search screen, before switching tabs; deeper stacks would
        // need more.
        if (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            idle();
        }
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        ListView list = main.findViewById(R.id.user_playlists);
        // Forces a layout so the ListView creates row children for visibleTexts() and libraryRow()
        // to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return visibleTexts(list);
    }

    private View libraryRow(int position) {
        // Child indexes match list positions only while the list shows from the top; library()
        // must run first so that the rows exist.
        return ((ListView) main.findViewById(R.id.user_playlists)).getChildAt(position);
    }

    private List<String> titlesOf(String playlist) {
        // Reads storage directly, bypassing the UI.
        return titles(StorePlaylistsHelper.getPlaylistVideos(app(), playlist));
    }

    @SuppressWarnings("unchecked")
    private static List<String> queued(Intent serviceStart) {
        // The same "add_to_queue" extra that DiscoverTest reads, holding the queued songs in an
        // ItemWrapper.
        return titles((List<YouTubeProps>) ((ItemWrapper) serviceStart.getSerializableExtra("add_to_queue")).getData());
    }

    private static List<String> titles(List<YouTubeProps> songs) {
        // Keeps the input order; an empty playlist gives an empty list.
        List<String> titles = new ArrayList<>();
        for (YouTubeProps song : songs) {
            titles.add(song.getYoutube_description());
        }
        return titles;
    }
}
