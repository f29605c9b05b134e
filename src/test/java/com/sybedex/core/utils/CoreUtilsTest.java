/*
 * Runs four Robolectric checks on the app's utility helpers, each calling one helper and asserting
 * what it returns or reports. The description check builds a post whose author location has a city
 * but no country name, and expects the country, the post's age and its view count in the text. The
 * two Glide checks load a small temporary file and a path that does not exist, then call idle()
 * before asserting on their callbacks. The video check first confirms that the transcoder will not
 * start on that same small file, then expects VideoEffectUtils to hand an exception to the
 * listener's onError.
 */
package com.sybedex.core.utils;

import static com.jalmerel.android.AppTestBase.app;
import static com.jalmerel.android.AppTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.sybedex.core.api.Models.Author;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.m4m.IProgressListener;
import org.m4m.effects.ComposerTranscodeCoreWrapper;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Post descriptions, Glide loads and the video effect: what the app's screens build on. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void anAuthorLocationWithoutACountryNameFallsBackToThePostCountry() {
        User.Location location = new User.Location();
        location.setCity("Haifa");
        Author author = new Author("Dana", "u1");
        author.setLocation(location);
        // The timestamp is two hours back (2 * 3600 * 1000 = 7,200,000 ms), which the expected
        // text shows as "2h"; the null arguments are left unset.
        FirePost post = new FirePost(author, "post", System.currentTimeMillis() - 2 * 3600 * 1000, null, null, null, null, null);
        FirePostMeta meta = new FirePostMeta();
        // Only the code is given; the expected "Israel" has to come from it, since the author's
        // location has a city but no country name.
        meta.setCountry_code("IL");
        // No view count is set on the meta, and the expected text shows that as "0 views".
        assertEquals("Israel • 2h\n0 views", DescriptionUtils.getPostDescription(new ItemWrapper<>("p1", post, meta)));
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        // Four bytes, so the file exists and has content but is not a real JPEG.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    // The callback runs when the download starts and again when it is done.
    @Test
    public void aDownloadIsDone() throws Exception {
        AtomicInteger loaded = new AtomicInteger();
        // The file's path is the image source; each callback bumps the counter.
        GlideUtil.loadImage(app(), picture().getPath(), loaded::incrementAndGet);
        // Run before the assert so the asynchronous callbacks have been delivered.
        idle();
        assertEquals(2, loaded.get());
    }

    @Test
    public void aMissingImageIsReportedAsFailed() {
        ImageView view = new ImageView(app());
        // Gives the view a 100x100 size, since Glide waits for a view's size before it starts a
        // load into it.
        view.layout(0, 0, 100, 100);
        AtomicReference<String> result = new AtomicReference<>();
        // The path is under the cache folder, but the file is never created, so the load has to
        // fail.
        GlideUtil.loadImageWithURL(view, new File(app().getCacheDir(), "missing.jpg").getPath(), new GlideUtil.ImageReadyCallBack() {
            @Override
            public void onImageLoaded() {
                result.set("loaded");
            }

            @Override
            public void onImageLoadFailed() {
                result.set("failed");
            }
        });
        idle();
        assertEquals("failed", result.get());
    }

    // A video without a sound track cannot be set up for transcoding (Robolectric reads no tracks from a file).
    @Test
    public void aVideoEffectThatCannotStartIsReportedAsAnError() throws Exception {
        File video = picture();
        String target = video.getPath() + ".effect.mp4";
        // Confirms the premise: start() returns false for this input, which is the case
        // applyVideoEffect has to report through onError.
        assertFalse(new ComposerTranscodeCoreWrapper(app(), target, video.getPath(), -1, null, null).start());
        AtomicReference<Exception> error = new AtomicReference<>();
        VideoEffectUtils.applyVideoEffect(app(), video, target, null, new IProgressListener() {
            public void onMediaStart() {
            }

            public void onMediaProgress(float progress) {
            }

            public void onMediaDone() {
            }

            public void onMediaPause() {
            }

            public void onMediaStop() {
            }

            public void onError(Exception exception) {
                error.set(exception);
            }
        });
        // No idle() call here: the error has to be set by the time applyVideoEffect returns.
        assertNotNull(error.get());
    }
}
