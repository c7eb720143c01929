package com.melsatra.arcompose;

import java.util.Locale;

/**
 * Bridge called from native code: it maps native texture type codes and forwards init, filter and
 * deInit to a Java filter. The engine composes on one thread per export, and two exports run at
 * once (still images); their filters (panorama renderers) share Rajawali's texture manager, one
 * per process, whose set-up and reset are not safe from two threads, so the calls go to the
 * filters one at a time.
 */
public class TextureFilterWrapper {
    private static final Object FILTERS = new Object();

    private BaseTextureFilter mFilterObject;

    static private final int GL2_OES_TEXTURE = 0;
    static private final int GL2_2D_TEXTURE = 1;

    /**
     * Throws for any code other than the two known values.
     */
    static private TextureType jniTextureTypeToEnum(int jniTextureType) {
        switch (jniTextureType) {
            case GL2_OES_TEXTURE:
                return TextureType.GL2_OES;
            case GL2_2D_TEXTURE:
                return TextureType.GL2_2D;
            default:
                throw new IllegalArgumentException(String.format(
                        Locale.getDefault(), "native texture type: %d", jniTextureType));
        }
    }

    public TextureFilterWrapper(DirectTextureFilter filter) {
        mFilterObject = filter;
    }

    /**
     * Valid only because the sole constructor takes a DirectTextureFilter.
     */
    private int filter(int srcTextureId, long ptsUs) {
        synchronized (FILTERS) {
            return ((DirectTextureFilter)mFilterObject).filterToCurrentFb(srcTextureId, ptsUs);
        }
    }

    private int init(int width, int height, int jniTextureType, int fb, boolean mirror) {
        synchronized (FILTERS) {
            return mFilterObject.init(width, height, jniTextureTypeToEnum(jniTextureType), fb, mirror);
        }
    }

    private void deInit() {
        synchronized (FILTERS) {
            mFilterObject.deInit();
        }
    }
}
