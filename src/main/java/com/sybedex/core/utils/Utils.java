package com.sybedex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;

import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.callbacks.GetSavePostContentToDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Static helpers shared by the screens: layout params, keyboard, hashes, storage paths, time
 * values, sharing and saving media, click animations and list sorting.
 */
public class Utils {

    private static final int POST_TTL_IN_HOURS = 24;

    public static ViewGroup.LayoutParams createSurfaceViewLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides the keyboard of the focused view; does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftKeyboard(activity, view);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Lower-case hex MD5 of data, 32 characters.
     */
    public static String MD5_Hash(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "MD5 not available");
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when the file cannot be read.
     */
    public static String MD5_Hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.e(e, "MD5 of %s failed", file);
            return null;
        }
    }

    /**
     * The folder name under the app's external files dir, created if missing.
     */
    public static File getPrivateStorageDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder name under the app's cache dir; the caller creates it.
     */
    public static File getPrivateCacheStorageDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Local date and time usable in a file name, e.g. "20240131_235959".
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static int getTTLInHours() {
        return POST_TTL_IN_HOURS;
    }

    /**
     * The device's current offset from UTC in whole hours, e.g. 2 or -5.
     */
    public static int getTimeZone() {
        return (int) TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
    }

    /**
     * Joins the parts with "/", e.g. ("a", "b", "c.jpg") gives "a/b/c.jpg".
     */
    public static String storagePathBuilder(String... parts) {
        return TextUtils.join("/", parts);
    }

    /**
     * Opens the share chooser for the file at path as a video or an image.
     */
    public static void shareTo(Context context, String path, boolean isVideo) {
        String mimetype = isVideo ? "video/*" : "image/*";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimetype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(shareIntent, "Share to");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Downloads the post's media on a background thread into the public Movies/Pictures folder
     * (toGallery) or the app's "saved" folder, then calls back on the main thread with the file
     * path, or with null when the download failed.
     */
    public static void savePostContentToDevice(final Context context, final FirePost post, final boolean toGallery,
                                               final GetSavePostContentToDevice callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String path = null;
            try {
                boolean isVideo = FirePost.PostMediaType.VIDEO.toString().equals(post.getPostMediaType());
                String fileName = MD5_Hash(post.getFull_url().getBytes()) + (isVideo ? ".mp4" : ".jpg");
                path = copyToDevice(context, new URL(post.getFull_url()).openStream(), fileName, isVideo, toGallery);
            } catch (IOException e) {
                Timber.e(e, "failed to save post content %s", post.getFull_url());
            }
            final String savedPath = path;
            mainHandler.post(() -> callback.onComplete(savedPath));
        }).start();
    }

    /**
     * Copies the local file into the public Movies (isVideo) or Pictures folder and calls back on
     * the calling thread with the new path, or with null when the copy failed.
     */
    public static void saveLocalVideoPostContentToDevice(Context context, String path, boolean isVideo,
                                                         GetSavePostContentToDevice callback) {
        String savedPath = null;
        try {
            savedPath = copyToDevice(context, new FileInputStream(path), new File(path).getName(), isVideo, true);
        } catch (IOException e) {
            Timber.e(e, "failed to save %s", path);
        }
        callback.onComplete(savedPath);
    }

    private static String copyToDevice(Context context, InputStream in, String fileName, boolean isVideo,
                                       boolean toGallery) throws IOException {
        File dir = toGallery
                ? Environment.getExternalStoragePublicDirectory(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES)
                : getPrivateStorageDir(context, "saved");
        dir.mkdirs();
        File file = new File(dir, fileName);
        copy(in, new FileOutputStream(file));
        if (toGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        return file.getPath();
    }

    /**
     * Copies in to out and closes both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
        }
    }

    /**
     * Short time since timestampMs: seconds, minutes, hours or days, e.g. "40s", "5m", "3h", "2d".
     */
    public static String getCustomTimeElapsedThin(Long timestampMs) {
        long elapsed = Math.max(0, System.currentTimeMillis() - timestampMs);
        if (elapsed < TimeUnit.MINUTES.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toSeconds(elapsed) + "s";
        }
        if (elapsed < TimeUnit.HOURS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toMinutes(elapsed) + "m";
        }
        if (elapsed < TimeUnit.DAYS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toHours(elapsed) + "h";
        }
        return TimeUnit.MILLISECONDS.toDays(elapsed) + "d";
    }

    public static String getCountryNameFromIsoCode(String isoCode) {
        return new Locale("", isoCode).getDisplayCountry();
    }

    public static int getHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The saved YouTube region; without one, the home country upper-cased, else "US".
     */
    public static String getI18nRegion(Context context) {
        String region = SharedPreferencesHelper.getI18nRegion(context);
        if (region == null || region.isEmpty()) {
            String homeCountry = SharedPreferencesHelper.getHomeCountry(context);
            region = homeCountry != null && !homeCountry.isEmpty() ? homeCountry.toUpperCase(Locale.US) : "US";
        }
        return region;
    }

    /**
     * Rotation in degrees recorded in the video's metadata, 0 when there is none.
     */
    public static int getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation != null ? Integer.parseInt(rotation) : 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Timber.e(e, "release failed");
            }
        }
    }

    /**
     * A random UUID made on first use and kept in the app's private file "installation_id".
     */
    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), "installation_id");
        try {
            if (!file.exists()) {
                copy(new ByteArrayInputStream(UUID.randomUUID().toString().getBytes("UTF-8")), new FileOutputStream(file));
            }
            ByteArrayOutputStream id = new ByteArrayOutputStream();
            copy(new FileInputStream(file), id);
            return id.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void scaleUpClickAnimation(View view) {
        scaleUpClickAnimationB(view, null);
    }

    /**
     * Grows the view by 20% and back (2 x 100 ms); listener may be null.
     */
    public static void scaleUpClickAnimationB(View view, Animation.AnimationListener listener) {
        startScaleAnimation(view, 1.2f, listener);
    }

    /**
     * Shrinks the view by 10% and back (2 x 100 ms).
     */
    public static void scaleDownClickAnimation(View view, Animation.AnimationListener listener) {
        startScaleAnimation(view, 0.9f, listener);
    }

    private static void startScaleAnimation(View view, float scale, Animation.AnimationListener listener) {
        ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Newest first (index 0 = latest timestamp); ItemWrapper.compareTo gives the reverse of the
     * natural timestamp order.
     */
    public static void sortAscendingChatList(ArrayList<ItemWrapper> list) {
        Collections.sort(list, (a, b) -> a.compareTo(b.getTimestamp()));
    }

    /**
     * Oldest first, the order a chat shows its messages in.
     */
    public static void sortDescendingChatList(ArrayList<ItemWrapper> list) {
        Collections.sort(list, (a, b) -> b.compareTo(a.getTimestamp()));
    }

    /**
     * Biggest area first.
     */
    public static void sortDescendingSizesList(List<Camera.Size> sizes) {
        Collections.sort(sizes, (a, b) -> Integer.compare(b.width * b.height, a.width * a.height));
    }
}
