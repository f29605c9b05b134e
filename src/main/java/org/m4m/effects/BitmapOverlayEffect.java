/*
 * Draws a caller-supplied bitmap over video frames by storing it in the inherited bm field and, on
 * the first addEffectSpecific call, passing it to loadBitmapOnce.
 */
package org.m4m.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.m4m.domain.graphics.IEglUtil;

public class BitmapOverlayEffect extends OverlayEffect
{
    boolean bitmapLoaded = false;

    public BitmapOverlayEffect(int editorId, IEglUtil eglUtil, Bitmap bitmap)
    {
        super(editorId, eglUtil);
        bm = bitmap;
    }

    @Override
    public void start()
    {
        super.start();
    }

    @Override
    protected void addEffectSpecific()
    {
        // The flag makes later calls skip loading, so the bitmap is loaded once per instance.
        if (!bitmapLoaded)
        {
            loadBitmapOnce(bm);
            bitmapLoaded = true;
        }
    }

    @Override
    protected void drawCanvas(Canvas canvas)
    {
    }
}
