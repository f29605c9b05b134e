package com.sybedex.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Rotate a bitmap by degrees, optionally flipping it vertically first.
     *
     * @param srcBitmap the bitmap to rotate
     * @param degrees rotation in degrees
     * @param flip whether the bitmap should be flipped vertically also
     * @return rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, float degrees, boolean flip) {

        Matrix matrix = new Matrix();

        if (flip) {
            // preScale applies the flip before the rotation, so the image is mirrored on its own
            // axis and then rotated.
            matrix.preScale(1.0f, -1.0f);
        }
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap
                .getHeight(), matrix, true);
    }

    /**
     * Save a bitmap as JPEG to the given file path and recycle it.
     *
     * @param srcBitmap
     * @param fileName
     * @return whether the file was written
     */
    public static boolean saveBitmapToFile(Bitmap srcBitmap, String fileName) {

        FileOutputStream fos = null;
        boolean saved = false;

        // Errors are printed, and the caller is told through the result that the file was not
        // written.
        try {
            fos = new FileOutputStream(fileName);
            saved = srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                    // Recycling happens only when the stream opened, so if opening the file fails
                    // the bitmap stays usable.
                    srcBitmap.recycle();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * The top bitmap is stretched to the bottom's size; a null top is not supported and throws on
     * resize.
     */
    public static Bitmap overlayBitmaps(Bitmap bottomsBitmap, Bitmap topBitmap) {
        if(bottomsBitmap == null){

            bottomsBitmap = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight(), topBitmap.getConfig());
        }
        Bitmap overlayBitmap = resizeBitmap(topBitmap, bottomsBitmap.getWidth(), bottomsBitmap.getHeight());
        Bitmap bitmapResult = Bitmap.createBitmap(bottomsBitmap.getWidth(), bottomsBitmap.getHeight(), bottomsBitmap.getConfig());
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bottomsBitmap, new Matrix(), null);

        if(overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }


        return bitmapResult;
    }

    private static Bitmap resizeBitmap(Bitmap bitmap,int width, int height){
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        matrix.postScale(-1f,1f);

        // Non-filtered copy; postScale(-1, 1) mirrors left to right.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }

}
