package com.sybedex.core.views;

import android.graphics.Bitmap;

/**
 * callback that receives a captured bitmap image
 */

public interface ICapture {

    /**
     * Receives the bitmap produced by a capture.
     */
    void onImageCapture(Bitmap imageCaptured);
}
