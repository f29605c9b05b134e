/*
 * Robolectric tests fill the Firebase database through FirebaseUtil's references, either by
 * running NewPostUploadTask or by writing posts and posts_meta entries directly. They then open
 * the Feed page, tab 2, and compare the ListView adapter's item keys and visible texts. keys() and
 * read() inspect stored data, so tests can find the key an upload created and check view counters.
 * The scenarios cover a first page of 15 posts, a pull to refresh that adds only newer posts, and
 * reaching the list's end to load older ones. They also cover region lists and friends' older
 * posts.
 */
package com.jalmerel.android.activity_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.flow.models.PostCreationData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The feed (job 39): FeedFragment on the pager's Feed page, with FeedHandler and FirePostAdapter. */
public class FeedTest extends AppTestBase {

    /** Publishes a picture post the way ShareFragment does, and returns the key it was stored under. */
    static String publishPicturePost(MainActivity main) {
        // The post_meta keys are snapshotted before the upload so the new key can be found by set
        // difference afterwards.
        List<String> before = keys("posts_meta");
        PostCreationData post = new PostCreationData(FirebaseUtil.getCurrentUserId(), NewPostUploadTask.PostType.POST.toString());
        post.setCaptureMode(CameraFragment.CaptureMode.IMAGE_MODE.toString());
        post.setCapturedImage(Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888));
        NewPostUploadTask task = new NewPostUploadTask(main, post, main.getString(R.string.google_storage_bucket), FirebaseUtil.getPostsRef());
        post.setShareTo(false);
        task.uploadPost("TestPost");
        List<String> after = keys("posts_meta");
        // The upload finishes asynchronously, so the main looper is idled up to 50 times until
        // posts_meta has grown.
        for (int wait = 0; wait < 50 && after.size() == before.size(); wait++) {
            idle();
            after = keys("posts_meta");
        }
        // After removing the old keys, exactly one key must remain, so an upload that writes
        // nothing, or more than one post, fails here.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    /** Stores a post of another user in the shape NewPostUploadTask writes it, with the given time. */
    static void storePost(String key, long timestamp, String uid) {
        Map<String, Object> author = new HashMap<>();
        author.put("uid", uid);
        author.put("full_name", uid);
        Map<String, Object> post = new HashMap<>();
        post.put("author", author);
        post.put("postType", "posts");
        post.put("postMediaType", "IMAGE");
        post.put("full_url", "");
        post.put("thumb_url", "");
        post.put("description", "text post");
        post.put("timestamp", timestamp);
        // country_code "de" is the default here. aPostOfTheHomeRegionIsInTheWorldAndTheRegionLists
        // overwrites it afterwards.
        Map<String, Object> meta = new HashMap<>();
        meta.put("userId", uid);
        meta.put("timestamp", timestamp);
        meta.put("country_code", "de");
        meta.put("ttl", 24);
        meta.put("delete", false);
        meta.put("views", 0);
        // Both paths are written in one multi-path updateChildren call, so post and meta land
        // together. The null listener means no completion callback is used.
        Map<String, Object> write = new HashMap<>();
        write.put("posts/" + key, post);
        write.put("posts_meta/" + key, meta);
        FirebaseUtil.getBaseRef().updateChildren(write, null);
    }

    static List<String> keys(String path) {
        Object value = read(path);
        // A missing path, or a value that is not a map, gives an empty list. A fresh ArrayList is
        // returned so callers can call removeAll on it.
        return value instanceof Map ? new ArrayList<>(((Map<String, Object>) value).keySet()) : new ArrayList<String>();
    }

    static FeedFragment openFeed(MainActivity main) {
        // Tab index 2 is the Feed tab.
        MainPagerTest.clickTab(main, 2);
        return (FeedFragment) MainPagerTest.shownPage(main);
    }

