package com.sybedex.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing. Finished strokes are drawn into an offscreen bitmap, which getBitmap returns;
 * the stroke in progress is drawn on top of it until the finger lifts.
 */
public class SimpleDrawingView extends View {

    public enum StrokeWidth {
        THIN(2), NORMAL(5), MEDIUM(10), THICK(20);

        final float dp;

        StrokeWidth(float dp) {
            this.dp = dp;
        }
    }

    private final Paint drawPaint = new Paint();
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private int paintColor = Color.WHITE;
    private boolean magicEffect = false;
    private StrokeWidth strokeWidth = StrokeWidth.NORMAL;

    public SimpleDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaced by a bitmap of the view's size once it is laid out.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        setupPaint();
    }

    /**
     * Applies the current colour, stroke width and effect to the paint used for new strokes.
     */
    public void setupPaint() {
        float width = strokeWidth.dp * getResources().getDisplayMetrics().density;
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(width);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // The magic brush glows: a solid core with a blurred halo of the same colour.
        drawPaint.setMaskFilter(magicEffect ? new BlurMaskFilter(width, BlurMaskFilter.Blur.SOLID) : null);
    }

    /**
     * Erases everything drawn so far.
     */
    public void clearPaint() {
        path.reset();
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Ends the stroke in progress, keeping it in the bitmap.
     */
    public void stopCurrentDraw() {
        bitmapCanvas.drawPath(path, drawPaint);
        path.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        setupPaint();
    }

    public void setMagicEffect(boolean magicEffect) {
        this.magicEffect = magicEffect;
        setupPaint();
    }

    public void setStrokeWidthSize(StrokeWidth strokeWidth) {
        this.strokeWidth = strokeWidth;
        setupPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                stopCurrentDraw();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
