// Stand-in for m4m's AudioFormatAndroid: an AudioFormat built from mime type, sample rate and
// channel count.
package org.m4m.android;

import org.m4m.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {

    public AudioFormatAndroid(String mimeType, int sampleRateInHz, int channelCount) {
        super(mimeType, sampleRateInHz, channelCount);
    }
}
