// Stand-in for android-youtube-player 8.x's YouTubePlayerView: a FrameLayout holding one plain
// player. Like the web page it stands for, the player loads after the work already queued on the
// main looper when initialize is called; an initialize before that reloads it, so only the last
// init listener is called. Once loaded the player fires onReady.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final Handler loadHandler = new Handler(Looper.getMainLooper());
    private final YouTubePlayer youTubePlayer = new YouTubePlayer();
    private final PlayerUIController playerUIController = new PlayerUIController();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        loadHandler.removeCallbacksAndMessages(null);
        loadHandler.post(() -> loadHandler.post(() -> {
            initListener.onInitSuccess(youTubePlayer);
            youTubePlayer.ready();
        }));
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }
}
