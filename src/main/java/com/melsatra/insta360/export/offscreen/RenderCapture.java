/*
 * Renders panorama frames off-screen into a render target sized from an output rectangle and feeds
 * each rendered texture to a TextureEncoder, either as a paced live stream or as a fixed number of
 * animation-driven frames written to a file. startCapture creates and starts the encoder, then
 * queues a LiveTask on a single-thread executor. The task repeatedly posts this object to the GL
 * thread, where run() creates the target on first use, renders into it, calls glFinish and
 * releases mSemaphore. The waiting task then wraps the texture and posts it to the encoder.
 * stopCapture and cancel set flags that the task checks between frames, and the encoder callbacks
 * release the encoder before forwarding the event.
 */
package com.melsatra.insta360.export.offscreen;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.ARTexture;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.renderer.RenderTarget;

public class RenderCapture implements TextureEncoder.Callbacks, Runnable {
    public final static String VIDEO_FORMAT_MP4 = "mp4";

    public final static String VIDEO_FORMAT_FLV = "flv";

    public final static String VIDEO_FORMAT_FRAGMENT_MP4 = "fragmented_mp4";

    /**
     * Column-major 4x4 identity, passed with every frame so the encoder applies no texture
     * transform.
     */
    public final static float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private RenderTarget mRenderTarget;
    private Insta360PanoRenderer mRenderer;
    private int mFps;
    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private boolean mPushLiveStream;// 是否推流
    /**
     * Read only when not pushing a live stream, where it picks fragmented mp4 over plain mp4.
     */
    private boolean mIsFragmentMp4;
    private TextureEncoder mTextureEncoder;
    /**
     * Starts at zero so each acquire in the task blocks until run() on the GL thread has finished
     * one frame and released it.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    private String mOutput;

    /**
     * Set once by initGLContext; until then setOutputRect only stores the rectangle, which is used
     * when the target is first created.
     */
    private boolean mGLInitialized;

    private TextureEncoder.Callbacks mCallback;

    /**
     * One worker thread, so a second queued LiveTask starts only after the previous one returns.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private LiveTask mLiveTask;

    /**
     * Read only in textureEncoderInit, so entries added after the encoder exists take effect only
     * when a later startCapture builds a new encoder.
     */
    private HashMap<String, Object> mOptions = new HashMap<>();

    private Animator mAnimator;
    private Handler mGLHandler;
    private Rect mOutputRect;

