package com.sybedex.core.api.callbacks;

import com.sybedex.core.api.Models.FirePostMeta;

import java.io.Serializable;

public interface IChat extends Serializable{

    /**
     * Called after a message post upload finishes, with its document uid and the new post meta.
     */
    void onMessagePostUploadCompleted(String test, String gfpDocUid, FirePostMeta newPost);

    String onMessageSendComplete(String messageId);

    String onMessageSendFailed(String messageId);
}
