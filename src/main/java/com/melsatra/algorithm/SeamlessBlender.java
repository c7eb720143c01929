package com.melsatra.algorithm;

/**
 * Native seam finder for a two-lens picture: after init with the stitched size and the offset
 * config, and setImageData with the picture's pixels, it fills the left and right UV remap maps
 * (2 floats per cell) and the left alpha map (1 float per cell) used to blend across the seam.
 */
public class SeamlessBlender {
    private long mNativeInstance;
    private boolean mReleased;

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("seamlessblender");
    }

    public static class BlenderMap {
        public int width;
        public int height;
        public float[] data;
    }

    public SeamlessBlender() {
        nativeCreate();
    }

    public void release() {
        if (!mReleased) {
            nativeRelease();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public native void init(int width, int height, String configPath);

    /**
     * ARGB pixels, row by row, width * height of the size given to init.
     */
    public native void setImageData(int[] image);

    public native void getLeftMap(BlenderMap map);

    public native void getRightMap(BlenderMap map);

    public native void getLeftAlpha(BlenderMap map);

    private native void nativeCreate();

    private native void nativeRelease();
}
