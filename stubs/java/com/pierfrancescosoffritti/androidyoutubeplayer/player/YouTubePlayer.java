// Stand-in for android-youtube-player 8.x's YouTubePlayer: a plain player that keeps its video,
// state and position and fires to its listeners, on the main looper, the events its calls cause
// (cue -> VIDEO_CUED, play -> PLAYING, pause -> PAUSED, seek -> current second). It plays no
// media, so a video's length is known only through loadDuration() and it ends only through endVideo().
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class YouTubePlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<YouTubePlayerListener> listeners = new LinkedHashSet<>();
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private String videoId;
    private float currentSecond;

    YouTubePlayer() {
    }

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(YouTubePlayerListener listener) {
        listeners.remove(listener);
    }

    public void cueVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        currentSecond = startSeconds;
        setState(PlayerConstants.PlayerState.VIDEO_CUED);
    }

    public void play() {
        if (videoId != null && state != PlayerConstants.PlayerState.PLAYING) {
            setState(PlayerConstants.PlayerState.PLAYING);
        }
    }

    public void pause() {
        if (state == PlayerConstants.PlayerState.PLAYING) {
            setState(PlayerConstants.PlayerState.PAUSED);
        }
    }

    public void seekTo(float time) {
        currentSecond = time;
        fire(listener -> listener.onCurrentSecond(time));
    }

    /** Reports the current video's length as the web player does once it has loaded it; tests call it. */
    public void loadDuration(float seconds) {
        fire(listener -> listener.onVideoDuration(seconds));
    }

    /** Ends the current video as the end of its media would; there is no media here, so tests call it. */
    public void endVideo() {
        if (videoId != null) {
            setState(PlayerConstants.PlayerState.ENDED);
        }
    }

    void ready() {
        fire(YouTubePlayerListener::onReady);
    }

    private void setState(PlayerConstants.PlayerState newState) {
        state = newState;
        fire(listener -> listener.onStateChange(newState));
    }

    // Like the web player's bridge, events reach the listeners registered when they are delivered.
    private void fire(Event event) {
        mainHandler.post(() -> {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                event.deliver(listener);
            }
        });
    }

    private interface Event {
        void deliver(YouTubePlayerListener listener);
    }
}
