/*
 * Runs a video pipeline on its own looper thread, started by open() and stopped by close(), which
 * owns the player adapter, EGL objects, renderer, image capture and recorder. Callers push encoded
 * input through putImage(); in GL render mode the player decodes into a SurfaceSpirit, whose
 * texture updates are posted to the looper thread, which serves queued captures, feeds the
 * recorder, binds EGL to the texture's context and draws onto the output surface. In direct
 * decoding mode the player decodes straight into the output surface, and capture and recording are
 * refused. Public calls change caller-side flags and post the real work to the looper thread, and
 * results come back through Callbacks.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public class ImagePipeline {

    private static final String TAG = "ImagePipeline";
    /**
     * onError retries while the counter is at most this value; starting from 0, errors at counts 0
     * through 5 each re-init the player (six retries), and the seventh error reports -201.
     */
    private static final int PLAYER_MAX_RETRY_COUNT = 5;

    /**
     * Guards mPlayerAdapter, which putImage() reads on the caller's thread while the looper thread
     * resets or replaces it.
     */
    private final Object mPlayerSyncObj = new Object(); // sync player
    private PlayerAdapter mPlayerAdapter;
    /**
     * The four input fields below are read each time the player is (re)initialised, and the width
     * and height also when the SurfaceSpirit and output size are made, so setter changes apply
     * only from then on.
     */
    private String mInputFormat;
    private double mInputVideoFps;
    private int mVideoWidth;
    private int mVideoHeight; // initial resolution
    private PlayerBackend mPlayerBackend;
    private SurfaceSpirit mSurfaceSpirit;
    /**
     * Reset to 0 only in open(), so retries are counted across the whole open session.
     */
    private int mPlayerErrorCount; // for restart player when error occurs

    private Context mContext;

    /**
     * Thread, handler and looper are created on the new thread in initLooper(); mHandler is null
     * before open() and after close().
     */
    private Thread mThread;
    private Handler mHandler;
    private Looper mLooper;
    private EglCore mEglCore;
    /**
     * EGL context of the last texture seen; a texture from a different context forces the EglCore
     * and its surface to be rebuilt.
     */
    private EGLContext mSharedEglContext;
    private EGLSurface mEglSurface;
    private Surface mOutSurface;
    /**
     * Computed only when the EGL window surface is created, and passed to the renderer at its next
     * rebuild.
     */
    private int mOutWidth;
    private int mOutHeight;
    private RenderWay mRenderMode;
    private RendererBridge mRenderer;
    private RendererFactory mRendererFactory;
    /**
     * Set when the EGL surface is recreated or the pano offset changes; the next texture update
     * rebuilds the renderer and clears it.
     */
    private boolean mRendererDirty;
    /**
     * Gyro matrix of the last frame drawn in GL mode; cleared by close().
     */
    private float[] mCurrentGyroMatrix;
    private GyroType mGyroType;

    private boolean mOpened;
    private boolean mReleased;
    private String mPanoOffset;

    /**
     * Caller-side record state, changed synchronously by start/stop/reset so misuse throws at
     * once; RecordStatus tracks the recorder itself on the looper thread.
     */
    private enum RecordState{Idle, Started}
    private RecordState mOutRecordState;
    /**
     * Only consulted when a RecordParam has no audio: true then makes the recorder capture audio
     * itself.
     */
    private boolean mHintRecordAudio;

    /**
     * Chooses who supplies audio while recording; putAudio() forwards data only for OutsideSource.
     */
    private enum AudioSourceType{
        None, InnerRecorder, OutsideSource
    }

    /**
     * Looper-thread recorder status: start moves Idle to Recording, stop moves Recording to
     * WaitingStop, completion moves WaitingStop to Idle, any recorder error sets Error, and
     * resetRecord() or deInit() return any non-Idle status to Idle.
     */
    private enum RecordStatus {
        Idle,
        Recording,
        WaitingStop,
        Error
    }

    public static class RecordParam {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public String format;
        public RenderWay renderWay;

        public boolean hasAudio;
        public boolean outsideAudioSource;
        public int channels;
        public int sampleRate;
        public int audioBitrate;
        /**
         * Codec-specific data for an outside audio source; startRecordVideo reads its length, so
         * it must be non-null whenever outsideAudioSource is true.
         */
        public byte[] csd;

        public RecordParam(int width, int height, int fps, int bitrate, String format, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.format = format;
            this.renderWay = renderWay;
        }

        public RecordParam() {
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setVideoParam(int width, int height, int fps, int bitrate, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.renderWay = renderWay;
        }

        /**
         * Sets hasAudio to true; no method here sets it back, so a reused RecordParam keeps its
         * audio settings.
         */
        public void setAudioParam(boolean outsideAudioSource, int channels, int sampleRate, int bitrate, byte[] csd) {
            this.hasAudio = true;
            this.outsideAudioSource = outsideAudioSource;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.audioBitrate = bitrate;
            this.csd = csd;
        }
    }

    private AudioSourceType mAudioSourceType;

    private RecordStatus mInnerRecordStatus;
    private String mRecordFile;
    private TextureEncoder mRecorder;
    /**
     * While true, one performTextureUpdate() is already queued, and further texture updates are
     * dropped until it has run; volatile because it is set in the SurfaceSpirit callback and
     * cleared on the looper thread.
     */
    private volatile boolean mTextureUpdated; // drop texture if it's updating too fast
    /**
     * Set to -203 when renderer init fails; while non-zero, frames are no longer drawn to the
     * output surface.
     */
    private int mPipelineError;

    public static class ImageCaptureParam {
        public int width;
        public int height;
        public int quality;
        public String path;

        public ImageCaptureParam(int width, int height, int quality, String path) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.path = path;
        }
    }

    private ImageCapture mImageCapture;
    /**
     * Filled by captureImage() on any thread and drained on the looper thread, one request per
     * texture update.
     */
    private ConcurrentLinkedQueue<ImageCaptureParam> mImageCaptureRequests;

    /**
     * Surface given before open(); open() replays it once the looper thread is ready, and deInit()
     * clears it.
     */
    private Surface mPendingSurface;

    /**
     * May be null, in which case callbacks run on whichever thread raised them.
     */
    private Handler mCallbackHandler;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onPipelineError(ImagePipeline pipeline, int errorType, int err, String extra);
        void onPipelineImageCaptured(ImagePipeline pipeline, int width, int height, int quality, String path);
        void onPipelineRecordComplete(ImagePipeline pipeline);
        void onPipelineRecordError(ImagePipeline pipeline, int err);
        void onPipelineInfo(int type, int extra, Object obj);
    }

    /**
     * Only stores collaborators and initial states; no thread or player exists until open().
     */
    public ImagePipeline(Context context, PlayerBackend playerBackend, Callbacks callbacks, Handler callbackHandler) {
        mAudioSourceType = AudioSourceType.None;
        mOutRecordState = RecordState.Idle;
        mInnerRecordStatus = RecordStatus.Idle;
        mImageCaptureRequests = new ConcurrentLinkedQueue<>();
        mSharedEglContext = EGL10.EGL_NO_CONTEXT;
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mGyroType = GyroType.Air;
        mInputVideoFps = 0;
        Log.i(TAG, "pipeline create");
        mContext = context;
        mPlayerBackend = playerBackend;
        mCallbacks = callbacks;
        mCallbackHandler = callbackHandler;
        AppContextStab.setContext(mContext); // set app context stab
    }

    public void setRendererFactory(RendererFactory rendererFactory) {
        mRendererFactory = rendererFactory;
    }

    /**
     * Blocks the caller until the new thread has created its handler and run init(), so once
     * open() returns, later posts go to a ready thread.
     */
    private void initLooper() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName("ImagePipeline");
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new Handler(Looper.myLooper());
                init();
                countDownLatch.countDown();
                // Blocks here processing posted tasks until close() posts the quit.
                Looper.loop(); // looper stop after calling looper.quit()
                Log.i(TAG, "GL thread end");
            }
        });
        mThread.start();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isDirectDecodingMode() {
        return mRenderMode == RenderWay.DirectDecoding;
    }

    /**
     * Fields are set before initLooper() because init() on the new thread reads the render mode
     * and pano offset.
     */
    public void open(String panoOffset, RenderWay renderMode) {
        Log.i(TAG, "open: " + panoOffset);

        mOpened = true;
        mPanoOffset = panoOffset;
        mRenderMode = renderMode;
        mPlayerErrorCount = 0; // for restart player when error occurs

        initLooper();

        // setSurface() now sees mOpened set and applies the surface on the looper thread, waiting
        // for it.
        if (mPendingSurface != null) {
            setSurface(mPendingSurface);
        }
    }

    public void close() {
        Log.i(TAG, "close");
        if(!mOpened) {
            return;
        }
        if(mHandler != null) {
            // deInit and quit run in one task, after every task already queued, so all looper-side
            // resources are freed on their own thread before join() returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deInit();
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            });
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler = null;
            mThread = null;
        }
        mOpened = false;
        mPanoOffset = null; // reset pano offset

        mCurrentGyroMatrix = null;

        // reset record
        if(mOutRecordState != RecordState.Idle) {
            Log.e(TAG, "close image pipeline without stopping recorder, recorder file may corrupt!");
            mOutRecordState = RecordState.Idle;
        }
    }

    /**
     * In GL mode this is the matrix of the last drawn frame; in direct mode it is taken from the
     * player's surface client.
     */
    public float[] getCurrentGyroMatrix() {
        // In direct decoding mode, gyro matrix comes from the player.
        if(!isDirectDecodingMode()) {
            return mCurrentGyroMatrix;
        } else {
            // Local copy so a concurrent reset on the looper thread cannot null the field between
            // the check and the use.
            PlayerAdapter playerAdapter = mPlayerAdapter;
            if (playerAdapter == null) {
                return null;
            }
            SurfaceClient.ImageInfo imageInfo = playerAdapter.getSurfaceClient().getImageInfo();
            return imageInfo != null ? imageInfo.gyroMatrix : null;
        }
    }

    // called in gl thread
    private void reInitPlayer() {
        synchronized(mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                Log.i(TAG, "reset player adapter");
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
            if(isDirectDecodingMode() && mOutSurface == null) {
                Log.i(TAG, "surface not set, delay init player");
                return;
            }

            mPlayerAdapter = new PlayerAdapter();
            // The listener is handed mHandler, so onError() runs on the looper thread and can
            // rebuild the player there.
            mPlayerAdapter.setErrorListener(new PlayerAdapter.ErrorListener() {
                @Override
                public void onError(final int err) {
                    if(mPlayerErrorCount <= PLAYER_MAX_RETRY_COUNT) {
                        Log.e(TAG, "player met error, re-init");
                        ++mPlayerErrorCount;
                        reInitPlayer(); // reset and re-init
                    } else {
                        Log.e(TAG, "player met error: " + err);
                        invokeCallback(new Runnable() {
                            @Override
                            public void run() {
                                // -201 reports that the player failed more times than the retry
                                // limit allows.
                                mCallbacks.onPipelineError(ImagePipeline.this, -201, err, "");
                            }
                        });
                    }
                }
            }, mHandler);

            if (isDirectDecodingMode()) {
                Log.i(TAG, "init player, direct render mode");

                final Surface surface = mOutSurface; // get surface reference, don't use instance variable
                mPlayerAdapter.init(mContext, mLooper, mPlayerBackend == PlayerBackend.ARPlayer ? PlayerAdapter.PlayerImpl.ARPlayer : PlayerAdapter.PlayerImpl.InstaPlayer,
                        mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
            } else {
                Log.i(TAG, "init player, gl render mode");

                // In GL mode the player decodes into SurfaceSpirit's input surface, and the spirit
                // is then given the player's surface client.
                final Surface surface = mSurfaceSpirit.getInputSurface();
                mPlayerAdapter.init(mContext, mLooper, mPlayerBackend == PlayerBackend.ARPlayer ? PlayerAdapter.PlayerImpl.ARPlayer : PlayerAdapter.PlayerImpl.InstaPlayer,
                        mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
                mSurfaceSpirit.setSurfaceClient(mPlayerAdapter.getSurfaceClient());
            }
        }
    }

    /**
     * Encoder callbacks are delivered through mHandler, so the onRecorder* handlers run on the
     * looper thread and touch record state without locks.
     */
    private TextureEncoder createTextureEncoder() {
        return new TextureEncoder(new TextureEncoder.Callbacks() {
            @Override
            public void onError(int err) {
                onRecorderError(err);
            }
            @Override
            public void onComplete() {
                onRecorderComplete();
            }

            @Override
            public void onInfo(int type, int extra, Object obj) {
                onRecorderInfoUpdate(type, extra, obj);
            }
        }, mHandler);
    }

    // in gl thread
    private void init() {
        if (!isDirectDecodingMode()) {
            Log.i(TAG, "init image capture");
            mImageCapture = new ImageCapture(new ImageCapture.Callbacks() {
                @Override
                public void onImageCaptured(int width, int height, int quality, String path) {
                    performImageCaptured(width, height, quality, path);
                }
            }, mHandler);

            // create surface spirit
            Log.i(TAG, "init surface spirit");
            mSurfaceSpirit = new SurfaceSpirit(mVideoWidth, mVideoHeight, new SurfaceSpirit.Callbacks() {
                @Override
                public void onTextureUpdate(SurfaceSpirit spirit, final ARTexture texture) {
                    // Ignores updates from a spirit that has since been released or replaced.
                    if(spirit != mSurfaceSpirit) {
                        return;
                    }

                    // Coalesces updates: only one render task is queued at a time, so when
                    // rendering lags, intermediate textures are skipped rather than queued.
                    if (!mTextureUpdated) {
                        mTextureUpdated = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performTextureUpdate(texture);
                                // Cleared after the frame is processed, allowing the next update
                                // to be posted.
                                mTextureUpdated = false;
                            }
                        });
                    }
                }
            }, null);

            reInitPlayer();
        } else if(mOutSurface != null) {
            reInitPlayer();
        } else {
            Log.i(TAG, "surface not set currently, won't init player");
        }
    }

    /**
     * Stops the player first so no more frames arrive, releases capture and any recorder whatever
     * its status, destroys the EGL surface before its core, and clears the surfaces so the next
     * open() starts with none.
     */
    private void deInit() {
        Log.i(TAG, "deInit");
        synchronized(mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
        }

        if (mImageCapture != null) {
            mImageCapture.release();
            mImageCapture= null;
        }

        if (mInnerRecordStatus != RecordStatus.Idle) {
            Log.w(TAG, "deInit: recorder status: " + mInnerRecordStatus);
            mRecorder.release();
            mRecorder = null;
            mInnerRecordStatus = RecordStatus.Idle;
        }

        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }

        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if(mSurfaceSpirit != null) {
            mSurfaceSpirit.release();
            mSurfaceSpirit = null;
        }

        mOutSurface = null;
        mPendingSurface = null;

        mTextureUpdated = false;
    }

    public void release() {
        Log.i(TAG, "release");
        if(mOpened) {
            close();
        }
        // Marks the object so finalize() does not release it again.
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if(!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * In direct mode the offset is only stored. In GL mode an unchanged offset (both null or
     * equal) is ignored; otherwise the new offset is set on the looper thread and the renderer is
     * rebuilt at the next frame, so GL mode requires the pipeline to be open.
     */
    public void updatePanoOffset(final String offset) {
        Log.i(TAG, "update pano offset: " + offset);
        if(isDirectDecodingMode()) {
            mPanoOffset = offset;
        } else {
            boolean panoTheSame = false;
            if(offset == null) {
                panoTheSame = mPanoOffset == null;
            } else {
                panoTheSame = mPanoOffset != null && offset.equals(mPanoOffset);
            }
            if (panoTheSame) {
                return; // don't need update
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPanoOffset = offset;
                    mRendererDirty = true;
                }
            });
        }
    }

    /**
     * Posts to the callback handler when one was given, so callbacks never run on the looper
     * thread in that case.
     */
    private void invokeCallback(Runnable runnable) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(runnable);
        } else {
            // no callback handler: run on the calling thread
            runnable.run();
        }
    }

    // called in gl thread
    private void performTextureUpdate(final ARTexture texture) {
        // perform capture
        try {
            // remove() throws when no request is queued, and the catch treats that as nothing to
            // capture.
            ImageCaptureParam param = mImageCaptureRequests.remove();
            mImageCapture.capture(texture, param.width, param.height, param.quality, param.path);
        } catch (NoSuchElementException e) {
            // for empty check, no-op
        }

        // perform record
        if (mInnerRecordStatus == RecordStatus.Recording) {
            mRecorder.postFrame(texture);
        }

        // check context and (re)create egl surface
        if (mEglCore != null && mSharedEglContext != texture.eglContext) {
            Log.i(TAG, "egl context changed");
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.i(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
            Log.i(TAG, "release old egl core");
            mEglCore.release();
            mEglCore = null;
        }
        if (mEglCore == null) {
            Log.i(TAG, "create egl core");
            mSharedEglContext = texture.eglContext;
            mEglCore = new EglCore(mSharedEglContext, false);
        }
        // A window surface is made only when an output surface exists; its buffer size is set to
        // the computed output size first, and the renderer is marked dirty because it depends on
        // that size.
        if (mOutSurface != null && mEglSurface == EGL10.EGL_NO_SURFACE) {
            Resolution res = RendererBridge.getOutputSize(mRenderMode, mVideoWidth, mVideoHeight, 0, mVideoHeight);
            mOutWidth = res.width;
            mOutHeight = res.height;
            Log.i(TAG, "output buffer size: " + mOutWidth + "x" + mOutHeight);
            JniUtils.setSurfaceBufferSize(mOutSurface, mOutWidth, mOutHeight);

            Log.i(TAG, "create egl surface");
            mEglSurface = mEglCore.createWindowSurface(mOutSurface);
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            mRendererDirty = true;
        }

        final int retv;
        if (mRendererDirty) {
            Log.i(TAG, "re-create renderer");
            if (mRenderer != null) {
                Log.i(TAG, "deInit old renderer");
                mRenderer.deInit();
            }
            // The renderer takes the current pano offset, gyro type and output size, and is told
            // whether the texture is an OES external texture.
            mRenderer = RendererBridge.createRenderer(mRenderMode, mPanoOffset, ARTexture.Type.GLES2_OES == texture.type, mOutWidth, mOutHeight, false, mGyroType);
            retv = mRenderer.init();
            // On failure the error is recorded as -203 and reported; the failed renderer is kept
            // but never drawn with, because rendering requires mPipelineError to be 0.
            if (retv != 0) {
                Log.e(TAG, "failed init renderer: " + retv);
                mPipelineError = -203;
                invokeCallback(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onPipelineError(ImagePipeline.this, mPipelineError, retv, "init renderer");
                    }
                });
            }
            mRendererDirty = false;
        }

        // render
        if (mPipelineError == 0 && mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            mRenderer.render(texture.textureId, texture.matrix, texture.gyroMatrix);
            mEglCore.swapBuffers(mEglSurface);
            mCurrentGyroMatrix = texture.gyroMatrix;
        }
    }

    /**
     * Called through ImageCapture's callbacks, which are delivered on mHandler.
     */
    private void performImageCaptured(final int width, final int height, final int quality, final String path) {
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineImageCaptured(ImagePipeline.this, width, height, quality, path);
            }
        });
    }

    /**
     * Runs on the looper thread; the same surface is ignored. In GL mode only the EGL surface is
     * destroyed and the next frame recreates it for the new surface; in direct mode the player is
     * torn down and rebuilt on the new surface, or left absent when it is null.
     */
    private void performSetSurface(Surface surface) {
        Log.i(TAG, "perform set surface: " + (surface != null ? surface.hashCode() : "null"));
        Surface oldOutSurface = mOutSurface;
        if(oldOutSurface == surface) {
            Log.i(TAG, "surface not changed");
            return;
        }
        mOutSurface = surface;
        if(!isDirectDecodingMode()) {
            Log.i(TAG, "gl render mode, outSurface: " + mOutSurface + ", egl surface: " + mEglSurface);

            if(mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.i(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
        } else {
            synchronized(mPlayerSyncObj) {
                if (mPlayerAdapter != null) {
                    mPlayerAdapter.reset();
                    mPlayerAdapter = null;
                }
            }

            if (mOutSurface != null) {
                reInitPlayer();
            }
        }
    }

    public void setGyroType(GyroType gyroType) {
        mGyroType = gyroType;
    }

    public void setInputFormat(String inputFormat) {
        this.mInputFormat = inputFormat;
    }

    public void setInputFps(double fps) {
        mInputVideoFps = fps;
    }

    public void setInputWideoResolution(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Called on the caller's thread; input is dropped while no adapter exists, for example before
     * open(), in direct mode without a surface, or between a reset and a re-init.
     */
    public void putImage(ImageData imageData) {
        synchronized(mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                // put image
                mPlayerAdapter.putInput(imageData);
            }
        }
    }

    /**
     * mAudioSourceType is set by the start task on the looper thread, so audio arriving before
     * that task has run is filtered by the value from the previous recording; the looper-side
     * check also drops audio once the recorder has left Recording.
     */
    public void putAudio(final AudioData audioData) {
        if (!mOpened || mOutRecordState != RecordState.Started || mAudioSourceType != AudioSourceType.OutsideSource) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus == RecordStatus.Recording) {
                    mRecorder.putAudioData(audioData);
                }
            }
        });
    }

    /**
     * Before open() the surface is stored and applied later; afterwards the caller blocks until
     * the looper thread has applied it.
     */
    public void setSurface(final Surface surface) {
        Log.i(TAG, "set surface(" + (surface != null ? surface.hashCode() : "null") + "): " + surface);
        if (!mOpened) {
            Log.i(TAG, "pending set surface: " + surface);
            mPendingSurface = surface;
            return;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performSetSurface(surface);
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void enableRecordAudio(boolean enable) {
        mHintRecordAudio = enable;
    }

    /**
     * Validation and the caller-side state change are synchronous, so a second start throws at
     * once; the recorder itself is built later on the looper thread, where an unfinished or failed
     * earlier recording makes the start a silent no-op.
     */
    public void startRecordVideo(final RecordParam recordParam, final String path) {
        Log.i(TAG, "start record");
        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to record encoded video");
        }
        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }

        if (mOutRecordState != RecordState.Idle) {
            throw new IllegalStateException("start record: state: " + mOutRecordState);
        }

        mOutRecordState = RecordState.Started;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rejected on the GL thread, not reported to the caller, for example when a prior
                // recording has not yet completed or was left in Error.
                if (mInnerRecordStatus != RecordStatus.Idle) {
                    Log.e(TAG, "start record: Record status: " + mInnerRecordStatus);
                    return;
                }
                boolean isStream = false;
                if (path.toLowerCase().startsWith("rtmp") || path.toLowerCase().startsWith("rtsp")) {
                    isStream = true;
                }
                mRecordFile = path;
                mRecorder = createTextureEncoder();
                mRecorder.setInput(mPanoOffset, false, mGyroType);
                // a renderer from the factory may choose the recorded size
                RendererFactory.OutputSize outputSize = new RendererFactory.OutputSize();
                outputSize.width = recordParam.width;
                outputSize.height = recordParam.height;
                if (mRendererFactory != null) {
                    mRecorder.setRenderer(mRendererFactory.newRenderer(mVideoWidth, mVideoHeight, path, mCurrentGyroMatrix != null, false, outputSize));
                }
                mRecorder.setOutput(recordParam.fps, outputSize.width, outputSize.height, recordParam.bitrate, recordParam.format,
                                recordParam.renderWay, path, isStream);
                // Audio choice: outside source uses the given csd and is fed by putAudio();
                // otherwise the recorder captures audio itself with the given parameters; with no
                // audio the deprecated hint decides between the recorder's own capture and none.
                if(recordParam.hasAudio) {
                    if(recordParam.outsideAudioSource) {
                        Log.i(TAG, "record with outside audio source, channels=" + recordParam.channels
                                + ", sampleRate=" + recordParam.sampleRate + ", csd size=" + recordParam.csd.length);
                        mRecorder.setAudioInfo(recordParam.channels, recordParam.sampleRate,
                                recordParam.csd, 0, recordParam.csd.length);
                        mAudioSourceType = AudioSourceType.OutsideSource;
                    } else {
                        Log.i(TAG, "record with inner audio recorder, channels=" + recordParam.channels
                                + ", sampleRate=" + recordParam.sampleRate);
                        mRecorder.setAudioRecordParam(recordParam.channels, recordParam.sampleRate, recordParam.audioBitrate);
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    }
                } else {
                    if(mHintRecordAudio) {
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    } else {
                        mAudioSourceType = AudioSourceType.None;
                    }
                }
                // The flag tells the recorder whether to run its own audio capture.
                mRecorder.start(mAudioSourceType == AudioSourceType.InnerRecorder);
                mInnerRecordStatus = RecordStatus.Recording;
            }
        });
    }

    /**
     * The caller-side state returns to Idle at once; the recorder moves to WaitingStop and reaches
     * Idle only when onRecorderComplete() fires.
     */
    public void stopRecordVideo() {
        Log.i(TAG, "stop record");
        if(!mOpened) {
            throw new java.lang.IllegalStateException("start record video: image pipeline not open");
        }

        if (mOutRecordState != RecordState.Started) {
            throw new IllegalStateException("stop record video: state: " + mOutRecordState);
        }

        mOutRecordState = RecordState.Idle;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus != RecordStatus.Recording) {
                    Log.w(TAG, "stop record: current status: " + mInnerRecordStatus);
                    return;
                }
                mRecorder.stop();
                mInnerRecordStatus = RecordStatus.WaitingStop; // waiting for finish
            }
        });
    }

    /**
     * Blocks until the looper thread has released any recorder in a non-Idle status, including
     * Error, and deleted its output file; this is the only way short of close() to leave Error.
     */
    public void resetRecord() {
        Log.i(TAG, "reset record");
        if(!mOpened) {
            Log.i(TAG, "reset record: image pipeline not open");
            return;
        }

        mOutRecordState = RecordState.Idle;
        CountDownLatch countDownLatch = new CountDownLatch(1);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus == RecordStatus.Idle) {
                    Log.w(TAG, "reset record, is idle status");
                    countDownLatch.countDown();
                    return;
                }
                if (mInnerRecordStatus == RecordStatus.Recording
                        || mInnerRecordStatus == RecordStatus.WaitingStop) {
                    Log.w(TAG, "reset record when recorder not complete(status:" + mInnerRecordStatus + "), record file will removed");
                }
                mRecorder.release();
                mRecorder = null;
                new File(mRecordFile).delete();
                mRecordFile = null;
                mInnerRecordStatus = RecordStatus.Idle;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "reset record complete");
    }

    /**
     * Completion is acted on only in WaitingStop, so one arriving after resetRecord() or an error
     * is ignored.
     */
    private void onRecorderComplete() {
        Log.i(TAG, "on recorder complete");
        if (mInnerRecordStatus != RecordStatus.WaitingStop) {
            Log.i(TAG, "on recorder complete, status: " + mInnerRecordStatus);
            return;
        }
        mRecorder.release();
        mRecorder = null;
        mRecordFile = null;
        mInnerRecordStatus = RecordStatus.Idle;
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordComplete(ImagePipeline.this);
            }
        });
    }

    // gl thread
    private void onRecorderError(final int err) {
        Log.i(TAG, "on recorder error: " + err);
        mInnerRecordStatus = RecordStatus.Error;
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordError(ImagePipeline.this, err);
            }
        });
    }

    // gl thread
    private void onRecorderInfoUpdate(final int type, final int extra, final Object obj) {
        if (mInnerRecordStatus == RecordStatus.Recording) {
            invokeCallback(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onPipelineInfo(type, extra, obj);
                }
            });
        }
    }
    
    /**
     * The request is only queued; the next texture update serves it and the result arrives through
     * onPipelineImageCaptured, so nothing is captured while no frames flow.
     */
    public void captureImage(int width, int height, int quality, String path) {
        Log.i(TAG, "capture image, width: " + width + ", height: " + height);
        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to capture image");
        }
        if (!mOpened) {
            throw new RuntimeException("capture image: image pipeline not open");
        }
        mImageCaptureRequests.add(new ImageCaptureParam(width, height, quality, path));
    }
}
