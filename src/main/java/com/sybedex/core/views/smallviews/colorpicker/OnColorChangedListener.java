package com.sybedex.core.views.smallviews.colorpicker;

/**
 * Told by LineColorPicker when the user picks a colour.
 */
public interface OnColorChangedListener {

    void onColorChanged(int color);
}
