package com.sybedex.core.views;

/**
 * implement this interface to be notified when the draw image is available
 */

public interface IDrawImageAvailable {
    /**
     * Called once the drawn image can be read.
     */
    void onDrawImageAvailable();

}
