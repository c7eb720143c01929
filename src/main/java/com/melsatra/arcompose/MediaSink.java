package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Where TextureEncoder's encoded samples go: an mp4 file (MuxerSink) or a stream (RtmpSink).
 * Tracks are added with the encoders' output formats; samples are written by track index.
 */
interface MediaSink {
    int addTrack(MediaFormat format);

    /**
     * True once all expected tracks are added.
     */
    boolean isStarted();

    void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info);

    /**
     * Ends the output; throws when it could not be finished.
     */
    void stop();
}
