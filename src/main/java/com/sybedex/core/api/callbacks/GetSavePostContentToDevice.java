/*
 * Single-method callback that passes one URL string to onComplete; it has no error method.
 */
package com.sybedex.core.api.callbacks;

public interface GetSavePostContentToDevice {
    void onComplete(String url);
}
