/*
 * Follows the app's launch path: it resolves the package's launcher intent, then builds each
 * activity from the intent the previous one started. It waits out the splash's delayed start in
 * real time and ends by checking MainActivity's tab labels and selection.
 */
package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.android.tmp.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 1: the launcher activity leads through the guest sign-in to the main screen. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherLeadsThroughGuestSignInToMainWithItsTabs() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash starts the next activity from its own thread after 1.2 s of real time.
        Intent next = null;
        // Polls every 100 ms for up to 5 s; sleeping is needed because idling the looper does not
        // advance another thread's real-time delay. If nothing starts, next stays null and the
        // assertion below throws.
        for (int waited = 0; next == null && waited < 5000; waited += 100) {
            Thread.sleep(100);
            idle();
            next = nextStartedActivity();
        }
        assertEquals(SignUpActivityAnonymously.class.getName(), next.getComponent().getClassName());

        // The guest sign-in starts MainActivity after a single idle pass, with no real-time wait.
        Robolectric.buildActivity(SignUpActivityAnonymously.class, next).setup();
        idle();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        List<String> tabs = visibleTexts(mainActivity.findViewById(R.id.tab_layout));
        assertEquals("Discover", tabs.get(0));
        assertEquals("My Library", tabs.get(1));
        // Discover, the first tab, starts selected.
        assertTrue(((TabLayout) mainActivity.findViewById(R.id.tab_layout)).getTabAt(0).isSelected());
    }
}
