/*
 * Runs a floating YouTube player over other apps as a foreground service. One root overlay view
 * switches between a small draggable thumbnail and a full-screen panel that holds the queue, the
 * video description and the transport controls. onCreate posts the foreground notification, builds
 * the overlay windows through initAll, and registers a hardware-key watcher and a screen on/off
 * receiver; onStartCommand then handles intents that append videos or pause, resume or close
 * playback. The queue, currentIndex and the mainView tag (SMALL_SCREEN or BIG_SCREEN) are shared
 * by the player listener, the click handlers and the notification builder. Each loadVideo cues the
 * current queue entry, highlights its row and refreshes a media-style notification whose actions
 * broadcast to ActionNotificationReceiver.
 */
package com.jalmerel.ontop.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.adapters.RecyclerViewSongsInServiceAdapter;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.ontop.ServiceActivityMessaging;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.utils.DescriptionUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Implements OnTouchListener so the transparent overlayedButton can drag the small window or open
 * the big one; the OnClickListener side only shows a toast.
 */
public class MusicForegroundService  extends Service implements OnTouchListener , View.OnClickListener {
    private WindowManager windowManager;
    /**
     * Window params for mainView in small mode: WRAP_CONTENT, not focusable and not touch-modal,
     * so touches outside the thumbnail still reach the app underneath.
     */
    WindowManager.LayoutParams paramsMainViewParam;
    private static final String CHANNEL_ID = "channel_whatever";
    /**
     * Every notification method posts under this one id, so each new notification replaces the
     * previous one instead of stacking.
     */
    private static int FOREGROUND_ID = 1338;
    private NotificationManager systemNotificationManager;
    /**
     * Used only by raiseNotification(Exception), which keeps that notification apart from the
     * playback one.
     */
    private static int NOTIFY_ID = 1337;
    FrameLayout  wrapper;
    /**
     * Root overlay whose tag holds SMALL_SCREEN or BIG_SCREEN; listeners call
     * getTag().equals(...), so the tag must be set (loadSmallYTScreen does this in initAll) before
     * any callback runs.
     */
    ViewGroup  mainView;
    View smallServiceViewLayout;
    View bigServiceViewLayout;
    Context context;
    LinearLayout youtubeParentSmallView;
    LinearLayout youtubeParentBigView;
    /**
     * Tag markers that are boxed to Integer when stored with setTag and compared with equals.
     */
    private static int BIG_SCREEN = 90;
    private static int SMALL_SCREEN = 91;
    // Variables to hold the start and current position of Button
    private int originalXPos;
    /**
     * Screen position of mainView captured at ACTION_DOWN, used as the drag origin and the
     * movement threshold reference.
     */
    private int originalYPos;
    LayoutInflater inflater;
    /**
     * Becomes true once a drag passes the one-pixel threshold; ACTION_UP then returns true so the
     * release is consumed.
     */
    private boolean moving;
    /**
     * Null until the initialize callback delivers the player, which is why playback paths check it
     * before use.
     */
    YouTubePlayer mYouTubePlayer;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Transparent button laid over the small player, so touches reach onTouch instead of the
     * player's own UI.
     */
    private Button overlayedButton;
    WindowManager.LayoutParams topLeftParams;
    /**
     * Difference between the window's corner and the finger at ACTION_DOWN, so the window keeps
     * the same grip point while dragged.
     */
    private float offsetX;
    private float offsetY;
    private NotificationManagerCompat notificationManager;
    GestureDetector gestureDetector;
    /**
     * Zero-size window pinned at the top-left; its on-screen location is the offset subtracted
     * from raw touch coordinates when positioning mainView.
     */
    private View topLeftView;
    private TextView youtubeSearchDescriptor;
    private EditText searchTextYoutube;
    private ImageButton searchForVideo;
    private ImageButton closeYoutubeSearch;
    private GridView youtubeResultsGridView;
    private ProgressBar loadingYoutubeResult;
    /**
     * Created in onStartCommand if null and shared by reference with the list adapter;
     * notifications read currentQueue.get(currentIndex), so it must hold that index (big-mode setup
     * shows no description without it).
     */
    List<YouTubeProps> currentQueue;
    int currentIndex = 0;
    RecyclerViewSongsInServiceAdapter recyclerViewSongsInServiceAdapter;
    /**
     * Cover image for the notification; loadVideo resets it to null and the Glide callback fills
     * it when the image arrives.
     */
    Bitmap currentBitmap = null;
    /**
     * Taken from each start intent's "screen_state" extra; while true, raiseNotification(state)
     * returns early so the screen-off notice stays.
     */
    boolean screenOff = false;
    TextView videoDescription;
    TextView channelName;
    SeekBar videoSeekBar;
    /**
     * Video length in seconds from onVideoDuration; it sets the seek bar max and the
     * remaining-time label.
     */
    float currentDuration;
    TextView timePassed;
    TextView timeLeft;
    ImageView shuffle;
    ImageView playButton;
    ImageView skipNext;
    ImageView skipPrevious;
    /**
     * Last state reported by the player listener; the play button and the notification action
     * decide pause versus play from it.
     */
    PlayerConstants.PlayerState currentState;
    /**
     * Kept in a field so the seek bar can remove the active listener before seeking.
     */
    AbstractYouTubePlayerListener customYouTubePlayerListener;
    BroadcastReceiver    screenReceiver ;
    HardwareKeyWatcher hardwareKeyWatcher;
    boolean isServiceStarted = false;
    /**
     * Full-screen window params whose type depends on the SDK level; flags 0 leaves the window
     * focusable, and the params are reused for big mode.
     */
    WindowManager.LayoutParams fullScreenParams = null;
    int startId;
    /**
     * Builds the overlay: creates the key-intercepting wrapper, inflates the root layout into it
     * and adds it to the window manager full-screen. It then initializes the player, computes the
     * small size from the display height and switches to small mode. It fetches the inflater and
     * window manager itself, so it only needs a live service context.
     */
    public void initAll(){
        // Back is caught here: in big mode it shrinks to small, and in both modes it returns false
        // without passing the key to super. Key events only arrive while the window is focusable,
        // which is true of the big-mode params but not of the small-mode ones.
        wrapper = new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (mainView.getTag().equals(BIG_SCREEN))
                        loadSmallYTScreen();
                    return false;
                }
                return super.dispatchKeyEvent(event);
            }


            // Called when system dialogs are dismissed
            public void onCloseSystemDialogs(String reason) {
                // Logs the reason for the system dialog closing.
                System.out.println("System dialog " + reason);
                if (reason.equals("homekey")) {

                }

            }

        };

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        // Below Android O, app overlays use TYPE_PHONE; from O on, TYPE_APPLICATION_OVERLAY is the
        // window type apps must use for overlays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fullScreenParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    0,
                    PixelFormat.TRANSLUCENT
            );
        }
        else {
            fullScreenParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    0,
                    PixelFormat.TRANSLUCENT
            );

        }



        // SingleTapConfirm makes onTouchEvent return true only for a completed single tap, which
        // lets onTouch tell a tap from a drag.
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());


        // Built once with the application context and moved between youtubeParentSmallView and
        // youtubeParentBigView as the mode changes.
        youTubePlayerView = new YouTubePlayerView(getApplicationContext());
        // Inflating with wrapper as the root attaches the layout to wrapper and returns wrapper
        // itself, so mainView and wrapper are the same view.
        mainView = (ViewGroup) inflater.inflate(R.layout.root_service_view, wrapper);
        // Inflated without a parent; it is attached to mainView only by loadBigYTScreen.
        bigServiceViewLayout = inflater.inflate(R.layout.service_view_layout, null);
        youtubeParentBigView = bigServiceViewLayout.findViewById(R.id.youtube_view);



        // Wrapp service add view
        windowManager.addView(mainView, fullScreenParams);
        windowManager.updateViewLayout(mainView, fullScreenParams);


        // Initialization runs now, and initYouTubeWithHandler queues it again on the main looper;
        // each successful callback stores the player and attaches a new listener.
        initYouTubePlayerView();

        initYouTubeWithHandler();


        // Child params that make bigServiceViewLayout fill mainView from its top-left corner in
        // big mode.
        bigYTPLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        bigYTPLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        bigYTPLayoutParams.x = 0;
        bigYTPLayoutParams.y = 0;

        // Display size in pixels; only the height feeds calcSmallDimension.
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        calcSmallDimension();
        loadSmallYTScreen();

    }


    /**
     * Switches to small mode. It detaches the player and the big layout, inflates a fresh small
     * layout, resizes the root window to wrap content in the top-left corner, and attaches the
     * small child, the player and a new overlay button. It also adds a new zero-size topLeftView
     * window and reassigns the field.
     */
    protected void loadSmallYTScreen() {
        youtubeParentBigView.removeView(youTubePlayerView);
        mainView.removeView(bigServiceViewLayout);
        // A new inflation on every call, because loadBigYTScreen's removeAllViews discards the
        // previous small child.
        smallServiceViewLayout = inflater.inflate(R.layout.small_toolbar_float_yt, null);
        View smallServiceChild = smallServiceViewLayout.findViewById(R.id.small_service_view);
        youtubeParentSmallView = smallServiceChild.findViewById(R.id.youtube_view);

        // A new overlay button each time, routed to this service's onTouch, with no background so
        // the video stays visible.
        overlayedButton = new Button(this);
        overlayedButton.setOnTouchListener(this);
        overlayedButton.setBackgroundColor(Color.TRANSPARENT);
        // The player itself is sized to exactly smallWidth by smallHeight from
        // calcSmallDimension.
        WindowManager.LayoutParams playerParams =  new WindowManager.LayoutParams( smallWidth,
                smallHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        playerParams.gravity = Gravity.TOP | Gravity.LEFT;
        playerParams.x = 0;
        playerParams.y = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            paramsMainViewParam = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        else {
            paramsMainViewParam = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

        }

        paramsMainViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        paramsMainViewParam.x = 0;
        paramsMainViewParam.y = 0;


        // The tag is set before the window is updated, so callbacks that fire from here on see
        // small mode.
        mainView.setTag(SMALL_SCREEN);
        // Resets the root window to x=0, y=0 with top-left gravity, so returning to small mode
        // always starts in the corner.
        windowManager.updateViewLayout(mainView, paramsMainViewParam);
        // Width matches the player width; height wraps so the toolbar controls fit below or beside
        // the player.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(smallWidth,  WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        /// Add small service  layout
        mainView.addView(smallServiceChild, params );
        // Add youtube player to small layout
        youtubeParentSmallView.addView(this.youTubePlayerView, playerParams);
        // Add overlay button onto it
        youTubePlayerView.addView(overlayedButton);


        /// Create top left invisible view to use as reference view for screen  height set 0
        /// not to obstruct any click event
        topLeftView = new View(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            topLeftParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        else {
            topLeftParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        }

        // The close button on the small toolbar triggers the delayed shutdown.
        final ImageButton closeButton = smallServiceViewLayout.findViewById(R.id.close_service_from_small);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopService();
            }
        });

        topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
        topLeftParams.x = 0;
        topLeftParams.y = 0;
        // Zero width and height keep this reference window from intercepting any touch, while its
        // screen location still shows where window coordinates start.
        topLeftParams.width = 0;
        topLeftParams.height = 0;
        windowManager.addView(topLeftView, topLeftParams);


        // A click on the player view also opens big mode; taps on the overlay button reach big
        // mode through onTouch instead.
        youTubePlayerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                loadBigYTScreen();
            }
        });


    }


    /**
     * Removes the foreground notification at once, then after 500 ms on the calling thread's
     * looper runs the onDestroy cleanup and ends the whole process. Callers are click handlers and
     * onStartCommand, which run on the main thread.
     */
    private void stopService() {
        stopForeground(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    /**
     * Undoes the two registrations made at the end of onCreate; it runs both from the system and
     * directly from stopService.
     */
    @Override
    public void onDestroy () {
        unregisterReceiver(screenReceiver);
        hardwareKeyWatcher.stopWatch();
        super.onDestroy();
    }

    /**
     * Switches to big mode. It clears the small layout, marks the tag, makes the root window
     * full-screen, attaches the big layout and the player, and wires every control again,
     * replacing earlier listeners on the same views. It calls updateVideoDescription, which
     * leaves the description empty while currentQueue has no entry at currentIndex.
     */
    protected void loadBigYTScreen() {
        youTubePlayerView.removeView(overlayedButton);
        youtubeParentSmallView.removeAllViews();
        mainView.removeAllViews();
        mainView.removeView(youTubePlayerView);
        fullScreenParams.gravity = Gravity.TOP | Gravity.LEFT;
        fullScreenParams.x = 0;
        fullScreenParams.y = 0;
        // The tag is set before the views are attached, so listener callbacks update the seek bar
        // and play icon from here on.
        mainView.setTag(BIG_SCREEN);
        mainView.addView(bigServiceViewLayout, bigYTPLayoutParams);
        // fullScreenParams makes the root full-screen and focusable, which lets the wrapper receive
        // Back in this mode.
        windowManager.updateViewLayout(mainView, fullScreenParams);
        // fullScreenParams's MATCH_PARENT width and height make the player fill
        // youtubeParentBigView.
        youtubeParentBigView.addView(youTubePlayerView, fullScreenParams);
        ImageButton closeButton = bigServiceViewLayout.findViewById(R.id.service_close_button);
        ImageButton backToApp = bigServiceViewLayout.findViewById(R.id.back_to_app_from_service);
        ImageView goToSearchInApp = bigServiceViewLayout.findViewById(R.id.go_to_search_in_app);
        ImageButton moreActions = bigServiceViewLayout.findViewById(R.id.more_action_big_service);
        // Shrinks back to small mode first, then brings MainActivity forward with operation -1.
        backToApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSmallYTScreen();
                openActivity(-1);

            }
        });

        // Same shrink, then asks MainActivity to open search through the SEARCH operation code.
        goToSearchInApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSmallYTScreen();

                openActivity(ServiceActivityMessaging.SEARCH);

            }
        });

        // The overflow menu is rebuilt on every tap; every branch dismisses the popup itself.
        moreActions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                //Creating the instance of PopupMenu
                final PopupMenu popup = new PopupMenu(context, moreActions);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.big_service_action_menu, popup.getMenu());

                // Showing the popup
                popup.show();

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Share only closes the menu.
                            case R.id.share:
                                popup.dismiss();
                                break;

                            // Saves the whole current queue under a name built from today's date.
                            // If a playlist with that name already exists, nothing is saved and no
                            // toast appears.
                            case R.id.save_to_playlist:
                                String playListName = DescriptionUtils.playlistDateFormat(
                                        context, new Date());

                                ArrayList<String> playListNames = StorePlaylistsHelper.getPlaylistNames(context);
                                if (!playListNames.contains(playListName)) {
                                    playListNames.add(playListName);
                                    StorePlaylistsHelper.setPlayListNames(context, playListNames);
                                    StorePlaylistsHelper.addToPlayList(context, currentQueue, playListName);
                                    Toast.makeText(context, "New playlist named : " + playListName +
                                            " have been created", Toast.LENGTH_LONG).show();
                                }
                                popup.dismiss();
                                break;

                            // Opens a second menu listing every saved playlist name; choosing one
                            // appends that playlist through loadPlaylist. A failure is printed and
                            // the menu closed, and the menu is closed again after the try block
                            // either way.
                            case R.id.load_your_playlist:
                                //Creating the instance of PopupMenu
                                final PopupMenu popupPlaylistSelection = new PopupMenu(context, moreActions);

                                List<String> playlists = StorePlaylistsHelper.getPlaylistNames(context);
                                for (String playListFromList : playlists)

                                    popupPlaylistSelection.getMenu().add(playListFromList);
                                // Showing the popup
                                popupPlaylistSelection.show();

                                //registering popup with OnMenuItemClickListener
                                popupPlaylistSelection.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        try {
                                            loadPlaylist(item.getTitle().toString());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            popupPlaylistSelection.dismiss();
                                        }
                                        popupPlaylistSelection.dismiss();
                                        return false;
                                    }
                                });
                                popup.dismiss();
                                break;

                            // Opens the current entry in the YouTube app or on the web, then
                            // shrinks the overlay so it stays out of the way.
                            case R.id.watch_on_youtube:
                                watchYoutubeVideo(context, currentQueue.get(currentIndex).getYoutube_cue());
                                loadSmallYTScreen();

                                popup.dismiss();
                                break;
                        }
                        // Returns true for every item, so the click is always treated as handled.
                        return true;
                    }
                });
            }
        });

        // Same delayed shutdown as the small-mode close button.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopService();
            }
        });

        /// minimize to small floating
        ImageButton minimizeToSmallFloating = bigServiceViewLayout.findViewById(R.id.minimize_big_service);
        minimizeToSmallFloating.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSmallYTScreen();
            }
        });

        // The list adapter gets the queue list itself, so later in-place changes only need
        // notifyDataSetChanged.
        loadVideoRecyclerViewList();
        videoDescription = bigServiceViewLayout.findViewById(R.id.video_description);
        channelName = bigServiceViewLayout.findViewById(R.id.channel_name);
        updateVideoDescription();

        //Youtube Media Control
        timePassed = bigServiceViewLayout.findViewById(R.id.timePassed);
        timeLeft = bigServiceViewLayout.findViewById(R.id.timeLeft);
        videoSeekBar = bigServiceViewLayout.findViewById(R.id.videoSeekBar);
        videoSeekBar.getProgressDrawable().setColorFilter(
                Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
        videoSeekBar.getThumb().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);


        // The max is taken from the last reported duration, rounded to whole seconds;
        // onVideoDuration updates it when a new video loads.
        videoSeekBar.setMax(Math.round(currentDuration));
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The progress is in whole seconds, so it goes straight to seekTo. The active listener
            // is removed first, and attachListener then registers a new instance that replaces the
            // field.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mYouTubePlayer.removeListener(customYouTubePlayerListener);
                mYouTubePlayer.seekTo(seekBar.getProgress());
                attachListener();
            }
        });


        View playerControllers = bigServiceViewLayout.findViewById(R.id.player_controllers);
        playButton = playerControllers.findViewById(R.id.play_button);
        skipNext = playerControllers.findViewById(R.id.skip_next);

        // Advances with wrap-around, so skipping from the last entry returns to the first.
        skipNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextSongIndex();
                loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
            }
        });


        skipPrevious = playerControllers.findViewById(R.id.skip_previous);
        // Stops at the first entry; unlike skip-next it does not wrap.
        skipPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex > 0) {
                    currentIndex = currentIndex - 1;
                    loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
                }
            }
        });


        shuffle = playerControllers.findViewById(R.id.shuffle);
        shuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleList();
            }
        });


        // Any last state other than PLAYING (paused, ended, buffering and so on) leads to play.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYouTubePlayer != null) {

                    if (currentState == PlayerConstants.PlayerState.PLAYING) {
                        mYouTubePlayer.pause();
                    } else {
                        mYouTubePlayer.play();
                    }

                }
            }
        });

    }


    /**
     * Builds a vertical list over currentQueue. Tapping a row makes it current and loads it, and
     * loadVideo then moves the adapter's highlight to that row.
     */
    private void loadVideoRecyclerViewList() {
        RecyclerView recyclerView = bigServiceViewLayout.findViewById(R.id.current_queue);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewSongsInServiceAdapter = new RecyclerViewSongsInServiceAdapter(context, currentQueue);
        recyclerView.setAdapter(recyclerViewSongsInServiceAdapter);
        recyclerViewSongsInServiceAdapter.setClickListener(new RecyclerViewSongsInServiceAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                currentIndex = position;
                loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
            }
        });
    }


    /**
     * Dismisses the player's own menu popup when the configuration changes, so it does not stay
     * open after rotation.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        youTubePlayerView.getPlayerUIController().getMenu().dismiss();

    }

    /**
     * Handles each start intent in order. If the screen is reported off and a player exists, it
     * pauses, shows the screen-off notice and returns before touching the queue. Otherwise it
     * applies the "operation" extra, makes sure the queue exists, appends any "add_to_queue"
     * payload and starts the first newly added item. "close" only schedules a stop 500 ms later,
     * so the rest of the intent is still processed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        screenOff = intent.getBooleanExtra("screen_state", false);
        Timber.w("screenOff : " + Boolean.toString(screenOff));
        // When the screen is off but no player exists yet, control falls into the else branch and
        // the intent is processed normally.
        if (screenOff && mYouTubePlayer != null) {
            mYouTubePlayer.pause();
            raiseNotificationScreenOff();
            return START_NOT_STICKY;
        } else {
            String operation = intent.getStringExtra("operation");
            if (operation != null) {
                switch (operation) {
                    case "resume":
                        if (mYouTubePlayer != null) {
                            mYouTubePlayer.play();
                        }
                        break;
                    case "pause":
                        if (mYouTubePlayer != null) {
                            mYouTubePlayer.pause();
                        }
                        break;
                    case "close":
                        stopService();
                        break;
                }
            }

        }
        this.startId = startId;
        if (currentQueue == null) {
            currentQueue = new ArrayList<>();

        }

        // The payload's data is cast to a list of YouTubeProps; an empty or null list leaves the
        // queue and playback unchanged.
        ItemWrapper itemWrapper = (ItemWrapper) intent.getSerializableExtra("add_to_queue");

        if (itemWrapper != null) {
            ArrayList<YouTubeProps> propsList = (ArrayList<YouTubeProps>) itemWrapper.getData();
            if (propsList != null && propsList.size() > 0) {

                // appendToCurrentQueue moves currentIndex to the first newly added item, so the
                // load below starts it. If every item was already queued, the index stays put and
                // the current entry reloads.
                appendToCurrentQueue(propsList);
                if (mYouTubePlayer != null) {
                    loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
                }
            }
        }
        // Analytics failures are swallowed so they never stop the command from completing.
        try {
            FirebaseAnaliticsUtils.setCurrentScreen(context, null,
                    getClass().getSimpleName());
        } catch (Exception ex) {

        }

        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs once per service instance. The foreground notification is posted before the overlay is
     * built. If initAll throws, the error is logged and the notification removed, but the key
     * watcher and screen receiver are still registered below.
     */
    public void onCreate() {
        super.onCreate();
        isServiceStarted = true;
        context = getApplicationContext();
        systemNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only if it does not exist yet, at low importance.
            if (systemNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                systemNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Whatever", NotificationManager.IMPORTANCE_LOW));
                systemNotificationManager.getNotificationChannel(CHANNEL_ID).setSound(null, null);
            }

        }

        raiseNotificationStart();
        try {
            initAll();
        } catch (Exception ex) {
            Timber.e(ex);
            stopForeground(true);
        }

        // Home and recent-apps presses shrink big mode to small; entering dream (screen saver)
        // shows the screen-off notice.
        hardwareKeyWatcher = new HardwareKeyWatcher(this);
        hardwareKeyWatcher.setOnHardwareKeysPressedListener(new HardwareKeyWatcher.OnHardwareKeysPressedListener() {
            @Override
            public void onHomePressed() {
                Timber.i("back to small service screen ");
                if (mainView.getTag().equals(BIG_SCREEN))
                    loadSmallYTScreen();
            }

            @Override
            public void onRecentAppsPressed() {
                Timber.i("back to small service screen");
                if (mainView.getTag().equals(BIG_SCREEN))
                    loadSmallYTScreen();
            }

            @Override
            public void onEnterToDream() {
                raiseNotificationScreenOff();
            }
        });
        hardwareKeyWatcher.startWatch();

        // Screen on/off broadcasts reach only receivers registered at runtime, which is why they
        // are registered here rather than in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

    }

    /**
     * Persists the checkbox state under key "item" in the private "CheckItem" preferences.
     */
    private void storeDialogStatus(boolean isChecked) {
        SharedPreferences preferences = getSharedPreferences("CheckItem", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("item", isChecked);
        editor.apply();
    }

    /**
     * Returns false when the value was never stored.
     */
    private boolean getDialogStatus() {
        SharedPreferences preferences = getSharedPreferences("CheckItem", MODE_PRIVATE);
        return preferences.getBoolean("item", false);
    }

    /**
     * Appends a saved playlist; duplicates are skipped and currentIndex moves to the first new
     * entry, but nothing starts playing here.
     */
    private void loadPlaylist(final String title) {
        List<YouTubeProps> playlist = StorePlaylistsHelper.getPlaylistVideos(context, title);
        appendToCurrentQueue(playlist);
    }

    /**
     * Initial foreground notification shown before any video is chosen; currentBitmap is still
     * null at this point, so there is no large icon.
     */
    private void raiseNotificationStart() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentText("Choose video to play").setLargeIcon(currentBitmap);
        final Notification notification = builder.build();
        // startForeground binds the notification to the service, and the notify call with the same
        // id shows it.
        startForeground(FOREGROUND_ID, notification);
        // to diplay it on screen
        NotificationManagerCompat.from(context).notify(FOREGROUND_ID, notification);
    }


    /**
     * Posts the media notification for the given state unless the screen is off, so the screen-off
     * message is not replaced.
     */
    private void raiseNotification(PlayerConstants.PlayerState currentState) {

        if (screenOff) {
            return;
        }
        NotificationCompat.Builder builder = notificationBuilderFactory(currentState);
        final Notification notification = builder.build();
        startForeground(FOREGROUND_ID, notification);
        // to diplay it on screen
        NotificationManagerCompat.from(context).notify(FOREGROUND_ID, notification);
    }

    /**
     * Shows a notice explaining that playback stopped; it is used when the screen turns off or the
     * device enters dream.
     */
    private void raiseNotificationScreenOff() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentText("Youtube doesn't allow background play").setLargeIcon(currentBitmap);
        final Notification notification = builder.build();
        startForeground(FOREGROUND_ID, notification);
        // to diplay it on screen
        NotificationManagerCompat.from(context).notify(FOREGROUND_ID, notification);
    }


    /**
     * Returns null, so clients cannot bind; the service is driven only by start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts player initialization to the main looper, so it runs after the current main-thread
     * work such as initAll has finished.
     */
    private void initYouTubeWithHandler() {
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                initYouTubePlayerView();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Applies the player UI options, then initializes; the callback stores the player and attaches
     * a listener.
     */
    private void initYouTubePlayerView() {
        initPlayerMenu();
        youTubePlayerView.initialize((youTubePlayer) -> {
            this.mYouTubePlayer = youTubePlayer;
            attachListener();
        }, true);
    }

    /**
     * Splits whole seconds into m:ss. For example, seconds=125.6 and currentDuration=240.2 give 126
     * and 240: passed 126/60=2, 126%60=6, shown as "2:06"; left is 240-126=114, shown as "1:54".
     */
    private void updateTimeTextView(float seconds) {
        int currentProgress = Math.round(seconds);
        int duration = Math.round(currentDuration);

        int timeProgress = currentProgress % 60;
        int timeLeft = duration - currentProgress;
        int timeLeftS = timeLeft % 60;
        int timeProgressM = currentProgress / 60;
        int timeLeftM = timeLeft / 60;
        String currentProgressStr = Integer.toString(timeProgressM) + ":" + (timeProgress < 10 ? "0" : "") + Integer.toString(timeProgress);
        String timeLeftStr = Integer.toString(timeLeftM) + ":" + (timeLeftS < 10 ? "0" : "") + Integer.toString(timeLeftS);

        timePassed.setText(currentProgressStr);
        this.timeLeft.setText(timeLeftStr);
    }


    /**
     * Creates a new listener on every call and adds it to the player, overwriting the field; it
     * needs mYouTubePlayer to be non-null.
     */
    private void attachListener() {
        customYouTubePlayerListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady() {
                    Timber.d("onReady:" + Integer.toString(currentIndex));
                    if (currentIndex < currentQueue.size() && currentQueue.get(currentIndex) != null)
                        loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
                }



                @Override
                public void onCurrentSecond(float second) {
                    // The seek bar and time labels are updated only in big mode, where those views
                    // are on screen.
                    if (videoSeekBar != null && mainView.getTag().equals(BIG_SCREEN)) {
                        videoSeekBar.setProgress(Math.round(second));
                        updateTimeTextView(second);
                    }
                }

                @Override
                public void onVideoDuration(float duration) {

                    // The stored duration feeds both the seek bar max and the remaining-time
                    // calculation.
                    currentDuration = duration;
                    if (videoSeekBar != null)
                        videoSeekBar.setMax(Math.round(currentDuration));
                }

                @Override
                public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                    super.onStateChange(state);
                    currentState = state;
                    Timber.d("onStateChange:" + state.name());


                    if (state == PlayerConstants.PlayerState.ENDED) {
                        if (mainView.getTag().equals(BIG_SCREEN))
                            updateVideoSeekBarToMax();
                        setNextSongIndex();
                        loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
                    }
                    if (state == PlayerConstants.PlayerState.PAUSED) {
                        raiseNotification(state);
                    }
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        raiseNotification(state);
                    }

                    updatePauseStartButton();

                }
            };
            mYouTubePlayer.addListener(customYouTubePlayerListener);
    }

    /**
     * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent report a completed tap,
     * while the events of a drag return false.
     */
    private class SingleTapConfirm extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Display size and small-player size in pixels, filled in initAll before the first
     * loadSmallYTScreen.
     */
    int width;
    int height;
    int smallHeight;
    int smallWidth;
    WindowManager.LayoutParams bigYTPLayoutParams;

    /**
     * Derives the small player from the display height with a 200 px floor. For example, height
     * 1920 gives 1920/7.7=249.35, rounded to 249, and width 249*1.74=433.26, rounded to 433.
     * Height 1280 gives 166, which is raised to 200, giving width 348.
     */
    private void calcSmallDimension() {
        smallHeight = (int) Math.round(height / 7.7);
        if (smallHeight < 200) {
            smallHeight = 200;
        }
        smallWidth = (int) Math.round(smallHeight * 1.74);
        Timber.i(Integer.toString(width) + "  " + Integer.toString(height));
        Timber.i(Integer.toString(smallWidth) + "  " + Integer.toString(smallHeight));

    }

    /**
     * Shuffles the shared list in place, restarts at index 0, clears the row highlight and loads
     * the new first entry. It needs a non-empty queue, since get(0) runs unconditionally.
     */
    private void shuffleList() {
        Collections.shuffle(currentQueue);
        currentIndex = 0;
        if (recyclerViewSongsInServiceAdapter != null) {
            recyclerViewSongsInServiceAdapter.positionToSelect = -1;
            recyclerViewSongsInServiceAdapter.notifyDataSetChanged();
        }
        loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());

    }

    /**
     * Appends only items not already queued (judged by equals) and points currentIndex at the
     * first appended one. The adapter is notified because it shares the list.
     */
    private void appendToCurrentQueue(List<YouTubeProps> propsList) {
        List<YouTubeProps> itemsToAdd = new ArrayList<>();
        for (YouTubeProps props : propsList) {
            if (!currentQueue.contains(props)) {
                itemsToAdd.add(props);
            }
        }
        boolean changed = currentQueue.addAll(itemsToAdd);
        if (changed && itemsToAdd.size() > 0) {
            // The formula simplifies to the old size. For example, with 3 queued and 2 new, the
            // size becomes 5 and the index is (5-1)-(2-1)=3, the first new item.
            currentIndex = ((currentQueue.size() - 1) - (itemsToAdd.size() - 1));
        }

        if (recyclerViewSongsInServiceAdapter != null) {
            recyclerViewSongsInServiceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Tries the YouTube app's vnd.youtube scheme first; if no activity handles it,
     * ActivityNotFoundException falls back to the web watch page for the same id.
     */
    private static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        // Started from the service's application context, so each needs a task of its own.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * Builds and shows a dialog with a checkbox whose state is saved to preferences. Afterward it
     * hides the dialog if the stored flag is true, or shows it again otherwise.
     */
    private void setUpBackgroundPlayingPreventionDialog() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getBaseContext());
        View view = inflater.inflate(R.layout.prevent_youtube_background, null);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        alertBuilder.setTitle("What's new in V1.0");

        alertBuilder.setMessage(
                "1- Lorem ipsum dolor sit amet. "
                        + "\n2- consectetur adipiscing elit. "
                        + "\n3- Vestibulum vulputate fringilla justo. \n"
                        + "4- nec varius magna suscipit ac."
        );
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isChecked()) {
                    storeDialogStatus(true);
                } else {
                    storeDialogStatus(false);
                }
            }
        });

        boolean isDialogShown = getDialogStatus();

        if (isDialogShown) {
            alertDialog.hide();
        } else {
            alertDialog.show();
        }
    }

    /**
     * Shows an alert whose "Off" button only displays a toast.
     */
    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("REMINDER!");
        builder.setMessage("Turn off alarm by pressing off");
        builder.setNegativeButton("Off", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getApplicationContext(), "OFF", Toast.LENGTH_SHORT).show();

            }
        });
        builder.show();
    }

    /**
     * Copies the current entry's description and channel into the big-mode views; these are null
     * until loadBigYTScreen sets them, and the checks skip them until then.
     */
    private void updateVideoDescription() {

        // A service started with nothing queued has no entry to show.
        if (currentIndex >= currentQueue.size()) {
            return;
        }
        YouTubeProps youTubeProps = currentQueue.get(currentIndex);
        if (videoDescription != null) {
            videoDescription.setText(youTubeProps.getYoutube_description());
        }
        if (channelName != null) {
            channelName.setText(youTubeProps.getYoutube_channel());
        }
    }

    /**
     * Wraps to 0 at the end. With a size of 3, index 2 becomes 0. With an empty queue, size-1 is
     * -1, so the index is set to 0.
     */
    private void setNextSongIndex() {
        if (currentIndex >= currentQueue.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
    }


    /**
     * Sets the max to its current value and reloads the current queue entry.
     */
    private void updateVideoSeekBarToMax() {
        videoSeekBar.setMax(videoSeekBar.getMax());
        loadVideo(mYouTubePlayer, currentQueue.get(currentIndex).getYoutube_cue().toString());
    }

    /**
     * Only big mode shows the play button, so the icon is swapped only there: pause while PLAYING,
     * play otherwise.
     */
    private void updatePauseStartButton() {
        if (playButton != null && mainView.getTag().equals(BIG_SCREEN)) {
            if (currentState == PlayerConstants.PlayerState.PLAYING) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline));

            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
            }
        }

    }

    /**
     * Keeps the player's menu button and hides its fullscreen button and seek bar; the big panel
     * provides its own seek bar.
     */
    private void initPlayerMenu() {
        youTubePlayerView.getPlayerUIController().showMenuButton(true);
        youTubePlayerView.getPlayerUIController().showFullscreenButton(false);
        youTubePlayerView.getPlayerUIController().showSeekBar(false);
    }

    /**
     * Loads the queue entry at currentIndex. The row highlight moves first, then the video is cued
     * at 0 s and a PLAYING notification posted before the player reports its state. Once the cover
     * arrives it is stored in currentBitmap, so the next notification posted by raiseNotification
     * shows it. The cue argument must match currentQueue.get(currentIndex), because the
     * description and cover are read from there.
     */
    private void loadVideo(YouTubePlayer youTubePlayer, String cue) {
        currentBitmap = null;
        if (recyclerViewSongsInServiceAdapter != null) {
            recyclerViewSongsInServiceAdapter.positionToSelect = currentIndex;
            recyclerViewSongsInServiceAdapter.notifyDataSetChanged();
        }

        if (youTubePlayer != null) {

            youTubePlayer.cueVideo(cue, 0.0f);
            raiseNotification(PlayerConstants.PlayerState.PLAYING);

            youTubePlayer.play();
            updateVideoDescription();
            Glide.with(context).load(currentQueue.get(currentIndex).getYoutube_cover_image_meduim()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    currentBitmap = resource;
                    notificationBuilderFactory(currentState);
                }
            });
        }
        // Updates the labels and logs analytics even when no player exists yet; any exception here
        // is swallowed.
        try { YouTubeProps youTubeProps = currentQueue.get(currentIndex);
            if (videoDescription != null) {
                videoDescription.setText(youTubeProps.getYoutube_description());
            }
            if (channelName != null) {
                channelName.setText(youTubeProps.getYoutube_channel());
            }

            FirebaseAnaliticsUtils.videoPlay(context,
                    youTubeProps.getYoutube_channel() + " " + youTubeProps.getYoutube_description());
        } catch (Exception ex){ }
    }

    /**
     * Puts a pause icon into the player's first custom action slot; tapping it pauses playback.
     */
    private void addCustomActionToPlayer(YouTubePlayer youTubePlayer) {

        Drawable pauseIcon = ContextCompat.getDrawable(MusicForegroundService.this, R.drawable.ic_pause_36dp);

        youTubePlayerView.getPlayerUIController().setCustomAction1(pauseIcon, view -> {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }

        });

    }

    private void removeCustomActionFromPlayer() {
        youTubePlayerView.getPlayerUIController().showCustomAction1(false);
    }

    /**
     * Handles touches on the small overlay in three phases. A confirmed tap opens big mode.
     * ACTION_DOWN records the window position and grip offset. ACTION_MOVE sets the new position
     * to the offset plus the raw finger position, minus topLeftView's screen location to turn
     * screen coordinates into window coordinates. For example, a window at (100,300) grabbed at
     * (150,320) has offset (-50,-20); dragging to (250,420) gives (200,400), and with topLeftView
     * at (0,63) the params become (200,337).
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Check the gesture
        if (this.gestureDetector.onTouchEvent(event)) {
            // Single tap on page implemented here.
            overlayedButton.setOnClickListener(null);
            // The button is removed from the player before loadBigYTScreen moves the player into
            // the big layout.
            youTubePlayerView.removeView(overlayedButton);
            mainView.removeView(youTubePlayerView);
            loadBigYTScreen();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();

            moving = false;

            int[] location = new int[2];
            mainView.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];

            offsetX = originalXPos - x;
            offsetY = originalYPos - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);
            float x = event.getRawX();
            float y = event.getRawY();

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainView.getLayoutParams();
            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);

            // Movements under one pixel on both axes are ignored until a drag has started, so
            // small jitter on a press does not move the window.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }

            layoutParams.x = newX - (topLeftLocationOnScreen[0]);
            layoutParams.y = newY - (topLeftLocationOnScreen[1]);

            windowManager.updateViewLayout(mainView, layoutParams);
            moving = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release that ends a drag returns true; a release without movement falls through to
            // false.
            if (moving) {
                return true;
            }
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, and
     * SINGLE_TOP delivers the extras to an existing top instance instead of stacking a new one.
     */
    private void openActivity(int operation) {
        Intent openMainActivity= new Intent(getApplicationContext(), MainActivity.class);
        openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openMainActivity.putExtra("service_call", true);
        openMainActivity.putExtra("operation", operation);
        startActivity(openMainActivity);
    }

    /**
     * Shows a toast when the service receives a view click.
     */
    @Override
    public void onClick(View v) {
        Toast.makeText(this, "Overlay button click event", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a separate auto-cancelling notification under NOTIFY_ID, showing the exception message
     * when one is given.
     */
    private void raiseNotification(Exception e) {

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());

        if (e == null) {
            builder.setContentTitle("fpo").setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setTicker("fpo");
        } else {
            builder.setContentTitle("fpo").setContentText(e.getMessage())
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setTicker("fpo");
        }

        final Notification notification = builder.build();
        systemNotificationManager.notify(NOTIFY_ID, notification);
    }


    /**
     * Builds the playback notification. The first action sends "pause" while playing and "resume"
     * otherwise to ActionNotificationReceiver, and the second sends "close". The two
     * PendingIntents use request codes 0 and 1 because their intents differ only in extras, which
     * do not count toward PendingIntent identity. Title and text come from
     * currentQueue.get(currentIndex), so that index must exist.
     */
    private NotificationCompat.Builder notificationBuilderFactory(PlayerConstants.PlayerState currentState) {
        boolean isPlaying = currentState == PlayerConstants.PlayerState.PLAYING;
        Intent playPauseIntent = new Intent(context, ActionNotificationReceiver.class);
        Intent closeIntent = new Intent(context, ActionNotificationReceiver.class);
        playPauseIntent.putExtra("action", isPlaying ? "pause" : "resume");
        closeIntent.putExtra("action", "close");
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast( context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast( context, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.ic_notification)
                .addAction(isPlaying ? R.drawable.ic_pause_circle_outline : R.drawable.ic_play_arrow,
                        "Pause", playPausePendingIntent)
                .addAction(R.drawable.sticker_ic_close_white_18dp,
                        "Close", closePendingIntent)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1));
        YouTubeProps youTubeProps = currentQueue.get(currentIndex);
        if (youTubeProps != null) {
            builder.setContentTitle(youTubeProps.getYoutube_channel())
                    .setContentText(youTubeProps.getYoutube_description());
            if (currentBitmap != null) {
                builder.setLargeIcon(currentBitmap);
            }
        }
        return builder;
    }


}
