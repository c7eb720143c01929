/*
 * Stand-in for the platform's EGL context handle (com.google.android.gles_jni.EGLContextImpl), which
 * makes a GLImpl whose static set-up needs libGLESv1_CM. Part of the EGL driver stand-in beside
 * EGLImpl: there is no GPU here, so a context has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
