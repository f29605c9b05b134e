// Stand-in for the sticker view library's BitmapStickerIcon: a drawable shown centred on one corner
// of the selected sticker (gravity 0 left top, 1 right top, 2 left bottom, 3 right bottom), with
// the event a drag on it performs.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int gravity;
    ZoomIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(ZoomIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    RectF bounds(RectF sticker) {
        float x = (gravity & 1) != 0 ? sticker.right : sticker.left;
        float y = (gravity & 2) != 0 ? sticker.bottom : sticker.top;
        float halfWidth = drawable.getIntrinsicWidth() / 2f;
        float halfHeight = drawable.getIntrinsicHeight() / 2f;
        return new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    void draw(Canvas canvas, RectF sticker) {
        RectF r = bounds(sticker);
        drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        drawable.draw(canvas);
    }
}
