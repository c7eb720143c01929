package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL display and a GLES 2 context (shared with another context, or EGL_NO_CONTEXT), with
 * window and offscreen surfaces made from it. Use it on one thread.
 */
public class EglCore {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final EGL10 mEgl;
    private EGLDisplay mDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL10.EGL_NO_CONTEXT;
    private EGLConfig mConfig;

    /**
     * recordable asks for a config whose window surfaces can feed a video encoder.
     */
    public EglCore(EGLContext sharedContext, boolean recordable) {
        mEgl = (EGL10) EGLContext.getEGL();
        mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mDisplay == null || mDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL display");
        }
        if (!mEgl.eglInitialize(mDisplay, new int[2])) {
            mDisplay = EGL10.EGL_NO_DISPLAY;
            throw new RuntimeException("unable to initialize EGL: " + mEgl.eglGetError());
        }
        int[] attribs = recordable
                ? new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE}
                : new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] == 0) {
            release();
            throw new RuntimeException("no EGL config for GLES 2");
        }
        mConfig = configs[0];
        mContext = mEgl.eglCreateContext(mDisplay, mConfig,
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
            mContext = EGL10.EGL_NO_CONTEXT;
            release();
            throw new RuntimeException("failed create EGL context: " + mEgl.eglGetError());
        }
    }

    public EGLContext getEGLContext() {
        return mContext;
    }

    /**
     * surface is a Surface, SurfaceTexture or SurfaceHolder.
     */
    public EGLSurface createWindowSurface(Object surface) {
        EGLSurface eglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("failed create window surface: " + mEgl.eglGetError());
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface eglSurface = mEgl.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("failed create offscreen surface: " + mEgl.eglGetError());
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        if (!mEgl.eglMakeCurrent(mDisplay, drawSurface, readSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return mEgl.eglSwapBuffers(mDisplay, eglSurface);
    }

    public void destroyEglSurface(EGLSurface eglSurface) {
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEgl.eglDestroySurface(mDisplay, eglSurface);
    }

    public void release() {
        if (mDisplay != EGL10.EGL_NO_DISPLAY) {
            mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (mContext != EGL10.EGL_NO_CONTEXT) {
                mEgl.eglDestroyContext(mDisplay, mContext);
            }
            mEgl.eglTerminate(mDisplay);
        }
        mDisplay = EGL10.EGL_NO_DISPLAY;
        mContext = EGL10.EGL_NO_CONTEXT;
        mConfig = null;
    }
}
