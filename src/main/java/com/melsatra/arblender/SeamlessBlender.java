/*
 * Java handle for a native image blender. The static block loads four shared libraries in a fixed
 * order before any native method can run. The constructor calls nativeCreate, and release frees
 * the native side at most once, with finalize as a fallback.
 */
package com.melsatra.arblender;

public class SeamlessBlender {
    private long mNativeInstance;
    private boolean mReleased;

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("jpeg");
        System.loadLibrary("aropencv");
        System.loadLibrary("arblender");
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

    public native void init(int width, int height, int bands, int version, String params);

    public native int blendImage(String imagePath, String outputPath);

    private native void nativeCreate();

    private native void nativeRelease();
}
