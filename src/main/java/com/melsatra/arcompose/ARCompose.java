package com.melsatra.arcompose;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Java side of the native compose engine of libarcompose: reads an image or video, draws each
 * frame through the texture filter (the panorama renderer) and encodes the result, as set by
 * options of the form "Module:Key=Value". The engine runs on its own thread; its events come
 * on the looper given here. Without the native engine, open() reports ERR_NOT_AVAILABLE.
 */
public class ARCompose {
    private static final String TAG = "ARCompose";

    /**
     * Negative, like the engine codes that open() passes through as they are.
     */
    public static final int ERR_NOT_AVAILABLE = -301;
    public static final int ERR_OPEN = -302;

    /**
     * Codes the engine sends through postEventFromNative; they must match its values.
     */
    private static final int EVENT_COMPLETE = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_PROGRESS = 3;
    private static final int EVENT_OUTPUT_FILE_UPDATE = 4;

    private static final boolean sLibraryLoaded;

    static {
        boolean loaded;
        // A missing library is caught so the class still loads. Every native call is then skipped,
        // because mNativeHandle stays 0.
        try {
            System.loadLibrary("arcompose");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "arcompose library not loaded: " + e);
            loaded = false;
        }
        sLibraryLoaded = loaded;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int what);
    }

    public interface OnProgressListener {
        void onProgress(int value);
    }

    public interface OnOutputFileUpdateListener {
        void onOutputFileUpdate();
    }

    private final Handler mHandler;
    private long mNativeHandle;
    private OnCompleteListener mCompleteListener;
    private OnErrorListener mErrorListener;
    private OnProgressListener mProgressListener;
    private OnOutputFileUpdateListener mOutputFileUpdateListener;
    private TextureFilterWrapper mTextureFilter;
    private CountDownLatch mEndLatch = new CountDownLatch(1);
    private volatile int mResult;

    /**
     * Listeners run on this looper's thread, not the engine's.
     */
    public ARCompose(Looper looper) {
        mHandler = new Handler(looper);
        if (sLibraryLoaded) {
            mNativeHandle = nativeSetup();
        }
    }

    /**
     * True when the native compose engine can be used on this device.
     */
    public static boolean isAvailable() {
        // Checks the flag first: calling a native method with the library missing would throw
        // UnsatisfiedLinkError.
        return sLibraryLoaded && nativeIsAvailable();
    }

    public void setOption(String option) {
        if (mNativeHandle != 0) {
            nativeSetOption(mNativeHandle, option);
        }
    }

    /**
     * offset: pano offset of the input, or null to use the one stored in the file.
     */
    public void setDataSource(String path, String offset) {
        if (mNativeHandle != 0) {
            nativeSetDataSource(mNativeHandle, path, offset);
        }
    }

    public void setOutput(String path) {
        if (mNativeHandle != 0) {
            nativeSetOutput(mNativeHandle, path);
        }
    }

    /**
     * The filter draws every frame; flipY asks it to flip the result vertically.
     */
    public void setTextureFilter(DirectTextureFilter filter, boolean flipY) {
        // The field keeps the wrapper referenced while the engine is set with it; release() drops
        // it.
        mTextureFilter = filter != null ? new TextureFilterWrapper(filter) : null;
        if (mNativeHandle != 0) {
            nativeSetTextureFilter(mNativeHandle, mTextureFilter, flipY);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOutputFileUpdateListener(OnOutputFileUpdateListener listener) {
        mOutputFileUpdateListener = listener;
    }

    /**
     * Starts composing; the end comes as onComplete or onError.
     */
    public void open() {
        // A fresh latch for each run, so waitEnd() waits for this run and not for one that already
        // ended.
        mEndLatch = new CountDownLatch(1);
        if (mNativeHandle == 0) {
            postEvent(EVENT_ERROR, ERR_NOT_AVAILABLE);
            return;
        }
        int retv = nativeOpen(mNativeHandle);
        if (retv != 0) {
            // A positive return becomes ERR_OPEN, so an error reported here is always negative.
            postEvent(EVENT_ERROR, retv < 0 ? retv : ERR_OPEN);
        }
    }

    /**
     * Blocks until the compose started by open() ends; 0 when it completed, else the error.
     */
    public int waitEnd() {
        try {
            // On interrupt this returns at once, with the interrupt flag set again and mResult as
            // it is.
            mEndLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mResult;
    }

    /**
     * Stops a running compose; the object can be set up and opened again.
     */
    public void reset() {
        if (mNativeHandle != 0) {
            nativeReset(mNativeHandle);
        }
        // Drops queued events so no listener runs for the stopped compose; releasing the latch
        // lets waitEnd() return.
        mHandler.removeCallbacksAndMessages(null);
        mEndLatch.countDown();
    }

    public void release() {
        reset();
        // After this the setters do nothing and open() reports ERR_NOT_AVAILABLE.
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            mNativeHandle = 0;
        }
        mTextureFilter = null;
        mEndLatch.countDown();
    }

    /**
     * Called by the native engine, from its thread.
     */
    private void postEventFromNative(int what, int arg) {
        postEvent(what, arg);
    }

    private void postEvent(final int what, final int arg) {
        if (what == EVENT_COMPLETE || what == EVENT_ERROR) {
            // Set on the posting thread before the event is queued. waitEnd() therefore reads it
            // once the latch drops, even if reset() removes the event.
            mResult = what == EVENT_COMPLETE ? 0 : arg;
        }
        // Taken now because open() may replace mEndLatch before this runs; a late event must
        // release only the latch of its own run.
        final CountDownLatch endLatch = mEndLatch;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case EVENT_COMPLETE:
                        if (mCompleteListener != null) {
                            mCompleteListener.onComplete();
                        }
                        endLatch.countDown();
                        break;
                    case EVENT_ERROR:
                        Log.e(TAG, "compose error: " + arg);
                        if (mErrorListener != null) {
                            mErrorListener.onError(arg);
                        }
                        endLatch.countDown();
                        break;
                    case EVENT_PROGRESS:
                        if (mProgressListener != null) {
                            mProgressListener.onProgress(arg);
                        }
                        break;
                    case EVENT_OUTPUT_FILE_UPDATE:
                        if (mOutputFileUpdateListener != null) {
                            mOutputFileUpdateListener.onOutputFileUpdate();
                        }
                        break;
                    default:
                        Log.w(TAG, "unknown event: " + what);
                }
            }
        });
    }

    private static native boolean nativeIsAvailable();

    private native long nativeSetup();

    private native void nativeSetOption(long handle, String option);

    private native void nativeSetDataSource(long handle, String path, String offset);

    private native void nativeSetOutput(long handle, String path);

    private native void nativeSetTextureFilter(long handle, TextureFilterWrapper filter, boolean flipY);

    private native int nativeOpen(long handle);

    private native void nativeReset(long handle);

    private native void nativeRelease(long handle);
}
