/*
 * Checks that a video post whose upload cannot go through ends with the upload-failed toast and no
 * entry under "posts". uploadVideo writes a small clip into the app's cache folder and builds
 * video-mode PostCreationData pointing at it. It then starts NewPostUploadTask and keeps idling
 * until the failure toast shows. One test runs it with no signed-in user. The other signs in
 * anonymously and then blocks the user's upload folder in the local storage root.
 */
package com.jalmerel.android.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.PostMakingTest;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.flow.models.PostCreationData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** NewPostUploadTask's video upload as ShareFragment starts it, when it can't go through. */
@Config(shadows = PostMakingTest.OneVideo.class)
public class PostUploadTest extends AppTestBase {

    /** Uploads a recorded clip as a video post of uid; the task. */
    static NewPostUploadTask uploadVideo(String uid) throws Exception {
        // The clip holds a line of plain text rather than video data; the test only needs a real
        // file behind the Uri built from it.
        File clip = new File(app().getCacheDir(), "VID_current.mp4");
        Files.write(clip.toPath(), "a recorded clip".getBytes());
        PostCreationData data = new PostCreationData(uid, NewPostUploadTask.PostType.POST.toString());
        data.setCaptureMode(CameraFragment.CaptureMode.VIDEO_MODE.toString());
        data.setVideoFileUri(Uri.fromFile(clip));
        NewPostUploadTask task = new NewPostUploadTask(app(), data, app().getString(R.string.google_storage_bucket), FirebaseUtil.getPostsRef());
        task.uploadPost("TestPost");
        // The wait is capped at 50 idle rounds and stops early once the error toast is the latest
        // one. If the toast never shows, the helper still returns and the caller's toast assertion
        // fails.
        for (int i = 0; i < 50 && !app().getString(R.string.error_upload_post).equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        return task;
    }

    @Test
    public void withNoSignedInUserTheUserIsToldTheUploadFailed() throws Exception {
        uploadVideo("someone");
        assertEquals(app().getString(R.string.error_upload_post), ShadowToast.getTextOfLatestToast());
        assertNull(read("posts"));
    }

    @Test
    public void aFailedVideoUploadIsReported() throws Exception {
        // Setting up the anonymous sign-up activity and idling gives the following
        // getCurrentUserId call a signed-in user to report.
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        String uid = FirebaseUtil.getCurrentUserId();
        // The user's upload folder cannot be made.
        File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + app().getString(R.string.google_storage_bucket)
                + "/users_uploads/posts/" + uid);
        // Only the parent folders are created, so the uid entry is still free. The next line fills
        // it with an empty regular file, and that file stands where the upload folder would have
        // to be made.
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        uploadVideo(uid);
        assertEquals(app().getString(R.string.error_upload_post), ShadowToast.getTextOfLatestToast());
        assertNull(read("posts"));
    }
}
