/*
 * Turns frames written to a Surface into a GL texture on a dedicated GL thread and hands each one
 * to a listener. The constructor starts that thread and waits while initGL sets up a 1x1 offscreen
 * EGL surface, an external OES texture with its SurfaceTexture and input Surface, and a renderer
 * that draws into an FboTarget. Each time a frame arrives, onFrameUpdated latches it, gets the
 * timestamp and gyro matrix from the SurfaceClient, and renders it into the FBO. It then wraps the
 * FBO texture in an ARTexture and posts it to Callbacks. release tears all of this down on the
 * same GL thread and then ends that thread.
 */
package com.melsatra.arcompose;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class SurfaceSpirit {
    public static final String TAG = SurfaceSpirit.class.getSimpleName();
    /**
     * Texture target for SurfaceTexture-backed textures, given as a literal because GLES20 defines
     * no constant for it.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private Handler mGLHandler;
    private Thread mGLThread;
    private int mWidth;
    private int mHeight;
    private EglCore mEglCore;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mInputSurface;
    private long mEGLContextNativeHandle;

    private Renderer mRenderer;
    private FboTarget mFboTarget;

    private SurfaceClient mSurfaceClient;
    /**
     * Starts at 0 and only moves forward, so a frame is rendered only when its client timestamp is
     * strictly later than the last rendered one.
     */
    private long mLatestFrameTimestamp;

    private Handler mCallbacksHandler;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onTextureUpdate(SurfaceSpirit surfaceSpirit, ARTexture texture);
    }

    private boolean mReleased;

    /**
     * Blocks the caller until initGL has finished on the GL thread, so mGLHandler, mInputSurface
     * and the renderer are set once the constructor returns (unless the wait is interrupted).
     */
    public SurfaceSpirit(int width, int height, Callbacks callbacks, Handler callbacksHandler) {
        mWidth = width;
        mHeight = height;
        mCallbacks = callbacks;
        mCallbacksHandler = callbacksHandler;
        final CountDownLatch latch = new CountDownLatch(1);
        mGLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName(SurfaceSpirit.class.getSimpleName());
                // The Looper has to exist before the Handler is built. The SurfaceTexture created
                // in initGL also delivers onFrameAvailable on this looper, so frame handling runs
                // on the thread whose EGL context is current.
                Looper.prepare();
                mGLHandler = new Handler(Looper.myLooper());
                initGL();
                // Counted down only after initGL, which releases the waiting constructor once
                // setup is done.
                latch.countDown();
                Looper.loop();
                Log.i(TAG, "GL thread end");
            }
        });
        mGLThread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until the GL thread has freed its GL objects and exited, so it must not be called
     * from the GL thread itself, where join would wait on its own thread.
     */
    public void release() {
        // 独立线程中使用GL资源，所以释放资源也该用GL线程来执行
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                // Quitting the looper lets Looper.loop return, so the thread's run method ends and
                // the join below can complete.
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
        try {
            mGLThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setSurfaceClient(SurfaceClient surfaceClient) {
        Log.i(TAG, "set surface client: " + surfaceClient);
        mSurfaceClient = surfaceClient;
    }

    /**
     * The old renderer is de-initialised before its FBO is released, and the new one is sized
     * mWidth x mHeight. Setting the FBO's framebuffer as the target means each render lands in the
     * FBO texture rather than in the 1x1 EGL surface.
     */
    private void recreateRenderer() {
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }

        // 最终渲染到mFboTarget上
        mRenderer = new DefaultTexRenderer(TextureType.GL2_OES, mWidth, mHeight, false);
        // A nonzero init result is treated as failure and aborts setup with a RuntimeException.
        if (mRenderer.init() != 0) {
            throw new RuntimeException("Renderer init failed");
        }
        mFboTarget = new FboTarget(mWidth, mHeight);
        mFboTarget.bind();
        mRenderer.setTargetFb(mFboTarget.getFramebuffer());
        Log.i(TAG, "renderer created");
    }

    private void initGL() {
        mEglCore = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        // The 1x1 pbuffer exists only so the context can be made current; frames are drawn into
        // the FBO, not into this surface.
        mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        mEglCore.makeCurrent(mEglSurface, mEglSurface);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                onFrameUpdated(surfaceTexture);
            }
        });
        mInputSurface = new Surface(mSurfaceTexture);

        // Read while this context is current, so each ARTexture can carry the native handle of the
        // context that owns its texture.
        mEGLContextNativeHandle = JniUtils.getCurrentEglContextNativeHandle();

        recreateRenderer();
    }

    private void releaseGL() {
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
        mTextureId = -1;
        mEglCore.destroyEglSurface(mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mEglCore.release();
        mEglCore = null;
    }

    private void onFrameUpdated(SurfaceTexture surfaceTexture) {
        // Ignores calls for any other SurfaceTexture, including any that arrive after releaseGL
        // has nulled the field.
        if (mSurfaceTexture != surfaceTexture) {
            return;
        }

        // Latches the newest buffer before the timestamp checks, so the queue is drained even when
        // the frame is then skipped.
        mSurfaceTexture.updateTexImage();
        final SurfaceClient surfaceClient = mSurfaceClient;
        final SurfaceClient.ImageInfo imageInfo = surfaceClient != null ? surfaceClient.getImageInfo() : null;
        // With no client, no image info, or a timestamp equal to the last one (for example 5000
        // again after 5000), the frame is skipped and nothing is rendered.
        if (imageInfo == null || imageInfo.timestampNs == mLatestFrameTimestamp) {
            Log.w(TAG, "one frame lost, as handle surface texture too slow");
            return;
        }

        if (imageInfo.timestampNs < mLatestFrameTimestamp) {
            Log.e(TAG, "one frame dropped, as timestamp invalid: " + imageInfo.timestampNs + ", latest one: " + mLatestFrameTimestamp);
            return;
        }

        mLatestFrameTimestamp = imageInfo.timestampNs;

        // render
        mFboTarget.bind();
        // The SurfaceTexture transform is passed with the gyro matrix so the renderer can apply
        // both when sampling the OES texture. glFinish then makes the FBO contents complete before
        // another EGL context reads them.
        final float [] matrix = new float[16];
        mSurfaceTexture.getTransformMatrix(matrix);
        mRenderer.render(mTextureId, matrix, imageInfo.gyroMatrix);

        // 不同EGL context间同步
        GLES20.glFinish();

        // Each ARTexture wraps the same FBO texture, which the next frame renders into again; it
        // carries the EGL context and native handle so a consumer in another context can use it.
        final ARTexture texture =
                new ARTexture(mFboTarget.getTexture(),
                        ARTexture.Type.GLES2_2D,
                        ARTexture.IDENTITY_MATRIX, imageInfo.gyroMatrix,
                        mEglCore.getEGLContext(),
                        mEGLContextNativeHandle, imageInfo.timestampNs);

        // callback
        if (mCallbacksHandler != null) {
            // With a handler, the callback runs on that handler's thread. Without one, it runs
            // synchronously on the GL thread.
            mCallbacksHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onTextureUpdate(SurfaceSpirit.this, texture);
                }
            });
        } else {
            mCallbacks.onTextureUpdate(SurfaceSpirit.this, texture);
        }
    }

}
