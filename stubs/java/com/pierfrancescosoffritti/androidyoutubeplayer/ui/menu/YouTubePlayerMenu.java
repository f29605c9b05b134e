// Stand-in for android-youtube-player 8.x's player menu: the plain player never shows it, so there
// is nothing to dismiss.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu;

public class YouTubePlayerMenu {

    public void dismiss() {
    }
}
