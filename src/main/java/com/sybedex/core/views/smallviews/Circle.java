/*
 * Draws a round record button that fits the smaller side of the view: a white ring, a red arc over
 * it whose sweep comes from setAngle, and, when enabled, a translucent white disc inside. The
 * setters only store state and call invalidate. onDraw works out the geometry again from the
 * current size on every pass, so the button follows any resize.
 */
package com.sybedex.core.views.smallviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Record button: a ring, an arc of {@link #getAngle()} degrees over it that grows while
 * recording (driven by CircleAngleAnimation), and optionally a bigger filled inner circle.
 */
public class Circle extends View {

    private static final float STROKE_DP = 5;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Stroke width in pixels, shared by the ring and the arc. For example, at density 2 it is 5 ×
     * 2 = 10.
     */
    private final float strokeWidth;

    private float angle = 0;
    private boolean drawBigCircle = false;

    public Circle(Context context) {
        this(context, null);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once here because both stroke paints and every onDraw pass need the pixel
        // value.
        strokeWidth = STROKE_DP * getResources().getDisplayMetrics().density;

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.WHITE);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.RED);

        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Each call redraws, so an animation that sets the angle on every frame sees the arc grow. A
     * value of 360 closes the arc into a full circle.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setDrawBigCircle(boolean drawBigCircle) {
        this.drawBigCircle = drawBigCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Half the stroke is inset on each side so the stroke, which is centred on the oval's
        // edge, stays inside the square. For example, at 200×100 with a 10 px stroke: size 100,
        // left 50+5=55, top 5, and the rect is 55,5 to 145,95.
        float left = (getWidth() - size) / 2 + strokeWidth / 2;
        float top = (getHeight() - size) / 2 + strokeWidth / 2;
        rect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        // The ring is drawn before the arc, so the red arc covers the white ring where they
        // overlap.
        canvas.drawOval(rect, ringPaint);
        // The arc starts at the top and runs clockwise.
        canvas.drawArc(rect, -90, angle, false, arcPaint);
        if (drawBigCircle) {
            // The radius is half the oval's width minus a full stroke, which leaves a gap inside
            // the ring. In the example above that is 45−10=35.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2 - strokeWidth, innerPaint);
        }
    }
}
