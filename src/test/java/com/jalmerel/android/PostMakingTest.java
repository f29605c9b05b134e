package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.activity_fragment.EditorFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.MainCameraFragment;
import com.jalmerel.android.activity_fragment.MusicListFragment;
import com.jalmerel.android.activity_fragment.ShareFragment;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.flow.ShareCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Post making (jobs 40-42, 44, 45): the Camera page's song picker, the main camera, the editor and the share screen. */
@Config(shadows = {PostMakingTest.OneVideo.class, PostMakingTest.HaifaGeocoder.class})
public class PostMakingTest extends AppTestBase {

    /** Media files: every path reads as the same two-second video with sound (Robolectric reads no media). */
    @Implements(MediaMetadataRetriever.class)
    public static class OneVideo extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            setDataSource(DataSource.toDataSource("video.mp4"));
            addMetadata("video.mp4", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            addMetadata("video.mp4", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            addMetadata("video.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
            addMetadata("video.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
            addMetadata("video.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            addFrame("video.mp4", 1000000L, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        }
    }

    /** The geocoding service: every place is in Haifa, Israel. */
    @Implements(Geocoder.class)
    public static class HaifaGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Haifa");
            address.setCountryCode("IL");
            address.setCountryName("Israel");
            return Collections.singletonList(address);
        }
    }

    /** The recorder when the camera is busy: it fails to start, as Android's does. */
    @Implements(MediaRecorder.class)
    public static class BusyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    MainActivity main;

    /** A new user on the Camera page, with the given permissions. */
    private View openCameraPage(String... permissions) {
        main = startMainAsGuest();
        idle();
        shadowOf(app()).grantPermissions(permissions);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        GridView grid = main.findViewById(R.id.youtube_selector_most_popular_grid);
        waitUntil(() -> grid.getCount() > 0);
        return main.findViewById(R.id.music_list_fragment);
    }

    private View openCameraPage() {
        return openCameraPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds: the app's background work (HTTP, uploads) takes its time. */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            idle();
        }
    }

    private void search(View page, String query) {
        ((EditText) page.findViewById(R.id.search_youtube_video_edit_text)).setText(query);
        page.findViewById(R.id.search_youtube_video_icon).performClick();
        TextView descriptor = page.findViewById(R.id.current_search_descriptor);
        waitUntil(() -> descriptor.getText().toString().startsWith("Results for"));
    }

    private void pickSong(int position) {
        GridView grid = main.findViewById(R.id.youtube_selector_most_popular_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private MainCameraFragment camera() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainCameraFragment) {
                return (MainCameraFragment) fragment;
            }
        }
        return null;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** The editor's share button: the post goes on after the button's animation. */
    private void goToShare() {
        click(R.id.go_to_share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /**
     * A long press on the record button starts recording. The recorder starts in the background; the main looper is
     * left alone meanwhile, as running it plays the screen's animations, which moves the clock on.
     */
    private void holdRecordButton() throws InterruptedException {
        assertTrue(main.findViewById(R.id.record_button).performLongClick());
        for (int i = 0; i < 500 && !camera().cameraPreview.isRecording(); i++) {
            Thread.sleep(20);
        }
    }

    /** Holds the record button for two seconds while the camera records the given bytes. */
    private void recordVideo(byte[] content) throws Exception {
        holdRecordButton();
        Files.write(new File(camera().cameraPreview.getVideoFileUri().getPath()).toPath(), content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The only post in the database, once the upload has written it. */
    private Map<String, Object> thePost() {
        waitUntil(() -> read("posts") != null);
        Map<String, Map<String, Object>> posts = (Map) read("posts");
        assertEquals(1, posts.size());
        return posts.values().iterator().next();
    }

    private String thePostKey() {
        waitUntil(() -> read("posts") != null);
        return ((Map<String, Object>) read("posts")).keySet().iterator().next();
    }

    // Job 40: the Camera page searches YouTube and a tapped song opens the camera with that song.
    @Test
    public void aSearchedSongOpensTheCameraWithThatSong() {
        View page = openCameraPage();
        assertTrue(visibleTexts(page).contains("Most popular videos"));
        search(page, "love story");
        assertTrue(visibleTexts(page).containsAll(Arrays.asList("Results for: love story", "Taylor Swift - Love Story")));

        pickSong(0);
        assertTrue(camera().isAdded());
        assertEquals("Taylor Swift - Love Story", ((TextView) main.findViewById(R.id.youtube_view_description_first)).getText().toString());
        assertEquals("AnPO-9Jf0lt", camera().getPostCreationData().getYouTubeProps().getYoutube_cue());
    }

    // Job 40's rule: without the camera permission a tap asks for it and opens no camera.
    @Test
    public void withoutCameraPermissionATapAsksForIt() {
        openCameraPage();
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        pickSong(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Our Social Player require camera access", shadowOf(dialog).getMessage().toString());
        assertNull(camera());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
    }

    // Job 40's rule: a search with no match leaves an empty grid under its query.
    @Test
    public void aSearchWithNoMatchShowsNoSongs() {
        View page = openCameraPage();
        search(page, "zzzqqq");
        assertTrue(visibleTexts(page).contains("Results for: zzzqqq"));
        assertEquals(0, ((GridView) page.findViewById(R.id.youtube_selector_most_popular_grid)).getCount());
    }

    // Jobs 41 and 42, as a new user would: a picture with a song and "hello" written on it, shared with "upload".
    @Test
    public void aNewUserPostsAPictureWithASongAndHello() throws Exception {
        openCameraPage();
        pickSong(0);
        click(R.id.record_button);
        click(R.id.add_text);
        ((EditText) main.findViewById(R.id.TextEditCover)).setText("hello");
        click(R.id.add_text_done);
        // "hello" is written over the picture.
        View stickers = main.findViewById(R.id.sticker_view);
        Canvas screen = new Canvas(Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888));
        stickers.draw(screen);
        assertEquals(" hello", shadowOf(screen).getDrawnTextEvent(0).text);
        goToShare();
        assertTrue(top() instanceof ShareFragment);
        assertFalse(main.findViewById(R.id.save_locally_wrapper).isShown());
        click(R.id.upload_post_wrapper);

        assertEquals("Start Feed Upload", ShadowToast.getTextOfLatestToast());
        Map<String, Object> post = thePost();
        String key = thePostKey();
        assertEquals("IMAGE", post.get("postMediaType"));
        assertEquals("bnVUHWCynig", ((Map) post.get("youtube_props")).get("youtube_cue"));
        assertEquals(FirebaseUtil.getCurrentUserId(), read("posts_meta/" + key + "/userId"));
        assertTrue(((Map) read("mapping/all_posts_map")).containsKey(key));

        // The user is back on the camera; leaving it, the own profile's grid holds the post.
        assertTrue(camera().isVisible());
        main.onBackPressed();
        idle();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        click(R.id.go_to_my_profile_wrapper);
        GridView grid = main.findViewById(R.id.preview_user_posts_grid);
        assertEquals(1, grid.getCount());
        assertEquals(key, ((ItemWrapper) grid.getItemAtPosition(0)).getKey());
    }

    // Job 41's rule: cancelling the editor goes back to the camera with the song playing again.
    @Test
    public void cancellingTheEditorGoesBackToTheCamera() {
        openCameraPage();
        pickSong(0);
        click(R.id.record_button);
        assertTrue(top() instanceof EditorFragment);
        click(R.id.cancel_edit_post);
        assertFalse(top() instanceof EditorFragment);
        assertTrue(camera().isVisible());
        assertEquals(0f, main.findViewById(R.id.player_controllers).getTranslationY(), 0f);
    }

    // Job 42: a video is recorded, its song tag drawn over it (VideoEffectUtils), uploaded and shared on.
    @Test
    public void aVideoPostIsUploadedWithItsOverlayAndShared() throws Exception {
        openCameraPage();
        pickSong(0);
        recordVideo("a recorded clip".getBytes());
        goToShare();
        ((CheckBox) main.findViewById(R.id.share_options)).setChecked(true);
        click(R.id.upload_post_wrapper);

        Map<String, Object> post = thePost();
        assertEquals("Upload Completed - Share Options Available", ShadowToast.getTextOfLatestToast());
        assertEquals("VIDEO", post.get("postMediaType"));
        assertEquals("a recorded clip", new String(bytesAt(post.get("full_url"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent chooser = nextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().contains("effect_"));
    }

    // Job 42: "save to device" puts the video with its overlay into the gallery.
    @Test
    public void aVideoIsSavedToTheDevice() throws Exception {
        openCameraPage();
        pickSong(0);
        recordVideo("a recorded clip".getBytes());
        goToShare();
        click(R.id.save_locally_wrapper);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "effect_VID_current.mp4");
        assertEquals("Video saved to : " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("a recorded clip", new String(Files.readAllBytes(saved.toPath())));
        assertNull(read("posts"));
    }

    /** A video's share screen, opened with a no-op callback; left at once when leave is true. */
    private ShareFragment shareScreenFor(File clip, boolean leave) throws Exception {
        openCameraPage();
        Files.write(clip.toPath(), "a recorded clip".getBytes());
        PostCreationData post = new PostCreationData(FirebaseUtil.getCurrentUserId(), NewPostUploadTask.PostType.POST.toString());
        post.setVideoFileUri(Uri.fromFile(clip));
        MusicListFragment page = (MusicListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MusicListFragment).findFirst().get();
        page.addShareFragment(page.getBaseParentId(), post, new ShareCompletionCallBack() {
            public void onComplete(PostCreationData output) {
            }

            public void onFailed(String errorMessage) {
            }

            public void onCanceled(boolean backFromCodeBlockSelection) {
            }
        });
        idle();
        ShareFragment share = (ShareFragment) top();
        if (leave) {
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        return share;
    }

    // Job 42's rule: a video still rendering when the share screen is left is saved all the same.
    @Test
    public void aVideoRenderedAfterTheShareScreenIsLeftIsSaved() throws Exception {
        File clip = new File(app().getFilesDir(), "clip.mp4");
        ShareFragment share = shareScreenFor(clip, true);
        share.performOverlay(share.getPostCreationData(), "");
        idle();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "effect_clip.mp4").isFile());
    }

    // Job 42's rule: a render that fails is reported; the renderer reports from its own thread.
    @Test
    public void aFailedRenderIsReported() throws Exception {
        File clip = new File(app().getFilesDir(), "clip.mp4");
        ShareFragment share = shareScreenFor(clip, false);
        new File(app().getFilesDir(), "effect_clip.mp4").mkdirs();
        Thread render = new Thread(() -> share.performOverlay(share.getPostCreationData(), ""));
        render.start();
        render.join();
        idle();
        assertEquals("Failed to share video,please try again", ShadowToast.getTextOfLatestToast());
    }

    // Job 42: a video the renderer saves from its own thread closes the share screen.
    @Test
    public void aVideoSavedFromTheRenderersThreadClosesTheShareScreen() throws Exception {
        File clip = new File(app().getFilesDir(), "clip.mp4");
        ShareFragment share = shareScreenFor(clip, false);
        Thread render = new Thread(() -> share.performOverlay(share.getPostCreationData(), ""));
        render.start();
        render.join();
        idle();
        assertFalse(share.isAdded());
    }

    // Job 42's rule: a failed upload tells the user and writes no post.
    @Test
    public void aFailedUploadWritesNoPost() throws Exception {
        openCameraPage();
        pickSong(0);
        click(R.id.record_button);
        goToShare();
        // The user's upload folder cannot be made.
        File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + main.getString(R.string.google_storage_bucket)
                + "/users_uploads/posts/" + FirebaseUtil.getCurrentUserId());
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        click(R.id.upload_post_wrapper);
        waitUntil(() -> "Uploading the post failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Uploading the post failed.", ShadowToast.getTextOfLatestToast());
        assertNull(read("posts"));
    }

    // Job 42's rule: a recording shorter than a second is dropped.
    @Test
    public void aTooShortVideoIsDropped() throws Exception {
        openCameraPage();
        pickSong(0);
        holdRecordButton();
        main.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals("Video is too short", ShadowToast.getTextOfLatestToast());
        assertFalse(top() instanceof EditorFragment);
    }

    // Job 42's rule: a recording the camera cannot start is reported, and no recording is shown.
    @Test
    @Config(shadows = BusyRecorder.class)
    public void aRecordingThatCannotStartIsReported() throws Exception {
        openCameraPage();
        pickSong(0);
        assertTrue(main.findViewById(R.id.record_button).performLongClick());
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Error while start recording", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.record_button).getAnimation());
    }

    // Job 44: the camera asks for the location; once allowed, it is stored and the next post carries it.
    @Test
    public void theLocationIsStoredAndCarriedByThePost() {
        openCameraPage();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.8);
        here.setLongitude(35.0);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pickSong(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String uid = FirebaseUtil.getCurrentUserId();
        waitUntil(() -> read("users/" + uid + "/locations/city") != null);
        assertEquals("Haifa", read("users/" + uid + "/locations/city"));
        assertEquals("IL", main.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("country_code", null));
        click(R.id.record_button);
        goToShare();
        click(R.id.upload_post_wrapper);
        assertEquals("Israel", read("posts_meta/" + thePostKey() + "/location/country_name"));
    }

    // Job 44's rules: with GPS off the user is offered its settings; a location older than an hour is not posted.
    @Test
    public void withGpsOffTheSettingsAreOfferedAndAnOldLocationIsNotPosted() {
        openCameraPage(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putString("city", "Haifa")
                .putLong("last_update_gps_time", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        pickSong(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable GPS for better experience ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());

        click(R.id.record_button);
        goToShare();
        click(R.id.upload_post_wrapper);
        assertNull(read("posts_meta/" + thePostKey() + "/location"));
    }

    // Job 45: the camera offers prompts by topic, and the editor shows the chosen one over the picture.
    @Test
    public void aTopicPromptIsOfferedAndShownOverThePicture() {
        openCameraPage();
        pickSong(0);
        ViewGroup topics = main.findViewById(R.id.sunny_ask_topics);
        assertEquals(Arrays.asList("#collage", "#work", "#vacation", "#city", "#friends", "#MusicMood", "#Shopping"),
                visibleTexts(topics));
        topics.getChildAt(1).performClick();
        assertEquals("This day should end somehow", ((TextView) main.findViewById(R.id.sunny_ask)).getText().toString());

        click(R.id.record_button);
        TextView overlay = main.findViewById(R.id.sunny_ask_overlay_text);
        assertTrue(overlay.isShown());
        assertEquals("This day should end somehow #work", overlay.getText().toString());
    }

    private static byte[] bytesAt(Object url) throws Exception {
        return Files.readAllBytes(new File(new URI((String) url)).toPath());
    }
}
