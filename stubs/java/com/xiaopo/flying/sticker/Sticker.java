// Stand-in for the sticker view library (com.xiaopo.flying.sticker, the modified fork the app
// calls): a sticker, placed in its StickerView by a position (flags below), a scale and how far it
// was dragged.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {

    /** The position flags addSticker takes: 1 centre, 2 top, 4 left, 8 right, 16 bottom. */
    public interface Position {
        int CENTER = 1;
        int TOP = 1 << 1;
        int LEFT = 1 << 2;
        int RIGHT = 1 << 3;
        int BOTTOM = 1 << 4;
    }

    int position = Position.CENTER;
    float scale = 1f;
    float dx;
    float dy;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker at its own size with its top left corner at (0, 0). */
    public abstract void draw(Canvas canvas);
}
