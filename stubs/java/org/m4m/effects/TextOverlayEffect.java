// Stand-in for m4m's TextOverlayEffect: an overlay effect that draws a line of text near the bottom
// of the frame (no GL here, so it is only configured).
package org.m4m.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.m4m.domain.graphics.IEglUtil;

public class TextOverlayEffect extends OverlayEffect {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text = "m4m";

    public TextOverlayEffect(int angle, IEglUtil eglUtil) {
        super(angle, eglUtil);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawCanvas(Canvas canvas) {
        canvas.drawText(text, canvas.getWidth() / 2f, canvas.getHeight() * 0.9f, paint);
    }
}