    static List<String> listedKeys(ListView list) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is an ItemWrapper, and its key is the database key the post was
            // stored under.
            keys.add(((ItemWrapper) list.getAdapter().getItem(i)).getKey().toString());
        }
        return keys;
    }

    @Test
    public void listsPostsNewestFirstAndPlaysTheTappedOne() {
        MainActivity main = startMainAsGuest();
        idle();
        String older = publishPicturePost(main);
        String newer = publishPicturePost(main);
        FeedFragment feed = openFeed(main);
        // The posts were published before the feed opened, and onRefresh reloads the list so both
        // are included.
        feed.onRefresh();
        idle();

        ListView list = main.findViewById(R.id.post_list);
        // The second upload is listed first: newest first.
        assertEquals(Arrays.asList(newer, older), listedKeys(list));
        // The author row shows "@" followed by the userName stored under user_minimal_data for the
        // current user.
        String name = "@" + read("user_minimal_data/" + FirebaseUtil.getCurrentUserId() + "/userName");
        List<String> rows = visibleTexts(list);
        assertEquals(name, rows.get(0));
        assertTrue(rows.get(1), rows.get(1).endsWith("0 views"));

        // Position 1 is the older post. Tapping it opens the player tagged "player" and raises
        // only that post's views counter from 0 to 1. Numbers read back from the database come as
        // Long, hence 1L and 0L.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        View player = main.findViewById(R.id.feed_fragment).findViewWithTag("player");
        assertNotNull(player);
        assertTrue(visibleTexts(player).contains(name));
        assertEquals(1L, read("posts_meta/" + older + "/views"));
        assertEquals(0L, read("posts_meta/" + newer + "/views"));
    }

    @Test
    public void withoutPostsTheFeedShowsNothing() {
        MainActivity main = startMainAsGuest();
        idle();
        FeedFragment feed = openFeed(main);
        feed.onRefresh();
        idle();
        assertEquals(0, ((ListView) main.findViewById(R.id.post_list)).getAdapter().getCount());
        assertEquals(Arrays.asList(), visibleTexts(feed.getView()));
    }

    @Test
    public void pullingAddsOnlyNewerPostsAndScrollingToTheEndPagesOlderOnes() {
        // This writes p101 to p117 with timestamps 1000 to 17000, so p117 is newest and p101
        // oldest.
        for (int i = 1; i <= 17; i++) {
            storePost("p" + (100 + i), 1000L * i, "poster");
        }
        MainActivity main = startMainAsGuest();
        idle();
        FeedFragment feed = openFeed(main);
        ListView list = main.findViewById(R.id.post_list);
        // The first page holds 15 posts, from p117 down to p103, and leaves p102 and p101
        // unloaded.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("p117", listedKeys(list).get(0));
        assertEquals("p103", listedKeys(list).get(14));

        // p118, with timestamp 18000, is newer than every listed post. The refresh adds just that
        // post: 15 + 1 = 16.
        storePost("p118", 18000L, "poster");
        feed.onRefresh();
        idle();
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("p118", listedKeys(list).get(0));

        // Selecting the last row and then reporting an idle scroll state to the list's scroll
        // listener loads the next, older page. That page adds p102 and p101 at positions 16 and
        // 17, for 18 in all.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        List<String> keys = listedKeys(list);
        assertEquals(18, keys.size());
        assertEquals(Arrays.asList("p102", "p101"), keys.subList(16, 18));
    }

    @Test
    public void anIndexedPostWhoseMetaIsGoneIsLeftOut() {
        storePost("p101", 1000L, "poster");
        // p102 exists only as an index entry under mapping/all_posts_map, with no posts or
        // posts_meta data, and the feed must skip it.
        FirebaseUtil.getBaseRef().child("mapping/all_posts_map/p102/timestamp").setValue(2000L);
        MainActivity main = startMainAsGuest();
        idle();
        openFeed(main);
        assertEquals(Arrays.asList("p101"), listedKeys((ListView) main.findViewById(R.id.post_list)));
    }

    @Test
    public void aPostOfTheHomeRegionIsInTheWorldAndTheRegionLists() {
        storePost("p101", 1000L, "poster");
        // The post's country is switched from "de" to "us" before the app starts. The test expects
        // the post in the world, region and combined feed lists alike.
        FirebaseUtil.getBaseRef().child("posts_meta/p101/country_code").setValue("us");
        MainActivity main = startMainAsGuest();
        idle();
        FeedFragment feed = openFeed(main);
        assertEquals(1, feed.feedHandler.getWorldStories().size());
        assertEquals(1, feed.feedHandler.getRegionStories().size());
        assertEquals(1, feed.feedHandler.getFeedStories().size());
    }

    @Test
    public void friendsPostsOlderThanTheNewestAreListedToo() {
        // Fifteen posts at timestamps 100001 to 100015 fill a first page. Each friend's post, at
        // 1000, is older than all of them.
        for (int i = 1; i <= 15; i++) {
            storePost("p" + (100 + i), 100000L + i, "poster");
        }
        MainActivity main = startMainAsGuest();
        idle();
        for (String friend : new String[]{"friend1", "friend2"}) {
            Map<String, Object> minimal = new HashMap<>();
            minimal.put("userId", friend);
            minimal.put("userName", friend);
            Map<String, Object> write = new HashMap<>();
            write.put("user_minimal_data/" + friend, minimal);
            FirebaseUtil.getBaseRef().updateChildren(write, null);
            storePost(friend + "_post", 1000L, friend);
            // The friend is linked to the current user, and the idle below lets that write finish
            // before the next friend is added.
            FirebaseCommonCalls.addUser(main, friend, FirebaseUtil.getCurrentUserId());
            idle();
        }
        FeedFragment feed = openFeed(main);
        feed.onRefresh();
        idle();
        List<String> keys = listedKeys((ListView) main.findViewById(R.id.post_list));
        // The newest post p115 leads the list, yet at least one friend's older post is listed too.
        // The key list is the failure message.
        assertEquals(keys.toString(), "p115", keys.get(0));
        assertTrue(keys.toString(), keys.contains("friend1_post") || keys.contains("friend2_post"));
    }
}
