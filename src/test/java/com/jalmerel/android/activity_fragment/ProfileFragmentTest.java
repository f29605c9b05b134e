package com.jalmerel.android.activity_fragment;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalmerel.android.AppTestBase;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseUtil;

import org.junit.Test;

/** ProfileFragment as a pager page. */
public class ProfileFragmentTest extends AppTestBase {

    // A pager tells a page it is shown before the page has made its view.
    @Test
    public void visibleHintBeforeTheViewIsMade() {
        MainActivity main = startMainAsGuest();
        idle();
        ProfileFragment profile = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("userId", FirebaseUtil.getCurrentUserId());
        args.putInt("baseParentId", R.id.music_fragment);
        profile.setArguments(args);
        profile.setUserVisibleHint(true);
        main.getSupportFragmentManager().beginTransaction().add(R.id.music_fragment, profile).commitNow();
        idle();

        assertTrue(profile.getView().isShown());
    }
}
