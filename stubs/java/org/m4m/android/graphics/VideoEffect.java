// Stand-in for m4m's VideoEffect base: an effect made for a rotation angle and a GL helper, applied
// to a segment of the video. There is no GL here, so starting it sets nothing up.
package org.m4m.android.graphics;

import org.m4m.IVideoEffect;
import org.m4m.domain.FileSegment;
import org.m4m.domain.graphics.IEglUtil;

public class VideoEffect implements IVideoEffect {
    protected final int angle;
    protected final IEglUtil eglUtil;
    private FileSegment segment;

    public VideoEffect(int angle, IEglUtil eglUtil) {
        this.angle = angle;
        this.eglUtil = eglUtil;
    }

    public void start() {
    }

    @Override
    public void setSegment(FileSegment segment) {
        this.segment = segment;
    }

    public FileSegment getSegment() {
        return segment;
    }
}
