// Stand-in for m4m's AndroidMediaObjectFactory: gives the effects their (empty) GL helper.
package org.m4m.android;

import android.content.Context;

import org.m4m.domain.graphics.IEglUtil;

public class AndroidMediaObjectFactory {
    private final IEglUtil eglUtil = new IEglUtil() {
    };

    public AndroidMediaObjectFactory(Context context) {
    }

    public IEglUtil getEglUtil() {
        return eglUtil;
    }
}
