/*
 * Stand-in for the native compose engine of libarcompose behind com.melsatra.arcompose.ARCompose
 * (the library is not in the repo, so every video export ended with ERR_NOT_AVAILABLE). It does
 * the engine's work with the phone's media stand-ins, on a thread of its own: the input's video
 * samples are read with MediaExtractor and decoded by MediaCodec into an external texture; the
 * texture filter the Java side gave draws each frame into the window surface of an H.264
 * encoder's input surface (ARCompose:TargetWidth x TargetHeight, FFEncoder:VideoBitrate, the
 * input's frame rate), whose frames go with the input's audio samples to an MP4 file through
 * MediaMuxer (FFMuxer's fragmented_mp4 is written as plain MP4, and its metadata options are not
 * written). Progress comes as the frames are done, then the output file update and the end.
 * An input the extractor refuses is decoded as a still image (with the JVM's image readers, for
 * the engine's own decoders) into a 2D texture, which the filter draws into a pbuffer at the
 * target size; the frame read back is written in the format the output path's extension names
 * (FFEncoder:JpegTurboEncodingQuality for a JPEG), with the same progress and end. A video input
 * whose output path names an image format (a video's little planet, ball or stitched picture)
 * gives one frame the same way: the first frame decoded at or after ARCompose:SeekPos (a
 * fraction of the duration, as the export's Request gives it; the last frame if none is, the
 * first without the option) is drawn by the filter from its external texture. There is no GPU:
 * the frames hold no picture. An input that is neither a video the extractor reads nor a
 * picture (a broken or cut-off file) fails to open with ERR_OPEN; a failure while composing ends
 * with ERR_COMPOSE.
 */
package stubs.robolectric.arcompose;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.view.Surface;

import com.melsatra.arcompose.ARCompose;
import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.TextureFilterWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

@Implements(value = ARCompose.class, isInAndroidSdk = false)
public class ShadowARCompose {

    static final int ERR_COMPOSE = -303;

    private static final int EVENT_COMPLETE = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_PROGRESS = 3;
    private static final int EVENT_OUTPUT_FILE_UPDATE = 4;
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private static final int TEXTURE_OES = 0;
    private static final int TEXTURE_2D = 1;
    private static final long TIMEOUT_US = 10000;

    @RealObject
    private ARCompose mRealCompose;

    private final Map<String, String> mOptions = new HashMap<>();
    private String mInput;
    private String mOutput;
    private TextureFilterWrapper mFilter;
    private boolean mFlipY;
    private Thread mThread;
    private volatile boolean mCanceled;

    @Implementation
    protected static boolean nativeIsAvailable() {
        return true;
    }

    @Implementation
    protected long nativeSetup() {
        return System.identityHashCode(this) | 1L;
    }

    /**
     * "Module:Key=Value"
     */
    @Implementation
    protected void nativeSetOption(long handle, String option) {
        int equals = option.indexOf('=');
        if (equals > 0) {
            mOptions.put(option.substring(0, equals), option.substring(equals + 1));
        }
    }

    @Implementation
    protected void nativeSetDataSource(long handle, String path, String offset) {
        mInput = path;
    }

    @Implementation
    protected void nativeSetOutput(long handle, String path) {
        mOutput = path;
    }

    @Implementation
    protected void nativeSetTextureFilter(long handle, TextureFilterWrapper filter, boolean flipY) {
        mFilter = filter;
        mFlipY = flipY;
    }

    @Implementation
    protected int nativeOpen(long handle) {
        if (mInput == null || mOutput == null || mFilter == null || !new File(mInput).isFile()) {
            return ARCompose.ERR_OPEN;
        }
        mCanceled = false;
        mThread = new Thread(this::run, "ARCompose");
        mThread.start();
        return 0;
    }

