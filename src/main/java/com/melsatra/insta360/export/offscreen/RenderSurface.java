package com.melsatra.insta360.export.offscreen;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * An EGL context on its own GL thread that drives an Insta360PanoRenderer without a GLSurfaceView.
 * It draws either onto a window surface (preview) or, with a null surface or render-to-screen off,
 * into an offscreen framebuffer whose texture can be handed to an encoder.
 */
public class RenderSurface {
    private static final String TAG = "RenderSurface";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private int mWidth;
    private int mHeight;
    private Surface mSurface;
    private boolean mRenderToScreen;

    private HandlerThread mGLThread;
    private Handler mGLHandler;

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    private Insta360PanoRenderer mRenderer;
    private FboTarget mFboTarget;

    /**
     * @param surface window surface to draw on, or null for an offscreen pbuffer of the given size
     */
    public RenderSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
        mRenderToScreen = surface != null;
        mGLThread = new HandlerThread(TAG);
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        runAndWait(new Runnable() {
            @Override
            public void run() {
                initEGL();
            }
        });
    }

    public Handler getGLHandler() {
        return mGLHandler;
    }

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public FboTarget getFboTarget() {
        return mFboTarget;
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public long getEGLContextNativeHandle() {
        return mEGLContext.getNativeHandle();
    }

    public void setRenderToScreen(boolean renderToScreen) {
        mRenderToScreen = renderToScreen;
    }

    /**
     * Attaches the renderer to this context: its surface callbacks run on the GL thread, and an
     * offscreen framebuffer of the surface size is made for it.
     */
    public void setRenderer(final Insta360PanoRenderer renderer) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                mRenderer = renderer;
                GL10 gl = currentGL();
                mRenderer.onResume();
                mRenderer.onRenderSurfaceCreated(null, gl, -1, -1);
                mRenderer.onRenderSurfaceSizeChanged(gl, mWidth, mHeight);
                mFboTarget = new FboTarget(mWidth, mHeight);
            }
        });
    }

    /**
     * Draws one frame without waiting; on screen the frame is shown at once.
     */
    public void render() {
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (drawFrame() && mRenderToScreen) {
                    swapBuffers();
                }
            }
        });
    }

    /**
     * Draws one frame and returns when the GPU has finished it, so the framebuffer texture can be
     * read.
     */
    public void renderAndWaitEnd() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                drawFrame();
                GLES20.glFinish();
            }
        });
    }

    public void renderAndSwapBuffersAndWaitEnd() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (drawFrame()) {
                    swapBuffers();
                }
            }
        });
    }

    /**
     * Replaces the window surface, e.g. when the view's surface was created again.
     */
    public void resetSurface(final Surface surface) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                destroyEGLSurface();
                mSurface = surface;
                createEGLSurface();
            }
        });
    }

    public void onSurfaceSizeChanged(final int width, final int height) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                mWidth = width;
                mHeight = height;
                if (mRenderer != null) {
                    mRenderer.onRenderSurfaceSizeChanged(currentGL(), width, height);
                    mFboTarget.release();
                    mFboTarget = new FboTarget(width, height);
                }
            }
        });
    }

    /**
     * Gives up the window surface when the view's surface goes away; the context stays until
     * resetSurface brings a new one.
     */
    public void releaseGLSurface() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                destroyEGLSurface();
                mSurface = null;
            }
        });
    }

    public void destroy() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mEGLSurface == EGL14.EGL_NO_SURFACE && mEGLContext != EGL14.EGL_NO_CONTEXT) {
                    // the surface was released: a pbuffer lets the GL objects be freed in context
                    mSurface = null;
                    createEGLSurface();
                }
                if (mRenderer != null) {
                    mRenderer.onPause();
                    mRenderer.onRenderSurfaceDestroyed(null);
                    mRenderer = null;
                }
                if (mFboTarget != null) {
                    mFboTarget.release();
                    mFboTarget = null;
                }
                releaseEGL();
            }
        });
        mGLThread.quitSafely();
    }

    private void runAndWait(final Runnable runnable) {
        if (Looper.myLooper() == mGLThread.getLooper()) {
            runnable.run();
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    semaphore.release();
                }
            }
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private GL10 currentGL() {
        EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        return (GL10) egl.eglGetCurrentContext().getGL();
    }

    /**
     * Returns false when nothing could be drawn (no renderer or no surface).
     */
    private boolean drawFrame() {
        if (mRenderer == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        int target = mRenderToScreen ? 0 : mFboTarget.getFrameBuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
        mRenderer.getPostProcessingManager().setTargetFb(target);
        mRenderer.onRenderFrame(currentGL());
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return true;
    }

    private void swapBuffers() {
        if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
            Log.e(TAG, "eglSwapBuffers error:" + EGL14.eglGetError());
        }
    }

    private void initEGL() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        mEGLConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed:" + EGL14.eglGetError());
        }
        createEGLSurface();
    }

    private void createEGLSurface() {
        if (mSurface != null) {
            mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, mSurface, new int[]{EGL14.EGL_NONE}, 0);
        } else {
            int[] attribs = {EGL14.EGL_WIDTH, mWidth, EGL14.EGL_HEIGHT, mHeight, EGL14.EGL_NONE};
            mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribs, 0);
        }
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            mEGLSurface = EGL14.EGL_NO_SURFACE;
            throw new RuntimeException("egl create surface failed:" + EGL14.eglGetError());
        }
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed:" + EGL14.eglGetError());
        }
    }

    private void destroyEGLSurface() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    private void releaseEGL() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            destroyEGLSurface();
            if (mEGLContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
    }

    /**
     * A framebuffer with an RGBA texture and a depth buffer, the target of offscreen frames.
     */
    public static class FboTarget {
        private int mFrameBuffer;
        private int mTexture;
        private int mDepthBuffer;

        FboTarget(int width, int height) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            mTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glGenRenderbuffers(1, ids, 0);
            mDepthBuffer = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

            GLES20.glGenFramebuffers(1, ids, 0);
            mFrameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexture, 0);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthBuffer);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "framebuffer incomplete:" + status);
            }
        }

        public int getFrameBuffer() {
            return mFrameBuffer;
        }

        public int getTexture() {
            return mTexture;
        }

        void release() {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{mDepthBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
        }
    }
}
