// Stand-in for m4m's IVideoEffect: an effect a MediaComposer applies to a segment of the video.
package org.m4m;

import org.m4m.domain.FileSegment;

public interface IVideoEffect {
    void setSegment(FileSegment segment);
}
