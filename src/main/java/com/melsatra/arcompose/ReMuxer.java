package com.melsatra.arcompose;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.melsatra.nativeutils.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Copies the tracks of a media file into a new mp4 file without re-encoding, on its own
 * thread. States go to the callback from that thread: progress (value1 = percent), end, error
 * (value1 = error code) or canceled.
 * MediaMuxer writes no spherical metadata: the stereo type and projection asked for are only
 * logged.
 */
public class ReMuxer {
    private static final String TAG = "ReMuxer";

    public static final int StateError = 1;
    public static final int StateEos = 2;
    public static final int StateProgress = 3;
    public static final int StateCanceled = 4;

    public static final int ERR_INPUT = -701;
    public static final int ERR_OUTPUT = -702;
    public static final int ERR_FORMAT = -703;
    public static final int ERR_BUSY = -704;

    public interface StateCallback {
        void onState(int state, int value1, int value2);
    }

    private String mInputFile;
    private String mOutputFile;
    private String mOutputFormat = "mp4";
    private String mStereoType;
    private String mProjection;
    private StateCallback mCallback;
    private Thread mThread;
    private volatile boolean mCanceled;

    public void setInputFile(String path) {
        mInputFile = path;
    }

    public void setOutputFile(String path) {
        mOutputFile = path;
    }

    public void setOutputFormat(String format) {
        mOutputFormat = format;
    }

    public void setOutputStereoType(String stereoType) {
        mStereoType = stereoType;
    }

    public void setOutputSphericalProjection(String projection) {
        mProjection = projection;
    }

    public void setStateCallback(StateCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns 0 when the remux thread started, or an error code.
     */
    public synchronized int remuxAsync() {
        if (mThread != null) {
            return ERR_BUSY;
        }
        if (mInputFile == null || !new File(mInputFile).isFile()) {
            return ERR_INPUT;
        }
        if (mOutputFile == null) {
            return ERR_OUTPUT;
        }
        if (!"mp4".equals(mOutputFormat)) {
            return ERR_FORMAT;
        }
        mCanceled = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                remux();
            }
        }, "ReMuxer");
        mThread.start();
        return 0;
    }

    public void cancel() {
        mCanceled = true;
    }

    /**
     * Cancels a running remux and waits for its thread.
     */
    public void release() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
        }
        if (thread != null) {
            mCanceled = true;
            if (thread != Thread.currentThread()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void remux() {
        if (mStereoType != null || mProjection != null) {
            Log.i(TAG, "spherical metadata not written: " + mStereoType + "/" + mProjection);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        int state = StateEos;
        int error = 0;
        try {
            extractor.setDataSource(mInputFile);
            muxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            long durationUs = 0;
            int maxInput = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInput = Math.max(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (trackCount == 0) {
                throw new IllegalArgumentException("no track in " + mInputFile);
            }
            muxer.start();
            muxerStarted = true;

            ByteBuffer buffer = ByteBuffer.allocate(maxInput);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            while (true) {
                if (mCanceled) {
                    state = StateCanceled;
                    break;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(trackMap[track], buffer, info);
                if (durationUs > 0) {
                    int percent = (int) Math.min(100, info.presentationTimeUs * 100 / durationUs);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyState(StateProgress, percent, 0);
                    }
                }
                extractor.advance();
            }
        } catch (Exception e) {
            Log.e(TAG, "remux " + mInputFile + " failed: " + e);
            state = StateError;
            error = muxer == null ? ERR_OUTPUT : ERR_INPUT;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "finish " + mOutputFile + " failed: " + e);
                    if (state == StateEos) {
                        state = StateError;
                        error = ERR_OUTPUT;
                    }
                }
                muxer.release();
            }
            synchronized (this) {
                mThread = null;
            }
        }
        if (state != StateEos) {
            new File(mOutputFile).delete();
        }
        notifyState(state, error, 0);
    }

    private void notifyState(int state, int value1, int value2) {
        if (mCallback != null) {
            mCallback.onState(state, value1, value2);
        }
    }
}
