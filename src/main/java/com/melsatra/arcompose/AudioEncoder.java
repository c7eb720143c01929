/*
 * Captures 16-bit PCM from the microphone with AudioRecord and feeds it to an AAC MediaCodec
 * encoder, all on the one thread that start() launches. Each pass of the loop queues at most one
 * input buffer and takes at most one output buffer. The listener gets the output format, then each
 * encoded sample, on that thread. stop() sets a volatile flag that the loop reads; the loop then
 * queues end of stream, drains, and releases recorder and codec before stop() returns.
 */
package com.melsatra.arcompose;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone and encodes it to AAC on its own thread. Sample times are
 * System.nanoTime() based; the listener gets the track format once and then the samples.
 */
class AudioEncoder {
    private static final String TAG = "AudioEncoder";

    interface Listener {
        void onFormat(MediaFormat format);

        /**
         * data is only valid during the call: the output buffer goes back to the codec right after
         * onSample returns, so it must be copied or written before returning.
         */
        void onSample(ByteBuffer data, MediaCodec.BufferInfo info, long timestampNs);

        void onError(String what);
    }

    private final int mChannels;
    private final int mSampleRate;
    private final int mBitrate;
    private final Listener mListener;
    /**
     * Written by stop() on the caller's thread and read by the encoder thread, hence volatile.
     */
    private volatile boolean mStop;
    private Thread mThread;

    AudioEncoder(int channels, int sampleRate, int bitrate, Listener listener) {
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitrate = bitrate;
        mListener = listener;
    }

    void start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "AudioEncoder");
        mThread.start();
    }

    /**
     * Stops recording, drains the encoder and returns when the thread has ended.
     */
    void stop() {
        mStop = true;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private void loop() {
        // Any channel count other than 2 records in mono.
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minBuffer = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        MediaCodec codec = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                mListener.onError("audio record not initialized");
                return;
            }
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();

            // Each read takes 1024 16-bit samples per channel, which is 4096 bytes in stereo and
            // below the 16384 max input size set above.
            byte[] pcm = new byte[2048 * mChannels];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long eosDeadlineNs = Long.MAX_VALUE;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        // Once stopping, nothing more is read. The buffer just dequeued carries
                        // the empty end-of-stream flag, and draining gets two seconds from then.
                        int read = mStop ? 0 : record.read(pcm, 0, pcm.length);
                        // Times come from the clock when the buffer is queued, not when the audio
                        // was captured. The listener gets them back in ns, so 12345678 us becomes
                        // 12345678000 ns.
                        long ptsUs = System.nanoTime() / 1000;
                        if (mStop) {
                            codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                            eosDeadlineNs = System.nanoTime() + 2000000000L;
                        } else if (read > 0) {
                            ByteBuffer in = codec.getInputBuffer(index);
                            in.clear();
                            in.put(pcm, 0, read);
                            codec.queueInputBuffer(index, 0, read, ptsUs, 0);
                        } else {
                            // An empty or failed read still queues an empty buffer, so the
                            // dequeued index goes back to the codec.
                            codec.queueInputBuffer(index, 0, 0, ptsUs, 0);
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mListener.onFormat(codec.getOutputFormat());
                } else if (out >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(out);
                    // Codec config buffers are not passed on as samples; the format given to
                    // onFormat carries that setup.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        mListener.onSample(data, info, info.presentationTimeUs * 1000);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (inputDone && System.nanoTime() > eosDeadlineNs) {
                    Log.w(TAG, "no end of stream from the audio encoder, stop draining");
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "audio encoding failed: " + e);
            mListener.onError(e.toString());
        } finally {
            // Also runs after the early return for an uninitialized recorder, when codec is still
            // null.
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                record.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                codec.release();
            }
        }
    }
}
