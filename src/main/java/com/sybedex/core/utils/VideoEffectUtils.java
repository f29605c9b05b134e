package com.sybedex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import org.m4m.IProgressListener;
import org.m4m.effects.ComposerTranscodeCoreWrapper;

import java.io.File;

public class VideoEffectUtils {

    /**
     * Transcodes srcVideo into dstPath with the overlay bitmap drawn over every frame (effect 4,
     * BitmapOverlayEffect). A null overlay transcodes with no effect. Progress, completion and
     * errors are reported through listener.
     */
    public static void applyVideoEffect(Context context, File srcVideo, String dstPath, Bitmap overlay, IProgressListener listener) {
        if (!new ComposerTranscodeCoreWrapper(context, dstPath, srcVideo.getPath(), overlay != null ? 4 : -1, overlay, listener).start()) {
            listener.onError(new Exception("Failed to start transcode"));
        }
    }
}
