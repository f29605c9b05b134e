/*
 * Abstract camera screen that owns a CameraTextureView, records video or grabs a still into the
 * shared PostCreationData, and then hands off to subclass hooks. Order matters: onCreateView
 * inflates the layout, onViewCreated stores the root, and a subclass must call loadCameraView
 * before the first onPause, because releaseCameraResources uses the preview without a null check.
 * After a pause, onResume reloads the camera unless the snap mode is the "just listen" string, and
 * postCreationData must be set before onResume. Video recording starts on a background AsyncTask
 * while the record button's circle animation runs on the UI thread; completion, permission answers
 * and captured images reach subclasses through endRecording, notifyPermissionResults,
 * resetControllerState and openEditor.
 */
package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerel.android.R;
import com.jalmerel.android.views.YouTubeViewLoader;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.youtube.YoutubeSearchTask;
import com.sybedex.core.flow.EditorCompletionCallBack;
import com.sybedex.core.flow.RecordCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.media.VideoTooShortException;
import com.sybedex.core.scenes.BaseSceneActivity;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.cache.FireBaseCacheManager;
import com.sybedex.core.views.CameraTextureView;
import com.sybedex.core.views.ICapture;
import com.sybedex.core.views.smallviews.Circle;
import com.sybedex.core.views.smallviews.CircleAngleAnimation;

import timber.log.Timber;

public abstract class CameraFragment extends BaseSunnyFragment {
    public LayoutInflater inflater;
    protected CircleAngleAnimation animationCircle;
    protected Animation animScale;
    protected Circle circle;
    public CameraTextureView cameraPreview;
    protected ImageButton flashButton, changeCamera, searchForVideo, closeYoutubeSearch;
    protected ImageView startYoutubeSearchButton;
    protected EditText searchTextYoutube;
    protected TextView youtubeSearchDescriptor;
    protected ProgressBar loadingYoutubeResult;
    /**
     * Set from getContext() in onCreate and replaced by initYoutubePartyState; Toasts in this
     * class use it.
     */
    FireBaseCacheManager fireBaseCacheManager;
    Context context;
    View.OnTouchListener recordTouchListener;
    MediaPrepareTask mediaPrepareTask;
    protected ImageButton reconfigScene;
    ViewGroup mainView;
    BaseSceneActivity baseSceneActivity;
    View controllerView;
    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    protected String TAG = getClass().getSimpleName();
    AnimationSet animationSet;
    // Layout Items
    View youtube_selector;
    protected GridView youtubeResultsGridView;
    View youtubeAddWrapper;
    protected boolean loadTutorial = false;
    Handler loadYoutubeFragmentHandler = new Handler();
    EditorCompletionCallBack editorCompletionCallBack;
    /**
     * Hides the base class field of the same name; onAttach fills both from the same activity
     * cast.
     */
    FragmentsMessaging fragmentsMessaging;
    // Youtube Loading
    YouTubeViewLoader youTubeViewLoader;
    PostCreationData postCreationData;
    /**
     * Set true on the first pause and not reset here. So attachCameraResources reloads the camera
     * only on resumes that follow a pause, and the first resume leaves the preview that
     * loadCameraView created.
     */
    boolean isPaused = false;

    /**
     * The lowercase string from toString is what gets stored as the capture mode in
     * postCreationData.
     */
    public enum CaptureMode {
        IMAGE_MODE("image_mode"), VIDEO_MODE("video_mode");
        String type;
        CaptureMode(String type) {
            this.type = type;
        }
        public String toString() {
            return type;
        }
    }

    public FragmentsMessaging getFragmentsMessaging() {
        return fragmentsMessaging;
    }

    public PostCreationData getPostCreationData() {
        return postCreationData;
    }

    public void setPostCreationData(PostCreationData postCreationData) {
        this.postCreationData = postCreationData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.camera_fragment_inflater, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws if postCreationData or its snap mode is null. The mode is compared with a string
        // resource, so the comparison depends on the current resources.
        if (!postCreationData.getSnapMode().equals(getResources().getString(R.string.just_listen))) {
            attachCameraResources();
        }
    }

