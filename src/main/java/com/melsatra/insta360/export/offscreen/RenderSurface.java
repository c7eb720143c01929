package com.melsatra.insta360.export.offscreen;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An EGL context on its own GL thread that drives an Insta360PanoRenderer without a GLSurfaceView.
 * It draws either onto a window surface (preview) or, with a null surface or render-to-screen off,
 * into an offscreen framebuffer whose texture can be handed to an encoder.
 */
public class RenderSurface {
    private static final String TAG = "RenderSurface";

    private int mWidth;
    private int mHeight;
    private Surface mSurface;
    private boolean mRenderToScreen;

    private HandlerThread mGLThread;
    private Handler mGLHandler;

    private EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    private long mEGLContextNativeHandle;

    private Insta360PanoRenderer mRenderer;
    private FboTarget mFboTarget;

    /**
     * @param surface window surface to draw on, or null for an offscreen pbuffer of the given size
     */
    public RenderSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
        // A null surface means offscreen from the start. setRenderToScreen can change this later
        // without touching the EGL surface.
        mRenderToScreen = surface != null;
        // Every GL call of this object runs on this thread, because the EGL context is current
        // only there.
        mGLThread = new HandlerThread(TAG);
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        // If EGL setup fails, the thread is stopped before the error is rethrown, so a failed
        // constructor leaves no thread running.
        try {
            runAndWait(new Runnable() {
                @Override
                public void run() {
                    mEglCore = new EglCore(null, true);
                    createEGLSurface();
                    // This is read on the GL thread right after createEGLSurface has made the new
                    // context current.
                    mEGLContextNativeHandle = EGL14.eglGetCurrentContext().getNativeHandle();
                }
            });
        } catch (RuntimeException e) {
            mGLThread.quitSafely();
            throw e;
        }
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
        return mEglCore.getEGLContext();
    }

    public long getEGLContextNativeHandle() {
        return mEGLContextNativeHandle;
    }

    /**
     * This takes effect from the next frame drawn. It does not swap the EGL surface between window
     * and pbuffer.
     */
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
                // onResume comes before the surface callbacks, and the size is given before any
                // frame can be drawn.
                mRenderer.onResume();
                mRenderer.onRenderSurfaceCreated(null, gl, -1, -1);
                mRenderer.onRenderSurfaceSizeChanged(gl, mWidth, mHeight);
                // drawFrame uses this framebuffer when drawing offscreen, so offscreen frames can
                // only be drawn after setRenderer.
                mFboTarget = new FboTarget(mWidth, mHeight);
            }
        });
    }

    /**
     * Draws one frame without waiting; on screen the frame is shown at once.
     */
    public void render() {
        // The work is posted without waiting, so the frame may be drawn after this returns. Frames
        // are drawn in the order they were posted.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                // On screen the frame is in the window's back buffer and needs a swap. Offscreen
                // it stays in the framebuffer texture.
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
                // glFinish blocks until the GPU is done, so when this returns the texture holds
                // the whole frame.
                GLES20.glFinish();
            }
        });
    }

    /**
     * This swaps whether or not mRenderToScreen is set. It returns once the swap call is made, not
     * when the GPU has finished.
     */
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
                // The old surface is destroyed before the new one is made. A null surface gives a
                // pbuffer of the current size.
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
                // Without a renderer there is no framebuffer yet. setRenderer later makes one of
                // the new size.
                if (mRenderer != null) {
                    mRenderer.onRenderSurfaceSizeChanged(currentGL(), width, height);
                    // The framebuffer is remade at the new size so offscreen frames match the size
                    // given to the renderer.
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
                // From here drawFrame draws nothing until resetSurface brings a surface, because
                // mEGLSurface is EGL_NO_SURFACE.
                destroyEGLSurface();
                mSurface = null;
            }
        });
    }

    public void destroy() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mEGLSurface == EGL10.EGL_NO_SURFACE) {
                    // the surface was released: a pbuffer lets the GL objects be freed in context
                    mSurface = null;
                    createEGLSurface();
                }
                // The renderer and the framebuffer are freed while the context is still current.
                // The surface and the context go last.
                if (mRenderer != null) {
                    mRenderer.onPause();
                    mRenderer.onRenderSurfaceDestroyed(null);
                    mRenderer = null;
                }
                if (mFboTarget != null) {
                    mFboTarget.release();
                    mFboTarget = null;
                }
                destroyEGLSurface();
                mEglCore.release();
            }
        });
        // This runs after the GL work has returned, so the thread is quit only once everything is
        // released.
        mGLThread.quitSafely();
    }

    /**
     * Runs the work on the GL thread and waits for it; what it throws is thrown here.
     */
    private void runAndWait(final Runnable runnable) {
        // On the GL thread the work runs at once. Posting and waiting there would never end, since
        // the posted work could not run while the thread waits.
        if (Looper.myLooper() == mGLThread.getLooper()) {
            runnable.run();
            return;
        }
        final Semaphore semaphore = new Semaphore(0);
        // This one-slot array carries the exception from the GL thread back to the waiting caller.
        final RuntimeException[] error = new RuntimeException[1];
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    error[0] = e;
                } finally {
                    // The release is in finally so the caller is never left waiting, even when the
                    // work throws.
                    semaphore.release();
                }
            }
        });
        // The caller does not return while the work may still be using this object's state.
        semaphore.acquireUninterruptibly();
        if (error[0] != null) {
            throw error[0];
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
        // Nothing is drawn before setRenderer or after releaseGLSurface.
        if (mRenderer == null || mEGLSurface == EGL10.EGL_NO_SURFACE) {
            return false;
        }
        // Framebuffer 0 is the EGL surface itself. Any other value sends drawing into the
        // offscreen framebuffer texture.
        int target = mRenderToScreen ? 0 : mFboTarget.getFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
        // Post-processing is given the same target so that its passes end in the framebuffer bound
        // here.
        mRenderer.getPostProcessingManager().setTargetFb(target);
        mRenderer.onRenderFrame(currentGL());
        // Culling and depth test are switched off after each frame, so state the renderer turned
        // on does not carry into later GL work on this context.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return true;
    }

    private void swapBuffers() {
        // A failed swap is only logged. The frame is lost but later frames still go through.
        if (!mEglCore.swapBuffers(mEGLSurface)) {
            Log.e(TAG, "eglSwapBuffers failed");
        }
    }

    /**
     * A window surface on the view's surface, or an offscreen one of the render size.
     */
    private void createEGLSurface() {
        // A null surface gives a pbuffer of mWidth by mHeight. Either kind of surface is made
        // current at once.
        if (mSurface != null) {
            mEGLSurface = mEglCore.createWindowSurface(mSurface);
        } else {
            mEGLSurface = mEglCore.createOffscreenSurface(mWidth, mHeight);
        }
        mEglCore.makeCurrent(mEGLSurface, mEGLSurface);
    }

    private void destroyEGLSurface() {
        // With no surface this does nothing, so releaseGLSurface and destroy can both call it in
        // turn.
        if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEGLSurface);
            mEGLSurface = EGL10.EGL_NO_SURFACE;
        }
    }
}
