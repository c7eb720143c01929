/*
 * Stand-in for the phone's media codecs (its hardware H.264 and MJPEG decoders, H.264 and AAC
 * encoders behind android.media.MediaCodec); Robolectric's codecs have 512-byte buffers and copy
 * their input to their output. Buffers are sized at configure time as a phone sizes them for the
 * format: video ones for a picture (width x height x 3/2, or the format's max-input-size), audio
 * ones for 16 KiB. There is no picture and no sound here:
 * - a decoder takes the frames queued to it and gives one empty output buffer for each; one
 *   released with render posts a buffer to its output surface (a SurfaceTexture behind it hears of
 *   a new frame);
 * - an H.264 encoder takes its frames through its input surface: each frame swapped into the EGL
 *   window surface made from it (one buffer posted to that surface) gives one encoded frame, a
 *   slice of the size the bitrate allows, an IDR frame (a key frame) once a second; its output
 *   format holds the stream's SPS and PPS (csd-0, csd-1) for the size configured;
 * - an AAC encoder gives one frame of silence for each buffer of PCM queued to it, and its output
 *   format holds the AudioSpecificConfig (csd-0).
 */
package stubs.robolectric.media;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.robolectric.minicamera.StandInCamera.StandInH264;

@Implements(MediaCodec.class)
public class ShadowStandInMediaCodec extends ShadowMediaCodec {

    private static final int AUDIO_BUFFER_SIZE = 16384;
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private String mMime;
    private boolean mEncoder;
    private Surface mOutputSurface;
    private volatile boolean mStarted;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mBitrate;
    private byte[] mSps;
    private byte[] mPps;
    private int mChannels;
    private long mFrameCount;

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        mMime = name;
        mEncoder = encoder;
        // Robolectric's codec takes its work from the config registered under its name when it is made
        CodecConfig config = new CodecConfig(0, 0, new CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                code(in, out);
            }
        });
        synchronized (ShadowStandInMediaCodec.class) {
            if (encoder) {
                addEncoder(name, config);
            } else {
                addDecoder(name, config);
            }
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        MediaFormat format = new MediaFormat();
        for (int i = 0; i < keys.length; i++) {
            // Only Integer values are read: a frame rate or other key given as a Float or String
            // is dropped, so the defaults below apply, where a phone's codec honours it.
            if (values[i] instanceof Integer) {
                format.setInteger(keys[i], (Integer) values[i]);
            }
        }
        mOutputSurface = surface;
        int inputSize;
        int outputSize;
        if (mMime.startsWith("video/")) {
            mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            int picture = mWidth * mHeight * 3 / 2;
            inputSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : picture;
            outputSize = mEncoder || surface == null ? picture : 0;
            if (mEncoder) {
                // frames come through the input surface; its frames are handed on in the input buffers
                inputSize = outputSize;
                mFps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE)) : 30;
                mBitrate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 8000000;
                mSps = StandInH264.sps(mWidth, mHeight);
                mPps = StandInH264.pps();
            }
        } else {
            inputSize = Math.max(AUDIO_BUFFER_SIZE, format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0);
            outputSize = AUDIO_BUFFER_SIZE;
            mChannels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
        }
        ByteBuffer[] inputs = getBuffers(true);
        ByteBuffer[] outputs = getBuffers(false);
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = ByteBuffer.allocate(inputSize).order(ByteOrder.LITTLE_ENDIAN);
            outputs[i] = ByteBuffer.allocate(outputSize).order(ByteOrder.LITTLE_ENDIAN);
        }
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        if (mEncoder) {
            MediaFormat output = getOutputFormat();
            if (mMime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                output.setByteBuffer("csd-0", ByteBuffer.wrap(mSps));
                output.setByteBuffer("csd-1", ByteBuffer.wrap(mPps));
            } else if (mMime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int rateIndex = 0;
                while (rateIndex < AAC_SAMPLE_RATES.length - 1 && AAC_SAMPLE_RATES[rateIndex] != rate) {
                    rateIndex++;
                }
                // AAC LC, rate index, channel configuration
                int config = (2 << 11) | (rateIndex << 7) | (mChannels << 3);
                output.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (config >> 8), (byte) config}));
            }
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        if (!mEncoder || !mMime.startsWith("video/") || mSps == null || mStarted) {
            throw new IllegalStateException("createInputSurface: codec not a configured video encoder");
        }
        return new InputSurface(this);
    }

    @Implementation
    @Override
    protected void native_start() {
        super.native_start();
        mStarted = true;
    }

    @Implementation
    protected void native_stop() {
        mStarted = false;
    }

    @Implementation
    protected void native_release() {
        mStarted = false;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queueFromSurface(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        if (render) {
            postToOutputSurface();
        }
        super.releaseOutputBuffer(index, render);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, long renderTimestampNs) {
        postToOutputSurface();
        super.releaseOutputBuffer(index, renderTimestampNs);
    }

    private void postToOutputSurface() {
        Surface surface = mOutputSurface;
        if (surface != null && surface.isValid()) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    /**
     * One frame swapped into the input surface: it is encoded.
     */
    private void onInputFrame() {
        long n = mFrameCount++;
        byte[] frame = StandInH264.frame(n, mFps, mBitrate, mSps, mPps, mMime);
        // KEY_I_FRAME_INTERVAL is ignored: a key frame comes every mFps frames (every 30th by
        // default), where a phone's encoder spaces them by that key.
        queueFromSurface(frame, n % mFps == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    private void queueFromSurface(byte[] data, int flags) {
        if (!mStarted) {
            return;
        }
        // a full encoder holds the swap back a while, as the phone's buffer queue does
        int index = native_dequeueInputBuffer(1000000);
        if (index < 0) {
            return;
        }
        ByteBuffer input = getBuffer(true, index);
        input.clear();
        input.put(data);
        native_queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, flags);
    }

    /**
     * The work of one queued input buffer.
     */
    private void code(ByteBuffer in, ByteBuffer out) {
        if (!mEncoder || !in.hasRemaining()) {
            return;
        }
        if (mMime.startsWith("video/")) {
            // the frame the input surface gave
            out.put(in);
        } else if (mMime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            out.put(silentAacFrame(mChannels));
        }
    }

    /**
     * A raw AAC LC frame of 1024 silent samples: one single channel element (or one channel pair
     * element) whose streams hold no scale factor bands, then the end element.
     */
    private static byte[] silentAacFrame(int channels) {
        long bits = 0;
        int count = 0;
        // element id (SCE 0, CPE 1) and instance tag
        bits = bits << 7 | (channels >= 2 ? 1L << 4 : 0);
        count += 7;
        if (channels >= 2) {
            // no common window
            bits <<= 1;
            count++;
        }
        for (int c = 0; c < Math.min(channels, 2); c++) {
            // global gain 100; ics_info: long window, no bands, no prediction; no pulse, TNS or gain control
            bits = bits << 22 | 100L << 14;
            count += 22;
        }
        // end element
        bits = bits << 3 | 7;
        count += 3;
        int bytes = (count + 7) / 8;
        bits <<= bytes * 8 - count;
        byte[] frame = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            frame[i] = (byte) (bits >>> (8 * (bytes - 1 - i)));
        }
        return frame;
    }

    /**
     * The encoder's input surface: a buffer posted to it (by eglSwapBuffers) is a frame to encode.
     */
    private static final class InputSurface extends Surface {
        private final ShadowStandInMediaCodec mCodec;

        InputSurface(ShadowStandInMediaCodec codec) {
            mCodec = codec;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            super.unlockCanvasAndPost(canvas);
            mCodec.onInputFrame();
        }
    }
}
