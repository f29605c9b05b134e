// Stand-in for m4m's VideoFormat: the mime type, frame size and encoder settings of a video track.
package org.m4m;

import org.m4m.domain.Resolution;

public class VideoFormat {
    private final String mimeType;
    private final Resolution frameSize;
    private int bitRateInKBytes;
    private int frameRate;
    private int iFrameInterval;

    protected VideoFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        frameSize = new Resolution(width, height);
    }

    public Resolution getVideoFrameSize() {
        return frameSize;
    }

    /**
     * This stub only stores the value in a field, while m4m's VideoFormat passes it into the
     * encoder's media format.
     */
    public void setVideoBitRateInKBytes(int bitRateInKBytes) {
        this.bitRateInKBytes = bitRateInKBytes;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }
}
