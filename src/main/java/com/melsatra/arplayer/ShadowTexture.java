/*
 * Java handle for a native texture, built by createShadowTexture, with its size and two pts
 * values. acquire returns an int from the native side. Either insertGlSyncAndRelease or
 * directRelease ends the handle. Both set mReleased, so finalize uses directRelease only when
 * neither was called.
 */
package com.melsatra.arplayer;

import com.melsatra.nativeutils.Log;

public class ShadowTexture {
    private static final String TAG = ShadowTexture.class.getSimpleName();

    public static final long INVALID_TIMESTAMP = Long.MIN_VALUE;
    private long mNativeInstance;

    private int mWidth;
    private int mHeight;
    private long mOriginPts;
    private long mFirstPts;

    private boolean mReleased;

    public int acquire() {
        return nativeAcquire();
    }

    public void insertGlSyncAndRelease() {
        // Marking released before the native call keeps finalize from releasing the same native
        // instance again.
        mReleased = true;
        nativeInsertGlSyncAndRelease();
    }

    public void directRelease() {
        mReleased = true;
        nativeDirectRelease();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getOriginPts() {
        return mOriginPts;
    }

    public long getFirstPts() {
        return mFirstPts;
    }

    /**
     * The only place in this class that fills mNativeInstance and the size and pts fields; a plain
     * new ShadowTexture() leaves them zero.
     */
    private static ShadowTexture createShadowTexture(long nativeInstance, int width, int height, long originPts, long firstPts) {
        ShadowTexture shadowTexture = new ShadowTexture();
        shadowTexture.mNativeInstance = nativeInstance;
        shadowTexture.mWidth = width;
        shadowTexture.mHeight = height;
        shadowTexture.mOriginPts = originPts;
        shadowTexture.mFirstPts = firstPts;
        return shadowTexture;
    }

    @Override
    protected void finalize() throws Throwable {
        // The fallback from finalize uses the direct path, not the GL-sync one.
        if (!mReleased) {
            Log.i(TAG, "finalizing... ShadowTexture release!");
            directRelease();
        }
        super.finalize();
    }

    @Override
    public String toString() {
        return "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mOriginPts=" + mOriginPts +
                ", mFirstPts=" + mFirstPts;
    }

    private native int nativeAcquire();

    private native void nativeInsertGlSyncAndRelease();

    private native void nativeDirectRelease();
}