    @Implementation
    protected void nativeReset(long handle) {
        Thread thread = mThread;
        if (thread != null && thread != Thread.currentThread()) {
            mCanceled = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    @Implementation
    protected void nativeRelease(long handle) {
        nativeReset(handle);
    }

    private void run() {
        int result;
        try {
            result = compose();
        } catch (IOException | RuntimeException e) {
            System.err.println("ARCompose stand-in: compose " + mInput + " failed: " + e);
            new File(mOutput).delete();
            result = ERR_COMPOSE;
        }
        if (mCanceled) {
            return;
        }
        if (result == 0) {
            post(EVENT_OUTPUT_FILE_UPDATE, 0);
            post(EVENT_COMPLETE, 0);
        } else {
            post(EVENT_ERROR, result);
        }
    }

    private void post(int what, int arg) {
        ReflectionHelpers.callInstanceMethod(mRealCompose, "postEventFromNative",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg));
    }

    private int option(String key, int defaultValue) {
        String value = mOptions.get(key);
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    private int compose() throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(mOutput.substring(mOutput.lastIndexOf('.') + 1));
        MediaExtractor extractor = new MediaExtractor();
        int videoTrack = -1;
        int audioTrack = -1;
        try {
            extractor.setDataSource(mInput);
        } catch (IOException e) {
            extractor.release();
            return composeImage(writers);
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (videoTrack < 0 && mime.startsWith("video/")) {
                videoTrack = i;
            } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                audioTrack = i;
            }
        }
        if (videoTrack < 0) {
            extractor.release();
            return ARCompose.ERR_OPEN;
        }
        MediaFormat input = extractor.getTrackFormat(videoTrack);
        if (writers.hasNext()) {
            return composeFrame(extractor, videoTrack, input, writers.next());
        }
        int fps = input.containsKey(MediaFormat.KEY_FRAME_RATE) ? input.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        MediaFormat output = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                option("ARCompose:TargetWidth", input.getInteger(MediaFormat.KEY_WIDTH)),
                option("ARCompose:TargetHeight", input.getInteger(MediaFormat.KEY_HEIGHT)));
        output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        output.setInteger(MediaFormat.KEY_BIT_RATE, option("FFEncoder:VideoBitrate", 8000000));
        output.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        Frames frames = new Frames(new MediaMuxer(mOutput, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), input.getLong(MediaFormat.KEY_DURATION));
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface encoderSurface = encoder.createInputSurface();
        encoder.start();
        EglCore egl = new EglCore(EGL10.EGL_NO_CONTEXT, true);
        EGLSurface window = egl.createWindowSurface(encoderSurface);
        egl.makeCurrent(window, window);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture[0]);
        SurfaceTexture frameTexture = new SurfaceTexture(texture[0]);
        Surface decoderSurface = new Surface(frameTexture);
        MediaCodec decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        decoder.configure(input, decoderSurface, null, 0);
        decoder.start();
        int init = initFilter(input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT), TEXTURE_OES);
        try {
            if (init != 0) {
                throw new IllegalStateException("texture filter init: " + init);
            }
            if (audioTrack >= 0) {
                frames.mAudioTrack = frames.mMuxer.addTrack(extractor.getTrackFormat(audioTrack));
            }
            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean done = false;
            while (!done && !mCanceled) {
                inputDone = inputDone || feed(extractor, decoder);
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    done = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(index, !done);
                    if (!done) {
                        frameTexture.updateTexImage();
                        filter(texture[0], info.presentationTimeUs);
                        frames.mTimesUs.add(info.presentationTimeUs);
                        egl.swapBuffers(window);
                        frames.drain(encoder, false);
                        post(EVENT_PROGRESS, frames.percent(info.presentationTimeUs));
                    }
                }
            }
            if (mCanceled) {
                return 0;
            }
            encoder.signalEndOfInputStream();
            frames.drain(encoder, true);
            if (audioTrack >= 0) {
                frames.copyAudio(extractor, videoTrack, audioTrack);
            }
            frames.mMuxer.stop();
            return 0;
        } finally {
            ReflectionHelpers.callInstanceMethod(mFilter, "deInit");
            decoder.stop();
            decoder.release();
            decoderSurface.release();
            frameTexture.release();
            encoder.stop();
            encoder.release();
            egl.destroyEglSurface(window);
            egl.release();
            encoderSurface.release();
            frames.mMuxer.release();
            extractor.release();
            if (mCanceled) {
                new File(mOutput).delete();
            }
        }
    }

    /**
     * An input that is no video: a still image, composed as one frame.
     */
    private int composeImage(Iterator<ImageWriter> writers) throws IOException {
        BufferedImage picture;
        try {
            picture = ImageIO.read(new File(mInput));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null || !writers.hasNext()) {
            return ARCompose.ERR_OPEN;
        }
        int inWidth = picture.getWidth();
        int inHeight = picture.getHeight();
        int width = option("ARCompose:TargetWidth", inWidth);
        int height = option("ARCompose:TargetHeight", inHeight);
        EglCore egl = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        EGLSurface pbuffer = egl.createOffscreenSurface(width, height);
        egl.makeCurrent(pbuffer, pbuffer);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        int[] pixels = picture.getRGB(0, 0, inWidth, inHeight, null, 0, inWidth);
        for (int i = 0; i < pixels.length; i++) {
            // ARGB to the bytes R, G, B, A
            pixels[i] = pixels[i] << 8 | pixels[i] >>> 24;
        }
        ByteBuffer upload = ByteBuffer.allocateDirect(pixels.length * 4);
        upload.asIntBuffer().put(pixels);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, inWidth, inHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, upload);
        int init = initFilter(inWidth, inHeight, TEXTURE_2D);
        ImageWriter writer = writers.next();
        try {
            if (init != 0) {
                throw new IllegalStateException("texture filter init: " + init);
            }
            writeFrame(texture[0], 0L, width, height, writer);
            return 0;
        } finally {
            writer.dispose();
            ReflectionHelpers.callInstanceMethod(mFilter, "deInit");
            GLES20.glDeleteTextures(1, texture, 0);
            egl.destroyEglSurface(pbuffer);
            egl.release();
            if (mCanceled) {
                new File(mOutput).delete();
            }
        }
    }

    /**
     * A video input with an image output: the frame at ARCompose:SeekPos (a fraction of the
     * duration; the first frame without it), or the last one before it, composed as one frame.
     */
    private int composeFrame(MediaExtractor extractor, int videoTrack, MediaFormat input, ImageWriter writer) throws IOException {
        int width = option("ARCompose:TargetWidth", input.getInteger(MediaFormat.KEY_WIDTH));
        int height = option("ARCompose:TargetHeight", input.getInteger(MediaFormat.KEY_HEIGHT));
        // the app writes it in the phone's locale (0,500000 in German)
        long seekUs = (long) (Double.parseDouble(mOptions.getOrDefault("ARCompose:SeekPos", "0").replace(',', '.'))
                * input.getLong(MediaFormat.KEY_DURATION));
        EglCore egl = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        EGLSurface pbuffer = egl.createOffscreenSurface(width, height);
        egl.makeCurrent(pbuffer, pbuffer);
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, texture[0]);
        SurfaceTexture frameTexture = new SurfaceTexture(texture[0]);
        Surface decoderSurface = new Surface(frameTexture);
        MediaCodec decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        decoder.configure(input, decoderSurface, null, 0);
        decoder.start();
        int init = initFilter(input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT), TEXTURE_OES);
        try {
            if (init != 0) {
                throw new IllegalStateException("texture filter init: " + init);
            }
            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            long frameUs = -1;
            while (frameUs < seekUs && !mCanceled) {
                inputDone = inputDone || feed(extractor, decoder);
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(index, !end);
                    if (end) {
                        break;
                    }
                    frameTexture.updateTexImage();
                    frameUs = info.presentationTimeUs;
                }
            }
            if (mCanceled) {
                return 0;
            }
            if (frameUs < 0) {
                throw new IllegalStateException("no frame decoded");
            }
            writeFrame(texture[0], frameUs, width, height, writer);
            return 0;
        } finally {
            writer.dispose();
            ReflectionHelpers.callInstanceMethod(mFilter, "deInit");
            decoder.stop();
            decoder.release();
            decoderSurface.release();
            frameTexture.release();
            egl.destroyEglSurface(pbuffer);
            egl.release();
            extractor.release();
            if (mCanceled) {
                new File(mOutput).delete();
            }
        }
    }

    /**
     * The export's texture filter set up for input frames of that size in a texture of that type;
     * its result code (0 when set up).
     */
    private int initFilter(int width, int height, int textureType) {
        return ReflectionHelpers.callInstanceMethod(mFilter, "init",
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                ClassParameter.from(int.class, textureType), ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, mFlipY));
    }

    /**
     * The export's texture filter draws the texture's frame into the current surface.
     */
    private void filter(int texture, long timeUs) {
        int filtered = ReflectionHelpers.callInstanceMethod(mFilter, "filter",
                ClassParameter.from(int.class, texture), ClassParameter.from(long.class, timeUs));
        if (filtered != 0) {
            throw new IllegalStateException("texture filter: " + filtered);
        }
    }

    /**
     * Queues the extractor's next sample to the decoder, or the end of the stream; true at the end.
     */
    private static boolean feed(MediaExtractor extractor, MediaCodec decoder) {
        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
        if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        extractor.advance();
        return false;
    }

    /**
     * The filter draws the texture's frame into the current surface; the frame read back is
     * written with the writer at the export's quality.
     */
    private void writeFrame(int texture, long timeUs, int width, int height, ImageWriter writer) throws IOException {
        filter(texture, timeUs);
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        int[] rgb = new int[width * height];
        frame.asIntBuffer().get(rgb);
        for (int i = 0; i < rgb.length; i++) {
            // the bytes R, G, B, A to RGB
            rgb[i] >>>= 8;
        }
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        output.setRGB(0, 0, width, height, rgb, 0, width);
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (param.canWriteCompressed() && "JPEG".equals(param.getCompressionTypes()[0])) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(option("FFEncoder:JpegTurboEncodingQuality", 100) / 100f);
        }
        try (OutputStream file = new FileOutputStream(mOutput); ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(output, null, null), param);
        }
        post(EVENT_PROGRESS, 100);
    }

    /**
     * The encoded frames on their way to the muxer, each with the time of the input frame it was
     * drawn from (the encoder stamps them when they are swapped in).
     */
    private static final class Frames {
        private final MediaMuxer mMuxer;
        private final long mDurationUs;
        private final ArrayDeque<Long> mTimesUs = new ArrayDeque<>();
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private int mAudioTrack = -1;
        private int mVideoTrack = -1;

        Frames(MediaMuxer muxer, long durationUs) {
            mMuxer = muxer;
            mDurationUs = durationUs;
        }

        int percent(long timeUs) {
            return mDurationUs > 0 ? (int) Math.min(100, timeUs * 100 / mDurationUs) : 0;
        }

        /**
         * With endOfStream, until the encoder's end of stream (or 3 s without one).
         */
        void drain(MediaCodec encoder, boolean endOfStream) {
            long deadline = System.nanoTime() + 3000000000L;
            while (true) {
                int index = encoder.dequeueOutputBuffer(mInfo, endOfStream ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mVideoTrack = mMuxer.addTrack(encoder.getOutputFormat());
                    mMuxer.start();
                } else if (index >= 0) {
                    boolean config = (mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && mInfo.size > 0 && !mTimesUs.isEmpty()) {
                        mInfo.presentationTimeUs = mTimesUs.poll();
                        mMuxer.writeSampleData(mVideoTrack, encoder.getOutputBuffer(index), mInfo);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (!endOfStream || System.nanoTime() > deadline) {
                    return;
                }
            }
        }

        void copyAudio(MediaExtractor extractor, int videoTrack, int audioTrack) {
            extractor.unselectTrack(videoTrack);
            extractor.selectTrack(audioTrack);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(extractor.getTrackFormat(audioTrack).getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, size, extractor.getSampleTime(), 0);
                mMuxer.writeSampleData(mAudioTrack, buffer, info);
                extractor.advance();
            }
        }
    }
}
