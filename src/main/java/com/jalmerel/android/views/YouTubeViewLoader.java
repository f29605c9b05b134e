/*
 * Hosts a YouTube player in an overlay view inflated into the given ViewGroup and drives it with
 * its own seek, play/pause and close buttons plus a looping scrolling description. loadView must
 * run before initPlayer, because the init callback writes to the description views and buttons
 * that loadView looks up. initPlayer places a YouTubePlayerSupportFragment in
 * R.id.youtube_fragment and keeps the player it gets back in youTubePlayer. pausePlayer and
 * resumePlayer act only while that field is non-null. removePlayerFragment clears it, stops the
 * animation and removes both the view and the fragment.
 */
package com.jalmerel.android.views;

import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.utils.Utils;

import timber.log.Timber;

public class YouTubeViewLoader {
    /**
     * Supplies the activity and fragment manager. removePlayerFragment casts it to CameraFragment,
     * and the back button casts its activity to MainActivity.
     */
    Fragment parentFragment;
    ViewGroup viewGroup;
    FragmentsMessaging fragmentsMessaging;

    TextView videoDescriptionFirst;
    TextView videoDescriptionSecond;
    private ImageView playback30;
    private ImageView playback10;
    private ImageView playButton;
    private ImageView forwardPlayerYoutube10;
    private ImageView forwardPlayerYoutube30;
    YouTubePlayerSupportFragment  youTubePlayerFragment;
    /**
     * Assigned only in a non-restored init success and set back to null by removePlayerFragment.
     * The control click listeners read this field at the moment of each click.
     */
    YouTubePlayer youTubePlayer;
    /**
     * Kept so removePlayerFragment can cancel the animator, which otherwise repeats forever.
     */
    ValueAnimator descriptionAnimator;

    private ImageView back;
    View youtubePlayerView;
    View playerControllers;

    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    public YouTubePlayerSupportFragment getYouTubePlayerFragment() {
        return youTubePlayerFragment;
    }

    /**
     * Only stores its arguments; no view exists until loadView is called.
     */
    public YouTubeViewLoader(Fragment parentFragment,ViewGroup viewGroup,FragmentsMessaging fragmentsMessaging) {
        this.parentFragment = parentFragment;
        this.viewGroup = viewGroup;
        this.fragmentsMessaging = fragmentsMessaging;
    }

