package com.melsatra.arveditor;

import com.melsatra.arveditor.strategy.Strategy;

/**
 * Java side of the native video editor (libarveditor). It runs a strategy on its own threads and
 * reports through the native callbacks below, which forward to the Callback.
 */
public class INSEditor {

    static {
        // Loaded in this order, with arveditor last, so the libraries it builds on are already in
        // memory when it loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("yuv");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arveditor");
    }

    private long mNativeInstance;
    private Callback mCallback;

    public INSEditor() {
        // Runs in every constructor, so each instance has its native side before any other call.
        nativeCreate();
    }

    public native void setStrategy(Strategy strategy);

    public native void start();

    /**
     * Cancels a running strategy; onEditorCanceled follows.
     */
    public native void stop();

    /**
     * Only one callback is kept; a second call replaces the first.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The native callbacks are called by name from native code, so do not rename them or change
     * their signatures. They run on the editor's threads, so Callback methods must not assume the
     * UI thread.
     */
    private void nativeOnProgress(double progress) {
        if (mCallback != null) {
            mCallback.onEditorProgress(progress);
        }
    }

    private void nativeOnEnd() {
        if (mCallback != null) {
            mCallback.onEditorEnd();
        }
    }

    private void nativeOnCanceled() {
        if (mCallback != null) {
            mCallback.onEditorCanceled();
        }
    }

    private void nativeOnError(int reason) {
        if (mCallback != null) {
            mCallback.onEditorError(reason);
        }
    }

    private native void nativeCreate();

    public interface Callback {
        /**
         * Progress from 0 to 1.
         */
        void onEditorProgress(double progress);

        void onEditorEnd();

        void onEditorCanceled();

        void onEditorError(int reason);
    }
}
