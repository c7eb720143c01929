/*
 * Wraps a native player: the static initializer links the native libraries, and the constructor
 * builds the event handler and then hands nativeSetup a WeakReference to the new instance.
 * Data-source, output, option and playback calls forward to native methods, with the setOption
 * overloads funnelled into one long and one double setter. Native events enter through
 * postEventFromNative, become messages on mEventHandler, and handleMessage dispatches each code to
 * the matching listener if one is set. After release sets mReleased, pending messages are dropped
 * and new events are ignored at both the posting and the dispatching step.
 */
package com.melsatra.arplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.melsatra.nativeutils.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Java side of the native panorama player (libarplayer). It plays a file, a content URI or a
 * network/live URL to a Surface or a GlTarget. The native player reports its events through
 * postEventFromNative; they are delivered to the listeners on the looper given to the
 * constructor.
 */
public class ARPlayer {
    private static final String TAG = "ARPlayer";

    /**
     * Codes compared with the what value native code posts; handleMessage logs any code not listed
     * here as unknown and drops it.
     */
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_RENDERING_FPS_UPDATE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;

    /**
     * Loads the player's native libraries once per process; the classes that wrap native
     * objects of the player (GlTarget, ShadowTexture) load them through here too.
     */
    public static class NativeLibsLoader {
        /**
         * Read and written only inside the synchronized load, so threads racing on first use load
         * the libraries just once.
         */
        private static boolean sLoaded;

        public static synchronized void load() {
            if (!sLoaded) {
                // The C++ runtime and arffmpeg are loaded before arplayer, so both are already in
                // the process when arplayer is linked.
                System.loadLibrary("c++_shared");
                System.loadLibrary("arffmpeg");
                System.loadLibrary("arplayer");
                // Set only after all three loads return; if one throws, the flag stays false and
                // the next call tries again.
                sLoaded = true;
            }
        }
    }

    static {
        // Runs at class initialization, before any constructor can reach nativeSetup or another
        // native method.
        NativeLibsLoader.load();
    }

    public interface OnPreparedListener {
        void onPrepared(ARPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(ARPlayer player);
    }

    public interface OnErrorListener {
        void onError(ARPlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ARPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(ARPlayer player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ARPlayer player, int percent);
    }

    public interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ARPlayer player, int fps);
    }

    private long mNativeInstance;
    private final EventHandler mEventHandler;
    /**
     * Set once by release and read both where native events are posted and where they are
     * dispatched, so no listener runs after release.
     */
    private boolean mReleased;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnRenderingFpsUpdateListener mOnRenderingFpsUpdateListener;

