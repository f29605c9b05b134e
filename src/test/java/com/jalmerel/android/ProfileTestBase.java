package com.jalmerel.android;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.ProfileFragment;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.api.Models.Author;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.Utils;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Two guests on one device: "other" signs up first and signs out, then "me" signs up and opens the main screen.
 * My picture posts are made by NewPostUploadTask as ShareFragment starts it; other posts are put in the shape
 * NewPostUploadTask gives them (the file in Storage, then posts/{key} and posts_meta/{key}), since a video's
 * thumbnail can't be taken from a frame here and the other user can't post from this device.
 */
public abstract class ProfileTestBase extends AppTestBase {

    MainActivity main;
    String me, other;

    @Before
    public void twoUsers() {
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        nextStartedActivity();
        other = FirebaseUtil.getCurrentUserId();
        FirebaseAuth.getInstance().signOut();
        main = startMainAsGuest();
        idle();
        me = FirebaseUtil.getCurrentUserId();
    }

    /** follower follows followed, written as FirebaseCommonCalls.addUser writes it. */
    static void follows(String follower, String followed) {
        Map<String, Object> follow = new HashMap<>();
        follow.put("followers/" + follower + "/following/" + followed, true);
        follow.put("followers/" + followed + "/followers/" + follower, true);
        FirebaseUtil.getBaseRef().updateChildren(follow, null);
        idle();
    }

    /** Sets the value at path, as the server or another screen of the app would. */
    static void set(String path, Object value) {
        FirebaseUtil.getBaseRef().child(path).setValue(value);
        idle();
    }

    /** I post a picture, as ShareFragment uploads it. */
    String postImage() {
        PostCreationData data = new PostCreationData(me, NewPostUploadTask.PostType.POST.toString(), 20);
        data.setCaptureMode(CameraFragment.CaptureMode.IMAGE_MODE.toString());
        data.setCapturedImage(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        NewPostUploadTask task = new NewPostUploadTask(main, data, main.getString(R.string.google_storage_bucket),
                FirebaseUtil.getPostsRef());
        Map<?, ?> before = (Map<?, ?>) read("posts");
        task.uploadPost("TestPost");
        for (int wait = 0; wait < 50 && Objects.equals(before, read("posts")); wait++) {
            idle();
        }
        for (Object key : ((Map<?, ?>) read("posts")).keySet()) {
            if (before == null || !before.containsKey(key)) {
                return (String) key;
            }
        }
        return null;
    }

    static String writePost(String uid, FirePost.PostMediaType type, byte[] bytes, byte[] cover) throws Exception {
        String key = FirebaseUtil.getPostsRef().push().getKey();
        String folder = "users_uploads/posts/" + uid + "/" + key;
        StorageReference bucket = FirebaseStorage.getInstance()
                .getReferenceFromUrl("gs://" + app().getString(R.string.google_storage_bucket));
        String url = put(bucket.child(folder + "/" + Utils.MD5_Hash(bytes) + (type == FirePost.PostMediaType.VIDEO ? ".mp4" : ".jpg")), bytes);
        StorageReference thumb = bucket.child(folder + "/thumb.jpg");
        FirePost post = new FirePost(new Author(name(uid), uid), "posts", ServerValue.TIMESTAMP, url,
                "text post", type.toString(), put(thumb, picture("1001.png")), thumb.toString());
        if (cover != null) {
            post.setCoverImageUrl(put(bucket.child(folder + "/cover.png"), cover));
        }
        FirePostMeta meta = new FirePostMeta(uid, ServerValue.TIMESTAMP, 24, folder, 0, "us", "youtubecrxngns", "snap",
                new ArrayList<String>());
        Map<String, Object> fanout = new HashMap<>();
        fanout.put("posts_meta/" + key, new ObjectMapper().convertValue(meta, Map.class));
        fanout.put("posts/" + key, new ObjectMapper().convertValue(post, Map.class));
        FirebaseUtil.getBaseRef().updateChildren(fanout, null);
        idle();
        return key;
    }

    private static String put(StorageReference ref, byte[] bytes) {
        return ref.putBytes(bytes).getResult().getDownloadUrl().toString();
    }

    static byte[] picture(String name) throws Exception {
        try (InputStream in = ProfileTestBase.class.getResourceAsStream("/firebase/profile_images/" + name)) {
            return in.readAllBytes();
        }
    }

    static String name(String uid) {
        return (String) read("user_minimal_data/" + uid + "/userName");
    }

    /** The profile on top of the screen. */
    View profile() {
        View view = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                view = fragment.getView();
            }
        }
        return view;
    }

    /** Discover's profile button. */
    View openOwnProfile() {
        main.findViewById(R.id.go_to_my_profile_wrapper).performClick();
        idle();
        return profile();
    }

    /** Taps the first row of the followers (or followings) overlay of the profile. */
    View openFirstOf(View profile, int layout, int list) {
        profile.findViewById(layout).performClick();
        idle();
        ListView rows = profile.findViewById(list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        return profile();
    }

    /** Taps the post's tile in the profile's grid; the player that opens. */
    static View watch(View profile, String key) {
        GridView posts = profile.findViewById(R.id.preview_user_posts_grid);
        int position = 0;
        while (!((ItemWrapper) posts.getItemAtPosition(position)).getKey().equals(key)) {
            position++;
        }
        posts.performItemClick(posts.getChildAt(position), position, position);
        idle();
        return profile.findViewWithTag("player");
    }

    /**
     * How many live listeners the database holds on paths that start with prefix, of classes whose names start with
     * owner (read from its own list).
     */
    static int listenersUnder(String prefix, String owner) throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        Field path = Query.class.getDeclaredField("path");
        registrations.setAccessible(true);
        path.setAccessible(true);
        int count = 0;
        for (Object registration : (List<?>) registrations.get(FirebaseDatabase.getInstance())) {
            Field query = registration.getClass().getDeclaredField("query");
            Field listener = registration.getClass().getDeclaredField("listener");
            query.setAccessible(true);
            listener.setAccessible(true);
            count += ((String) path.get(query.get(registration))).startsWith(prefix)
                    && listener.get(registration).getClass().getName().startsWith(owner) ? 1 : 0;
        }
        return count;
    }

    /** The URL of the picture that Glide has put in the view, or null while it shows none. */
    static String shownUrl(ImageView view) throws Exception {
        if (view.getDrawable() == null) {
            return null;
        }
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(request);
    }
}
