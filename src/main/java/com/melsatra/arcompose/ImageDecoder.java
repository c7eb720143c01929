package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.melsatra.nativeutils.Log;

import java.nio.ByteBuffer;

/**
 * Decodes one key frame ("h264" with its SPS/PPS, or "mjpeg") into a small RGBA picture, for
 * analysis such as face detection.
 */
public class ImageDecoder {
    private static final String TAG = "ImageDecoder";

    public static final int PIXEL_FORMAT_RGBA = 0;

    public static class RawImg {
        /**
         * RGBA pixels, row by row; null when the frame could not be decoded.
         */
        public byte[] data;
        public int width;
        public int height;
    }

    /**
     * The picture is scaled to width (rounded down to a multiple of align), keeping its
     * aspect.
     */
    public static RawImg decode(byte[] data, int offset, int size, String codec, int pixelFormat, int width, int align) {
        RawImg img = new RawImg();
        if (pixelFormat != PIXEL_FORMAT_RGBA) {
            Log.e(TAG, "pixel format not supported: " + pixelFormat);
            return img;
        }
        int outWidth = align > 0 ? width / align * align : width;
        try {
            if ("mjpeg".equals(codec)) {
                decodeJpeg(data, offset, size, outWidth, img);
            } else if ("h264".equals(codec)) {
                decodeH264(data, offset, size, outWidth, img);
            } else {
                Log.e(TAG, "codec not supported: " + codec);
            }
        } catch (Exception e) {
            Log.e(TAG, "decode " + codec + " frame failed: " + e);
            img.data = null;
        }
        return img;
    }

    private static void decodeJpeg(byte[] data, int offset, int size, int outWidth, RawImg img) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, size);
        if (bitmap == null) {
            return;
        }
        int outHeight = Math.max(1, bitmap.getHeight() * outWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
        ByteBuffer pixels = ByteBuffer.allocate(outWidth * outHeight * 4);
        scaled.copyPixelsToBuffer(pixels);
        img.data = pixels.array();
        img.width = outWidth;
        img.height = outHeight;
    }

    private static void decodeH264(byte[] data, int offset, int size, int outWidth, RawImg img) throws Exception {
        MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        try {
            // the real size comes with the SPS in the frame
            codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), null, null, 0);
            codec.start();
            int in = codec.dequeueInputBuffer(500000);
            if (in < 0) {
                return;
            }
            codec.getInputBuffer(in).put(data, offset, size);
            codec.queueInputBuffer(in, 0, size, 0, 0);
            in = codec.dequeueInputBuffer(500000);
            if (in >= 0) {
                codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long deadline = System.nanoTime() + 1000000000L;
            while (System.nanoTime() < deadline) {
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    Image image = codec.getOutputImage(out);
                    if (image != null) {
                        yuvToRgba(image, outWidth, img);
                        image.close();
                    }
                    codec.releaseOutputBuffer(out, false);
                    if (img.data != null || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        } finally {
            codec.release();
        }
    }

    /**
     * Nearest-neighbour scaling of a YUV 4:2:0 image into RGBA (BT.601).
     */
    private static void yuvToRgba(Image image, int outWidth, RawImg img) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int outHeight = Math.max(1, srcHeight * outWidth / srcWidth);
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        byte[] rgba = new byte[outWidth * outHeight * 4];
        for (int oy = 0; oy < outHeight; oy++) {
            int sy = oy * srcHeight / outHeight;
            for (int ox = 0; ox < outWidth; ox++) {
                int sx = ox * srcWidth / outWidth;
                int yy = y.get(sy * planes[0].getRowStride() + sx * planes[0].getPixelStride()) & 0xff;
                int uvIndex = (sy / 2) * planes[1].getRowStride() + (sx / 2) * planes[1].getPixelStride();
                int uu = (u.get(uvIndex) & 0xff) - 128;
                int vv = (v.get((sy / 2) * planes[2].getRowStride() + (sx / 2) * planes[2].getPixelStride()) & 0xff) - 128;
                int o = (oy * outWidth + ox) * 4;
                rgba[o] = clamp(yy + 1.402f * vv);
                rgba[o + 1] = clamp(yy - 0.344f * uu - 0.714f * vv);
                rgba[o + 2] = clamp(yy + 1.772f * uu);
                rgba[o + 3] = (byte) 0xff;
            }
        }
        img.data = rgba;
        img.width = outWidth;
        img.height = outHeight;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
