/*
 * Turns frame textures into an H.264 file or RTMP stream. The setters store settings on the
 * caller's thread; start, postFrame, putAudioData, stop and release post work to one
 * HandlerThread, which owns the MediaCodec encoder, the EGL context and the MediaSink.
 * performStart creates the sink and an encoder with an input surface, then sets up audio.
 * drawFrame renders each texture into that surface through prepareContext's renderer, and drain
 * moves encoded buffers to the sink, restamped from the frame times in mFrameTimes, with video and
 * audio times both counted from the first drawn frame. performStart and prepareContext read the
 * settings, so they are set before start; errors and infos are posted to the callback handler, and
 * only the first error is reported.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Encodes frame textures to H.264 with MediaCodec (surface input) and writes an mp4 file with
 * MediaMuxer, or publishes FLV over RTMP for a stream output, with AAC audio from the microphone
 * or from an outside source. The textures are drawn on the "TextureEncoder" thread in an EGL
 * context shared with the texture's, through the renderer of the render way. Results come on the
 * handler given.
 * Infos: 1 = encoding fps (once a second), 2 = output started, 3 = time of the first frame
 * (Long, ns).
 */
public class TextureEncoder {
    private static final String TAG = "TextureEncoder";

    /**
     * Error codes passed to onError: output or sink, encoder setup, drawing, microphone audio.
     */
    public static final int ERR_OUTPUT = -601;
    public static final int ERR_ENCODER = -602;
    public static final int ERR_RENDER = -603;
    public static final int ERR_AUDIO = -604;

    public static final int INFO_FPS = 1;
    public static final int INFO_OUTPUT_STARTED = 2;
    public static final int INFO_FIRST_FRAME_TIME = 3;

    public interface Callbacks {
        void onError(int err);

        void onComplete();

        void onInfo(int type, int extra, Object obj);
    }

    private final Callbacks mCallbacks;
    private final Handler mCallbackHandler;
    /**
     * All encoder, EGL and sink work runs on this thread, one task at a time in the order posted.
     */
    private final HandlerThread mThread;
    private final Handler mHandler;

    private String mOffset;
    private boolean mOesTexture;
    /**
     * Gyro type for the stitching renderer unless setInput gives another.
     */
    private GyroType mGyroType = GyroType.Air;
    private int mFps;
    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private String mFormat;
    private RenderWay mRenderWay;
    private String mPath;
    private boolean mIsStream;
    private int mPushMode;
    private final List<String> mOptions = new ArrayList<>();

    private boolean mOutsideAudio;
    private int mAudioChannels;
    private int mAudioSampleRate;
    /**
     * Microphone AAC bitrate unless setAudioRecordParam gives another.
     */
    private int mAudioBitrate = 64000;
    private byte[] mAudioCsd;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private EglCore mEglCore;
    /**
     * The texture context the current EGL core shares with; a frame from any other context
     * rebuilds it.
     */
    private EGLContext mSharedContext;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private Renderer mRenderer;
    /**
     * From setRenderer; when null, prepareContext chooses a renderer by render way.
     */
    private Renderer mGivenRenderer;
    private MediaSink mMuxer;
    /**
     * Sink track indices, -1 until the track is added; until then that track's samples are not
     * written.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private AudioEncoder mAudioEncoder;
    /**
     * Timestamps of drawn frames in draw order; drain gives each encoded frame the oldest one.
     */
    private final ArrayDeque<Long> mFrameTimes = new ArrayDeque<>();
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    /**
     * Volatile because postFrame reads them on the caller's thread while the encoder thread writes
     * them.
     */
    private volatile boolean mStarted;
    private volatile boolean mFailed;
    private boolean mStopping;
    /**
     * Time of the first drawn frame in ns, -1 before it; every output timestamp, audio included,
     * counts from here.
     */
    private long mFirstFrameNs = -1;
    /**
     * Time of the last drawn frame, for the live mode rate limit.
     */
    private long mLastDrawnNs = -1;
    private long mFpsWindowStartNs;
    private int mFpsWindowFrames;
    /**
     * Makes INFO_OUTPUT_STARTED go out only once.
     */
    private boolean mOutputStarted;

