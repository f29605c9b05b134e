package com.sybedex.core.views.smallviews.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows colours as a horizontal row of stripes; touching a stripe selects its colour and tells the
 * listener. The selected stripe is drawn at full height, the others are shorter.
 */
public class LineColorPicker extends View {

    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener onColorChangedListener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stripeWidth = (float) getWidth() / colors.length;
        float inset = getHeight() / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float top = colors[i] == selectedColor ? 0 : inset;
            canvas.drawRect(i * stripeWidth, top, (i + 1) * stripeWidth, getHeight() - top, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        int index = (int) (event.getX() * colors.length / getWidth());
        int color = colors[Math.max(0, Math.min(colors.length - 1, index))];
        // A press always reports its colour; sliding reports only when the colour changes.
        if (event.getAction() == MotionEvent.ACTION_DOWN || color != selectedColor) {
            setSelectedColor(color);
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(color);
            }
        }
        return true;
    }
}
