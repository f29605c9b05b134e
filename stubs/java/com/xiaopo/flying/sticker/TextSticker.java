// Stand-in for the sticker view library's TextSticker (with the fork's size constructor, tag and
// background flag): text drawn with a Paint over an optional background drawable. Its size is the
// one given, else the drawable's, else (after resizeText) the text's own.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Unlike the library, which puts a transparent default drawable in place of a null one, the
 * two-argument constructor reads the drawable's size, so it needs a drawable; only setDrawable can
 * leave none, and draw then skips the background.
 */
public class TextSticker extends Sticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;
    private Drawable drawable;
    private int width;
    private int height;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int tag;
    private boolean backgroundColorFlaf;

    public TextSticker(Context context, Drawable drawable) {
        this(context, drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public TextSticker(Context context, Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(maxTextSize);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isBackgroundColorFlaf() {
        return backgroundColorFlaf;
    }

    public void setBackgroundColorFlaf(boolean backgroundColorFlaf) {
        this.backgroundColorFlaf = backgroundColorFlaf;
    }

    /** Picks the largest text size (32sp down to 6sp) whose lines fit the sticker. */
    public void resizeText() {
        float size = maxTextSize;
        textPaint.setTextSize(size);
        if (width <= 0 || height <= 0) {
            width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
            height = layout().getHeight();
            return;
        }
        while (size > minTextSize && layout().getHeight() > height) {
            size = Math.max(minTextSize, size - 1);
            textPaint.setTextSize(size);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        StaticLayout layout = layout();
        canvas.save();
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout layout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width)).setAlignment(alignment).build();
    }
}
