/*
 * Stores bitmaps in a process-wide map under four string keys and composites them. Each perform
 * method draws one stored bitmap over another with BitmapUtils.overlayBitmaps and stores the
 * result under OVERLAY_BITMAP, replacing any earlier result. The source bitmaps must be stored
 * before a perform method is called. A missing bottom layer is replaced by a blank bitmap the size
 * of the top one. Entries stay until they are replaced or clearAll runs.
 */
package com.sybedex.core.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

@Deprecated
public class BitmapManager {

    public static String OVERLAY_BITMAP = "overlay_bitmap";

    public static String CAPTURED_BITMAP ="captured_bitmap";

    public static String DRAW_BITMAP  = "draw_bitmap";

    public static String TEXT_BITMAP = "text_bitmap";

    /**
     * Has no size limit; each bitmap stays referenced until its key is overwritten or the map is
     * cleared.
     */
    private HashMap<String, Bitmap> mMemoryCache;
    private static BitmapManager mInstance = null;

    private BitmapManager(){

        // maxMemory is in bytes, so this is the heap limit in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // 1/8th of the available memory; not applied as a limit, the cache is unbounded.
        final int cacheSize = memClass / 8;

        mMemoryCache = new HashMap<>();



    }

    public static BitmapManager getInstance(){
        if(mInstance == null){
            mInstance = new BitmapManager();
        }
        return mInstance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            mMemoryCache.put(key, bitmap);

    }

    public Bitmap getBitmapFromMemCache(String key) {

       return mMemoryCache.get(key);
    }

    public void performOverlayCaptureWithDraw() {
        Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(getInstance().getBitmapFromMemCache(CAPTURED_BITMAP), getInstance().getBitmapFromMemCache(DRAW_BITMAP));
        getInstance().addBitmapToMemoryCache(OVERLAY_BITMAP, overlayBitmap);
    }

    public void performOverlayCaptureWithText(){
        Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(getInstance().getBitmapFromMemCache(CAPTURED_BITMAP), getInstance().getBitmapFromMemCache(TEXT_BITMAP));
        getInstance().addBitmapToMemoryCache(OVERLAY_BITMAP, overlayBitmap);
    }

    public void performOverlayCaptureWithTextAndDraw(){
        // The draw layer goes over the captured image first, then the text layer over that result,
        // so text ends up on top and every layer is scaled to the captured image's size.
        Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(BitmapUtils.overlayBitmaps(getInstance().getBitmapFromMemCache(CAPTURED_BITMAP), getInstance().getBitmapFromMemCache(DRAW_BITMAP)), getInstance().getBitmapFromMemCache(TEXT_BITMAP));
        getInstance().addBitmapToMemoryCache(OVERLAY_BITMAP, overlayBitmap);
    }

    public void performOverlayTextAndDraw(){
        Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(getInstance().getBitmapFromMemCache(DRAW_BITMAP), getInstance().getBitmapFromMemCache(TEXT_BITMAP));
        getInstance().addBitmapToMemoryCache(OVERLAY_BITMAP, overlayBitmap);
    }

    public void clearAll(){
        // Only drops the references; the bitmaps are not recycled here.
        mMemoryCache.clear();
    }

}
