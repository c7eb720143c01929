package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A frame held in a GL texture of the given EGL context, with its texture matrix, gyro matrix
 * (may be null) and time.
 */
public class ARTexture {

    public enum Type {
        GLES2_OES,
        GLES2_2D
    }

    /**
     * Shared by every user, so never write into it. It is column-major as GL reads it, though for
     * identity the order does not matter.
     */
    public static final float[] IDENTITY_MATRIX = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};

    public final int textureId;
    public final Type type;
    public final float[] matrix;
    /**
     * gyroMatrix may be null; DefaultTexRenderer ignores it.
     */
    public final float[] gyroMatrix;
    public final EGLContext eglContext;
    public final long eglContextNativeHandle;
    public final long timestampNs;

    public ARTexture(int textureId, Type type, float[] matrix, float[] gyroMatrix, EGLContext eglContext,
                     long eglContextNativeHandle, long timestampNs) {
        this.textureId = textureId;
        this.type = type;
        this.matrix = matrix;
        this.gyroMatrix = gyroMatrix;
        this.eglContext = eglContext;
        this.eglContextNativeHandle = eglContextNativeHandle;
        this.timestampNs = timestampNs;
    }
}
