// Stand-in for android-youtube-player 8.x's PlayerUIController: the plain player draws no controls
// of its own, so these settings change nothing on screen.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;

public class PlayerUIController {
    private final YouTubePlayerMenu menu = new YouTubePlayerMenu();

    public YouTubePlayerMenu getMenu() {
        return menu;
    }

    public void showMenuButton(boolean show) {
    }

    public void showFullscreenButton(boolean show) {
    }

    public void showSeekBar(boolean show) {
    }

    public void setCustomAction1(Drawable icon, View.OnClickListener clickListener) {
    }

    public void showCustomAction1(boolean show) {
    }
}
