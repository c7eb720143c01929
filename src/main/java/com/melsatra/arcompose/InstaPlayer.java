/*
 * Decodes a stream of compressed video packets (H.264 or MJPEG) with a codec onto a Surface, and
 * exposes the gyro matrix and timestamp of the frame last released. Callers feed packets through
 * put. SmoothInputSource's own thread paces them into mVideoPackets, and a HandlerThread
 * repeatedly runs loopCodec. Each pass creates the decoder from the first packet's csd if needed,
 * queues input, releases at most one decoded frame and drains the next. Per-frame metadata travels
 * beside the codec in mFrameInfoList, keyed by the pts given to each input buffer; start must
 * precede stop, and release tears down the pacing thread, decoder and HandlerThread in that order.
 */
package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.Surface;

import com.melsatra.arplayer.Codec.CodecFactory;
import com.melsatra.arplayer.Codec.ICodec;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class InstaPlayer implements SurfaceClient {
    private static final String TAG = "InstaPlayer";
    private static final boolean VERBOSE = false;
    /**
     * Zero until the first error; once set, loopCodec discards every queued packet on each pass
     * and does nothing else.
     */
    private int mError;
    private static final int kMaxCachePackets = 5;
    private OnErrorListener mErrorListener;
    /**
     * Written on the player thread in renderFrame and read by getImageInfo from other threads,
     * hence volatile; null before the first release or when a frame's info was not found.
     */
    private volatile SurfaceClient.ImageInfo mFrameInfo;
    private PlayerHandler mPlayerHandler;
    private HandlerThread mThread;
    private boolean mInputEos;
    private boolean mOutputEos;
    private boolean mCSDSent;
    private long mDelayDeadline;
    private ICodec mDecoder;
    /**
     * Packet taken from the queue but not yet accepted by the codec; it is kept across passes
     * while no input buffer is free.
     */
    private ImageData mPacket;
    private long mPendingRenderPts;
    /**
     * Index of the decoded output buffer waiting to be released to the surface, or -1 for none;
     * only one is held at a time, and while it is held no further output is dequeued.
     */
    private int mPendingRenderBuffer;
    /**
     * Earliest time, in System.nanoTime milliseconds, at which the held frame may be released.
     */
    private long mNextRenderTimeMs;
    private int mLeastRenderIntervalMs;
    /**
     * Frame metadata keyed by the pts passed to queueInputBuffer; an entry is removed when the
     * frame with that pts is rendered.
     */
    private LongSparseArray<SurfaceClient.ImageInfo> mFrameInfoList;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mFormat;
    private boolean mEmptyPacketAsEos;
    private long mFrameCount = 0L;
    private boolean mStarted;
    private Handler mEventHandler;
    private boolean mPlayerStopped;
    private SmoothInputSource mInputSource;
    public Surface mSurface;
    private SystemClock mSystemClock;
    /**
     * Packets released by the pacing thread and awaiting the codec; accessed under its own lock
     * from the pacing thread and the player thread.
     */
    private final LinkedList<ImageData> mVideoPackets;

    /**
     * Error callbacks are posted to the given looper, while all codec work runs on a dedicated
     * HandlerThread. The pacing source starts at 30 fps with a minimum cache of 3 and calls
     * putToDecodingQueue on its own thread.
     */
    public InstaPlayer(Looper looper) {
        this.mLeastRenderIntervalMs = 10;
        this.mPendingRenderBuffer = -1;
        this.mSystemClock = new SystemClock();
        this.mVideoPackets = new LinkedList();
        this.mFrameInfoList = new LongSparseArray<>();
        this.mEventHandler = new Handler(looper);
        this.mThread = new HandlerThread("InstaPlayer");
        this.mThread.start();
        this.mPlayerHandler = new PlayerHandler(this, this.mThread.getLooper());
        this.mInputSource = new SmoothInputSource(30.0D, 3, new SmoothInputSource.InputDataAvailableCallback() {
            public void onInputData(ImageData packet) {
                InstaPlayer.this.putToDecodingQueue(packet);
            }
        });
    }

    public void put(ImageData packet) {
        this.mInputSource.putData(packet);
    }

    /**
     * Runs on the pacing thread. When an add finds more than five packets, a 200 ms timer starts.
     * If a later add still finds more than five after it expires, every packet lacking the
     * key-frame bit (flag 1) is dropped, or every packet for MJPEG, and the timer restarts. An add
     * that finds five or fewer clears the timer.
     */
    private void putToDecodingQueue(ImageData packet) {
        synchronized (this.mVideoPackets) {
            this.mVideoPackets.add(packet);
            if (this.mVideoPackets.size() > 5) {
                long curTime = System.nanoTime();
                if (this.mDelayDeadline == 0L) {
                    this.mDelayDeadline = curTime + 200000000L;
                } else if (this.mDelayDeadline <= curTime) {
                    // Walks the whole queue from newest to oldest, so for H.264 only key frames
                    // remain.
                    Iterator itr = this.mVideoPackets.descendingIterator();
                    while (itr.hasNext()) {
                        ImageData imageData = (ImageData) itr.next();
                        if (("mjpeg".equals(this.mFormat)) || ((imageData.flags & 0x1) == 0)) {
                            itr.remove();
                        }
                    }
                    Log.w("InstaPlayer", "player playback to slow, drop input, remain: " + this.mVideoPackets.size());
                    this.mDelayDeadline = 0L;
                }
            } else {
                this.mDelayDeadline = 0L;
            }
        }
    }

    public void setVideoSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    /**
     * Maps the stream rate to a minimum gap between rendered frames shorter than the frame period:
     * 30 fps (33.3 ms per frame) gives 25 ms, and any rate not listed gives 10 ms. The pacing
     * source gets the same rate for its wait time.
     */
    public void setSourceStreamFPS(int fps) {
        if (fps == 30) {
            this.mLeastRenderIntervalMs = 25;
        } else if (fps == 25) {
            this.mLeastRenderIntervalMs = 30;
        } else if (fps == 20) {
            this.mLeastRenderIntervalMs = 40;
        } else if (fps == 15) {
            this.mLeastRenderIntervalMs = 50;
        } else if (fps == 10) {
            this.mLeastRenderIntervalMs = 80;
        } else {
            this.mLeastRenderIntervalMs = 10;
        }
        this.mInputSource.setFps(fps);

        Log.i("InstaPlayer", "fps set to " + fps + " -> least render interval set to " + this.mLeastRenderIntervalMs);
    }

    public void setPreviewSurface(Surface surface) {
        this.mSurface = surface;
    }

    public void setEmptyPacketAsEos(boolean emptyPacketAsEos) {
        this.mEmptyPacketAsEos = emptyPacketAsEos;
    }

    public SurfaceClient.ImageInfo getImageInfo() {
        return this.mFrameInfo;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    /**
     * Starts the pts clock and posts the first loop message; onLoopCodec reposts it after each
     * pass. A second call while started does nothing.
     */
    public void start() {
        if (this.mStarted) {
            return;
        }
        this.mStarted = true;
        this.mSystemClock.start();
        this.mPlayerHandler.sendMessage(this.mPlayerHandler.obtainMessage(2));
    }

    /**
     * Blocks the caller until the player thread has run onCoreStop. After that, mPlayerStopped
     * makes the handler ignore every later message except to release a stop waiter, so a stopped
     * player cannot be restarted.
     */
    public void stop() {
        if (!this.mStarted) {
            return;
        }
        this.mStarted = false;
        TaskWaiter taskWaiter = new TaskWaiter();
        this.mPlayerHandler.sendMessage(this.mPlayerHandler.obtainMessage(3, taskWaiter));
        taskWaiter.await();
    }

    /**
     * Stops the pacing thread first so no packets arrive during shutdown, then waits for the
     * player thread to stop the decoder, then quits and joins that thread.
     */
    public void release() {
        this.mInputSource.release();
        stop();
        this.mThread.quit();
        try {
            this.mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first non-zero error is kept and reported; the listener is called on the
     * constructor's looper and has to be set before an error occurs.
     */
    private void notifyAndSetError(final int err) {
        if (this.mError == 0) {
            this.mError = err;
            this.mEventHandler.post(new Runnable() {
                public void run() {
                    InstaPlayer.this.mErrorListener.onError(InstaPlayer.this, err);
                }
            });
        }
    }

    /**
     * Runs on the player thread. The loop runs at most once because renderFrame clears the held
     * frame; then the decoder is stopped and released, the queue emptied and the clock reset.
     */
    private void onCoreStop() {
        Log.i("InstaPlayer", "InstaPlayer onCoreStop");
        while (isFrameAvailable()) {
            renderFrame();
        }
        if (this.mDecoder != null) {
            this.mDecoder.stop();
            this.mDecoder.release();
            this.mDecoder = null;
            this.mVideoPackets.clear();
        }
        this.mSystemClock.reset();
        this.mPlayerStopped = true;
    }

    /**
     * Returns true when a packet was consumed, so loopCodec keeps calling until the queue is empty
     * or the codec has no free input buffer.
     */
    private boolean fillInputSource() {

        boolean moreInputData = false;
        if (this.mPacket == null) {
            synchronized (this.mVideoPackets) {
                if (!this.mVideoPackets.isEmpty()) {
                    this.mPacket = this.mVideoPackets.pop();
                }
            }
        }
        if (this.mPacket != null) {
            ImageData packet = this.mPacket;
            ICodec decoder = this.mDecoder;
            // The codec pts is the time in microseconds since start, not the packet's own
            // timestamp; the packet's timestamp is kept in mFrameInfoList under this pts.
            long timeUs = this.mSystemClock.getCurrentTimeUs();
            int inputBufIndex = decoder.dequeueInputBuffer(0L);
            // With no free input buffer the packet stays in mPacket, and returning false ends the
            // fill loop.
            if (inputBufIndex >= 0) {
                // An empty packet becomes end of stream (flag 4) only if enabled; either way it is
                // consumed and filling continues.
                if (packet.data_size == 0) {
                    if (this.mEmptyPacketAsEos) {
                        this.mInputEos = true;
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 4);
                        Log.i("InstaPlayer", "codec input eos");
                    } else {
                        Log.i("InstaPlayer", "received empty packet, dropped");
                    }
                    this.mPacket = null;
                    moreInputData = true;
                } else {
                    SurfaceClient.ImageInfo imageInfo = new SurfaceClient.ImageInfo();
                    imageInfo.gyroMatrix = packet.gyroMatrix;
                    imageInfo.timestampNs = packet.timestampNs;
                    this.mFrameInfoList.append(timeUs, imageInfo);

                    ByteBuffer buffer = decoder.getInputBuffer(inputBufIndex);
                    ((Buffer) buffer).clear();
                    // Codec config data is prepended to the first packet only, so that input
                    // buffer needs room for csd plus payload.
                    if (!this.mCSDSent) {
                        buffer.put(packet.csd);
                        this.mCSDSent = true;
                    }
                    buffer.put(packet.data, packet.data_offset, packet.data_size);
                    ((Buffer) buffer).flip();
                    int flags = 0;
                    // Only the key-frame bit (1) of the packet flags is passed to the codec.
                    if ((packet.flags & 1) != 0) {
                        flags |= 1;
                    }
                    decoder.queueInputBuffer(inputBufIndex, 0, buffer.remaining(), timeUs, flags);
                    this.mPacket = null;
                    moreInputData = true;
                }
            }
        }
        return moreInputData;
    }

    /**
     * Dequeues at most one output buffer per call and hands it to putFrame; it does nothing while
     * a frame is held or after end of stream, so at most one decoded frame waits at a time.
     */
    private boolean drainDecoderOutput(long deadline) {
        boolean moreOutputData = false;
        if ((!this.mOutputEos) && (!isFramesFull())) {
            // Called from loopCodec, deadline lies ten seconds ahead, so this difference is
            // negative and clamps to zero and the dequeue does not block.
            long timeoutUs = (System.nanoTime() - deadline) / 1000L;
            if (timeoutUs < 0L) {
                timeoutUs = 0L;
            }
            ICodec decoder = this.mDecoder;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int decoderStatus = decoder.dequeueOutputBuffer(info, timeoutUs);
            // -1 ends the drain loop; -2, -3 and other negative statuses carry no frame but return
            // true so draining continues.
            switch (decoderStatus) {
                case -3:
                    if (Build.VERSION.SDK_INT < 21) {
                        Log.i("InstaPlayer", "decoder output buffers changed (we don't care)");
                    } else {
                        Log.i("InstaPlayer", "output buffers changed");
                    }
                    moreOutputData = true;
                    break;
                case -1:
                    break;
                case -2:
                    moreOutputData = true;
                    break;
                default:
                    if (decoderStatus < 0) {
                        Log.i("InstaPlayer", "drainDecoderOutput dequeueOutputBuffer, return " + decoderStatus);
                        moreOutputData = true;
                    } else {
                        putFrame(decoderStatus, info.presentationTimeUs);
                        // Flag 4 on an output buffer marks end of stream, after which no further
                        // output is dequeued.
                        if ((info.flags & 4) != 0) {
                            Log.d("InstaPlayer", "decoder output end");
                            this.mOutputEos = true;
                        }
                        moreOutputData = true;
                    }
                    break;
            }
        }
        return moreOutputData;
    }

    /**
     * Holds the index until renderFrame; a second frame while one is held throws, which
     * drainDecoderOutput avoids by checking isFramesFull first.
     */
    private void putFrame(int index, long pts) {
        if (this.mPendingRenderBuffer != -1) {
            throw new IndexOutOfBoundsException("one frame is in render list now: " + this.mPendingRenderBuffer);
        }
        this.mPendingRenderBuffer = index;
        this.mPendingRenderPts = pts;
    }

    private boolean isFramesFull() {
        return this.mPendingRenderBuffer != -1;
    }

    private boolean isFrameAvailable() {
        return this.mPendingRenderBuffer != -1;
    }

    /**
     * Publishes the frame's metadata and releases its buffer; the first 15 frames are released
     * without drawing and later ones are drawn. The next render time is then set, e.g. at 1000 ms
     * with a 25 ms interval the next frame may go at 1025 ms.
     */
    private void renderFrame() {
        if (this.mPendingRenderBuffer == -1) {
            throw new IllegalStateException("renderFrame in frame list empty state");
        }
        // The lookup uses the output pts, so it finds the entry only when the codec returns the
        // input pts unchanged.
        this.mFrameInfo = ((SurfaceClient.ImageInfo) this.mFrameInfoList.get(this.mPendingRenderPts));
        this.mFrameInfoList.remove(this.mPendingRenderPts);
        if (this.mFrameInfo == null) {
            Log.e("InstaPlayer", "frame info lost, is decoder changed the pts(" + this.mPendingRenderPts + ")?");
        }
        if (this.mFrameCount < 15L) {
            this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, false);
        } else {
            this.mDecoder.releaseOutputBuffer(this.mPendingRenderBuffer, true);
        }
        this.mFrameCount += 1L;
        this.mPendingRenderBuffer = -1;
        this.mPendingRenderPts = 0L;
        this.mNextRenderTimeMs = (System.nanoTime() / 1000000 + this.mLeastRenderIntervalMs);
    }

    /**
     * Reschedules itself after 10 ms, or sooner if the held frame is due earlier: next render at
     * 1025 ms and now 1020 ms gives 5 ms, and an overdue frame gives 0.
     */
    private void onLoopCodec() {
        loopCodec();
        int delayMs = 10;
        if (isFrameAvailable()) {
            long curTimeNs = System.nanoTime();
            int nextFrameWaitMs = (int) (this.mNextRenderTimeMs - curTimeNs / 1000000L);
            delayMs = Math.min(delayMs, nextFrameWaitMs);
            if (delayMs < 0) {
                delayMs = 0;
            }
        }
        this.mPlayerHandler.sendMessageDelayed(this.mPlayerHandler.obtainMessage(2), delayMs);
    }

    /**
     * One pass: create the decoder if needed, fill input, release the held frame if its time has
     * come, then drain output into the freed slot.
     */
    private void loopCodec() {
        // After an error or input end of stream, each pass only discards newly queued packets.
        if ((this.mError != 0) || (this.mInputEos)) {
            synchronized (this.mVideoPackets) {
                if ((this.mInputEos) && (this.mVideoPackets.size() > 0)) {
                    Log.e("InstaPlayer", "input eos, new packets added");
                }
                this.mVideoPackets.clear();
                return;
            }
        }
        long deadline = System.nanoTime() + 10000000000L;
        if (this.mDecoder == null) {
            startDecoder();
            // No packet was queued yet, or creation failed and set mError, which stops later
            // passes.
            if (this.mDecoder == null) {
                return;
            }
        }
        while (fillInputSource()) {
        }
        if ((isFrameAvailable()) && (System.nanoTime() / 1000000L >= this.mNextRenderTimeMs)) {
            renderFrame();
        }
        while (drainDecoderOutput(deadline)) {
        }
    }

    /**
     * Peeks rather than pops, so the first packet stays queued and is later fed with its csd
     * prepended. With an empty queue it returns and the next pass retries; a missing csd or failed
     * codec reports -201.
     */
    private void startDecoder() {
        if (this.mDecoder != null) {
            return;
        }
        ImageData packet;
        synchronized (this.mVideoPackets) {
            if (!this.mVideoPackets.isEmpty()) {
                packet = this.mVideoPackets.peek();
            } else {
                return;
            }
        }
        byte[] csd = packet.csd;
        if (csd == null) {
            Log.e("InstaPlayer", "no csd data, cannot init MediaCodec");
            notifyAndSetError(-201);
        } else {
            this.mDecoder = initDecoder(csd, this.mVideoWidth, this.mVideoHeight, this.mSurface);
            if (this.mDecoder == null) {
                notifyAndSetError(-201);
            }
        }
    }

    /**
     * Throws when no surface is set or the format is neither h264 nor mjpeg. An IOException from
     * creation, or an IllegalStateException during configure or start, yields null; in the latter
     * case a codec already created is released.
     */
    private ICodec initDecoder(byte[] csd, int width, int height, Surface surface) {

        if (surface == null) {
            Log.e("InstaPlayer", "surface not set when create decoder");
            throw new RuntimeException("initDecoder: surface not set!");
        }
        Log.i("InstaPlayer", "init decoder, csd size: " + csd.length);

        ByteBuffer csd0 = ByteBuffer.wrap(csd);
        String mime;
        if ("h264".equals(this.mFormat)) {
            mime = "video/avc";
        } else if ("mjpeg".equals(this.mFormat)) {
            mime = "video/mjpeg";
        } else {
            throw new RuntimeException("input format not set");
        }

        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setByteBuffer("csd-0", csd0);

        ICodec decoder = null;
        try {
            decoder = CodecFactory.create(format);
            decoder.configure(format, surface, null, 0);
            decoder.start();
            return decoder;
        } catch (IOException ioException) {
            Log.e("InstaPlayer", "failed create decoder: " + mime);
        } catch (IllegalStateException e) {
            Log.e("InstaPlayer", "codec IllegalStateException occurred when start: " + e);
            if (decoder != null) {
                decoder.release();
            }
        }
        return null;
    }

    public static abstract interface OnErrorListener {
        public abstract void onError(InstaPlayer player, int err);
    }

    /**
     * Source of input pts: microseconds elapsed since start, from System.nanoTime.
     */
    private static class SystemClock {
        private long mStartTimeNs;

        public void start() {
            this.mStartTimeNs = System.nanoTime();
        }

        public void reset() {
            this.mStartTimeNs = 0L;
        }

        public boolean isStarted() {
            return this.mStartTimeNs != 0L;
        }

        public long getCurrentTimeUs() {
            return (System.nanoTime() - this.mStartTimeNs) / 1000L;
        }
    }

    /**
     * One-shot latch that lets stop block until the player thread has finished stopping.
     */
    private class TaskWaiter {
        private CountDownLatch mLatch = new CountDownLatch(1);

        public TaskWaiter() {
        }

        public void await() {
            try {
                this.mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void done() {
            this.mLatch.countDown();
        }
    }

    /**
     * Holds the player weakly, so pending messages do not keep it reachable.
     */
    private static class PlayerHandler extends Handler {
        private static final int MSG_STOP = 3;
        private static final int MSG_LOOP_CODEC = 2;
        WeakReference<InstaPlayer> mPlayerWeakRef;

        public PlayerHandler(InstaPlayer player, Looper looper) {
            super(looper);
            this.mPlayerWeakRef = new WeakReference(player);
        }

        public void handleMessage(Message msg) {
            int what = msg.what;
            final InstaPlayer player = (InstaPlayer) this.mPlayerWeakRef.get();
            if (player == null) {
                Log.w("InstaPlayer", "InstaPlayer.EventHandler got msg: " + msg.what + " ,but arplayer released");
                return;
            }
            if (player.mPlayerStopped) {
                if (what == MSG_STOP) {
                    ((TaskWaiter) msg.obj).done();
                }
                return;
            }
            switch (what) {
                case 2:
                    // onLoopCodec reposts the loop message only at its end, so after an
                    // IllegalStateException no further pass is scheduled; the error is reported as
                    // -201.
                    try {
                        player.onLoopCodec();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Log.e("InstaPlayer", "player met error: " + e);
                        player.notifyAndSetError(-201);
                    }
                    break;
                case 3:
                    Log.i("InstaPlayer", "stop");
                    player.onCoreStop();

                    Log.i("InstaPlayer", "stop complete");

                    TaskWaiter taskWaiter = (TaskWaiter) msg.obj;
                    taskWaiter.done();
                    Log.i("InstaPlayer", "stop done");
                    break;

                default:
                    Log.w("InstaPlayer", "InstaPlayer.PlayerHandler Unsupported event: " + what);
            }
        }
    }

    /**
     * Paces incoming packets on its own thread so they reach the decoding queue at about the
     * stream rate, releasing them faster when a backlog builds.
     */
    private static class SmoothInputSource {
        private double mFps;
        private long mLatestFrameOutTime;
        private int mMinCacheSize;
        private long mWaitTimeNs;
        private boolean mReleased;
        private InputDataAvailableCallback mCallback;
        private final LinkedList<ImageData> mInputQueue = new LinkedList<ImageData>();
        private Thread mThread;

        SmoothInputSource(double fps, int minCacheSize, InputDataAvailableCallback callback) {
            this.mFps = fps;
            this.mMinCacheSize = minCacheSize;
            this.mCallback = callback;

            this.mLatestFrameOutTime = System.nanoTime();
            this.mThread = new Thread(new Runnable() {
                public void run() {
                    // Waits until the next release time, or indefinitely while empty until putData
                    // or release notifies; the time is checked again after waking because a notify
                    // can come early.
                    while (true) {
                        synchronized (mInputQueue) {
                            long deadline = mLatestFrameOutTime + mWaitTimeNs;
                            if (mInputQueue.isEmpty()) {
                                deadline = Long.MAX_VALUE;
                            }
                            waitUntil(mInputQueue, deadline);
                            if (mReleased) {
                                return;
                            }
                            if (!mInputQueue.isEmpty() && System.nanoTime() >= mLatestFrameOutTime + mWaitTimeNs) {
                                ImageData imageData = mInputQueue.removeFirst();
                                mLatestFrameOutTime = System.nanoTime();
                                // The callback runs with the queue lock held, so
                                // putToDecodingQueue takes its own lock inside this one.
                                mCallback.onInputData(imageData);
                            }
                        }
                    }
                }
            });
            this.mThread.start();
        }

        /**
         * Recomputes the release gap on each add: below the minimum cache it is one frame period,
         * and at or above it the gap shrinks in proportion. For example, 30 fps, minimum 3 and 6
         * queued gives 3 × 33,333,333 / 6 ≈ 16.7 ms.
         */
        void putData(ImageData imageData) {
            long frameIntervalNs = (long) (1.0E9D / mFps);
            synchronized (mInputQueue) {
                mInputQueue.add(imageData);
                if (mInputQueue.size() >= mMinCacheSize) {
                    mWaitTimeNs = (mMinCacheSize * frameIntervalNs / mInputQueue.size());
                } else {
                    mWaitTimeNs = frameIntervalNs;
                }
                mInputQueue.notifyAll();
            }
        }

        public void setFps(double fps) {
            this.mFps = fps;
        }

        /**
         * Sets the flag under the lock and wakes the thread, which returns at its next check; join
         * then waits for it.
         */
        public void release() {
            synchronized (mInputQueue) {
                this.mReleased = true;
                mInputQueue.notifyAll();
            }
            try {
                this.mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Ends the pacing thread if release was never called.
         */
        protected void finalize() throws Throwable {
            if (!mReleased) {
                release();
            }
            super.finalize();
        }

        /**
         * Object.wait takes milliseconds plus extra nanoseconds, so the remaining time is split:
         * 2,500,000 ns becomes 2 ms and 500,000 ns. A deadline already past returns at once.
         */
        static void waitUntil(Object sync, long deadline) {
            long curTime = System.nanoTime();
            long timeNs = deadline - curTime;
            if (timeNs > 0L) {
                long partMs = timeNs / 1000000L;
                long partNs = timeNs - partMs * 1000000L;
                try {
                    sync.wait(partMs, (int) partNs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public static abstract interface InputDataAvailableCallback {
            public abstract void onInputData(ImageData paramImageData);
        }
    }
}
