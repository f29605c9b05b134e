// Stand-in for m4m's MediaFileInfo: reads a file's duration, rotation and track formats with
// android.media.MediaMetadataRetriever. A number it cannot read is 0; a track it does not find
// has no format (null).
package org.m4m;

import android.media.MediaMetadataRetriever;

import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import java.io.IOException;

public class MediaFileInfo {
    private long durationInMicroSec;
    private int rotation;
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;

    public MediaFileInfo(org.m4m.android.AndroidMediaObjectFactory factory) {
    }

    public void setUri(Uri fileUri) throws IOException {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(fileUri.getString());
            durationInMicroSec = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000;
            rotation = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The metadata mime type is the container's, such as video/mp4, and it is given to
            // both tracks here, whereas m4m's formats carry each track's codec mime type.
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                videoFormat = new VideoFormatAndroid(mimeType,
                        (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                        (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                // The retriever knows no channel count.
                audioFormat = new AudioFormatAndroid(mimeType,
                        (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE), 0);
            }
        }
    }

    private static long number(MediaMetadataRetriever retriever, int key) {
        try {
            return Long.parseLong(retriever.extractMetadata(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getDurationInMicroSec() {
        return durationInMicroSec;
    }

    public int getRotation() {
        return rotation;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }
}
