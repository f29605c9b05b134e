/*
 * Owns the five pager pages and the tab strip, and routes the back key. Each page fragment is
 * built once in onCreate with a bundle carrying its container id and a root flag, and the pager
 * adapter hands back those same instances by position. Back presses go first to the topmost
 * overlay BaseSunnyFragment, then pop the back stack, return to page 0, or close the app. Music
 * playback runs through serviceStartUp, which stores a service intent that loadService starts only
 * when overlay drawing is allowed; otherwise it opens a blocking dialog that leads to system
 * settings and back to onActivityResult. Firebase is put offline in onStop and online in onStart.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.services.youtube.model.Video;
import com.google.firebase.database.FirebaseDatabase;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.IMusicMessaging;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.ontop.ServiceActivityMessaging;
import com.jalmerel.ontop.helpers.StoreMusicCacheHelper;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.jalmerel.ontop.service.MusicForegroundService;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.callbacks.IUpdateLocation;
import com.sybedex.core.api.youtube.YoutubeVideoListTask;
import com.sybedex.core.flow.LocationHandler;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.views.viewpagers.CustomViewPager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Hosts a five-page pager, Discover, My Library, Feed, Chat and Camera (the song picker that opens
 * the main camera), with custom tabs. It also starts the music foreground service, but only once
 * overlay permission is in place.
 */
public class MainActivity extends FragmentActivity implements FragmentsMessaging, IMusicMessaging {
    private final static   String TAG = "MainActivity";
    /**
     * Request code for the overlay settings screen. onActivityResult compares against it to know
     * the user has returned from that screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1;  // Choose any value

    Context  context;
    private FeedFragment         feedFragment;
    private ChatFragment         chatFragment;
    private DiscoverFragment   discoverFragment;
    private ProfileFragment       profileFragment;
    MainCameraFragment mainCameraFragment;
    private MusicListFragment   musicListFragment;
    private MyLibraryFragment   myLibraryFragment;
    private SearchFragment            searchFragment;


    private String CUID;
    private InterstitialAd mInterstitialAd;
    AppSectionsPagerAdapter         mAppSectionsPagerAdapter;
    CustomViewPager                 mViewPager;
    BaseSunnyFragment               lastFragmentPoppedIn = null;
    /**
     * Request code for location permission. onRequestPermissionsResult switches on the literal
     * 101, so changing this field alone would stop that case from matching.
     */
    int                             SUNNY_APP_PERMISSIONS_REQUEST  = 101;
    String permission_get_access_fine_location                     = Manifest.permission.ACCESS_FINE_LOCATION;

    TabLayout                       tabLayout = null;
    Intent serviceIntent;
    /**
     * True only when the launching intent carries the search operation. It is read when the
     * Discover bundle is built and again in onNewIntent.
     */
    boolean loadSearch= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because openOverlayRequestDialog builds its dialog from this field a few lines
        // below.
        context = this;

        // Must run before the Discover bundle is filled, which copies loadSearch into its
        // arguments.
        checkIfSearchLoadNeeded();

        Timber.e("HOHOHOHOH");

        // The dialog is shown before the content view is set. Since it cannot be cancelled, the
        // user must either open settings or exit.
        if(!ischeckedPermissionOverlay())
            openOverlayRequestDialog();

        this.setContentView(R.layout.activity_main);

        Fabric.with(this, new Crashlytics());

        try{
            // After one minute, the cleanup runs once on a background thread. The executor is
            // shut down at once, so its thread ends after that one run.
            ScheduledExecutorService worker = new ScheduledThreadPoolExecutor(1);
            worker.schedule(new Runnable() {
                public void run() {

                    SharedPreferencesHelper.clearSerializedOldData(getApplicationContext());
                    StoreMusicCacheHelper.checkToClearOldData(context);

                }
            }, 1, TimeUnit.MINUTES);
            worker.shutdown();

        }
        catch (Exception e){
            e.printStackTrace();
        }

