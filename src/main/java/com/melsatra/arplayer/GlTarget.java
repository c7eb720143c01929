/*
 * Java holder of a native GL target, created with either a zero or a caller-supplied GLES context
 * handle. A per-frame callback receives ShadowTexture objects, and release, called directly or
 * from finalize, frees the native side once.
 */
package com.melsatra.arplayer;

public class GlTarget {

    static {
        ARPlayer.NativeLibsLoader.load();
    }

    private long mNativeInstance;

    private boolean mReleased;

    private OnFrameRenderCallback mCallback;

    public GlTarget() {
        nativeCreate(0);
    }

    public GlTarget(long glesContextHandle) {
        nativeCreate(glesContextHandle);
    }

    public void release() {
        // The flag is set before the native release so finalize will not release a second time.
        mReleased = true;
        nativeRelease();
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public void setOnFrameRenderCallback(OnFrameRenderCallback callback) {
        mCallback = callback;
    }

    /**
     * Calls the callback with no null check, so setOnFrameRenderCallback must come before any
     * frame is reported here.
     */
    private void notifyFrameRender(ShadowTexture shadowTexture) {
        mCallback.onFrameRender(this, shadowTexture);
    }

    public void setTextureCount(int textureCount) {
        nativeSetTextureCount(textureCount);
    }

    private native void nativeCreate(long glesContextHandle);

    private native void nativeRelease();

    private native void nativeSetTextureCount(int textureCount);

    public interface OnFrameRenderCallback {
        void onFrameRender(GlTarget glTarget, ShadowTexture shadowTexture);
    }
}
