package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An mp4 file written with MediaMuxer. The muxer starts once all expected tracks are added;
 * samples written before that are kept and written at start. Not thread-safe: use from one
 * thread, or lock around it.
 */
class MuxerSink implements MediaSink {
    private final MediaMuxer mMuxer;
    private final int mExpectedTracks;
    private int mTrackCount;
    private boolean mStarted;
    private boolean mStopped;
    private final List<Object[]> mPending = new ArrayList<>();

    MuxerSink(String path, int expectedTracks) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mExpectedTracks = expectedTracks;
    }

    /**
     * Returns the track index; starts the muxer when this was the last expected track.
     */
    @Override
    public int addTrack(MediaFormat format) {
        int index = mMuxer.addTrack(format);
        mTrackCount++;
        if (mTrackCount == mExpectedTracks) {
            mMuxer.start();
            mStarted = true;
            for (Object[] sample : mPending) {
                mMuxer.writeSampleData((Integer) sample[0], ByteBuffer.wrap((byte[]) sample[1]), (MediaCodec.BufferInfo) sample[2]);
            }
            mPending.clear();
        }
        return index;
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mStarted) {
            mMuxer.writeSampleData(track, data, info);
            return;
        }
        byte[] copy = new byte[info.size];
        data.position(info.offset);
        data.get(copy, 0, info.size);
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        mPending.add(new Object[]{track, copy, copyInfo});
    }

    /**
     * Finishes the file; a muxer that never started writes nothing and throws.
     */
    @Override
    public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        try {
            if (mStarted) {
                mMuxer.stop();
            }
        } finally {
            mMuxer.release();
        }
        if (!mStarted) {
            throw new IllegalStateException("muxer never started: " + mTrackCount + " of " + mExpectedTracks + " tracks");
        }
    }
}
