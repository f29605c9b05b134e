/*
 * Single-method callback with no arguments, invoked through onPostLoaded.
 */
package com.sybedex.core.api.callbacks;

public interface IPostPrepared {

    void onPostLoaded();
}
