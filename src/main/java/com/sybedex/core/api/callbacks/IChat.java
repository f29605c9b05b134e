package com.sybedex.core.api.callbacks;

import com.sybedex.core.api.Models.FirePostMeta;

import java.io.Serializable;

public interface IChat extends Serializable{

    /**
     * Called after a message post upload finishes, with the post key, the friend's uid and the new
     * post meta.
     */
    void onMessagePostUploadCompleted(String postKey, String friendUid, FirePostMeta newPost);

    String onMessageSendComplete(String messageId);

    String onMessageSendFailed(String messageId);
}
