// Stand-in for m4m's SepiaEffect: the sepia video effect (no GL here, so it is only configured).
package org.m4m.effects;

import org.m4m.android.graphics.VideoEffect;
import org.m4m.domain.graphics.IEglUtil;

public class SepiaEffect extends VideoEffect {

    public SepiaEffect(int angle, IEglUtil eglUtil) {
        super(angle, eglUtil);
    }
}
