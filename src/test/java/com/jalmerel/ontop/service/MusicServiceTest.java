/*
 * Drives the floating player through the app's own screens under Robolectric. MainActivity
 * searches "love" and the test taps rows, row menus or "play all". Each service start the app asks
 * for is caught and handed to one shared ServiceController for MusicForegroundService. Assertions
 * read what a user would see: the player notification, the views in the service's mainView window,
 * toasts and dialogs. They also read the service's currentQueue. The helpers fill main, results
 * and controller and share them through a test, so searchLove or startMainAsGuest must run before
 * row lookups, and the first runStartedService creates the service that later starts reuse.
 */
package com.jalmerel.ontop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SearchFragment;
import com.jalmerel.ontop.ServiceActivityMessaging;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating player: jobs 10, 17 and 20-26, from the app's search list through MusicForegroundService. */
public class MusicServiceTest extends AppTestBase {

    /**
     * Set by searchLove or startMainAsGuest; every row, tab and onNewIntent step goes through this
     * instance.
     */
    private MainActivity main;
    /**
     * The search result list, kept so rows can be read by position after later layout passes.
     */
    private RecyclerView results;
    /**
     * Null until the first service start is run; after that each start is delivered to the same
     * service instance.
     */
    private ServiceController<MusicForegroundService> controller;

    // job 17 (and the start of the new user's try): a tapped result plays in the floating player
    @Test
    public void tappedResultPlaysInTheFloatingPlayer() {
        searchLove();
        // The row tap only asks for a service start; runStartedService performs it, creating the
        // service.
        row(0).performClick();
        MusicForegroundService service = runStartedService();

        // notificationText joins the notification's title and text, which these tests match with
        // the row's channel and title.
        assertEquals(channel(0) + " / " + title(0), notificationText());
        assertTrue(service.mainView.isAttachedToWindow() && isSmall(service));
        assertEquals(Arrays.asList(title(0)), queueTitles(service));
    }

    // job 17: "play now" and "play all" append only songs not queued yet, and the first new one plays
    @Test
    public void playNowAndPlayAllQueueEachSongOnce() {
        searchLove();
        row(1).performClick();
        MusicForegroundService service = runStartedService();
        // Picks "play now" from row 2's popup menu while row 1 is already queued; the line after
        // runs the start that choice asks for.
        menuItemOfRow(2, R.id.play_now);
        runStartedService();
        assertEquals(title(2), playingTitle());

        main.findViewById(R.id.play_all_button).performClick();
        runStartedService();

        // Row 1 was queued by the tap, and "play now" appended row 2. "play all" then adds only
        // rows 0, 3 and 4, skipping 1 and 2, and row 0, the first newly added song, is the one
        // playing.
        assertEquals(Arrays.asList(title(1), title(2), title(0), title(3), title(4)), queueTitles(service));
        assertEquals(title(0), playingTitle());
    }

    // job 20: the player reports the end of a song and the service plays the next, wrapping at the end
    @Test
    public void endedSongAdvancesToTheNextAndWraps() {
        MusicForegroundService service = playAll();
        // endVideo has the player report that the song ended; idling lets the service react before
        // the notification is read.
        service.mYouTubePlayer.endVideo();
        idle();
        assertEquals(title(1), playingTitle());

        // From title(1), four more ends step through rows 2, 3 and 4 and then wrap back to row 0.
        for (int i = 1; i < 5; i++) {
            service.mYouTubePlayer.endVideo();
            idle();
        }
        assertEquals(title(0), playingTitle());
    }

    // job 21: the small window moves with a drag and a tap opens the big panel
    @Test
    public void smallWindowDragsAndOpensTheBigPanel() {
        MusicForegroundService service = playAll();
        // The touch pad is the first child of the player view, which is itself the first child of
        // the youtube_view container.
        View touchPad = ((ViewGroup) player(service)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A drag from (10,10) to (110,60) moves the window by (100,50), the values asserted next
        // for the window's x and y.
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 60, 0));
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 110, 60, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mainView.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        // After a drag the window stays small, since the queue list of the big panel is absent.
        assertNull(service.mainView.findViewById(R.id.current_queue));

