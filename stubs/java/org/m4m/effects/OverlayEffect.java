// Stand-in for m4m's OverlayEffect as in the fork the app uses (a protected bitmap bm and
// loadBitmapOnce): an effect that lays a picture over the frames, drawn by drawCanvas or loaded
// with loadBitmapOnce. There is no GL here, so a loaded picture is kept as a bitmap instead of a
// texture.
package org.m4m.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.m4m.android.graphics.VideoEffect;
import org.m4m.domain.graphics.IEglUtil;

public abstract class OverlayEffect extends VideoEffect {
    protected Bitmap bm;
    private Bitmap overlay;

    public OverlayEffect(int angle, IEglUtil eglUtil) {
        super(angle, eglUtil);
    }

    /** Called for each frame to set up its overlay; no frames are decoded here, so nothing calls it. */
    protected void addEffectSpecific() {
    }

    protected void loadBitmapOnce(Bitmap bitmap) {
        overlay = bitmap;
    }

    protected abstract void drawCanvas(Canvas canvas);
}