    public TextureEncoder(Callbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mCallbackHandler = handler;
        mThread = new HandlerThread("TextureEncoder");
        // The encoder thread runs from here until release.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * Pano offset for stitching, whether the textures are external OES ones, and the gyro type.
     */
    public void setInput(String offset, boolean oesTexture, GyroType gyroType) {
        mOffset = offset;
        mOesTexture = oesTexture;
        mGyroType = gyroType;
    }

    /**
     * format: "mp4" or "fragmented_mp4" (written as mp4) for a file; "flv" for a stream, published
     * to an rtmp URL. Any other output fails at start with ERR_OUTPUT, and so does a stream whose
     * server cannot be reached or refuses the publish.
     */
    public void setOutput(int fps, int width, int height, int bitrate, String format, RenderWay renderWay, String path, boolean isStream) {
        mFps = fps;
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mFormat = format;
        mRenderWay = renderWay;
        mPath = path;
        mIsStream = isStream;
    }

    /**
     * A renderer to draw with instead of the render way's own; it is initialised on the encoder
     * thread.
     */
    public void setRenderer(Renderer renderer) {
        mGivenRenderer = renderer;
    }

    /**
     * Audio comes through putAudioData as AAC frames; csd is the AAC config.
     */
    public void setAudioInfo(int channels, int sampleRate, byte[] csd, int offset, int size) {
        // Marks audio as coming from outside; the csd range is copied, so the caller may reuse its
        // array.
        mOutsideAudio = true;
        mAudioChannels = channels;
        mAudioSampleRate = sampleRate;
        mAudioCsd = new byte[size];
        System.arraycopy(csd, offset, mAudioCsd, 0, size);
    }

    /**
     * Parameters of the microphone recording used when start(true).
     */
    public void setAudioRecordParam(int channels, int sampleRate, int bitrate) {
        // performStart uses 1 channel and 44100 Hz in place of zero values.
        mAudioChannels = channels;
        mAudioSampleRate = sampleRate;
        mAudioBitrate = bitrate;
    }

    /**
     * 0: live, frames come in real time and are kept to the output fps (extra ones dropped);
     * 1: export, every frame posted is encoded.
     */
    public void setFramePushMode(int mode) {
        mPushMode = mode;
    }

    /**
     * Muxer options of the form "FFMuxer:key=value". MediaMuxer has no metadata tags, so they
     * are logged at start and not written.
     */
    public void setOption(String option) {
        // Options accumulate across calls; performStart only logs them.
        mOptions.add(option);
    }

    public void start(final boolean recordAudio) {
        // performStart runs on the encoder thread and reports failure through onError, not through
        // a return value.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performStart(recordAudio);
            }
        });
    }

    /**
     * Draws the texture into the encoder; returns when it is drawn (or dropped), so the caller
     * may reuse the texture.
     */
    public void postFrame(final ARTexture texture) {
        // Frames are dropped without waiting before performStart has finished, after release and
        // after any failure.
        if (!mStarted || mFailed) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // post returns false once the looper has quit, and then there is nothing to wait for.
        if (!mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    drawFrame(texture);
                } finally {
                    latch.countDown();
                }
            }
        })) {
            return;
        }
        try {
            // The caller is blocked until drawFrame has run on the encoder thread.
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }

    public void putAudioData(final AudioData audioData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Audio is dropped before the first drawn frame, before the sink and audio track
                // exist, and after stop, so no audio time is negative. Audio at 2,040,000,000 ns
                // after a first frame at 2,000,000,000 ns gets 40,000 µs.
                if (mMuxer == null || mAudioTrack < 0 || mFirstFrameNs < 0 || audioData.timestampNs < mFirstFrameNs) {
                    return;
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(audioData.offset, audioData.size, (audioData.timestampNs - mFirstFrameNs) / 1000, 0);
                writeSample(mAudioTrack, ByteBuffer.wrap(audioData.data), info);
            }
        });
    }

    /**
     * Ends the stream; onComplete comes when the file is finished, or could not be.
     */
    public void stop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performStop();
            }
        });
    }

    public void release() {
        // Cleared first on the caller's thread, so postFrame returns at once from now on.
        mStarted = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
        // quitSafely still runs every task already posted, releaseResources included, and join
        // waits for them.
        mThread.quitSafely();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void performStart(boolean recordAudio) {
        if (mIsStream ? !"flv".equals(mFormat) : !("mp4".equals(mFormat) || "fragmented_mp4".equals(mFormat))) {
            Log.e(TAG, "output not supported: " + mFormat + (mIsStream ? " stream " : " file ") + mPath);
            fail(ERR_OUTPUT);
            return;
        }
        for (String option : mOptions) {
            Log.i(TAG, "muxer option not written: " + option);
        }
        // With audio the sink expects 2 tracks, so it counts as started only after both the video
        // and the audio format are added.
        boolean withAudio = mOutsideAudio || recordAudio;
        try {
            // RtmpSink connects and publishes in its constructor, so an unreachable server or a
            // refused publish fails here with mMuxer still null.
            mMuxer = mIsStream ? new RtmpSink(mPath, withAudio ? 2 : 1) : new MuxerSink(mPath, withAudio ? 2 : 1);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
            // One key frame per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "encoder start failed: " + e);
            // mMuxer shows which step failed: null means the sink itself could not be made.
            fail(mMuxer == null ? ERR_OUTPUT : ERR_ENCODER);
            // Undoes whatever was set up, stopping the sink if one was made.
            releaseResources();
            return;
        }
        // Outside audio adds its track now from the given csd, before the video track exists.
        if (mOutsideAudio) {
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mAudioSampleRate, mAudioChannels);
            audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mAudioCsd));
            mAudioTrack = mMuxer.addTrack(audioFormat);
        } else if (recordAudio) {
            mAudioEncoder = new AudioEncoder(mAudioChannels > 0 ? mAudioChannels : 1, mAudioSampleRate > 0 ? mAudioSampleRate : 44100,
                    mAudioBitrate, new AudioEncoder.Listener() {
                @Override
                public void onFormat(final MediaFormat format) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the track when stop or release has already dropped the sink.
                            if (mMuxer != null) {
                                mAudioTrack = mMuxer.addTrack(format);
                                checkOutputStarted();
                            }
                        }
                    });
                }

                @Override
                public void onSample(ByteBuffer data, MediaCodec.BufferInfo info, long timestampNs) {
                    // The bytes are copied at once because the write happens later, on the encoder
                    // thread, through putAudioData.
                    AudioData audioData = new AudioData();
                    audioData.data = new byte[info.size];
                    data.position(info.offset);
                    data.get(audioData.data);
                    audioData.size = info.size;
                    audioData.timestampNs = timestampNs;
                    putAudioData(audioData);
                }

                @Override
                public void onError(String what) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(ERR_AUDIO);
                        }
                    });
                }
            });
            mAudioEncoder.start();
        }
        // Set last, so postFrame drops frames until the encoder and the sink are ready.
        mStarted = true;
        Log.i(TAG, "encoding " + mWidth + "x" + mHeight + "@" + mFps + " " + mRenderWay + " to " + mPath);
    }

    private void drawFrame(ARTexture texture) {
        if (!mStarted || mFailed || mStopping || mEncoder == null) {
            return;
        }
        // live: keep to the output rate
        if (mPushMode == 0 && mLastDrawnNs >= 0 && texture.timestampNs - mLastDrawnNs < 1000000000L / mFps) {
            return;
        }
        try {
            // The first frame builds the EGL context and renderer, so a failure there also ends as
            // ERR_RENDER.
            prepareContext(texture);
            mRenderer.render(texture.textureId, texture.matrix, texture.gyroMatrix);
            // The swap hands the drawn frame to the encoder through its input surface.
            mEglCore.swapBuffers(mEglSurface);
        } catch (RuntimeException e) {
            Log.e(TAG, "draw frame failed: " + e);
            fail(ERR_RENDER);
            return;
        }
        // The first drawn frame sets the zero time and starts the fps window.
        if (mFirstFrameNs < 0) {
            mFirstFrameNs = texture.timestampNs;
            mFpsWindowStartNs = System.nanoTime();
            info(INFO_FIRST_FRAME_TIME, 0, texture.timestampNs);
        }
        mLastDrawnNs = texture.timestampNs;
        mFrameTimes.add(texture.timestampNs);
        mFpsWindowFrames++;
        long now = System.nanoTime();
        if (now - mFpsWindowStartNs >= 1000000000L) {
            // Frames drawn over the real time elapsed: 29 frames in 1.02 s report 28.
            info(INFO_FPS, (int) (mFpsWindowFrames * 1000000000L / (now - mFpsWindowStartNs)), null);
            mFpsWindowStartNs = now;
            mFpsWindowFrames = 0;
        }
        // Draining without waiting after each frame keeps encoded output from piling up in the
        // encoder.
        drain(false);
    }

    private void prepareContext(ARTexture texture) {
        // Texture names are shared only within a share group, so a texture from another EGL
        // context means tearing down and rebuilding everything made in the old one.
        if (mEglCore != null && mSharedContext != texture.eglContext) {
            releaseContext();
        }
        if (mEglCore == null) {
            mSharedContext = texture.eglContext;
            mEglCore = new EglCore(texture.eglContext, true);
            mEglSurface = mEglCore.createWindowSurface(mInputSurface);
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            // OES sampling is used when setInput asked for it or when the texture itself is an OES
            // one.
            boolean oes = mOesTexture || texture.type == ARTexture.Type.GLES2_OES;
            // Only stitching uses the native renderer; every other render way draws the frame
            // unchanged with DefaultTexRenderer at the output size, unmirrored.
            mRenderer = mGivenRenderer != null ? mGivenRenderer : mRenderWay == RenderWay.DualFishEyeStitchingPlanar
                    ? RendererBridge.createRenderer(mRenderWay, mOffset, oes, mWidth, mHeight, false, mGyroType)
                    : new DefaultTexRenderer(oes ? TextureType.GL2_OES : TextureType.GL2_2D, mWidth, mHeight, false);
            // A failed init throws, and drawFrame reports it as ERR_RENDER.
            if (mRenderer.init() != 0) {
                throw new RuntimeException("renderer init failed: " + mRenderWay);
            }
            // Framebuffer 0 is the window surface's own, which is the encoder's input.
            mRenderer.setTargetFb(0);
        }
        // Made current on every frame, not only after creation, so each draw goes to the encoder
        // surface.
        mEglCore.makeCurrent(mEglSurface, mEglSurface);
    }

    /**
     * Moves encoded frames to the muxer; with endOfStream, until the encoder's end of stream.
     */
    private void drain(boolean endOfStream) {
        // Only the end-of-stream drain waits: 10 ms per dequeue, giving up 3 s after it began.
        long deadline = System.nanoTime() + 3000000000L;
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || System.nanoTime() > deadline) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format carries the encoder's SPS and PPS; RtmpSink builds its
                // sequence header from it.
                mVideoTrack = mMuxer.addTrack(mEncoder.getOutputFormat());
                checkOutputStarted();
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                boolean config = (mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec config buffers are not written and use up no frame time, which keeps
                // mFrameTimes paired with real frames.
                if (!config && mInfo.size > 0 && mVideoTrack >= 0) {
                    // the encoder stamps frames at swap time; give them the frames' own times
                    Long frameNs = mFrameTimes.poll();
                    if (frameNs != null) {
                        // A first frame at 10.000 s and this frame at 10.066 s give 66,000 µs;
                        // with the queue empty, the encoder's own time is kept.
                        mInfo.presentationTimeUs = (frameNs - mFirstFrameNs) / 1000;
                    }
                    writeSample(mVideoTrack, data, mInfo);
                }
                // Each dequeued buffer is released, whether written or not, so the encoder can
                // reuse it.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        try {
            // Sink errors, RtmpSink's network errors included, arrive as RuntimeExceptions and
            // become ERR_OUTPUT.
            mMuxer.writeSample(track, data, info);
        } catch (RuntimeException e) {
            Log.e(TAG, "write sample failed: " + e);
            fail(ERR_OUTPUT);
        }
    }

    private void checkOutputStarted() {
        // Called whenever a track is added; the info goes out the first time the sink reports
        // enough tracks.
        if (!mOutputStarted && mMuxer.isStarted()) {
            mOutputStarted = true;
            info(INFO_OUTPUT_STARTED, 0, null);
        }
    }

    private void performStop() {
        // Runs once; after a failure, or with no encoder, no onComplete is sent.
        if (mStopping || mFailed || mEncoder == null) {
            return;
        }
        mStopping = true;
        // Stopped first so no more audio samples are posted; any already queued behind this task
        // find mMuxer null and are dropped.
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder = null;
        }
        try {
            // A surface-input encoder is told of the end of input this way; drain(true) then
            // writes out everything still inside it.
            mEncoder.signalEndOfInputStream();
            drain(true);
        } catch (RuntimeException e) {
            Log.e(TAG, "finish file failed: " + e);
            fail(ERR_OUTPUT);
            // Returns without onComplete; releaseResources stops the sink later.
            return;
        }
        try {
            mMuxer.stop();
        } catch (RuntimeException e) {
            // a file that cannot be finished (a track with no samples) ends all the same: the caller judges it
            Log.e(TAG, "muxer stop failed: " + e);
        }
        // Cleared so later audio tasks and releaseResources leave the finished sink alone.
        mMuxer = null;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onComplete();
            }
        });
    }

    private void releaseContext() {
        // The renderer is deinitialised before the EGL core is released, while its GL context
        // still exists.
        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if (mEglCore != null) {
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
            mEglCore.release();
            mEglCore = null;
        }
        // Cleared so the next frame builds a fresh context.
        mSharedContext = null;
    }

    private void releaseResources() {
        // Order: microphone, then the renderer and EGL context that draw into the input surface,
        // then the encoder, the surface and the sink.
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder = null;
        }
        releaseContext();
        if (mEncoder != null) {
            try {
                // stop throws IllegalStateException when the encoder was never started; it is
                // logged and release still runs.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "encoder stop: " + e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            try {
                // Reached only when performStop did not clear the sink, such as after a failure;
                // errors from the sink's stop are logged.
                mMuxer.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "muxer stop: " + e);
            }
            mMuxer = null;
        }
    }

    private void info(final int type, final int extra, final Object obj) {
        // Infos and errors reach Callbacks on the callback handler, never on the encoder thread.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onInfo(type, extra, obj);
            }
        });
    }

    private void fail(final int err) {
        // Only the first error is reported; mFailed also stops postFrame, drawFrame and
        // performStop.
        if (mFailed) {
            return;
        }
        mFailed = true;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err);
            }
        });
    }
}
