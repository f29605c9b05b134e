package com.sybedex.core.scenes;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Holds the view of the "party" scene drawn over the camera preview. No scene engine is bundled,
 * so the view is a plain transparent layer.
 */
public class BaseSceneActivity {

    private final Fragment fragment;
    private View andEngineView;

    public BaseSceneActivity(Fragment fragment) {
        this.fragment = fragment;
    }

    public View getAndEngineView() {
        if (andEngineView == null) {
            andEngineView = new View(fragment.getContext());
            andEngineView.setBackgroundColor(Color.TRANSPARENT);
        }
        return andEngineView;
    }
}
