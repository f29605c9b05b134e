package com.sybedex.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.sybedex.core.flow.RecordCompletionCallBack;
import com.sybedex.core.media.CameraHelper;
import com.sybedex.core.media.VideoTooShortException;
import com.sybedex.core.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Camera preview on a TextureView that also takes pictures and records video. The camera is
 * opened when the preview surface is available, or on the first capture if it never becomes so.
 * Camera ids are taken as facings: 0 back, 1 front.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    // Shorter recordings are dropped and reported with VideoTooShortException.
    private static final long MIN_VIDEO_MILLIS = 1000;

    public ICapture iCapture;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean flash = false;
    private volatile boolean recording = false;
    private long recordingStartTime;
    private Runnable recordTimeout;
    private File videoFile;

    /**
     * @param index the caller's slot for this preview; the view does not use it
     */
    public CameraTextureView(Context context, int index) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void captureImage() {
        if (camera == null) {
            openCamera();
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera pictureCamera) {
                // Taking a picture stops the preview.
                pictureCamera.startPreview();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    Camera.CameraInfo info = getCameraInfo();
                    bitmap = BitmapUtils.rotateBitmap(bitmap, info.orientation, false);
                    // The front preview is mirrored, so the picture is mirrored to match it.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        bitmap = BitmapUtils.flipHorizontal(bitmap);
                    }
                }
                iCapture.onImageCapture(bitmap);
            }
        });
    }

    /**
     * Starts recording to {@link #getVideoFileUri()}. {@code callback} is a RecordCompletionCallBack:
     * recordStarted() is called once recording runs and recordCompleted() on the main thread when
     * {@code maxSeconds} have passed. May be called from a background thread.
     */
    public boolean startRecording(Object callback, int maxSeconds) {
        final RecordCompletionCallBack recordCallback = (RecordCompletionCallBack) callback;
        if (camera == null) {
            openCamera();
        }
        videoFile = CameraHelper.getOutputMediaFile(getContext(), CameraHelper.MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            // No external storage: record into the app's own files.
            videoFile = new File(getContext().getFilesDir(), CameraHelper.currentVideo);
        }

        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_HIGH)) {
            mediaRecorder.setProfile(CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH));
        } else {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        }
        mediaRecorder.setOutputFile(videoFile.getPath());
        mediaRecorder.setOrientationHint(getCameraInfo().orientation);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Timber.e(e, "MediaRecorder prepare failed");
            releaseMediaRecorder();
            return false;
        }
        mediaRecorder.start();
        recordingStartTime = SystemClock.elapsedRealtime();
        recording = true;

        recordCallback.recordStarted();
        recordTimeout = new Runnable() {
            @Override
            public void run() {
                recordCallback.recordCompleted();
            }
        };
        handler.postDelayed(recordTimeout, maxSeconds * 1000L);
        return true;
    }

    /**
     * Stops the recording. A recording shorter than a second is deleted and reported with
     * VideoTooShortException.
     */
    public void stopRecordingVideo() throws VideoTooShortException {
        boolean tooShort = SystemClock.elapsedRealtime() - recordingStartTime < MIN_VIDEO_MILLIS;
        if (!tooShort) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when no frame was recorded.
                tooShort = true;
            }
        }
        releaseMediaRecorder();
        if (tooShort) {
            videoFile.delete();
            throw new VideoTooShortException("Recording shorter than " + MIN_VIDEO_MILLIS + " ms");
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public Uri getVideoFileUri() {
        return Uri.fromFile(videoFile);
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    public void changeCameraFacing() {
        currentCameraId = currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        reloadCamera();
    }

    public boolean isFlash() {
        return flash;
    }

    public void toggleFlash() {
        flash = !flash;
        if (camera != null) {
            applyParameters();
        }
    }

    /**
     * Reopens the camera, starting the preview if the surface is there.
     */
    public void reloadCamera() {
        releaseCamera();
        if (isAvailable()) {
            openCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void releaseMediaRecorder() {
        handler.removeCallbacks(recordTimeout);
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    private void openCamera() {
        camera = Camera.open(currentCameraId);
        Camera.CameraInfo info = getCameraInfo();
        // The app runs in portrait; the front preview is mirrored by the camera.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        applyParameters();
        try {
            camera.setPreviewTexture(getSurfaceTexture());
        } catch (IOException e) {
            Timber.e(e, "setPreviewTexture failed");
        }
        camera.startPreview();
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = CameraHelper.getOptimalPreviewSize(currentCameraId,
                parameters.getSupportedPreviewSizes(), getWidth(), getHeight());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Torch lights video too; cameras without it fall back to flash on pictures.
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = !flash ? Camera.Parameters.FLASH_MODE_OFF
                : flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        } else {
            // This camera has no flash (usually the front one).
            flash = false;
        }
        camera.setParameters(parameters);
    }

    // Cameras the device does not describe (e.g. under test) get the usual phone values.
    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = currentCameraId;
        info.orientation = currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        if (currentCameraId < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(currentCameraId, info);
        }
        return info;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        reloadCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseMediaRecorder();
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