    private RenderCaptureCallback mRenderCaptureCallback;

    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String output, boolean pushLiveStream) {
        this(renderer, fps, width, height, bitrate, output, pushLiveStream, false);
    }

    /**
     * The output rectangle defaults to the full width by height; width and height also stay the
     * render size used in render().
     */
    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String output, boolean pushLiveStream, boolean isFragmentMp4) {
        mRenderer = renderer;
        mFps = fps;
        mBitrate = bitrate;
        mOutput = output;
        mWidth = width;
        mHeight = height;
        mOutputRect = new Rect(0, 0, mWidth, mHeight);
        mPushLiveStream = pushLiveStream;
        mIsFragmentMp4 = isFragmentMp4;
    }

    public void setOption(String key, Object value) {
        mOptions.put(key, value);
    }

    public void setGLHandler(Handler glHandler) {
        mGLHandler = glHandler;
    }

    /**
     * Rounds the width down to a multiple of 4, e.g. 1923 gives 1923 / 4 * 4 = 1920, while 1920 is
     * returned unchanged.
     */
    private int getOutputWidth(Rect rect) {
        int width = rect.right - rect.left;
        return width % 4 != 0 ? width / 4 * 4 : width;
    }

    /**
     * Same rounding for height, e.g. 1082 becomes 1080.
     */
    private int getOutputHeight(Rect rect) {
        int height = rect.bottom - rect.top;
        return height % 4 != 0 ? height / 4 * 4 : height;
    }

    /**
     * Prefers the explicitly set handler and otherwise queues on the renderer's own GL event
     * queue.
     */
    private void runOnGLThread(Runnable runnable) {
        if (mGLHandler != null) {
            mGLHandler.post(runnable);
        } else {
            mRenderer.queueEvent(runnable);
        }
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }

    /**
     * The field changes at once, but an existing target is resized and reloaded on the GL thread,
     * where its GL objects live.
     */
    public void setOutputRect(final Rect outputRect) {
        mOutputRect = outputRect;
        if (mGLInitialized) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mRenderTarget.setWidth(getOutputWidth(outputRect));
                    mRenderTarget.setHeight(getOutputHeight(outputRect));
                    mRenderTarget.reload();
                }
            });
        }
    }

    public void setRenderCaptureCallback(RenderCaptureCallback callback) {
        mRenderCaptureCallback = callback;
    }

    /**
     * Synchronized with onComplete. Marks the task as stopped with an error so its finally block
     * skips encoderStop, then releases the encoder and deletes the partial output before notifying
     * the listener.
     */
    @Override
    public synchronized void onError(int error) {
        Log.i("xym", "mTextureEncoder onError:" + error);
        if (mLiveTask != null) {
            mLiveTask.error();
        }
        encoderRelease();
        deleteFile();
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    /**
     * Does nothing when no output path was given.
     */
    private void deleteFile() {
        if (mOutput != null) {
            File file = new File(mOutput);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Reads mLiveTask without a null check, so it relies on startCapture having run. The output is
     * deleted only when the capture was cancelled.
     */
    @Override
    public synchronized void onComplete() {
        Log.i("xym", "mTextureEncoder onComplete");
        encoderRelease();
        if (mLiveTask.mCancel) {
            deleteFile();
        }
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    @Override
    public void onInfo(int type, int arg, Object obj) {
        if (mCallback != null) {
            mCallback.onInfo(type, arg, obj);
        }
    }

    public void setTextureEncoderCallback(TextureEncoder.Callbacks callback) {
        mCallback = callback;
    }

    /**
     * Runs on the executor thread. mNeedStop is checked between frames, and mLastSemaphore is
     * released in run's finally block so stopAndWait can return after the loop ends.
     */
    class LiveTask implements Runnable {
        protected boolean mIsRunning;
        protected boolean mNeedStop;
        protected boolean mError;
        protected Semaphore mLastSemaphore = new Semaphore(0);
        protected boolean mCancel;

        /**
         * Blocks only if the task has already set mIsRunning. Clearing mError makes the finally
         * block stop the encoder normally.
         */
        public void stopAndWait() {
            mNeedStop = true;
            mError = false;
            if (mIsRunning) {
                try {
                    mLastSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void error() {
            mNeedStop = true;
            mError = true;
        }

        /**
         * Only records the flag; onComplete reads it to decide whether to delete the output.
         */
        public void cancel() {
            mCancel = true;
        }

        private void realTimeEncoder() throws Exception {
            mIsRunning = true;
            Log.i("xym", "start realTimeEncoder :" + System.nanoTime());
            // Whole milliseconds per frame, e.g. 30 fps gives 33333333 ns, which truncates to 33
            // ms.
            long frameTimeMs = (1000 * 1000 * 1000 / mFps) / 1000 / 1000;

            // Each pass renders a frame, waits for it and sleeps for the rest of the frame budget.
            // For example, a 10 ms render at 30 fps sleeps 23 ms.
            while (!mNeedStop) {
                long sT = System.currentTimeMillis();
                runOnGLThread(RenderCapture.this);
                mSemaphore.acquire();
                long eT = System.currentTimeMillis();
                long d = eT - sT;
                long t = frameTimeMs - d;
                // Checked after the wait and again after the sleep, so a stop during either one
                // posts no further frame.
                if (mNeedStop) {
                    break;
                }
                if (t > 0) {
                    android.util.Log.i("xym", "mTextureEncoder delay :" + t);
                    Thread.sleep(t);
                }
                if (mNeedStop) {
                    break;
                }
                // Live frames are stamped with the real clock, so their spacing follows actual
                // elapsed time.
                long timestamp = System.nanoTime();
                ARTexture arTexture = new ARTexture(mRenderTarget.getTexture().getTextureId(),
                        ARTexture.Type.GLES2_2D, IDENTITY_MATRIX, null, mRenderer.getEGLContext(),
                        mRenderer.getEGLContextNativeHandle(), timestamp);
                if (mTextureEncoder != null) {
                    android.util.Log.i("xym", "mTextureEncoder textureEncoder :" + timestamp);
                    mTextureEncoder.postFrame(arTexture);
                }

            }
        }

        private void frameSureEncoder() throws Exception {
            mIsRunning = true;
            long timestamp = System.nanoTime();
            Log.i("xym", "start frameSureEncoder :" + timestamp);
            // Nanoseconds per frame, e.g. 30 fps gives 33333333.
            long frameTime = 1000 * 1000 * 1000 / mFps;
            // Frame count from the animation's millisecond duration, truncated, e.g. 5000 ms at 30
            // fps gives 150 frames.
            long count = (int) (mAnimator.getDuration() * mFps / 1000f);
            if (mAnimator.getAnimationListener() != null) {
                mAnimator.getAnimationListener().onAnimationStart(mAnimator);
            }
            for (long i = 1; i <= count; i++) {
                if (mNeedStop) {
                    break;
                }
                // i:1,count
                double t = (i - 1) * 1.0f / count;
                // Progress runs from 0 up to (count-1)/count and never reaches 1, e.g. 0, 1/150,
                // …, 149/150.
                mAnimator.applyTransformation(t);
                if (mAnimator.getAnimationListener() != null) {
                    mAnimator.getAnimationListener().onAnimationProgress(mAnimator, t);
                }
                runOnGLThread(RenderCapture.this);
                mSemaphore.acquire();
                // Timestamps are synthetic, so the file plays at mFps however long rendering took.
                // The first frame is stamped one interval after the start.
                long t2 = timestamp + i * frameTime;
                ARTexture arTexture = new ARTexture(mRenderTarget.getTexture().getTextureId(),
                        ARTexture.Type.GLES2_2D, IDENTITY_MATRIX, null, mRenderer.getEGLContext(),
                        mRenderer.getEGLContextNativeHandle(), t2);
                if (mTextureEncoder != null) {
                    android.util.Log.i("xym", "mTextureEncoder textureEncoder :" + t2);
                    mTextureEncoder.postFrame(arTexture);
                }
            }
            if (mAnimator.getAnimationListener() != null) {
                // Passes whether the loop was cut short by a stop.
                mAnimator.getAnimationListener().onAnimationEnd(mAnimator, mNeedStop);
            }
        }

        /**
         * Chooses the mode from mPushLiveStream and only prints exceptions. The finally block
         * stops the encoder unless onError already released it, then wakes any stopAndWait caller.
         */
        @Override
        public void run() {
            try {
                if (mPushLiveStream) {
                    realTimeEncoder();
                } else {
                    frameSureEncoder();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Log.i("xym", "finish encode ");
                if (!mError) {
                    encoderStop();
                }
                if (mLastSemaphore != null) {
                    mLastSemaphore.release();
                }
                mIsRunning = false;
            }
        }
    }

    /**
     * Runs on the GL thread through run(), so the target is created in the current GL context. The
     * flag makes later calls do nothing.
     */
    private synchronized void initGLContext() {
        if (!mGLInitialized) {
            mRenderTarget = new RenderTarget("live_capture", getOutputWidth(mOutputRect),
                    getOutputHeight(mOutputRect));
            mRenderTarget.create();
            mGLInitialized = true;
        }
    }

    /**
     * Temporarily resizes the screen and post-processing to the capture size and points the final
     * output at the target's framebuffer, offset by the output rectangle. For example, left 100,
     * bottom 900 and height 1080 give offsets -100 and -180. It then restores the previous
     * framebuffer, offsets and default viewport size.
     */
    private void render() {
        if (mRenderCaptureCallback != null) {
            mRenderCaptureCallback.onRenderBefore();
        }

        mRenderer.getRenderScreen().onSizeChanged(mWidth, mHeight);
        if (mRenderer.getPostProcessingManager() != null) {
            mRenderer.getPostProcessingManager().setSize(mWidth, mHeight);
        }

        // Saved before the redirect and restored below; render errors are caught so the restore
        // still happens.
        final int lastFb = mRenderer.getPostProcessingManager().getTargetFb();
        final int lastFbOffsetX = mRenderer.getPostProcessingManager().getTargetFbOffsetX();
        final int lastFbOffsetY = mRenderer.getPostProcessingManager().getTargetFbOffsetY();
        mRenderer.getPostProcessingManager().setTargetFb(mRenderTarget.getFrameBufferHandle());
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(-mOutputRect.left);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(mOutputRect.bottom - mHeight);
        // The context current on this GL thread supplies the GL10 argument that onRenderFrame
        // expects.
        EGLContext eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        try {
            mRenderer.onRenderFrame((GL10) eglContext.getGL());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mRenderer.getPostProcessingManager().setTargetFb(lastFb);
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(lastFbOffsetX);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(lastFbOffsetY);
        mRenderer.getRenderScreen().onSizeChanged(mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
        if (mRenderer.getPostProcessingManager() != null) {
            mRenderer.getPostProcessingManager().setSize(mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
        }

        if (mRenderCaptureCallback != null) {
            mRenderCaptureCallback.onRenderAfter();
        }
    }

    @Override
    public void run() {
        initGLContext();

        render();

        // Waits for all drawing to complete before the task hands this texture to the encoder
        // through the renderer's EGL context.
        GLES20.glFinish();
        // wake the encoding task waiting for this frame
        mSemaphore.release();
    }

    private void textureEncoderInit() {
        Log.i("xym", "mTextureEncoder init");
        // Encoder callbacks are delivered on the main looper.
        mTextureEncoder = new TextureEncoder(this, new Handler(Looper.getMainLooper()));
        if (mPushLiveStream) {
            mTextureEncoder.setFramePushMode(0);
        } else {
            mTextureEncoder.setFramePushMode(1);
        }
        // flv for live streaming, otherwise fragmented mp4 or mp4.
        String format = mPushLiveStream ? VIDEO_FORMAT_FLV : (mIsFragmentMp4 ? VIDEO_FORMAT_FRAGMENT_MP4 : VIDEO_FORMAT_MP4);
        mTextureEncoder.setOutput(mFps, getOutputWidth(mOutputRect), getOutputHeight(mOutputRect), mBitrate, format,
                RenderWay.PlanarKeep, mOutput, mPushLiveStream);
        // Only Make, Model and CreateTime become muxer metadata, with CreateTime stored as the
        // comment; other keys are skipped.
        for (String key : mOptions.keySet()) {
            String option = null;
            Object value = mOptions.get(key);
            if (key.equals("Make")) {
                option = "FFMuxer:metadata:make=" + value;
            } else if (key.equals("Model")) {
                option = "FFMuxer:metadata:model=" + value;
            } else if (key.equals("CreateTime")) {
                option = "FFMuxer:metadata:comment=" + value;
            } else {
                continue;
            }
            mTextureEncoder.setOption(option);
        }
    }

    /**
     * Called from the task's finally block. Release, below, is left to the encoder callbacks.
     */
    private void encoderStop() {
        if (mTextureEncoder != null) {
            Log.i("xym", "mTextureEncoder stop");
            mTextureEncoder.stop();
        }
    }

    private void encoderRelease() {
        if (mTextureEncoder != null) {
            Log.i("xym", "mTextureEncoder release");
            // Clearing the field makes the next startCapture build a fresh encoder with the
            // current rectangle and options.
            mTextureEncoder.release();
            mTextureEncoder = null;
        }
    }

    public void startCapture() {
        startCapture(false);
    }

    /**
     * Reuses an encoder that has not been released. Each call replaces mLiveTask with a new task.
     */
    public void startCapture(boolean audioEnabled) {
        if (mTextureEncoder == null) {
            textureEncoderInit();
        }
        mTextureEncoder.start(audioEnabled);

        mLiveTask = new LiveTask();
        mSingleThreadExecutor.execute(mLiveTask);
    }

    /**
     * The cancel flag is set before stopping so that onComplete deletes the output.
     */
    public void cancel() {
        if (mLiveTask != null) {
            Log.i("xym", "cancel");
            mLiveTask.cancel();
        }
        stopCapture();
    }

    /**
     * Blocks until a running task exits; does nothing if capture was never started.
     */
    public void stopCapture() {
        if (mLiveTask != null) {
            Log.i("xym", "stopCapture");
            mLiveTask.stopAndWait();
        }
    }

    /**
     * Called on the GL thread immediately before and after each captured frame is rendered.
     */
    public interface RenderCaptureCallback {
        void onRenderBefore();

        void onRenderAfter();
    }

}
