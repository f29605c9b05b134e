/*
 * Helpers, all static but one, for the legacy android.hardware.Camera API: they choose a size from
 * lists of camera sizes, open a camera by facing, and build the path a capture goes to. The two
 * size pickers compare ratios in opposite orientations and fall back differently. Some fallbacks
 * write a CamcorderProfile frame size into the first element of the caller's list and return it,
 * so the caller's list changes.
 */
package com.sybedex.core.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Environment;

import com.sybedex.core.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CameraHelper {

    private static String TAG = "CameraHelper";

    /*
        Media file type
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * File names are fixed, so getOutputMediaFile returns the same path for a given type and
     * directory every time; these fields are public and mutable, and changing them changes that
     * path.
     */
    public static String currentVideo = "VID_current.mp4";
    public static String currentImage = "IMG_current.JPEG";

    /**
     * Reads candidates from profileSize, or supportedSize if that is null, but keeps only sizes
     * that supportedSize contains. Among those within the ratio tolerance it picks the height
     * nearest areaheight, and the strict < keeps the first of equal matches. Returns null if no
     * candidate is supported.
     */
    public static Camera.Size getOptimalCameraSize(List<Camera.Size> profileSize,
                                                   List<Camera.Size> supportedSize,
                                                   int areaWidth, int areaheight,
                                                   boolean strictRatio) {

        Camera.Size optimalSize = null;
        // With strictRatio the ratio must match exactly.
        double ASPECT_TOLERANCE = (strictRatio ? 0.0 : 0.1);
        double targetRatio = (double) areaWidth / areaheight;
        double minDiff = Double.MAX_VALUE;

        List<Camera.Size> sizes = profileSize != null ? profileSize  : supportedSize;
        for (Camera.Size size : sizes) {
            // Candidate height/width is compared with area width/height: a 1080x1920 area gives
            // 0.5625, and size 1920x1080 gives 1080/1920 = 0.5625, so it passes.
            double previewRatio = (double) (size.height) / size.width;
            if (Math.abs(previewRatio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - areaheight) < minDiff && supportedSize.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - areaheight);
            }
        }

        // Nothing passed the ratio test, so this pass matches on height alone.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - areaheight) < minDiff && supportedSize.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - areaheight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * A non-zero pixelType with a profile for this camera skips the search. The first element of
     * profileSize gets that profile's frame size and is returned.
     */
    public static Camera.Size getOptimalPreviewSize(int cameraId, List<Camera.Size> profileSize, int areaWidth, int areaheight, int pixelType) {

        if (pixelType != 0 && CamcorderProfile.hasProfile(cameraId, pixelType)) {
            CamcorderProfile pro = CamcorderProfile.get(cameraId, pixelType);
            Camera.Size preview = profileSize.get(0);
            preview.width = pro.videoFrameWidth;
            preview.height = pro.videoFrameHeight;

            return preview;
        } else {
            return getOptimalPreviewSize(cameraId, profileSize, areaWidth, areaheight);
        }
    }

    /**
     * Keeps sizes at least 720 high whose width/height is within 0.1 of areaHeight/areaWidth. For
     * a 1080-wide, 1920-high area the target is 1.777…, so 1280x720 passes and 640x480 fails on
     * height. The first match after Utils.sortDescendingSizesList is returned. Otherwise it tries
     * the 720p profile, then 480p, and returns null if neither exists.
     */
    public static Camera.Size getOptimalPreviewSize(int cameraId, List<Camera.Size> profileSize, int areaWidth, int areaHeight) {

        Camera.Size optimalSize = null;

        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) areaHeight / areaWidth;

        ArrayList<Camera.Size> filteredSizes = new ArrayList<>();

        //get only good resolution (>=720) && with aspect ratio tolerated
        if (profileSize == null)  // fail safe
            return null;

        for (Camera.Size size : profileSize) {
            if (size.height >= 720) {
                double ratio = (double) (size.width) / size.height;
                if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                    filteredSizes.add(size);
                }
            }
        }

        if (filteredSizes.size() > 0) {
            //sorted by biggest
            Utils.sortDescendingSizesList(filteredSizes);

            //best option
            optimalSize = filteredSizes.get(0);
        } else {
            CamcorderProfile profile;
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            } else {
                return null;
            }

            // profileSize must hold at least one element here.
            Camera.Size preview = profileSize.get(0);
            preview.width = profile.videoFrameWidth;
            preview.height = profile.videoFrameHeight;

            optimalSize = preview;
        }

        return optimalSize;
    }

    public void setDisplayOrientation(Camera camera, int displayOrientation) {
        camera.setDisplayOrientation(displayOrientation);
    }

    public static Camera getDefaultCameraInstance() {
        return Camera.open();
    }

    public static Camera getDefaultBackFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens the lowest-index camera whose facing equals position, or returns null if none does, as
     * on a device with no front camera.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static Camera getDefaultCamera(int position) {
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Open the first camera facing the requested direction
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == position) {
                return Camera.open(i);
            }
        }

        return null;
    }


    /** Create a File for saving an image or video */
    public static synchronized File getOutputMediaFile(Context ctx, int type) {


        // Returns null unless external storage is MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File storageDir = Utils.getPrivateStorageDir(ctx, "user_creations");

        File mediaFile = null;
        // Any other type gives null. new File only builds a path and creates nothing on disk.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(storageDir.getPath() + File.separator + currentImage);
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(storageDir.getPath() + File.separator + currentVideo);
        } else  return null;

        Timber.d("mediaFile: " + mediaFile.getPath());
        return mediaFile;
    }

}
