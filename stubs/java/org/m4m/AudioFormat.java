// Stand-in for m4m's AudioFormat: the mime type, sample rate, channels and encoder settings of an
// audio track.
package org.m4m;

public class AudioFormat {
    private final String mimeType;
    private final int sampleRateInHz;
    private final int channelCount;
    private int bitrateInBytes;
    private int profile;

    protected AudioFormat(String mimeType, int sampleRateInHz, int channelCount) {
        this.mimeType = mimeType;
        this.sampleRateInHz = sampleRateInHz;
        this.channelCount = channelCount;
    }

    public int getAudioSampleRateInHz() {
        return sampleRateInHz;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }

    public void setAudioBitrateInBytes(int bitrateInBytes) {
        this.bitrateInBytes = bitrateInBytes;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }
}
