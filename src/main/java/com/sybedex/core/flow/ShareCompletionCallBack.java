/*
 * Adds nothing to FlawCompletionCallBack; implementers get its three outcome callbacks.
 */
package com.sybedex.core.flow;

public interface ShareCompletionCallBack extends FlawCompletionCallBack {


}
