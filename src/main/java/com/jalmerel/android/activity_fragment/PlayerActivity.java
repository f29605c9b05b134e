/*
 * A bare support Fragment with no view or behaviour.
 */
package com.jalmerel.android.activity_fragment;

import android.support.v4.app.Fragment;

public class PlayerActivity extends Fragment {

    private String TAG = this.getClass().toString();

    public PlayerActivity() {
    }

}
