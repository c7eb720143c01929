package com.melsatra.arcompose;

import android.view.Surface;

/**
 * Small helpers of the native arcompose library.
 */
public class JniUtils {

    static {
        System.loadLibrary("arcompose");
    }

    /**
     * Sets the size of the buffers of the surface's native window.
     */
    public static native void setSurfaceBufferSize(Surface surface, int width, int height);

    /**
     * Native handle of the EGL context current on this thread (0 when none).
     */
    public static native long getCurrentEglContextNativeHandle();
}