        CUID = FirebaseUtil.getCurrentUserId();

        // Every page bundle carries baseParentId, the container id for that page's nested
        // fragments, and isBaseFragment=true, which marks it as a root page.
        this.discoverFragment = new DiscoverFragment();
        Bundle discoverBundle = new Bundle();
        discoverBundle.putInt("baseParentId", R.id.music_fragment);
        discoverBundle.putBoolean("isBaseFragment", true);
        discoverBundle.putBoolean("loadSearch", loadSearch);
        this.discoverFragment.setArguments(discoverBundle);

        myLibraryFragment = new MyLibraryFragment();
        //Apply parameters in Bundle
        Bundle myLibraryBundle = new Bundle();
        // Only My Library also receives a userId, the signed-in user's id.
        myLibraryBundle.putString("userId",FirebaseUtil.getCurrentUserId());
        myLibraryBundle.putInt("baseParentId", R.id.my_library_fragment);
        myLibraryBundle.putBoolean("isBaseFragment", true);
        myLibraryFragment.setArguments(myLibraryBundle);

        feedFragment = new FeedFragment();
        Bundle feedBundle = new Bundle();
        feedBundle.putInt("baseParentId", R.id.feed_fragment);
        feedBundle.putBoolean("isBaseFragment", true);
        feedFragment.setArguments(feedBundle);

        chatFragment = new ChatFragment();
        Bundle chatBundle = new Bundle();
        chatBundle.putInt("baseParentId", R.id.chat_fragment);
        chatBundle.putBoolean("isBaseFragment", true);
        chatFragment.setArguments(chatBundle);

        musicListFragment = new MusicListFragment();
        Bundle musicListBundle = new Bundle();
        musicListBundle.putInt("baseParentId", R.id.music_list_fragment);
        musicListBundle.putBoolean("isBaseFragment", true);
        musicListFragment.setArguments(musicListBundle);

