/*
 * Drives the app under Robolectric from its splash screen through sign-in to the main screen,
 * printing the visible texts of each screen. The splash is polled until it starts another
 * activity, which is then built from that intent. Next, the signed-in user's minimal record is
 * read. MainActivity is then opened from the intent the sign-in screen started, and each of its
 * tabs is selected in turn.
 */
package com.jalmerel.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.tmp.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app under Robolectric from its launcher activity and prints what each screen shows.
 * Run it with the README's start command; it is not part of the test run.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("Splash", splash);
        Intent next = null;
        // Polls in 100 ms steps, at most 50 times (5000 ms); if the splash starts nothing in that
        // time, next stays null and the getComponent call below throws.
        for (int waited = 0; next == null && waited < 5000; waited += 100) {
            Thread.sleep(100);
            idle();
            next = nextStartedActivity();
        }
        // The class is resolved from the intent's component, so whichever activity the splash
        // chose is the one built, and the intent is passed so its extras reach it.
        Activity signUp = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle();
        show("Sign-in (" + signUp.getClass().getSimpleName() + ")", signUp);
        String uid = FirebaseUtil.getCurrentUserId();
        // The value is printed only if the single-value listener fires during the idle() below; a
        // cancelled read prints nothing.
        FirebaseUtil.getBaseRef().child("user_minimal_data").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                System.out.println("   signed in; user_minimal_data/" + uid + " = " + snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Advancing the main looper's clock by one second lets delayed posts from the tab
            // change run before the texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
            System.out.println("== Main, tab " + (i + 1) + " of " + tabs.getTabCount() + " ==");
            System.out.println("   tabs: " + String.join(" | ", visibleTexts(tabs)));
            // Newlines inside texts are replaced so each page prints on one line.
            System.out.println("   page: " + String.join(" | ", visibleTexts(
                    ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView())).replace('\n', ' '));
        }
    }

    /**
     * Prints a header line and then the screen's visible texts joined by " | " on one line.
     */
    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " ==");
        System.out.println("   " + String.join(" | ", visibleTexts(activity)).replace('\n', ' '));
    }
}
