/*
 * Wraps a native media preview player: the static block loads its shared libraries when the class
 * is initialised, and every playback, data-source and query method is a native call. A caller
 * registers a Callback with addCallback, which keeps it on the Java side and also hands it to
 * native code. The private nativeOn methods pass prepared, completion and error events to that
 * callback and do nothing when none is set. MediaItem describes one clip by file URL, start and
 * end time and which tracks to use, and FrameInfo is filled by getFrameInfo with a raw timestamp.
 */
package com.melsatra.arvpreviewer;

import android.view.Surface;

public class INSPreviewer {

    static {
        // Loads the libraries in the listed order, c++_shared first and arvpreviewer last, before
        // any native method of this class can run.
        System.loadLibrary("c++_shared");
        System.loadLibrary("event");
        System.loadLibrary("yuv");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arvpreviewer");
    }

    private long mNativeInstance;
    private Surface mSurface;
    private Callback mCallback;

    public INSPreviewer() {
    }

    //Init
    public native void init();

    public native void setEnableHwaccel(boolean enable);

    public native void setEnableOST(boolean enable);

    public native void setSurface(Surface surface);

    public native void release();

    /**
     * Only the most recent callback is kept on the Java side; a later call replaces the reference
     * that the event relays below use.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
        nativeAddCallback(mCallback);
    }

    private native void nativeAddCallback(Callback callback);

    /**
     * Not called from the Java code here; it forwards the prepared event and drops it silently
     * when addCallback was never called.
     */
    private void nativeOnPrepared() {
        if (mCallback != null) {
            mCallback.onPrepared();
        }
    }

    private void nativeOnCompletion() {
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    private void nativeOnError(int error) {
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    //common
    public native void start();

    public native void pause();

    public native void resume();

    public native void seekTo(long playTime);

    public native void setPlaybackSpeed(double speed);

    public native void setBGM(String bgmPath, double bgmWeight, long offset);

    public native void setBGMWeight(double bgmWeight);

    public native void stop();

    //data source
    public native void setMediaItems(MediaItem[] mediaItems);

    public native void prepare();

    //query info
    public native long getVideoDuration();

    public native long getAudioDuration();

    public native long getDuration();

    public native long getCurrentPosition();

    public native long getFrameInfo(FrameInfo frameInfo);

    public static class MediaItem {
        public String fileUrl;
        public Align align;
        public long startTime;
        public long endTime;

        public enum Align {
            Video(1),
            Audio(1 << 1),
            /**
             * Align values are bit flags: Video is 1, Audio is 1 << 1 = 2, and Media ORs them to
             * 3, so a test such as value & 2 is nonzero for both Audio and Media.
             */
            Media(Video.getValue() | Audio.getValue());

            private int value;

            Align(int v) {
                value = v;
            }

            public int getValue() {
                return value;
            }
        }
    }


    public static class FrameInfo {
        public long rawPts;
    }

    public interface Callback {
        void onNewItem(int idx);

        void onPrepared();

        void onError(int error);

        void onPlaying();

        void onPaused();

        void onCompletion();
    }
}