    public void attachCameraResources() {
        if (cameraPreview != null && isPaused) {
            cameraPreview.reloadCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
        releaseCameraResources();
    }

    public void releaseCameraResources() {

        // Releases the recorder before the camera.
        cameraPreview.releaseMediaRecorder();
        cameraPreview.releaseCamera();
    }

    public boolean startRecording(Object callback, int maxSeconds) {
        return cameraPreview.startRecording(callback, maxSeconds);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainView = (ViewGroup) view;
    }

    /**
     * index is passed to the CameraTextureView constructor. On a repeat call the existing preview
     * is released and reloaded in place instead of adding a second view to topLayout.
     */
    protected void loadCameraView(ViewGroup topLayout, int index) {
        // create our preview view and set it as the content of our activity.
        if (cameraPreview != null) {
            releaseCameraResources();
            cameraPreview.reloadCamera();
        } else {
            cameraPreview = new CameraTextureView(getActivity(), index);
            topLayout.addView(cameraPreview, Utils.createSurfaceViewLayoutParams());
        }
    }

    /**
     * Only when the passed data carries YouTube props: it resumes the player and copies those
     * props into this fragment's own data. youTubeViewLoader must already be set.
     */
    protected void bringBackYoutube(PostCreationData postCreationData) {
        if (postCreationData.getYouTubeProps() != null) {
            Timber.d("bring back the youtube view");
            youTubeViewLoader.resumePlayer();
            this.postCreationData.setYouTubeProps(postCreationData.getYouTubeProps());
        }

    }

    protected void reConfigScene() {
    }

    protected void setFlashUI() {
        // Sets the icon from the preview's current flash state, so call it after toggling flash.
        if (cameraPreview.isFlash()) {
            flashButton.setImageResource(R.drawable.ic_flash_on_white_36dp);
        } else {
            flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
        }
    }

    /**
     * Hides the keyboard and result grid and shows the progress bar before the async search
     * starts. The query is the edit text's content at call time, and results arrive through
     * youtubeSearchCallback.
     */
    protected void performSearch(YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback) {
        Utils.hideSoftKeyboard(getActivity());
        youtubeResultsGridView.setVisibility(View.INVISIBLE);
        loadingYoutubeResult.setVisibility(View.VISIBLE);
        new YoutubeSearchTask("YOUR_YOUTUBE_API_KEY", youtubeSearchCallback).execute(searchTextYoutube.getText().toString());
    }

    public void startRecordAnimation(int seconds) {
        attachAnimationForRecordButton(seconds);
        circle.startAnimation(animationSet);
    }

    /**
     * Example: with 15 seconds the circle sweeps 360 degrees over 15000 ms, starting 250 ms in,
     * while the scale animation lasts 100 ms. AnimationSet(false) lets each child keep its own
     * interpolator, and fillAfter holds the end state. The add order matters, because
     * stopRecordAnimation cancels the animations by index: 0 is scale, 1 is circle.
     */
    public void attachAnimationForRecordButton(int seconds) {
        animationCircle = new CircleAngleAnimation(circle, 360);
        animationCircle.setDuration(seconds * 1000);
        animationCircle.setStartOffset(250);

        animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        animScale.setDuration(100);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(animScale);
        animationSet.addAnimation(animationCircle);
        animationSet.setFillAfter(true);
    }

    /**
     * Requires animationSet to exist, that is, startRecordAnimation has run at least once.
     * Otherwise this throws NullPointerException.
     */
    public void stopRecordAnimation() {
        Timber.d("Stop Animation for record button");
        circle.setDrawBigCircle(false);
        animationSet.getAnimations().get(1).cancel();
        animationSet.getAnimations().get(0).cancel();
        circle.clearAnimation();
        circle.requestLayout();
    }

    /**
     * Replaces the stored context, makes the preview visible, and inserts the scene view.
     */
    public void initYoutubePartyState(Context context) {
        this.context = context;
        cameraPreview.setVisibility(View.VISIBLE);
        loadAndEngineView();
    }

    /**
     * Returns false when any recording permission is missing, which also starts the request; the
     * later answer reaches notifyPermissionResults. A true result only means the background start
     * was launched: if the recorder fails to start, MediaPrepareTask reports it afterwards. The
     * animation starts at once, alongside the background start.
     */
    public Boolean startRecordingVideo() {
        if (!isPermissionGrantedForRecording()) {
            return false;
        }
        try {
            Timber.d("Start recording ");
            postCreationData.setCaptureMode(CaptureMode.VIDEO_MODE.toString());

            RecordCompletionCallBack recordCallback = new RecordCompletionCallBack() {
                @Override
                public void recordCompleted() {
                    // When the recorder reports completion, for example when the time limit is
                    // reached, it runs the same stop path as a manual stop.
                    stopRecordingVideo();
                }

                @Override
                public void recordStarted() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
            int maxSeconds = postCreationData.getMaxSecondsVideo();
            // The camera id is recorded at start so the editor knows which camera shot the clip.
            postCreationData.setCameraId(cameraPreview.getCurrentCameraId());
            Timber.d("set cameraId for postCreationData : " + cameraPreview.getCurrentCameraId());
            mediaPrepareTask = new MediaPrepareTask(recordCallback, maxSeconds);
            if (mediaPrepareTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
                return false;
            }
            mediaPrepareTask.execute(null, null, null);
            startRecordAnimation(maxSeconds);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Returns quietly if nothing is recording, so a manual stop racing a completion callback does
     * not stop twice.
     */
    public void stopRecordingVideo() {

        if (!cameraPreview.isRecording()) {
            Timber.d("camera is not in recording state");
            return;
        }
        Timber.d("stopRecording");
        try {
            cameraPreview.stopRecordingVideo();
            endRecording();
            stopRecordAnimation();
        } catch (VideoTooShortException e) {
            stopRecordAnimation();
            e.printStackTrace();
            Toast.makeText(context, "Video is too short", Toast.LENGTH_LONG).show();

        }
    }

    abstract void endRecording();

    /**
     * Hook for the fragment handed to BaseSceneActivity; subclasses can return another one.
     */
    protected Fragment getCurrentFragment() {
        return this;
    }

    /**
     * The scene is created once and reused. Its view is inserted at controllerView's current
     * index, which shifts the controller up one so it still draws above the scene. It is added
     * only if not already a child, so repeat calls do not duplicate it. If controllerView is not
     * in mainView, the index is -1 and addView appends the scene at the end.
     */
    public void loadAndEngineView() {
        if (baseSceneActivity == null) {
            baseSceneActivity = new BaseSceneActivity(getCurrentFragment());
        }
        View andEngineView = baseSceneActivity.getAndEngineView();
        int controllerIndex = mainView.indexOfChild(controllerView);
        Timber.d("controller View z index : " + Integer.toString(mainView.indexOfChild(controllerView)));
        if (mainView.indexOfChild(andEngineView) == -1) {
            mainView.addView(andEngineView, controllerIndex, Utils.createSurfaceViewLayoutParams());
        }
        Timber.d("controller View z index : " + Integer.toString(mainView.indexOfChild(controllerView)));
        Timber.d("Andengine View z index : " + Integer.toString(mainView.indexOfChild(andEngineView)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with permission length :" + permissions.length + " and requestCode " + requestCode);

        // Only code 101 (location or recording set) is handled here; camera-only answers under 102
        // are ignored. The subclass is notified 1500 ms later on a Handler bound to the calling
        // thread's looper, and the grant results are not passed on.
        if (requestCode == SUNNY_APP_PERMISSIONS_REQUEST) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyPermissionResults();
                }
            }, 1500);
        }
    }

    abstract void notifyPermissionResults();

    private void addSunnyAskChooser() {

    }

    /**
     * Starts the recorder on a background thread; an exception is turned into false, and a false
     * result stops the record animation and tells the user.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Passed straight to cameraPreview.startRecording; in practice the
         * RecordCompletionCallBack built in startRecordingVideo.
         */
        Object callback;
        int maxSecondsVideo;

        public MediaPrepareTask(Object callback, int maxSecondsVideo) {
            this.callback = callback;
            this.maxSecondsVideo = maxSecondsVideo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs off the UI thread through the outer startRecording.
                return startRecording(callback, maxSecondsVideo);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; a false result cancels the animation that startRecordingVideo
            // began.
            if (!result) {
                stopRecordAnimation();
                Toast.makeText(context, "Error while start recording", Toast.LENGTH_SHORT).show();
            }
        }
    }

    abstract void resetControllerState();

    /**
     * Even a still capture requires the full recording set (storage, audio, camera). Each call
     * replaces the preview's capture callback. A null bitmap resets the controller; otherwise the
     * camera id and image are stored before openEditor runs. Returning true only means the capture
     * was requested.
     */
    public boolean imageCapture() {
        if (!isPermissionGrantedForRecording())
            return false;
        postCreationData.setCaptureMode(CaptureMode.IMAGE_MODE.toString());
        cameraPreview.iCapture = new ICapture() {
            @Override
            public void onImageCapture(final Bitmap bitmap) {
                if (bitmap == null){
                    resetControllerState();
                    return;
                }
                postCreationData.setCameraId(cameraPreview.getCurrentCameraId());
                postCreationData.setCapturedImage(bitmap);
                openEditor();
            }
        };
        cameraPreview.captureImage();
        return true;
    }

    /**
     * Hands the captured picture or video to the subclass's editor.
     */
    abstract void openEditor();

}
