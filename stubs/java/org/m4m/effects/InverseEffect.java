// Stand-in for m4m's InverseEffect: the colour-inversion video effect (no GL here, so it is only configured).
package org.m4m.effects;

import org.m4m.android.graphics.VideoEffect;
import org.m4m.domain.graphics.IEglUtil;

public class InverseEffect extends VideoEffect {

    public InverseEffect(int angle, IEglUtil eglUtil) {
        super(angle, eglUtil);
    }
}