    /**
     * A null looper means the calling thread's looper, or the main looper when it has none.
     */
    public ARPlayer(Context context, Looper looper) {
        if (looper == null) {
            // Handler creation needs a looper; a calling thread without one falls back to the main
            // looper, so the listeners then run on the main thread.
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        // Created before nativeSetup so that an event posted during or right after setup finds
        // mEventHandler already set.
        mEventHandler = new EventHandler(this, looper);
        // Only a WeakReference reaches native code; postEventFromNative dereferences it and drops
        // events once the player has been collected.
        nativeSetup(new WeakReference<>(this));
    }

    public void setDataSource(String path) {
        nativeSetDataSource(path);
    }

    /**
     * A file URI is played by path, a content URI through its file descriptor, anything else
     * (http, rtmp...) by its URL.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A null scheme, as for a bare path such as "/sdcard/a.mp4", is played as a file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            setDataSource(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                throw new IOException("cannot open " + uri);
            }
            try {
                // Start offset and declared length let a descriptor that covers only part of a
                // larger file be played; an unknown length arrives as
                // AssetFileDescriptor.UNKNOWN_LENGTH, which is -1.
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            } finally {
                // Closed in finally, once the native call returns or throws, so the Java side
                // keeps no descriptor open afterwards.
                fd.close();
            }
        } else {
            // Network and other schemes pass the whole URI string, scheme included, to the
            // path-based native setter.
            setDataSource(uri.toString());
        }
    }

    public void setDataSource(FileDescriptor fd) {
        // Delegates with offset 0 and the fixed length given here, for callers that have no extent
        // to pass.
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        nativeSetDataSourceFd(fd, offset, length);
    }

    public void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    public void setGlTarget(GlTarget glTarget) {
        nativeSetGlTarget(glTarget);
    }

    public void setOption(String key, boolean value) {
        // Booleans go to the native long setter as 1 or 0; int values in the next overload widen
        // to long the same way.
        nativeSetOptionLong(key, value ? 1 : 0);
    }

    public void setOption(String key, int value) {
        nativeSetOptionLong(key, value);
    }

    public void setOption(String key, long value) {
        nativeSetOptionLong(key, value);
    }

    public void setOption(String key, double value) {
        nativeSetOptionDouble(key, value);
    }

    public native void prepareAsync();

    public native void start();

    public native void stop();

    public native void pause();

    public native void seekTo(long msec);

    public native boolean isPlaying();

    public native boolean canPause();

    public native boolean canSeekBackward();

    public native long getDuration();

    public native long getCurrentPosition();

    public native void setMute(boolean mute);

    /**
     * Fills the bundle with the stream's properties (size, frame rate, codec, metadata); false
     * when the media is not prepared.
     */
    public native boolean getMediaInfo(Bundle info);

    /**
     * The gyro track of the file as UTF-8 text, or null when it has none.
     */
    public native ByteBuffer getGyro();

    public void release() {
        if (!mReleased) {
            mReleased = true;
            // Drops every event already queued for the listeners before the native side is
            // released.
            mEventHandler.removeCallbacksAndMessages(null);
            nativeRelease();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // A no-op when release was already called, since release checks mReleased first.
        release();
        super.finalize();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
        mOnRenderingFpsUpdateListener = listener;
    }

    /**
     * Called from native code on its own threads.
     */
    private static void postEventFromNative(Object weakPlayer, int what, int arg1, int arg2) {
        // Unchecked cast: native code passes back the same WeakReference it received in
        // nativeSetup.
        @SuppressWarnings("unchecked")
        ARPlayer player = ((WeakReference<ARPlayer>) weakPlayer).get();
        // Checked on the native thread so events arriving after release or collection are never
        // queued.
        if (player != null && !player.mReleased) {
            // what, arg1 and arg2 travel in the Message unchanged; handleMessage runs later on the
            // looper chosen in the constructor.
            player.mEventHandler.sendMessage(player.mEventHandler.obtainMessage(what, arg1, arg2));
        }
    }

    private static class EventHandler extends Handler {
        /**
         * A weak reference, so messages still in the queue do not keep the player reachable.
         */
        private final WeakReference<ARPlayer> mPlayer;

        EventHandler(ARPlayer player, Looper looper) {
            super(looper);
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            ARPlayer player = mPlayer.get();
            // Checked again because release may run between the posting and the dispatch of a
            // message.
            if (player == null || player.mReleased) {
                return;
            }
            switch (msg.what) {
                case MEDIA_PREPARED:
                    if (player.mOnPreparedListener != null) {
                        player.mOnPreparedListener.onPrepared(player);
                    }
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    if (player.mOnCompletionListener != null) {
                        player.mOnCompletionListener.onCompletion(player);
                    }
                    break;
                case MEDIA_BUFFERING_UPDATE:
                    if (player.mOnBufferingUpdateListener != null) {
                        // arg1 carries the percentage here and the frame rate in the rendering
                        // case below; arg2 is ignored in both.
                        player.mOnBufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
                    }
                    break;
                case MEDIA_SEEK_COMPLETE:
                    if (player.mOnSeekCompleteListener != null) {
                        player.mOnSeekCompleteListener.onSeekComplete(player);
                    }
                    break;
                case MEDIA_RENDERING_FPS_UPDATE:
                    if (player.mOnRenderingFpsUpdateListener != null) {
                        player.mOnRenderingFpsUpdateListener.onRenderingFpsUpdate(player, msg.arg1);
                    }
                    break;
                case MEDIA_ERROR:
                    // Errors are logged whether or not a listener is set.
                    Log.e(TAG, "error (" + msg.arg1 + ", " + msg.arg2 + ")");
                    if (player.mOnErrorListener != null) {
                        player.mOnErrorListener.onError(player, msg.arg1, msg.arg2);
                    }
                    break;
                case MEDIA_INFO:
                    if (player.mOnInfoListener != null) {
                        // The listener's boolean return value is ignored.
                        player.mOnInfoListener.onInfo(player, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    Log.w(TAG, "unknown event " + msg.what);
                    break;
            }
        }
    }

    private native void nativeSetup(Object weakThis);

    private native void nativeRelease();

    private native void nativeSetDataSource(String path);

    private native void nativeSetDataSourceFd(FileDescriptor fd, long offset, long length);

    private native void nativeSetSurface(Surface surface);

    private native void nativeSetGlTarget(GlTarget glTarget);

    private native void nativeSetOptionLong(String key, long value);

    private native void nativeSetOptionDouble(String key, double value);
}
