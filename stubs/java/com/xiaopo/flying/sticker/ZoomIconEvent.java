// Stand-in for the sticker view library's ZoomIconEvent: dragging an icon that has it scales the
// sticker about its centre.
package com.xiaopo.flying.sticker;

import android.graphics.RectF;

public class ZoomIconEvent {

    void onActionMove(StickerView view, Sticker sticker, float lastX, float lastY, float x, float y) {
        RectF before = view.bounds(sticker);
        double from = Math.hypot(lastX - before.centerX(), lastY - before.centerY());
        if (from == 0) {
            return;
        }
        sticker.scale *= (float) (Math.hypot(x - before.centerX(), y - before.centerY()) / from);
        RectF after = view.bounds(sticker);
        sticker.dx += before.centerX() - after.centerX();
        sticker.dy += before.centerY() - after.centerY();
    }

    void onActionUp(StickerView view, Sticker sticker) {
        view.listener.onStickerZoomFinished(sticker);
    }
}