    public YouTubeViewLoader loadView(){
        // Inflated with a null root, so the view's layout params come from
        // Utils.createSurfaceViewLayoutParams when it is added.
        youtubePlayerView =    parentFragment.getActivity().getLayoutInflater().inflate(R.layout.youtube_view, null);
        // Shifts the view down by its own height, then slides it to 0 over 1000 ms; the slide runs
        // only when that offset is positive.
        youtubePlayerView.setTranslationY(youtubePlayerView.getHeight());
        viewGroup.addView(youtubePlayerView, Utils.createSurfaceViewLayoutParams());
        if (youtubePlayerView.getTranslationY()>0) {
            youtubePlayerView.animate().translationY(0).setDuration(1000);
        }
        //description
        videoDescriptionFirst =  youtubePlayerView.findViewById(R.id.youtube_view_description_first);
        videoDescriptionSecond = youtubePlayerView.findViewById(R.id.youtube_view_description_second);

        //Player controllers
         playerControllers = youtubePlayerView.findViewById(R.id.player_controllers);
        playback30 =youtubePlayerView.findViewById(R.id.player_reply_30);
        playback10 =youtubePlayerView.findViewById(R.id.player_reply_10);
        playButton =youtubePlayerView.findViewById(R.id.play_pause);
        forwardPlayerYoutube10 = youtubePlayerView.findViewById(R.id.player_forward_plus_10);
        forwardPlayerYoutube30 =youtubePlayerView.findViewById(R.id.player_forward_plus_30);
        back =youtubePlayerView.findViewById(R.id.cancel);


            // The controls are shown now, but their click listeners are attached only in
            // setPlayerControllers after the video loads, so earlier taps do nothing.
            playerControllers.setVisibility(View.VISIBLE);
        return this;
    }
    /**
     * Reports through the callback: success right after setup, before the video loads, and failed
     * on init failure or on any later player error. failed can therefore follow a success.
     */
    public void initPlayer(final YouTubePlayerAvailable youTubePlayerAvailable, final YouTubeProps youTubeProps) {
        youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // The fragment is put in its container before initialize, and the result arrives later in
        // the listener.
        addYoutubeFragmentToView(youTubePlayerFragment);
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                // Setup only runs when wasRestored is false; when it is true, youTubePlayer is not
                // assigned and neither callback fires.
                if (!wasRestored) {
                    youTubePlayer = player;
                    //setup description
                    videoDescriptionFirst.setText(youTubeProps.getYoutube_description(), TextView.BufferType.EDITABLE);
                    videoDescriptionSecond.setText(youTubeProps.getYoutube_description(), TextView.BufferType.EDITABLE);
                    // One animator cycle moves both description copies across one view width in
                    // 7000 ms, repeating until removePlayerFragment cancels it.
                    final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    descriptionAnimator = animator;
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(7000);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Width is read on every frame, so the scroll follows layout changes.
                            // Example: width 400 and progress 0.25 give the first copy 100 and the
                            // second -300. At 1.0 they sit at 400 and 0, so the restart at 0 looks
                            // seamless.
                            final float progress = (float) animation.getAnimatedValue();
                            final float width = videoDescriptionFirst.getWidth();
                            final float translationX = width * progress;
                            videoDescriptionFirst.setTranslationX(translationX);
                            videoDescriptionSecond.setTranslationX(translationX - width);
                        }
                    });
                    animator.start();
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) parentFragment.getActivity()).onBackPressed();
                        }
                    });
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    // cueVideo loads the video without playing it; playback is started in
                    // onLoaded.
                    player.cueVideo(youTubeProps.getYoutube_cue());
                    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onLoaded(String videoId) {
                            // The playback listener only swaps the play/pause icon, and it is
                            // registered once the video has loaded.
                            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                @Override
                                public void onPlaying() {
                                    playButton.setImageResource(R.drawable.ic_pause_circle_outline);
                                }

                                @Override
                                public void onPaused() {
                                    playButton.setImageResource(R.drawable.ic_play_arrow);
                                }

                                @Override
                                public void onStopped() {
                                    playButton.setImageResource(R.drawable.ic_play_arrow);
                                }

                                @Override
                                public void onBuffering(boolean isBuffering) {

                                }

                                @Override
                                public void onSeekTo(int newPositionMillis) {

                                }
                            });
                              player.play();
                            // Seek and play buttons are wired only here, after youTubePlayer has
                            // been assigned.
                            setPlayerControllers();
                            Timber.d("starting youtube play");
                        }

                        @Override
                        public void onAdStarted() {

                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        @Override
                        public void onVideoEnded() {

                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            youTubePlayerAvailable.failed();
                        }
                    });
                    // Runs synchronously after cueing, so the caller gets the player before
                    // onLoaded fires.
                    youTubePlayerAvailable.success(player);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                youTubePlayerAvailable.failed();
            }
        });
    }

    private void addYoutubeFragmentToView(YouTubePlayerSupportFragment player) {
            FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
            // replace drops any fragment already in the container. commitAllowingStateLoss lets
            // this commit even after the activity has saved its state.
            ft.replace(R.id.youtube_fragment, player);
            ft.commitAllowingStateLoss();
    }

    /**
     * Seeks are relative to the current time. Example: at 45000 ms, +30 seeks to 75000 and -10
     * seeks to 35000.
     */
    private void setPlayerControllers() {
        playback30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekToMillis(youTubePlayer.getCurrentTimeMillis() - 30000);
            }
        });
        playback10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekToMillis(youTubePlayer.getCurrentTimeMillis() - 10000);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (youTubePlayer.isPlaying()){
                  youTubePlayer.pause();
              }
              else {
                  youTubePlayer.play();
              }
            }
        });
        forwardPlayerYoutube30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekToMillis(youTubePlayer.getCurrentTimeMillis() + 30000);
            }
        });
        forwardPlayerYoutube10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekToMillis(youTubePlayer.getCurrentTimeMillis() + 10000);
            }
        });
    }

    /**
     * Does nothing when there is no player. The inner catch lets the view still slide off-screen
     * by its height if pause throws, and the outer catch swallows any other error.
     */
    public void pausePlayer(){
        try {
            if (youTubePlayer != null) {
                try {
                    if (youTubePlayer.isPlaying()) {
                        youTubePlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                youtubePlayerView.setTranslationY(youtubePlayerView.getHeight());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the action bar even when there is no player. Otherwise it resets the container's
     * visibility and scale to 1, puts the overlay back at 0, resumes the fragment and plays.
     */
    public void resumePlayer(){
fragmentsMessaging.hideActionBar();
        try {
            if (youTubePlayer != null) {
                viewGroup.findViewById(R.id.youtube_fragment).setVisibility(View.VISIBLE);
                viewGroup.findViewById(R.id.youtube_fragment).setScaleX(1.0f);
                viewGroup.findViewById(R.id.youtube_fragment).setScaleY(1.0f);
                youtubePlayerView.setTranslationY(0);
                youTubePlayerFragment.onResume();
                youTubePlayer.play();
                youtubePlayerView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Uses commit(), which throws once state has been saved, unlike the commitAllowingStateLoss
     * used when adding.
     */
    private void detachFragment(){
        FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
        ft.detach(youTubePlayerFragment);
        ft.commit();
    }
    private void attachFragment(){
        FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
        ft.attach(youTubePlayerFragment);
        ft.commit();
    }


    /**
     * The caller's hook for the init outcome; failed carries no reason.
     */
    public interface YouTubePlayerAvailable {
        void success(YouTubePlayer player);

        void failed();
    }

    /**
     * parentLayout must be the layout that holds the overlay view. The player is nulled first so
     * that pausePlayer and resumePlayer become no-ops, and the CameraFragment's pending YouTube
     * props are cleared.
     */
    public void removePlayerFragment(ViewGroup parentLayout){
        youTubePlayer = null;
        if (descriptionAnimator != null) {
            descriptionAnimator.cancel();
        }
        ((CameraFragment) parentFragment).getPostCreationData().setYouTubeProps(null);
        Timber.d("remove youtube fragment and view");
        if (youtubePlayerView !=null){
            parentLayout.removeView(youtubePlayerView);
        }
        // The fragment is removed only if initPlayer created one.
        if (getYouTubePlayerFragment()!=null){
            FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
            ft.remove(youTubePlayerFragment);
            ft.commit();
        }

    }


}
