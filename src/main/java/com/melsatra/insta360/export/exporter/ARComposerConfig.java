package com.melsatra.insta360.export.exporter;

import com.melsatra.arcompose.ARCompose;

import java.util.Locale;

/**
 * Export types of a Request and the ARCompose options shared by every export of a kind.
 */
public class ARComposerConfig {

    // flat 2:1 panorama
    public static final int TYPE_PANORAMA_IMAGE = 100;
    /**
     * Types are distinct ints from 100 up. isVideoType and isPlanarType test these exact values,
     * so a new type has to be added to both where it applies.
     */
    public static final int TYPE_LITTLE_STAR_IMAGE = 101;
    public static final int TYPE_PANORAMA_VIDEO = 102;
    public static final int TYPE_MAGIC_BALL_IMAGE = 103;
    public static final int TYPE_LITTLE_STAR_VIDEO = 104;
    public static final int TYPE_MAGIC_BALL_VIDEO = 105;

    public static boolean isVideoType(int type) {
        return type == TYPE_PANORAMA_VIDEO || type == TYPE_LITTLE_STAR_VIDEO || type == TYPE_MAGIC_BALL_VIDEO;
    }

    /**
     * Planar types unwrap the sphere into a flat panorama; all others view it through a camera.
     */
    public static boolean isPlanarType(int type) {
        return type == TYPE_PANORAMA_IMAGE || type == TYPE_PANORAMA_VIDEO;
    }

    /**
     * Video output: H.264 in mp4, or in fragmented mp4 when the file is to be read while it grows.
     */
    public static void setupProcessCommonVideoOptions(ARCompose compose, int targetHeight, int bitrate,
                                                      boolean useHardwareEncoder, boolean useHardwareDecoder,
                                                      boolean isFragmentFormat) {
        // Locale.US keeps the digits of the option string plain ASCII whatever the device locale.
        compose.setOption(String.format(Locale.US, "ARCompose:TargetHeight=%d", targetHeight));
        compose.setOption("FFMuxer:OutputFormat=" + (isFragmentFormat ? "fragmented_mp4" : "mp4"));
        compose.setOption("FFEncoder:VideoCodec=h264");
        compose.setOption(String.format(Locale.US, "FFEncoder:VideoBitrate=%d", bitrate));
        // The hardware flags go as 1 or 0. Both are set on every video export, so an earlier
        // setting on the same compose is overwritten.
        compose.setOption("ARCompose:HardwareEncoder=" + (useHardwareEncoder ? 1 : 0));
        compose.setOption("ARCompose:HardwareDecoder=" + (useHardwareDecoder ? 1 : 0));
    }

    /**
     * Image output: one frame written as a JPEG image.
     */
    public static void setupGenerateCommonThumbnailOptions(ARCompose compose, int targetHeight) {
        // The image2 muxer with the mjpeg codec writes a single JPEG file. No bitrate is set for
        // thumbnails.
        compose.setOption("ARCompose:GenerateThumbnail=1");
        compose.setOption("FFMuxer:OutputFormat=image2");
        compose.setOption("FFEncoder:VideoCodec=mjpeg");
        compose.setOption(String.format(Locale.US, "ARCompose:TargetHeight=%d", targetHeight));
    }
}
