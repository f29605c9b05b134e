package com.jalmerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;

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
