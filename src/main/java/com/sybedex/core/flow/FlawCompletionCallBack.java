/*
 * Reports how a flow ended: PostCreationData on success, a cancel with a failure flag, or error
 * text.
 */
package com.sybedex.core.flow;

import com.sybedex.core.flow.models.PostCreationData;

public interface FlawCompletionCallBack {
    void onComplete(PostCreationData postCreationData);

    void onCanceled(boolean isFailed);

    void onFailed(String error);
}
