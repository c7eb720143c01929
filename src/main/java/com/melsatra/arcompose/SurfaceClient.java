package com.melsatra.arcompose;

/**
 * Producer of the frames drawn into a surface: tells what the frame currently on the surface is.
 */
public interface SurfaceClient {

    /**
     * Plain holder with public mutable fields; timestampNs is in nanoseconds.
     */
    class ImageInfo {
        public long timestampNs;
        public float[] gyroMatrix;
    }

    /**
     * Info of the frame last released to the surface, or null before the first one.
     */
    ImageInfo getImageInfo();
}
