// Stand-in for m4m's VideoFormatAndroid: a VideoFormat built from mime type and frame size.
package org.m4m.android;

import org.m4m.VideoFormat;

public class VideoFormatAndroid extends VideoFormat {

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }
}
