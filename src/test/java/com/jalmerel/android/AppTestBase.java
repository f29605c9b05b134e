package com.jalmerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.sybedex.core.services.DataService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import stubs.youtube.YoutubeServer;

/**
 * Shared set-up of the app's tests and of the start: fresh stand-ins (Firebase, the YouTube server on loopback),
 * and the steps the app itself takes from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The YouTube client warns on every request that it has no application name; held so the level stays. */
    private static final Logger GOOGLE_CLIENT_LOG = Logger.getLogger("com.google.api.client");

    @Before
    public void resetStandIns() throws Exception {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseStorage.resetForTests();
        System.setProperty("youtube.host", YoutubeServer.start());
        ShadowSettings.setCanDrawOverlays(true);
        GOOGLE_CLIENT_LOG.setLevel(Level.SEVERE);
    }

    /** The chat inbox (a MainActivity page) keeps friends and chats in the process-wide DataService; each test starts without them. */
    @Before
    public void resetDataService() {
        clearDataService();
    }

    /** Empties the process-wide DataService, as a fresh app process would have it. */
    public static void clearDataService() {
        DataService data = DataService.getInstance();
        data.getChatList().clear();
        data.getOthersChatList().clear();
        data.getFriends().clear();
        data.getUserMinimalDataMap().clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the app posted to the main looper, letting background work (AsyncTasks, HTTP) finish first. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the app started last, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Signs in as a guest through SignUpActivityAnonymously and opens the MainActivity it starts. */
    public static MainActivity startMainAsGuest() {
        Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        Intent main = nextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Opens Search from Discover, searches for query and waits for at least five results; returns the result list. */
    public static RecyclerView searchFor(MainActivity main, String query) {
        main.findViewById(R.id.go_to_my_search_wrapper).performClick();
        idle();
        ((EditText) main.findViewById(R.id.search_youtube_video_edit_text)).setText(query);
        main.findViewById(R.id.search_youtube_video_icon).performClick();
        RecyclerView list = main.findViewById(R.id.songs_items);
        for (int wait = 0; wait < 25 && list.getAdapter().getItemCount() < 5; wait++) {
            idle();
        }
        return list;
    }

    /** The value stored at path in the database stand-in (null when absent). */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** The texts a person sees on the screen: every shown TextView's text, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
