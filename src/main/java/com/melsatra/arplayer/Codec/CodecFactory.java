/*
 * create tries the platform decoder for the format's MIME type and, when creating it throws, falls
 * back to JpegSurfaceCodec for "video/mjpeg" or rethrows as an IOException. Both decoders
 * implement ICodec with MediaCodec's calling pattern: configure, start, dequeue and fill input
 * buffers, dequeue and release outputs, then stop and release. HardwareCodec only forwards each
 * call. JpegSurfaceCodec decodes synchronously inside queueInputBuffer and shares three
 * collections between its input and output calls: free input indices, decoded frames, and frames
 * handed out by index. Its configure allocates the buffers that start's indices refer to, and
 * start must come before any dequeue or queue call.
 */
package com.melsatra.arplayer.Codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Picks the decoder for a format: the platform's MediaCodec when it has one for the MIME type,
 * otherwise, for "video/mjpeg", a software decoder that decodes each JPEG packet with
 * BitmapFactory and draws it on the output surface.
 */
public class CodecFactory {
    private static final String TAG = "CodecFactory";

    public static ICodec create(MediaFormat format) throws IOException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            // Any IOException or IllegalArgumentException from creating the platform decoder lands
            // in the catch below.
            return new HardwareCodec(MediaCodec.createDecoderByType(mime));
        } catch (IOException | IllegalArgumentException e) {
            if ("video/mjpeg".equals(mime)) {
                Log.i(TAG, "no platform decoder for " + mime + ", using the software jpeg decoder");
                return new JpegSurfaceCodec();
            }
            // An IllegalArgumentException is wrapped so callers handle a single checked exception
            // type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private static class HardwareCodec implements ICodec {
        private final MediaCodec mCodec;

        HardwareCodec(MediaCodec codec) {
            mCodec = codec;
        }

        @Override
        public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            mCodec.configure(format, surface, crypto, flags);
        }

        @Override
        public void start() {
            mCodec.start();
        }

        @Override
        public void stop() {
            mCodec.stop();
        }

        @Override
        public void release() {
            mCodec.release();
        }

        @Override
        public int dequeueInputBuffer(long timeoutUs) {
            return mCodec.dequeueInputBuffer(timeoutUs);
        }

        @Override
        public ByteBuffer getInputBuffer(int index) {
            return mCodec.getInputBuffer(index);
        }

        @Override
        public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }

        @Override
        public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            return mCodec.dequeueOutputBuffer(info, timeoutUs);
        }

        @Override
        public void releaseOutputBuffer(int index, boolean render) {
            mCodec.releaseOutputBuffer(index, render);
        }
    }

    /**
     * Input buffers are recycled as soon as their packet is decoded; each decoded frame waits in
     * the output queue until releaseOutputBuffer draws or drops it.
     */
    private static class JpegSurfaceCodec implements ICodec {
        /**
         * At most four packets can be out with the caller at once; a fifth dequeueInputBuffer
         * waits or times out until queueInputBuffer returns an index.
         */
        private static final int INPUT_BUFFER_COUNT = 4;

        private static class Frame {
            Bitmap bitmap;
            long ptsUs;
            int flags;
        }

        private final ByteBuffer[] mInputBuffers = new ByteBuffer[INPUT_BUFFER_COUNT];
        private final LinkedBlockingQueue<Integer> mFreeInputs = new LinkedBlockingQueue<>();
        private final LinkedBlockingQueue<Frame> mDecoded = new LinkedBlockingQueue<>();
        /**
         * Guarded by this: filled in dequeueOutputBuffer, emptied in releaseOutputBuffer and stop.
         */
        private final Map<Integer, Frame> mOutputs = new HashMap<>();
        /**
         * Grows by one per dequeued frame and is not reset by stop or start.
         */
        private int mNextOutputIndex;
        private Surface mSurface;
        private boolean mStarted;

        @Override
        public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // Without KEY_MAX_INPUT_SIZE the size is width*height*3/2, e.g. 1920x1080 gives
            // 1920*1080*3/2 = 3,110,400 bytes per buffer.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                    : format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2;
            for (int i = 0; i < INPUT_BUFFER_COUNT; i++) {
                // Heap buffers, so queueInputBuffer can read them through array().
                mInputBuffers[i] = ByteBuffer.allocate(size);
            }
            // A null surface is accepted; releaseOutputBuffer then never draws.
            mSurface = surface;
        }

        @Override
        public synchronized void start() {
            // Refills all four indices, so start after stop begins with every input free.
            mFreeInputs.clear();
            for (int i = 0; i < INPUT_BUFFER_COUNT; i++) {
                mFreeInputs.add(i);
            }
            mStarted = true;
        }

        @Override
        public synchronized void stop() {
            // Cleared first so later dequeue and queue calls throw; queued and handed-out bitmaps
            // are recycled below.
            mStarted = false;
            mFreeInputs.clear();
            for (Frame frame : mDecoded) {
                recycle(frame);
            }
            mDecoded.clear();
            for (Frame frame : mOutputs.values()) {
                recycle(frame);
            }
            mOutputs.clear();
        }

        @Override
        public void release() {
            stop();
            // Input buffers stay allocated; only the surface reference is dropped after stop.
            mSurface = null;
        }

        @Override
        public int dequeueInputBuffer(long timeoutUs) {
            checkStarted();
            try {
                // A negative timeout waits until an index is free, zero polls once, and a positive
                // one waits up to that many microseconds; a timeout and an interruption both
                // report INFO_TRY_AGAIN_LATER.
                Integer index = timeoutUs < 0 ? mFreeInputs.take() : mFreeInputs.poll(timeoutUs, TimeUnit.MICROSECONDS);
                return index != null ? index : MediaCodec.INFO_TRY_AGAIN_LATER;
            } catch (InterruptedException e) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
        }

        @Override
        public ByteBuffer getInputBuffer(int index) {
            ByteBuffer buffer = mInputBuffers[index];
            // Resets position and limit so the caller writes from 0 up to the buffer's capacity;
            // this method has no started check.
            buffer.clear();
            return buffer;
        }

        @Override
        public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            checkStarted();
            // The JPEG is decoded here on the calling thread, so this call takes as long as the
            // decode.
            Frame frame = new Frame();
            frame.ptsUs = presentationTimeUs;
            frame.flags = flags;
            if (size > 0) {
                ByteBuffer buffer = mInputBuffers[index];
                // Reads from the backing array at arrayOffset plus offset, ignoring the buffer's
                // position and limit.
                frame.bitmap = BitmapFactory.decodeByteArray(buffer.array(), buffer.arrayOffset() + offset, size);
                if (frame.bitmap == null) {
                    Log.w(TAG, "cannot decode jpeg packet of " + size + " bytes at " + presentationTimeUs);
                }
            }
            // Returned right after decoding, since the bitmap keeps no reference to the input
            // bytes.
            mFreeInputs.add(index);
            // Packets that are empty or fail to decode are dropped, except that an end-of-stream
            // packet is always queued, even with a null bitmap, so the consumer still sees the
            // flag.
            if (frame.bitmap != null || (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mDecoded.add(frame);
            }
        }

        @Override
        public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            checkStarted();
            Frame frame;
            try {
                frame = timeoutUs < 0 ? mDecoded.take() : mDecoded.poll(timeoutUs, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                frame = null;
            }
            if (frame == null) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            // Offset and size are 0 because the output is a bitmap, not bytes in a buffer.
            info.set(0, 0, frame.ptsUs, frame.flags);
            // Locked because stop, also synchronized, may clear mOutputs from another thread.
            synchronized (this) {
                int index = mNextOutputIndex++;
                mOutputs.put(index, frame);
                return index;
            }
        }

        @Override
        public void releaseOutputBuffer(int index, boolean render) {
            Frame frame;
            synchronized (this) {
                frame = mOutputs.remove(index);
            }
            // Indices already released, cleared by stop, or never handed out are ignored.
            if (frame == null) {
                return;
            }
            if (render && frame.bitmap != null && mSurface != null && mSurface.isValid()) {
                Canvas canvas = mSurface.lockCanvas(null);
                try {
                    // Scaled to fill the whole canvas, without keeping the bitmap's aspect ratio.
                    canvas.drawBitmap(frame.bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                } finally {
                    // Posted in finally so the surface is not left locked when drawing throws.
                    mSurface.unlockCanvasAndPost(canvas);
                }
            }
            // Recycled whether drawn or dropped, so each output index can be released only once.
            recycle(frame);
        }

        private void checkStarted() {
            if (!mStarted) {
                throw new IllegalStateException("codec not started");
            }
        }

        private static void recycle(Frame frame) {
            // End-of-stream frames may carry no bitmap, so null is skipped here.
            if (frame.bitmap != null) {
                frame.bitmap.recycle();
            }
        }
    }
}
