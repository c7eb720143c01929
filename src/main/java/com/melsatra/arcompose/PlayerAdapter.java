/*
 * Wraps one of two playback backends behind one interface: an ARPlayer reading from a local
 * LiveHttpSource address, or an InstaPlayer fed packets directly. init builds and starts the
 * chosen backend, putInput routes each packet to it, and reset releases it. Backend errors reach
 * the listener only while mInited is set and the reporting instance is still the current one, so
 * callbacks from a replaced or released backend are ignored.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.LiveHttpSource;
import com.melsatra.nativeutils.Log;

class PlayerAdapter {
    private static final String TAG = "PlayerAdapter";
    private Handler mErrorHandler;
    private ErrorListener mErrorListener;
    private ARPlayer mARPlayer;
    private InstaPlayer mInstaPlayer;
    private LiveHttpSource mLiveHttpSource;
    private boolean mInited;

    public boolean isInited() {
        return this.mInited;
    }

    /**
     * Needed before any error arrives, since error callbacks post to this handler and call this
     * listener.
     */
    public void setErrorListener(ErrorListener listener, Handler handler) {

        this.mErrorListener = listener;
        this.mErrorHandler = handler;
    }

    /**
     * width and height are used only by InstaPlayer. For InstaPlayer fps is truncated to int, so
     * 29.97 becomes 29, which InstaPlayer maps to its default 10 ms render interval.
     */
    public void init(Context context, Looper looper, PlayerImpl impl, String format, double fps, int width, int height, Surface surface) {

        if (impl == PlayerImpl.ARPlayer) {
            this.mARPlayer = new ARPlayer(context, looper);

            this.mARPlayer.setOption("enable_convert_to_yv12", false);
            this.mARPlayer.setOption("pause_playback_when_no_surface", true);
            this.mARPlayer.setOption("software_video_decoding_thread_count", 4);
            this.mARPlayer.setOption("suggest_no_delay", true);
            this.mARPlayer.setOption("output_renderer_fps", true);

            this.mLiveHttpSource = new LiveHttpSource();
            // A null format or zero fps leaves the source's own setting in place.
            if (format != null) {
                this.mLiveHttpSource.setFormat(format);
            }
            if (fps != 0.0D) {
                this.mLiveHttpSource.setFps(fps);
            }
            String liveSrcAddr = this.mLiveHttpSource.getAddress();
            this.mARPlayer.setDataSource(liveSrcAddr);
            this.mARPlayer.setSurface(surface);

            Log.i(TAG, "live src addr: " + liveSrcAddr);
            // Playback starts once asynchronous preparation completes.
            this.mARPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
                public void onPrepared(ARPlayer mp) {
                    if (mInited && mARPlayer == mp) {
                        mARPlayer.start();
                    }
                }
            });
            this.mARPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
                public void onError(ARPlayer mp, int what, int extra) {
                    if (mInited && mARPlayer == mp) {
                        invokeErrorCallback(what);
                    }
                }
            });
            this.mARPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
                public void onCompletion(ARPlayer mp) {
                    Log.i(TAG, "player output eos");
                }
            });
            this.mARPlayer.prepareAsync();
        } else {
            this.mInstaPlayer = new InstaPlayer(looper);

            this.mInstaPlayer.setPreviewSurface(surface);
            this.mInstaPlayer.setVideoSize(width, height);
            this.mInstaPlayer.setFormat(format);

            // A zero fps passes 0, which InstaPlayer treats as an unlisted rate.
            this.mInstaPlayer.setSourceStreamFPS((int) fps);
            this.mInstaPlayer.setOnErrorListener(new InstaPlayer.OnErrorListener() {
                public void onError(InstaPlayer player, int err) {
                    if (mInited && mInstaPlayer == player) {
                        invokeErrorCallback(err);
                    }
                }
            });
            this.mInstaPlayer.start();
        }
        this.mInited = true;
    }

    public void reset() {

        // Sends end of stream to the source before stopping it and releasing the player.
        if (this.mARPlayer != null) {
            this.mLiveHttpSource.putEOS();
            this.mLiveHttpSource.stop();
            this.mLiveHttpSource = null;

            this.mARPlayer.release();
            this.mARPlayer = null;
        }
        if (this.mInstaPlayer != null) {
            this.mInstaPlayer.release();
            this.mInstaPlayer = null;
        }
        this.mInited = false;
    }

    /**
     * The ARPlayer path passes only the payload bytes; csd, flags, gyro matrix and timestamp are
     * not forwarded.
     */
    public void putInput(ImageData imageData) {

        if (this.mInstaPlayer != null) {
            this.mInstaPlayer.put(imageData);
        } else {
            this.mLiveHttpSource.put(imageData.data, imageData.data_offset, imageData.data_size);
        }
    }

    /**
     * For ARPlayer this returns a client whose image info carries only the current System.nanoTime
     * and no gyro matrix.
     */
    public SurfaceClient getSurfaceClient() {

        SurfaceClient mInstaPlayer;
        if (this.mInstaPlayer != null) {
            mInstaPlayer = this.mInstaPlayer;
        } else {
            Log.e(TAG, "todo: stab");

            mInstaPlayer = new SurfaceClient() {
                public SurfaceClient.ImageInfo getImageInfo() {
                    SurfaceClient.ImageInfo imageInfo = new SurfaceClient.ImageInfo();
                    imageInfo.timestampNs = System.nanoTime();
                    return imageInfo;
                }
            };
        }
        return mInstaPlayer;
    }

    /**
     * The listener runs on the handler given to setErrorListener.
     */
    private void invokeErrorCallback(final int err) {
        this.mErrorHandler.post(new Runnable() {
            public void run() {
                PlayerAdapter.this.mErrorListener.onError(err);
            }
        });
    }

    public static abstract interface ErrorListener {
        public abstract void onError(int err);
    }

    public static enum PlayerImpl {

        ARPlayer,
        InstaPlayer;

        private PlayerImpl() {
        }
    }
}
