package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.jalmerel.android.R;
import com.jalmerel.android.views.YouTubeViewLoader;
import com.sybedex.core.api.Models.SunnyAskModel;
import com.sybedex.core.flow.EditorCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.flow.models.SunnyAskFetcher;
import com.sybedex.core.utils.Utils;

import java.util.HashMap;

import timber.log.Timber;

/**
 * The main capture screen, opened from MusicListFragment with the chosen song: the song plays in a
 * YouTubeViewLoader overlay over the camera, a tap on the record circle takes a picture and a hold
 * records, and the capture goes on to EditorFragment.
 */
public class MainCameraFragment extends CameraFragment {

    SunnyAskFetcher sunnyAskFetcher;

    public MainCameraFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // MainActivity's release/attach camera calls reach the camera through this field.
        ((MainActivity) getActivity()).mainCameraFragment = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sunnyAskFetcher = new SunnyAskFetcher(getContext());
        editorCompletionCallBack = new EditorCompletionCallBack() {
            @Override
            public void onComplete(PostCreationData output) {
                // Leaves the camera the way Back does, so the song's player goes with it.
                fragmentsMessaging.onBackPressed();
            }

            @Override
            public void onFailed(String errorMessage) {
                // The editor pops itself after this call, back to the camera.
                Toast.makeText(getContext(), "Failed To Load Story Preview", Toast.LENGTH_LONG).show();
                resetControllerState();
            }

            @Override
            public void onCanceled(boolean backFromCodeBlockSelection) {
                fragmentsMessaging.popCurrentFragment();
                resetControllerState();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCameraView(mainView, 5);
        loadOtherViews(mainView);
        if (postCreationData.getYouTubeProps() != null) {
            youTubeViewLoader = new YouTubeViewLoader(this, mainView, fragmentsMessaging).loadView();
            youTubeViewLoader.initPlayer(new YouTubeViewLoader.YouTubePlayerAvailable() {
                @Override
                public void success(YouTubePlayer player) {
                    initYoutubePartyState(getContext());
                }

                @Override
                public void failed() {
                    Timber.d("youtube player failed for the post's song");
                }
            }, postCreationData.getYouTubeProps());
        }
        // A post carries the location only when it was updated within the hour.
        loadLocationDialogIfNeeded();
    }

    /**
     * Inflates the controller layout over the camera: the record circle, flash, switch camera and
     * the prompt offered by SunnyAskFetcher.
     */
    protected void loadOtherViews(ViewGroup inflatedView) {
        controllerView = inflater.inflate(R.layout.controllers_view_main, null);
        inflatedView.addView(controllerView, Utils.createSurfaceViewLayoutParams());

        circle = controllerView.findViewById(R.id.record_button);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview.isRecording()) {
                    stopRecordingVideo();
                } else if (imageCapture()) {
                    fragmentsMessaging.setFullscreen(true);
                }
            }
        });
        circle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!cameraPreview.isRecording())
                    startRecordingVideo();
                return true;
            }
        });
        // Releasing the circle ends a recording started by holding it.
        recordTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecordingVideo();
                }
                return false;
            }
        };
        circle.setOnTouchListener(recordTouchListener);

        changeCamera = controllerView.findViewById(R.id.switch_camara);
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPreview.changeCameraFacing();
                setFlashUI();
            }
        });
        flashButton = controllerView.findViewById(R.id.flash);
        setFlashUI();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPreview.toggleFlash();
                setFlashUI();
            }
        });

        // A tap offers the next prompt of the chosen topic (for the time of day until a topic is
        // chosen), which the editor shows over the capture with the topic's hashtag; a long press
        // drops it.
        final TextView sunnyAsk = controllerView.findViewById(R.id.sunny_ask);
        sunnyAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SunnyAskModel ask = sunnyAskFetcher.getCurrentHashtag().isEmpty() ? sunnyAskFetcher.getOneByTime()
                        : sunnyAskFetcher.getOne(sunnyAskFetcher.getCurrentTopicIndex());
                ask.setHashtag(sunnyAskFetcher.getCurrentHashtag());
                postCreationData.setSunnyAskModel(ask);
                sunnyAsk.setText(ask.getText());
            }
        });
        sunnyAsk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                postCreationData.setSunnyAskModel(null);
                sunnyAsk.setText(null);
                return true;
            }
        });
        // One chip a topic, in its colour: a tap picks the topic and offers its first prompt.
        ViewGroup topics = controllerView.findViewById(R.id.sunny_ask_topics);
        for (final HashMap topic : sunnyAskFetcher.populateAdapterWithDisplayData()) {
            TextView chip = (TextView) inflater.inflate(R.layout.sunny_ask_topic, topics, false);
            chip.setText("#" + topic.get("hashtag"));
            chip.setBackgroundColor((Integer) topic.get("color"));
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sunnyAskFetcher.setCurrentTopicIndex((Integer) topic.get("index"));
                    sunnyAskFetcher.setCurrentHashtag((String) topic.get("hashtag"));
                    sunnyAsk.performClick();
                }
            });
            topics.addView(chip);
        }
    }

    @Override
    void endRecording() {
        postCreationData.setVideoFileUri(cameraPreview.getVideoFileUri());
        postCreationData.setVideoRotation(Utils.getVideoRotation(cameraPreview.getVideoFileUri().getPath()));
        openEditor();
    }

    /**
     * The song is paused while the editor is open; the editor gets a copy of postCreationData, so
     * the next capture starts from this fragment's own.
     */
    @Override
    void openEditor() {
        if (youTubeViewLoader != null) {
            youTubeViewLoader.pausePlayer();
        }
        addEditorFragmentToBackStack(getBaseParentId(), new PostCreationData(postCreationData), editorCompletionCallBack);
    }

    /**
     * Back on the camera after the editor: the song plays again.
     */
    @Override
    void resetControllerState() {
        bringBackYoutube(postCreationData);
    }

    /**
     * The location request shares the recording request's code, so a location granted in either
     * dialog is loaded here; this runs 1.5 s after the dialog, when the fragment may be gone.
     */
    @Override
    void notifyPermissionResults() {
        if (isAdded() && ContextCompat.checkSelfPermission(getContext(), permission_get_access_fine_location) == PackageManager.PERMISSION_GRANTED) {
            loadLocationDialogIfNeeded();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The song's player fragment was added outside the back stack, so it is removed before
        // the back stack pops this fragment.
        if (youTubeViewLoader != null) {
            youTubeViewLoader.removePlayerFragment(mainView);
        }
        return super.onBackPressed();
    }
}
