// Stand-in for the sticker view library's StickerView (with the fork's addSticker(sticker, position,
// scale)): a FrameLayout that holds its stickers and draws them over its children. Unless locked,
// a tap on a sticker selects it and reports a click, a drag moves it, and a drag on an icon of the
// selected sticker runs the icon's event.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's view, it handles one finger only, with no two-finger zoom or rotation and
 * no double tap, and its icons start empty rather than as the library's default delete, zoom and
 * flip icons; so nothing here calls onStickerDeleted, onStickerFlipped or onStickerDoubleTapped.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = Collections.emptyList();
    private boolean locked;
    private boolean showIcons;
    private Sticker handlingSticker;
    OnStickerOperationListener listener;

    private BitmapStickerIcon touchedIcon;
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void addSticker(Sticker sticker, int position, float scale) {
        sticker.position = position;
        sticker.scale = scale;
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the given sticker in the selected one's place (the same one just gets redrawn). */
    public boolean replace(Sticker sticker) {
        if (handlingSticker == null) {
            return false;
        }
        sticker.position = handlingSticker.position;
        sticker.scale = handlingSticker.scale;
        sticker.dx = handlingSticker.dx;
        sticker.dy = handlingSticker.dy;
        stickers.set(stickers.indexOf(handlingSticker), sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    /** This view with its stickers, without the icons, as a bitmap of its size. */
    public Bitmap createBitmap() {
        // The library's createBitmap clears the selected sticker before drawing; this one hides
        // the icons only for the capture and keeps the selection.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        boolean iconsShown = showIcons;
        showIcons = false;
        draw(new Canvas(bitmap));
        showIcons = iconsShown;
        return bitmap;
    }

    RectF bounds(Sticker sticker) {
        float width = sticker.getWidth() * sticker.scale;
        float height = sticker.getHeight() * sticker.scale;
        float left = (sticker.position & Sticker.Position.LEFT) != 0 ? 0
                : (sticker.position & Sticker.Position.RIGHT) != 0 ? getWidth() - width : (getWidth() - width) / 2;
        float top = (sticker.position & Sticker.Position.TOP) != 0 ? 0
                : (sticker.position & Sticker.Position.BOTTOM) != 0 ? getHeight() - height : (getHeight() - height) / 2;
        return new RectF(left + sticker.dx, top + sticker.dy, left + sticker.dx + width, top + sticker.dy + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            RectF bounds = bounds(sticker);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(sticker.scale, sticker.scale);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (showIcons && handlingSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, bounds(handlingSticker));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = null;
                if (showIcons && handlingSticker != null) {
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.bounds(bounds(handlingSticker)).contains(x, y)) {
                            touchedIcon = icon;
                        }
                    }
                }
                if (touchedIcon == null) {
                    Sticker touched = null;
                    for (Sticker sticker : stickers) {
                        if (bounds(sticker).contains(x, y)) {
                            touched = sticker;
                        }
                    }
                    if (touched == null) {
                        return super.onTouchEvent(event);
                    }
                    handlingSticker = touched;
                }
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingSticker == null) {
                    break;
                }
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    // The library's zoom icon both scales and rotates the sticker; ZoomIconEvent
                    // here only scales it, and stickers carry no rotation.
                    touchedIcon.iconEvent.onActionMove(this, handlingSticker, lastX, lastY, x, y);
                } else if (touchedIcon == null) {
                    handlingSticker.dx += x - lastX;
                    handlingSticker.dy += y - lastY;
                }
                dragged |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (handlingSticker == null || listener == null) {
                    break;
                }
                if (touchedIcon != null) {
                    if (touchedIcon.iconEvent != null) {
                        touchedIcon.iconEvent.onActionUp(this, handlingSticker);
                    }
                } else if (dragged) {
                    listener.onStickerDragFinished(handlingSticker);
                } else {
                    listener.onStickerClicked(handlingSticker);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