        this.mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.pager);
        // Four pages on each side of any page covers all five, so every page always stays alive.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);


        // Page 1 (My Library) gets a black status bar and every other page gets light coral. This
        // changes only when a page is selected.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position==1)
                    setStatusBarColor(R.color.Black);
                if(position!=1)
                    setStatusBarColor(R.color.LightCoral);
            }
        });
        mViewPager.setCurrentItem(0);


        // setupWithViewPager creates one tab per page, five in all, using the "Section n" titles.
        // The loop below then replaces each tab's content with a custom icon and title view.
        tabLayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            tabLayout.getTabAt(i).setCustomView(mAppSectionsPagerAdapter.getTabView(i));


        }
        // Makes sure at least one playlist, the main one, exists before any page reads the stored
        // playlists.
        setupMainPlaylistIfNotExist();
    }

    private void checkIfSearchLoadNeeded() {
        try {
            // A missing extra reads as 0. loadSearch becomes true only when the value equals
            // ServiceActivityMessaging.SEARCH.
            int operation = getIntent().getIntExtra("operation", 0);

            this.loadSearch = operation == ServiceActivityMessaging.SEARCH;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupMainPlaylistIfNotExist() {
        ArrayList<String> playlists = StorePlaylistsHelper.getPlaylistNames(this);

        // With no stored names, or an empty list, saves a single-name list and an empty playlist
        // under that name. Existing playlists are left as they are.
        if(playlists == null || playlists.size() == 0){
            String mainPlaylistName = StorePlaylistsHelper.PLAYLIST_MAIN;
            ArrayList<String> playlistNames = new ArrayList<String>();
            ArrayList<YouTubeProps> emptyPlaylist = new ArrayList<YouTubeProps>();
            playlistNames.add(mainPlaylistName);
            StorePlaylistsHelper.setPlayListNames(this, playlistNames);
            StorePlaylistsHelper.addToPlayList(this, emptyPlaylist, mainPlaylistName);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("activity onStop , go offline");
        // Drops the Firebase connection while the activity is hidden. onStart reconnects it, so
        // the two must stay paired.
        FirebaseDatabase.getInstance().goOffline();
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("activity onStart , go online");
        FirebaseDatabase.getInstance().goOnline();
    }


    @Override
    protected void onNewIntent(Intent intent){
        // Jumps to Discover and replaces the stored intent, so checkIfSearchLoadNeeded reads the
        // new extras. Search is then pushed onto Discover's back stack only if asked for.
        this.mViewPager.setCurrentItem(0);
        this.setIntent(intent);
        this.checkIfSearchLoadNeeded();
        if(this.loadSearch && this.discoverFragment != null)
            this.discoverFragment.addSearchFragmentToBackStack(CUID);
    }

    public void setStatusBarColor(int resourceColorId) {
        // Status bar colour can only be set from API 21. On older devices this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(resourceColorId));
        }
    }

    /**
     * Stops page swiping and hides the tab strip, so an overlay screen keeps focus. onBackPressed
     * undoes this once the back stack is empty.
     */
    public void lockToCurrentFragment(){
        this.mViewPager.setPagingEnabled(false);
        hideActionBar();
    }

    public void unlockToCurrentFragment(){
        this.mViewPager.setPagingEnabled(true);
        showActionBar();
    }

    public void showActionBar(){
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void hideActionBar(){
        tabLayout.setVisibility(View.GONE);
    }

    public void releaseCameraOnBaseCameraFragment(){
        mainCameraFragment.releaseCameraResources();
    }

    public void attachCameraOnBaseCameraFragment(){
        mainCameraFragment.attachCameraResources();
    }


    public void setStatusBarTranslucent(boolean makeTranslucent) {
        Log.d(TAG, "setStatusBarTranslucent :"+Boolean.toString(makeTranslucent));
        // From API 21 the flag is set and then added again. Turning it off clears both the
        // translucent status and navigation flags together.
        if (makeTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means the top fragment handled back itself, so the activity does nothing
        // more.
        if(!this.sendOnBackPressed()){
            return;
        }

        // With nothing stacked, back from any other page first goes to Discover. Back on Discover
        // calls finishAffinity, which finishes this activity and those below it in the task.
        if(this.getSupportFragmentManager().getBackStackEntryCount() == 0){
            this.unlockToCurrentFragment();
            if(getCurrentFragmentIndex() != 0){
                this.mViewPager.setCurrentItem(0);

            }
            else {
                this.finishAffinity();
            }

        }
        else {
            super.onBackPressed();
        }

        // The count is checked again after the pop, so the pager is unlocked as soon as the last
        // overlay fragment is gone.
        if(this.getSupportFragmentManager().getBackStackEntryCount() == 0){
            this.unlockToCurrentFragment();
        }

        Timber.d("num of backstack fragments : "+Integer.toString(this.getSupportFragmentManager().getBackStackEntryCount()));

    }

    /**
     * Returns true when the activity should go on with its own back handling. It returns false
     * only when a BaseSunnyFragment on top consumed the press.
     */
    public boolean sendOnBackPressed(){
        Timber.d("sendOnBackPressed");

        ArrayList<Fragment> allFragments = new ArrayList<>();
        allFragments.addAll(getSupportFragmentManager().getFragments());
        // getFragments can include null slots for removed fragments, so these are dropped before
        // counting.
        allFragments.removeAll(Collections.singleton(null));
        int fragmentCount = allFragments.size();


        // The five pages and Glide's request-manager fragment are always live, so six or fewer is
        // treated as no overlay fragment on top, and back is not forwarded.
        if(fragmentCount <= 6){
            return true;
        }

        // The last fragment in the manager's list is taken as the one on top. With 7 live
        // fragments, index 6 is checked.
        Fragment backFragment =  allFragments.get(
                allFragments.size()-1);
        // A YouTube player fragment sits above the screen that owns it, so the fragment one below
        // is asked instead.
        if(backFragment instanceof YouTubePlayerSupportFragment){

            backFragment =  allFragments.get(
                    allFragments.size()-2);
        }


        if(backFragment instanceof BaseSunnyFragment){
            return ((BaseSunnyFragment) backFragment).onBackPressed();
        }

        return true;
    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the cases in getItem and getTabView. Positions outside 0 to 4 fall back to
         * Discover, or to a tab with no icon or title.
         */
        private int numOfFragments= 5;
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int i) {
            // Returns the instances built in onCreate rather than new ones. FragmentPagerAdapter
            // calls this only for a position that has no fragment attached yet.
            switch (i) {
                case 0:
                    return discoverFragment;
                case 1:
                    return myLibraryFragment;
                case 2:
                    return feedFragment;
                case 3:
                    return chatFragment;
                case 4:
                    return musicListFragment;

                    default:
                        return discoverFragment;
            }

        }


        @Override
        public int getCount() {
            return numOfFragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are only the defaults; they are hidden once onCreate sets the custom
            // tab views.
            return "Section " + (position + 1);
        }

        public View getTabView(int position) {
            // Given you have a custom layout in `res/layout/custom_tab.xml` with a TextView and ImageView
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab, null);
            ImageView tabIcon = view.findViewById(R.id.custom_image_tab);
            TextView tabTitle = view.findViewById(R.id.tab_title);


            switch (position){
                case 0:
                    tabIcon.setImageResource(R.drawable.ic_star_navigate);
                    tabTitle.setText("Discover");
                    break;
                case 1:
                    tabIcon.setImageResource(R.drawable.ic_library_music_gray);
                    tabTitle.setText("My Library");
                    break;
                case 2:
                    tabIcon.setImageResource(R.drawable.ic_feed_tab);
                    tabTitle.setText("Feed");
                    break;
                case 3:
                    tabIcon.setImageResource(R.drawable.ic_chat_tab);
                    tabTitle.setText("Chat");
                    break;
                case 4:
                    tabIcon.setImageResource(R.drawable.ic_camera_tab);
                    tabTitle.setText("Camera");
                    break;
            }

            return view;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed whenever the adapter is
            // notified, so all pages are reattached.
            return super.POSITION_NONE;
        }


    }




    public void lockToDisplayPosts() {
        // Jumps to the Feed page (index 2) without the scroll animation.
        this.mViewPager.setCurrentItem(2,false);
    }

    public void goToCameraFragment() {
        // Moves to the last page (index 4), which is the music list page, with a smooth scroll.
        this.mViewPager.setCurrentItem(4, true);
    }

    @Override
    public void backToChatFragment(int last) {
    }

    @Override
    public void goToProfileFragment(){
    }

    @Override
    public void goToFeedFragment(){
    }

    @Override
    public void startMessagePost(String location, IChat chatFragment, int type){
    }

    @Override
    public void onMessagePostUploadCompleted(String location, String key) {
    }

    @Override
    public void setFullscreen(boolean show){
    }

    @Override
    public int getCurrentFragmentIndex() {
        // Returns the pager position, 0 to 4. onBackPressed uses it to decide between going to
        // Discover and exiting.
        return this.mViewPager.getCurrentItem();
    }

    @Override
    public void popCurrentFragment() {
        // Calls the framework back handling directly, skipping this class's fragment forwarding
        // and page logic.
        super.onBackPressed();
    }


    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally skips super, so no instance state is saved.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; whether the overlay is allowed is read again from the system
        // instead.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {

            if (ischeckedPermissionOverlay()) {
                try{
                    if(SharedPreferencesHelper.isFirstLogin(context)){
                        // The first-login flag is cleared before the fetch, so this startup fetch
                        // is tried at most once even if it fails.
                        SharedPreferencesHelper.setFirstLogin(context,false);
                        ArrayList<YouTubeProps> list  =  new ArrayList<>();
                        new YoutubeVideoListTask("YOUR_YOUTUBE_API_KEY", new YoutubeVideoListTask.YoutubeVideoListResultsCallback() {
                            @Override
                            public void onFetchYoutubeSpecificVideoResultsDone(List<Video> videoList) {
                                 // A failed or empty fetch (null or no video) starts nothing.
                                 if (videoList == null || videoList.isEmpty()) {
                                     return;
                                 }
                                 // Only the first returned video is queued, and it is passed to
                                 // serviceStartUp, which again checks the overlay permission
                                 // before starting.
                                 YouTubeProps youTubeProps = new YouTubeProps(videoList.get(0));
                                 list.add(youTubeProps);
                                 MainActivity.this.serviceStartUp(list);
                            }
                        }).execute("bnVUHWCynig");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult with permission length :"+ permissions.length + " and requestCode "+requestCode);
        switch (requestCode) {
            // For each requested permission, a granted fine-location grant starts a listener that
            // writes every location update to the user's Firebase record. A denial returns at
            // once, so later entries are not looked at.
            case 101: {
                for(int i=0 ; i< permissions.length;++i){
                    if(permissions[i].equals(this.permission_get_access_fine_location)){
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            new LocationHandler(this).loadLocationListener( new IUpdateLocation() {
                                @Override
                                public void onUpdateLocation(User.Location location) {
                                    FirebaseCommonCalls.setUserLocation( FirebaseUtil.getCurrentUserId(), location );
                                }
                            });
                        } else {
                            return;
                        }
                    }
                }

            }
        }
    }


    public void setLastFragmentPoppedIn(BaseSunnyFragment lastFragmentPoppedIn) {
        this.lastFragmentPoppedIn = lastFragmentPoppedIn;
    }

    @Override
    public void serviceStartUp(ArrayList<YouTubeProps> props) {
        // The intent is kept in a field because loadService reads it later. Any path that starts
        // the service must go through here first.
        this.serviceIntent = new Intent(this, MusicForegroundService.class);
        this.getIntent().getBooleanExtra("service_call", false);

        ItemWrapper<String,ArrayList<YouTubeProps>> addToQueue = new ItemWrapper("key", props);
        // The queue is wrapped in an ItemWrapper and stored under "add_to_queue", the extra the
        // service reads to fill its queue.
        this.serviceIntent.putExtra("add_to_queue", addToQueue);
        // Logs the number of videos being queued as an analytics event.
        FirebaseAnaliticsUtils.selectContent(context,"vides_to_play_num",Integer.toString(props.size()));
        this.checkPermissionOverlay();
    }

    private void loadService(){
        // From Android O an app must use startForegroundService for this kind of start, and the
        // service must then call startForeground. Older versions use startService.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            this.startForegroundService(this.serviceIntent);
        }
        else{
            this.startService(this.serviceIntent);
        }
    }

    /**
     * Starts the service when overlay drawing is allowed, and otherwise shows the settings dialog.
     * Below API 23 the permission needs no grant, so the service always starts.
     */
    public void checkPermissionOverlay(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                this.loadService();
            } else { //request permission
                openOverlayRequestDialog();
            }
        } else {
            this.loadService();
        }
    }

    private void openSettingsOverLayPermissionPage() {
        // Opens this package's overlay settings page. Its result comes back to onActivityResult
        // under OVERLAY_PERMISSION_REQ_CODE.
        startActivityForResult(
                new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                OVERLAY_PERMISSION_REQ_CODE);
    }

    /**
     * Same test as checkPermissionOverlay, but it only reports the result and starts nothing.
     */
    public  boolean ischeckedPermissionOverlay(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else { //request permission
                return  false;
            }
        } else {
        return true;

        }
    }

    public void openOverlayRequestDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Back and outside taps cannot dismiss the dialog, so one of its two buttons must be
        // chosen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(this.context.getString(R.string.permission_dialog));

        alertDialogBuilder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { openSettingsOverLayPermissionPage();
            } }).setNegativeButton("Exit ", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Exit closes this activity and the activities below it in the task.
                MainActivity.this.finishAffinity();
            } }); AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
