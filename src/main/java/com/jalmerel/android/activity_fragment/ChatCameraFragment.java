/*
 * Runs the camera screen inside a chat: the user takes a photo or video for a message, then it is
 * passed to a chat editor. onCreate builds the editor callback. onViewCreated loads the camera
 * view and then the controller overlay into mainView. endRecording and openEditor read
 * postCreationData, which setPostCreationData fills. On the record button, a tap takes a picture
 * or stops a recording, a long press starts one, and lifting the finger stops it. Each editor
 * outcome pops this fragment.
 */
package com.jalmerel.android.activity_fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.flow.EditorCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.cache.FireBaseCacheManager;

import timber.log.Timber;

public class ChatCameraFragment extends CameraFragment {

    /**
     * Back button of the current controller layout, looked up again on every loadOtherViews call.
     */
    ImageButton backToChatFromController;

    public ChatCameraFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every branch pops this fragment off the stack, so it never stays open after the editor
        // finishes.
        editorCompletionCallBack = new EditorCompletionCallBack() {
            @Override
            public void onComplete(PostCreationData output) {
                fragmentsMessaging.popCurrentFragment();
            }

            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(getContext(), "Failed To Load Story Preview", Toast.LENGTH_LONG).show();
                fragmentsMessaging.popCurrentFragment();
            }

            @Override
            public void onCanceled(boolean backFromCodeBlockSelection) {
                // After a cancel the controller overlay is rebuilt on mainView, which resets its
                // buttons and listeners.
                fragmentsMessaging.popCurrentFragment();
                loadOtherViews(mainView);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCameraView(mainView, 5);
        // The controller overlay goes into the same mainView that loadCameraView was given.
        loadOtherViews(mainView);
    }

    public void setPostCreationData(final String controlledViewType, final String friendUid, final IChat iChat){
        // The constructor gets the current user id and the message-post type name, then
        // setPostType is called with controlledViewType.
        postCreationData = new PostCreationData(FirebaseUtil.getCurrentUserId(), NewPostUploadTask.PostType.MESSAGE_POST.toString());
        postCreationData.setPostType(controlledViewType);
        postCreationData.setFriendUid(friendUid);
        postCreationData.setIChat(iChat);
    }

    @Override
    protected void resetControllerState() {
        loadOtherViews(mainView);
    }

    @Override
    void notifyPermissionResults() {
    }

    View.OnClickListener startRecordingHandsFree;
    View.OnClickListener stopRecordingHandsFree;

    @Override
    void endRecording() {
        postCreationData.setVideoFileUri(cameraPreview.getVideoFileUri());
        // The rotation is read from the recorded file's path before the editor opens, so the
        // editor receives both the URI and its rotation.
        postCreationData.setVideoRotation(Utils.getVideoRotation(cameraPreview.getVideoFileUri().getPath()));
        openEditor();
    }

    /**
     * Each call inflates a new controller layout and adds it to inflatedView in place of the one
     * before, and replaces the cache manager and every button listener.
     */
    protected void loadOtherViews(final ViewGroup inflatedView) {
        fireBaseCacheManager = new FireBaseCacheManager(getContext());
        inflatedView.removeView(controllerView);
        controllerView = inflater.inflate(R.layout.controllers_view_chat, null);
        inflatedView.addView(controllerView, Utils.createSurfaceViewLayoutParams());
        circle = controllerView.findViewById(R.id.record_button);

        // Returning false leaves the event unconsumed, so the click and long-click listeners on
        // the same button still run.
        recordTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Timber.d("MotionEvent.ACTION_UP");
                    stopRecordingVideo();
                }

                return false;
            }
        };
        setCircleRecordingListener();
        setCircleRecordingListener();

        // Turns the switch icon from 180 to 0 degrees about its own centre over 300 ms at a steady
        // rate.
        final RotateAnimation changeCameraAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        changeCameraAnimation.setInterpolator(new LinearInterpolator());
        changeCameraAnimation.setDuration(300);
        changeCamera = controllerView.findViewById(R.id.switch_camara);
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera.startAnimation(changeCameraAnimation);
                cameraPreview.changeCameraFacing();
                // The flash icon is synced again because the camera facing has just changed.
                setFlashUI();
            }
        });

        flashButton = controllerView.findViewById(R.id.flash);
        setFlashUI();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.scaleUpClickAnimation(flashButton);
                cameraPreview.toggleFlash();
                // The icon is refreshed after every toggle so it matches the preview's flash
                // state.
                setFlashUI();
            }
        });

        backToChatFromController = controllerView.findViewById(R.id.back_to_chat_from_snap);
        backToChatFromController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentsMessaging.popCurrentFragment();
            }
        });
        backToChatFromController.setVisibility(View.VISIBLE);
    }

    private void setCircleRecordingListener() {
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during recording ends it, and the touch listener is attached again.
                if (cameraPreview.isRecording()) {
                    stopRecordingVideo();
                    circle.setOnTouchListener(recordTouchListener);
                } else {
                    Log.d(TAG, "CAPTURE IMAGE");
                    // If imageCapture returns false, fullscreen mode is not switched on.
                    if (!imageCapture())
                        return;

                    fragmentsMessaging.setFullscreen(true);
                }
            }
        });

        circle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts recording only when none is in progress. Returning true
                // consumes it, so the click listener does not also fire when the finger lifts.
                if (!cameraPreview.isRecording())
                    startRecordingVideo();
                return true;
            }
        });

        circle.setOnTouchListener(recordTouchListener);

    }

    @Override
    void openEditor() {
        // The editor gets a new PostCreationData built from postCreationData, along with the
        // callback set up in onCreate.
        addChatEditorFragmentToBackStack(getBaseParentId(), new PostCreationData(postCreationData), editorCompletionCallBack);
    }
}