        openBigPanel(service);

        assertTrue(visibleTexts(service.mainView).containsAll(Arrays.asList(title(0), channel(0))));
        // laidOut is needed because a RecyclerView only creates its row views during layout; five
        // queued songs give five rows.
        assertEquals(5, laidOut(service.mainView.findViewById(R.id.current_queue)).getChildCount());
    }

    // job 21: a service started with nothing queued opens its big panel on an empty queue
    @Test
    public void bigPanelOpensOnAnEmptyQueue() {
        // A plain intent with no extras means nothing is queued. The looper is idled for the
        // player's load time so the player view exists before it is tapped.
        controller = Robolectric.buildService(MusicForegroundService.class,
                new Intent(app(), MusicForegroundService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.LOAD_MILLIS));
        MusicForegroundService service = controller.get();
        openBigPanel(service);

        assertEquals(0, laidOut(service.mainView.findViewById(R.id.current_queue)).getChildCount());
    }

    // job 21: the small window's close button stops the service
    @Test
    public void smallWindowCloseStopsTheService() {
        MusicForegroundService service = playAll();
        service.mainView.findViewById(R.id.close_service_from_small).performClick();
        // The close work runs after a delay, so the looper is advanced by 500 ms before checking
        // that foreground is stopped and the process kill was recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // job 22 (the new user's try): in the big panel, next plays the second song, pause pauses, close stops
    @Test
    public void bigPanelNextPauseAndClose() {
        MusicForegroundService service = playAll();
        openBigPanel(service);

        click(service, R.id.skip_next);
        assertEquals(channel(1) + " / " + title(1), notificationText());
        assertEquals(title(1), ((TextView) service.mainView.findViewById(R.id.video_description)).getText());
        click(service, R.id.play_button);
        // Pausing swaps the first notification action's icon to the play arrow.
        assertEquals(R.drawable.ic_play_arrow, notification().actions[0].getIcon().getResId());
        click(service, R.id.service_close_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // job 22: previous stops at the first song, a queue row plays its song, shuffle restarts the mixed queue
    @Test
    public void bigPanelPreviousQueueRowAndShuffle() {
        MusicForegroundService service = playAll();
        openBigPanel(service);
        // Previous on the first song keeps the first song playing instead of wrapping.
        click(service, R.id.skip_previous);
        assertEquals(title(0), playingTitle());

        RecyclerView queue = laidOut(service.mainView.findViewById(R.id.current_queue));
        // A row of the big panel's queue list plays its own song; position 3 matches row 3 of the
        // search.
        queue.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertEquals(title(3), playingTitle());

        click(service, R.id.shuffle);
        List<String> shuffled = queueTitles(service);
        // Shuffle keeps the same five songs in some order, and the first of the new order plays.
        assertTrue(shuffled.containsAll(titles()) && shuffled.size() == 5);
        assertEquals(shuffled.get(0), playingTitle());
    }

    // job 22: the seek bar seeks the player, which reports the new second to the time labels
    @Test
    public void seekBarSeeks() {
        MusicForegroundService service = playAll();
        openBigPanel(service);
        // With a 280-second song, moving the bar to 100 and ending the touch seeks to second 100.
        // Setting the progress alone does not seek, hence the direct onStopTrackingTouch call. The
        // labels then read 1:40 passed and 280 - 100 = 180 seconds, 3:00, left.
        service.mYouTubePlayer.loadDuration(280);
        idle();
        SeekBar bar = service.mainView.findViewById(R.id.videoSeekBar);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();

        assertEquals("1:40", ((TextView) service.mainView.findViewById(R.id.timePassed)).getText().toString());
        assertEquals("3:00", ((TextView) service.mainView.findViewById(R.id.timeLeft)).getText().toString());
    }

    // job 22: minimize and the Back key shrink the big panel to the small window
    @Test
    public void minimizeAndBackShrinkTheBigPanel() {
        MusicForegroundService service = playAll();
        openBigPanel(service);
        click(service, R.id.minimize_big_service);
        assertTrue(isSmall(service));

        openBigPanel(service);
        // The Back key is dispatched to the window's own view, not to an activity.
        service.mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(isSmall(service));
    }

    // job 23: the panel menu saves the queue as a playlist named by today's date
    @Test
    public void panelMenuSavesTheQueueAsAPlaylist() {
        MusicForegroundService service = playAll();
        openBigPanel(service);
        panelMenu(service, R.id.save_to_playlist);

        // The expected name uses the default date format for the current day, so it matches only
        // when the test and the app format the date the same way.
        String today = java.text.DateFormat.getDateInstance().format(new java.util.Date());
        assertEquals("New playlist named : " + today + " have been created", ShadowToast.getTextOfLatestToast());
        // The saved playlist is listed after PLAYLIST_MAIN.
        assertEquals(Arrays.asList(StorePlaylistsHelper.PLAYLIST_MAIN, today), StorePlaylistsHelper.getPlaylistNames(app()));
        assertEquals(5, StorePlaylistsHelper.getPlaylistVideos(app(), today).size());
    }

    // job 23: the playing song opens on YouTube; a saved playlist is appended to the queue without playing
    @Test
    public void panelMenuWatchesOnYouTubeAndLoadsAPlaylist() {
        searchLove();
        row(3).performClick();
        MusicForegroundService service = runStartedService();
        openBigPanel(service);
        panelMenu(service, R.id.watch_on_youtube);
        // "watch on YouTube" starts an ACTION_VIEW activity with a vnd.youtube: Uri holding the
        // song's cue, and leaves the window small.
        Intent watch = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("vnd.youtube:" + songOfRow(3).getYoutube_cue(), watch.getDataString());
        assertTrue(isSmall(service));

        // Replaces the stored playlist names with "road" alone and stores rows 1 and 3 under it.
        StorePlaylistsHelper.setPlayListNames(app(), new ArrayList<>(Arrays.asList("road")));
        StorePlaylistsHelper.addToPlayList(app(), Arrays.asList(songOfRow(1), songOfRow(3)), "road");
        openBigPanel(service);
        panelMenu(service, R.id.load_your_playlist);
        PopupMenu playlists = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("road", playlists.getMenu().getItem(0).getTitle().toString());
        shadowOf(playlists).getOnMenuItemClickListener().onMenuItemClick(playlists.getMenu().getItem(0));
        idle();
        // The queue held only row 3, so loading "road" adds row 1 and skips row 3, giving [3, 1],
        // with row 3 still playing.
        assertEquals(Arrays.asList(title(3), title(1)), queueTitles(service));
        assertEquals(title(3), playingTitle());
    }

    // job 24: back to the app and search from the player reach MainActivity's onNewIntent
    @Test
    public void backToAppAndSearchFromThePlayer() {
        MusicForegroundService service = playAll();
        ViewPager pager = main.findViewById(R.id.pager);
        main.onBackPressed();
        idle();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        openBigPanel(service);
        click(service, R.id.back_to_app_from_service);
        assertTrue(isSmall(service));
        // Robolectric only records started activities, so the recorded intent is handed to the
        // existing MainActivity's onNewIntent.
        deliverToMain(nextStartedActivity());
        assertEquals(0, pager.getCurrentItem());

        // The count taken before the search button is compared with the count after, so fragments
        // already present do not matter.
        int searches = searchFragments();
        openBigPanel(service);
        click(service, R.id.go_to_search_in_app);
        Intent search = nextStartedActivity();
        // The intent's "operation" extra carries the SEARCH value that MainActivity acts on.
        assertEquals(ServiceActivityMessaging.SEARCH, search.getIntExtra("operation", 0));
        deliverToMain(search);
        assertEquals(searches + 1, searchFragments());
    }

    // job 25: the notification's Pause/Resume and Close buttons reach the service through ActionNotificationReceiver
    @Test
    public void notificationPauseResumeAndClose() throws Exception {
        playAll();
        assertEquals(Arrays.asList("Pause", "Close"),
                Arrays.asList(notification().actions[0].title.toString(), notification().actions[1].title.toString()));
        // Sending the action's PendingIntent ends in a new service start, which runStartedService
        // then runs. The same send is repeated to resume, and the icon swaps back.
        notification().actions[0].actionIntent.send();
        runStartedService();
        assertEquals(R.drawable.ic_play_arrow, notification().actions[0].getIcon().getResId());
        notification().actions[0].actionIntent.send();
        runStartedService();
        assertEquals(R.drawable.ic_pause_circle_outline, notification().actions[0].getIcon().getResId());

        // The second action, Close, is run the same way; the kill happens after a delay, hence the
        // 500 ms advance.
        notification().actions[1].actionIntent.send();
        runStartedService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // job 26: screen off warns once, pauses the player and says why in the notification
    @Test
    public void screenOffPausesWithANotice() {
        MusicForegroundService service = playAll();
        // Screen-off goes out as a real broadcast so the app's registered receiver gets it and
        // shows the toast and the dialog with its checkbox.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("Can't play with screen off", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkBox));
        // The pause reaches the service as another start request, which has to run before the
        // notification and currentState are read.
        runStartedService();

        assertEquals("Youtube doesn't allow background play",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerState.PAUSED,
                service.currentState);
    }

    // job 26: "don't show again" on the screen-off warning is kept for later screen-offs
    @Test
    public void screenOffWarningCanBeTurnedOff() {
        playAll();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.checkBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast record is cleared so the null check further down proves no new toast was
        // shown.
        ShadowToast.reset();

        // The receiver is called directly for the second screen-off, after the checkbox choice was
        // confirmed.
        new ScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // job 26: the Home and Recents keys shrink the big panel, dreaming posts the screen-off notice
    @Test
    public void homeRecentsAndDream() {
        MusicForegroundService service = playAll();
        openBigPanel(service);
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; the values "homekey" and
        // "recentapps" stand for the Home and Recents keys.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(isSmall(service));
        openBigPanel(service);
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertTrue(isSmall(service));

        // Dreaming starting gives the same background-play notice as screen-off.
        app().sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        idle();
        assertEquals("Youtube doesn't allow background play",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // job 10: without the overlay permission the app asks for it; granted on the first login, the welcome song plays
    @Test
    public void grantingOverlayOnFirstLoginPlaysTheWelcomeSong() {
        // With overlays denied, MainActivity's permission check shows the dialog read below.
        ShadowSettings.setCanDrawOverlays(false);
        main = startMainAsGuest();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.permission_dialog), shadowOf(ask).getMessage().toString());
        // The positive button starts the overlay settings screen for a result;
        // overlaySettingsRequest finds that request.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = overlaySettingsRequest();
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result comes back and the result code is
        // RESULT_CANCELED. The welcome song still plays, so the flow depends on the permission
        // state, not the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        runStartedService();

        assertEquals("Sunny Morning Band / Sunny Morning Band - Wake Up Smiling (Official Video)", notificationText());
    }

    // job 10: the welcome song plays only on the first login; Exit leaves the app
    @Test
    public void welcomeSongOnlyOnceAndExitLeaves() {
        ShadowSettings.setCanDrawOverlays(false);
        main = startMainAsGuest();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = overlaySettingsRequest();
        // The first result arrives while overlays are still denied, and no service start is asked
        // for.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // Once granted, the result starts the welcome song; nextServiceStart takes that start out
        // of the queue.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(nextServiceStart() != null);
        // A further result, with the permission still granted, asks for no second start, so the
        // welcome song plays once.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(false);
        main.checkPermissionOverlay();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    // ---- helpers: the steps a person takes, and what they see ----

    private void searchLove() {
        main = startMainAsGuest();
        idle();
        results = laidOut(searchFor(main, "love"));
    }

    /** Searches "love", taps "play all" and runs the service it starts: five songs queued, the first playing. */
    private MusicForegroundService playAll() {
        searchLove();
        main.findViewById(R.id.play_all_button).performClick();
        return runStartedService();
    }

    /**
     * The list is laid out again on each call because findViewHolderForAdapterPosition returns
     * null for rows that are not laid out.
     */
    private View row(int position) {
        return laidOut(results).findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.youtube_video_description)).getText().toString();
    }

    private String channel(int position) {
        return ((TextView) row(position).findViewById(R.id.youtube_channel)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Walks every adapter position, so it covers all results, not only visible ones.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            titles.add(title(i));
        }
        return titles;
    }

    /**
     * The adapter's model object for a row, used where a test needs the song's cue or must store
     * songs in a playlist.
     */
    private com.sybedex.core.api.Models.YouTubeProps songOfRow(int position) {
        return ((com.jalmerel.android.adapters.RecyclerViewSongsAdapter) results.getAdapter()).getItem(position);
    }

    private void menuItemOfRow(int position, int item) {
        // Opens the row's popup through its actions view, then calls the popup's listener directly
        // with the chosen item.
        row(position).findViewById(R.id.actions_tube_wrapper).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * Runs the service start the app asked for last, its intent passed through a parcel as it is on its way to the
     * service; the first start creates the service and lets its player load.
     */
    private MusicForegroundService runStartedService() {
        // The intent is written to a parcel and read back, rewound to the start first, so the
        // service gets freshly unmarshalled extras as it would across processes, not the objects
        // the app put in.
        Intent started = nextServiceStart();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The first start builds and creates the service with start id 1 and waits for the player
        // to load; later starts reuse it with start id 2.
        if (controller == null) {
            controller = Robolectric.buildService(MusicForegroundService.class, delivered).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.LOAD_MILLIS));
        } else {
            controller.withIntent(delivered).startCommand(0, 2);
        }
        idle();
        return controller.get();
    }

    /** The service start the app asked for, waiting a while for background work (a YouTube call) to ask for it. */
    private static Intent nextServiceStart() {
        Intent started = null;
        // getNextStartedService removes the intent it returns, so each start is seen once. After
        // 25 idle rounds with no start, this returns null.
        for (int wait = 0; wait < 25 && started == null; wait++) {
            idle();
            started = shadowOf(app()).getNextStartedService();
        }
        return started;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Fixed sizes of 1000 by 5000 pixels give the list room to lay out all the rows the tests
        // touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static View player(MusicForegroundService service) {
        return ((ViewGroup) service.mainView.findViewById(R.id.youtube_view)).getChildAt(0);
    }

    /** Taps the small window. */
    private static void openBigPanel(MusicForegroundService service) {
        // Down and up at one point, 50 ms apart and with no move, count as a tap, unlike the drag
        // in the window test.
        View touchPad = ((ViewGroup) player(service)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touchPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private static boolean isSmall(MusicForegroundService service) {
        // The small window has its close button and no queue list; the big panel shows the queue
        // list.
        return service.mainView.findViewById(R.id.close_service_from_small) != null
                && service.mainView.findViewById(R.id.current_queue) == null;
    }

    private static void click(MusicForegroundService service, int id) {
        service.mainView.findViewById(id).performClick();
        idle();
    }

    private static void panelMenu(MusicForegroundService service, int item) {
        // Opens the big panel's "more" menu, then runs the chosen item through the popup's
        // listener.
        click(service, R.id.more_action_big_service);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private static List<String> queueTitles(MusicForegroundService service) {
        List<String> titles = new ArrayList<>();
        // Reads each queued song's description. The tests compare these with title(i), so they
        // rely on it matching the title text shown in the search row.
        for (com.sybedex.core.api.Models.YouTubeProps props : service.currentQueue) {
            titles.add(props.getYoutube_description());
        }
        return titles;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is looked up by the id the service posts it under.
        return shadowOf(manager).getNotification(1338);
    }

    private static String notificationText() {
        // The notification title holds the channel name and its text the song title.
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + playingTitle();
    }

    /** The notification's text line: the playing song's title. */
    private static String playingTitle() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void deliverToMain(Intent intent) {
        // Calls onNewIntent through instrumentation, as Android would for an already running
        // activity, then idles so its work finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        idle();
    }

    private int searchFragments() {
        int count = 0;
        // Counts only fragments currently known to the support fragment manager.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                count++;
            }
        }
        return count;
    }

    private Intent overlaySettingsRequest() {
        ShadowActivity.IntentForResult request;
        // Pops started-for-result requests in order until the overlay settings one, skipping any
        // other requests queued before it.
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction()));
        return request.intent;
    }
}
