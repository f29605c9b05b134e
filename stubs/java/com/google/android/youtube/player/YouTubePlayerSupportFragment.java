// Stand-in for the YouTube Android Player API's support fragment: initialize reports success on the
// main looper with a plain player that keeps its cued video, playing state and position and fires
// the callbacks cue/play/pause/seek cause, on the main looper. It plays no media, so the position
// only moves by seeking.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The key is ignored and initialization always succeeds, unlike the real fragment, which can
     * report onInitializationFailure.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mainHandler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame: no video surface is shown, unlike the real fragment's player view.
        return new FrameLayout(inflater.getContext());
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private boolean started;
        private int currentTimeMillis;

        /**
         * The style is ignored; the real player changes its controls.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            playing = false;
            started = false;
            currentTimeMillis = 0;
            mainHandler.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                }
            });
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            final boolean firstStart = !started;
            started = true;
            mainHandler.post(() -> {
                if (firstStart && stateListener != null) {
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            playing = false;
            mainHandler.post(() -> {
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int millis) {
            final int position = Math.max(0, millis);
            currentTimeMillis = position;
            mainHandler.post(() -> {
                if (playbackListener != null) {
                    playbackListener.onSeekTo(position);
                }
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            return currentTimeMillis;
        }
    }
}
