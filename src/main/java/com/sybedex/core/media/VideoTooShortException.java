/*
 * Checked exception with no state beyond an optional message.
 */
package com.sybedex.core.media;

public class VideoTooShortException extends Exception {

    public VideoTooShortException() {
        super();
    }

    public VideoTooShortException(String detailMessage) {
        super(detailMessage);
    }
}
