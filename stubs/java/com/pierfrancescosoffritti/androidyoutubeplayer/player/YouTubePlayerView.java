// Stand-in for android-youtube-player 8.x's YouTubePlayerView: a FrameLayout holding one plain
// player. Like the web page it stands for, the player takes a while to load (LOAD_MILLIS of main
// looper time) after initialize; an initialize before that reloads it, so only the last init
// listener is called. Once loaded the player fires onReady.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    public static final long LOAD_MILLIS = 500;
    private final Handler loadHandler = new Handler(Looper.getMainLooper());
    private final YouTubePlayer youTubePlayer = new YouTubePlayer();
    private final PlayerUIController playerUIController = new PlayerUIController();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        loadHandler.removeCallbacksAndMessages(null);
        loadHandler.postDelayed(() -> {
            initListener.onInitSuccess(youTubePlayer);
            youTubePlayer.ready();
        }, LOAD_MILLIS);
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }
}
