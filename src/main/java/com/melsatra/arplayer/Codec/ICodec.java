package com.melsatra.arplayer.Codec;

import android.media.MediaCrypto;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * The part of MediaCodec's buffer API that the players drive, so that a decoder without a
 * MediaCodec behind it can stand in its place. Return codes are MediaCodec's.
 */
public interface ICodec {

    void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);

    void start();

    void stop();

    void release();

    int dequeueInputBuffer(long timeoutUs);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    /**
     * Returns an output buffer index, or a negative MediaCodec code such as INFO_TRY_AGAIN_LATER
     * when nothing is ready within the timeout.
     */
    int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs);

    void releaseOutputBuffer(int index, boolean render);
}
