/*
 * Wraps an ARPlayer behind the ISurfacePlayer interface and keeps its own PLAYER_STATE so each
 * call can be refused with an error log when the state does not allow it. The constructor builds a
 * main-looper Handler and calls initPlayer, which creates the ARPlayer, wires its callbacks back
 * to this wrapper's listeners and to the PlayerCallback, and starts a 50 ms polling loop through
 * run that reports position while playing. The usual order is setDataSource (which starts async
 * preparation), then start, pause, resume, seekTo or stop, and finally destroy. Stop and natural
 * completion do not halt the native player; they rewind to 0 and pause it.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.io.FileDescriptor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * ARPlayer实现
 */
class ArPlayerWrapper implements Runnable, ISurfacePlayer {

    /**
     * Receives onPositionChanged from the polling loop and from completion, plus onPlaying,
     * onPaused and onStopped posted through the handler.
     */
    private OnStateChangedListener stateChangedListener;

    private OnCompletionListener completionListener;

    private OnPreparedListener preparedListener;

    private OnErrorListener errorListener;

    private OnSeekCompleteListener seekCompleteListener;

    /**
     * Null before initPlayer and after destroy; every public method checks it, so calls made then
     * do nothing or return a default.
     */
    private ARPlayer arPlayer;

    private OnBufferingUpdateListener bufferingUpdateListener;

    private OnInfoListener infoListener;

    private OnRenderingFpsUpdateListener renderingFpsUpdateListener;

    /**
     * Bound to the main looper, so the polling loop and the posted listener calls run on the main
     * thread.
     */
    private Handler handler;

    /**
     * Read only in the completion callback: true rewinds and keeps the STARTED state, false
     * rewinds, pauses and notifies completion.
     */
    private boolean looping = false;

    /**
     * Kept so it can be re-applied after preparation and returned by getVolume even when no
     * ARPlayer exists.
     */
    private float volume = 1.0f;

    /**
     * Changed through setState, which will not leave ERROR; initPlayer, destroy and setDataSource
     * assign it directly and so can leave ERROR.
     */
    private PLAYER_STATE state = PLAYER_STATE.IDLE;

    /**
     * One Bundle reused for every readExtras call, so getExtra returns the same object with
     * whatever the last successful read put into it.
     */
    private Bundle extras = new Bundle();

    public ArPlayerWrapper(PlayerCallback callback) {
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    @Override
    public boolean readExtras() {
        // Media info is only queried after preparation has finished; in IDLE, INITIALIZED,
        // PREPARING or ERROR this returns false and leaves extras unchanged.
        if (arPlayer != null &&
                (state == PLAYER_STATE.PREPARED
                        || state == PLAYER_STATE.PAUSED
                        || state == PLAYER_STATE.PLAYBACKCOMPLETED
                        || state == PLAYER_STATE.STARTED
                        || state == PLAYER_STATE.STOPPED)
                ) {
            Log.i("InstaARPlayer", "getExtras");
            return arPlayer.getMediaInfo(extras);
        }
        return false;
    }

    @Override
    public Bundle getExtra() {
        return extras;
    }

    private PlayerCallback callback;

    public PlayerCallback getCallback() {
        return callback;
    }

    /**
     * Releases any existing ARPlayer, creates a new one on the main looper and wires its listeners.
     */
    @Override
    public void initPlayer() {
        // Starts the 50 ms polling loop in run, which posts itself again each time until destroy
        // removes it.
        handler.postDelayed(this, 50);
        // When a player already exists, it is stopped and released first and the callback is told
        // it was destroyed; a failure there is only logged, and a new player is created anyway.
        if (null != arPlayer) {
            try {
                arPlayer.stop();
                setState(PLAYER_STATE.STOPPED);
                arPlayer.release();
                arPlayer = null;
                if (getCallback() != null) {
                    getCallback().onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "InstaARPlayer release has error !!!");
            }
        }
        // The new player is given the handler's looper, which is the main looper.
        arPlayer = new ARPlayer(null, handler.getLooper());
        // Assigned directly instead of through setState, so a fresh player clears an earlier ERROR
        // state.
        state = PLAYER_STATE.INITIALIZED;
        if (getCallback() != null) {
            getCallback().onPlayerInit(this);
        }
        arPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
            @Override
            public void onError(ARPlayer arPlayer, int i, int i1) {
                Insta360Log.i("InstaARPlayer", "(what, extra)=(" + i + "," + i1 + ")");
                // Every later setState call is refused from here on, until initPlayer, destroy or
                // setDataSource assigns the state directly.
                setState(PLAYER_STATE.ERROR);
                if (getCallback() != null) {
                    getCallback().onPlayerError(i, i1);
                }
                if (errorListener != null) {
                    errorListener.onError(ArPlayerWrapper.this, i, i1);
                }
            }
        });
        arPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ARPlayer arPlayer) {
                Insta360Log.i("InstaARPlayer", "onCompletion:" + arPlayer.isPlaying());
                setState(PLAYER_STATE.PLAYBACKCOMPLETED);
                // seekTo is accepted because PLAYBACKCOMPLETED is one of its allowed states; the
                // state is then put back to STARTED.
                if (looping) {
                    seekTo(0);
                    setState(PLAYER_STATE.STARTED);
                } else {
                    if (null != ArPlayerWrapper.this.arPlayer) {
                        // The state is forced to STARTED only so that pause passes its STARTED
                        // check; the result is a player rewound to 0 and paused, not stopped.
                        seekTo(0);
                        setState(PLAYER_STATE.STARTED);
                        pause();
                        setState(PLAYER_STATE.PAUSED);
                    }
                    if (null != stateChangedListener) {
                        // Reports position equal to duration, for example 30000 of 30000, so a
                        // progress display ends full even though the player was rewound to 0.
                        stateChangedListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (null != completionListener) {
                        completionListener.onCompletion(ArPlayerWrapper.this);
                    }
                }
            }
        });
        arPlayer.setOnSeekCompleteListener(new ARPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ARPlayer arPlayer) {
                Insta360Log.i("InstaARPlayer", "onSeekComplete:" + arPlayer.isPlaying());
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(ArPlayerWrapper.this);
                }
            }
        });
        arPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(ARPlayer arPlayer) {
                Insta360Log.i("InstaARPlayer", "setOnPreparedListener:" + arPlayer.isPlaying());
                // setState keeps ERROR if an error arrived while preparing, so PREPARED is not set
                // in that case.
                setState(PLAYER_STATE.PREPARED);

                if (getCallback() != null) {
                    getCallback().onPlayerPrepareOK();
                }
                if (null != preparedListener) {
                    preparedListener.onPrepared(ArPlayerWrapper.this);
                }
                // Re-applies the mute flag from the stored volume to the prepared player, after
                // both prepared notifications.
                setVolume(volume);

            }
        });
        arPlayer.setOnInfoListener(new ARPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ARPlayer arPlayer, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(ArPlayerWrapper.this, what, extra);
                }
                // Returns false for every info event.
                return false;
            }
        });
        arPlayer.setOnBufferingUpdateListener(new ARPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(ARPlayer arPlayer, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(ArPlayerWrapper.this, percent);
                }
            }
        });
        arPlayer.setOnRenderingFpsUpdateListener(new ARPlayer.OnRenderingFpsUpdateListener() {
            @Override
            public void onRenderingFpsUpdate(ARPlayer arPlayer, int percent) {
                if (renderingFpsUpdateListener != null) {
                    renderingFpsUpdateListener.onRenderingFpsUpdate(ArPlayerWrapper.this, percent);
                }
            }
        });
    }

    private void setState(PLAYER_STATE state) {
        // ERROR is sticky here: once reached, any other target is logged and ignored.
        if (this.state != PLAYER_STATE.ERROR) {
            this.state = state;
        } else {
            logStateError(" can't set player state to " + state);
        }
    }

    @Override
    public void run() {
        if (null != stateChangedListener) {
            if (isPlaying()) {
                stateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
            }
        }
        handler.postDelayed(this, 50);
    }

    @Override
    public void onCreateSurface(Surface surface) {
        Log.i("InstaARPlayer", "onCreateSurface :" + surface);
        if (null != arPlayer) {
            arPlayer.setSurface(surface);
        }
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        Log.i("InstaARPlayer", "onReleaseSurface :" + surface);
        if (null != arPlayer) {
            arPlayer.setSurface(null);
        }
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public void onCreateGLTarget(GlTarget target) {
        Log.i("InstaARPlayer", "onCreateGLTarget :" + target);
        if (null != arPlayer) {
            arPlayer.setGlTarget(target);
        }
    }

    @Override
    public void onReleaseGLTarget(GlTarget target) {
        Log.i("InstaARPlayer", "onReleaseGLTarget :" + target);
        if (null != arPlayer) {
            arPlayer.setGlTarget(null);
        }
    }

    @Override
    public boolean isPlaying() {
        // The native player is only asked in STARTED, PAUSED or PLAYBACKCOMPLETED; every other
        // state reports false without calling it.
        return arPlayer != null && (state == PLAYER_STATE.STARTED
                || state == PLAYER_STATE.PAUSED
                || state == PLAYER_STATE.PLAYBACKCOMPLETED
        ) ? arPlayer.isPlaying() : false;
    }

    @Override
    public String getGyro() {
        return arPlayer != null ? decodeUtf8(arPlayer.getGyro()) : null;
    }

    /**
     * Returns null if decoding throws, for example on bytes that are not valid UTF-8.
     */
    private static String decodeUtf8(ByteBuffer byteBuffer) {
        String result = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(byteBuffer);
            ((Buffer) byteBuffer).flip();
            result = charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void destroy() {
        Insta360Log.i("InstaARPlayer", "destroy");
        if (null != arPlayer) {
            // Stops the polling loop first so run no longer calls into the player after it has
            // been released.
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                arPlayer.stop();
                // Listeners are cleared before release so that no native callback reaches this
                // wrapper once it is torn down.
                arPlayer.setOnPreparedListener(null);
                arPlayer.setOnErrorListener(null);
                arPlayer.setOnCompletionListener(null);
                arPlayer.setOnSeekCompleteListener(null);
                arPlayer.setOnInfoListener(null);
                arPlayer.setOnRenderingFpsUpdateListener(null);
                arPlayer.setOnBufferingUpdateListener(null);
                arPlayer.release();
                // Assigned directly, so destroy resets the state to IDLE even from ERROR.
                state = PLAYER_STATE.IDLE;
                arPlayer = null;
                if (getCallback() != null) {
                    getCallback().onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "InstaARPlayer release has error !!!");
            }
            // onStopped is posted whenever a player existed, even if stopping or releasing threw.
            postOnHandler(new Runnable() {
                @Override
                public void run() {
                    if (null != stateChangedListener) {
                        stateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        Insta360Log.i("InstaARPlayer", "setDataSource :" + path);
        // With no ARPlayer the call does nothing and no preparation starts.
        if (null != arPlayer) {
            if (getCallback() != null) {
                // The stream's current and maximum volume are read only to be logged; they do not
                // affect playback.
                AudioManager mAudioManager = (AudioManager) getCallback().getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            }
            arPlayer.setDataSource(path);
            // Preparation starts only from INITIALIZED or ERROR; in any other state the source is
            // still set on the player but prepareAsync is not called, so no PREPARED event
            // follows.
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                arPlayer.prepareAsync();
                // Assigned directly, which moves ERROR to PREPARING and is the way out of ERROR
                // without creating a new player.
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow as the path overload, with the source given as a content Uri resolved against the
     * given context.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Insta360Log.i("InstaARPlayer", "setDataSource :" + uri.toString());
        if (null != arPlayer) {
            if (getCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getCallback().getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            }
            arPlayer.setDataSource(context, uri);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                arPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow as the path overload, reading the media from an open file descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor fileDescriptor) throws Throwable {
        Insta360Log.i("InstaARPlayer", "setDataSource :" + fileDescriptor.toString());
        if (null != arPlayer) {
            if (getCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getCallback().getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            }
            arPlayer.setDataSource(fileDescriptor);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                arPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    /**
     * Same flow as the path overload, reading only the given byte range of the descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long offset, long length) throws Throwable {
        Insta360Log.i("InstaARPlayer", "setDataSource :" + fileDescriptor.toString());
        if (null != arPlayer) {
            if (getCallback() != null) {
                AudioManager mAudioManager = (AudioManager) getCallback().getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Insta360Log.i("AudioManager", "current:" + currentVolume + " max:" + maxVolume);
            }
            arPlayer.setDataSource(fileDescriptor, offset, length);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                arPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void start() {
        Insta360Log.i("InstaARPlayer", "start");
        if (null != arPlayer) {
            // Starting is allowed only after preparation or from paused or completed states; from
            // STARTED itself it is refused and logged.
            if (state == PLAYER_STATE.PREPARED
                    || state == PLAYER_STATE.PAUSED
                    || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                arPlayer.start();
                setState(PLAYER_STATE.STARTED);
                postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (null != stateChangedListener) {
                            stateChangedListener.onPlaying();
                        }
                    }
                });
            } else {
                logStateError(" can't to start!!");
            }

        }
    }

    @Override
    public void stop() {
        Log.i("InstaARPlayer", "stop");
        if (null != arPlayer) {
            // Rewinds to 0 and pauses instead of stopping, so the player stays prepared and start
            // can be called again without a new data source.
            seekTo(0);
            // Forced to STARTED so pause passes its check; if pause is still refused because
            // canPause is false, the state is set to PAUSED anyway.
            setState(PLAYER_STATE.STARTED);
            pause();
            setState(PLAYER_STATE.PAUSED);
            postOnHandler(new Runnable() {
                @Override
                public void run() {
                    if (null != stateChangedListener) {
                        stateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i("InstaARPlayer", "setLooping:" + looping);
        this.looping = looping;
    }

    @Override
    public void seekTo(int msec) {
        Insta360Log.i("InstaARPlayer", "pre seekTo :" + msec);
        if (null != arPlayer) {
            // Both an allowed state and canSeekBackward are required, so a source that cannot seek
            // backward refuses every seek, including seekTo(0) from stop and completion.
            if ((state == PLAYER_STATE.PREPARED
                    || state == PLAYER_STATE.STARTED
                    || state == PLAYER_STATE.PAUSED
                    || state == PLAYER_STATE.PLAYBACKCOMPLETED)
                    && arPlayer.canSeekBackward()) {
                Insta360Log.i("InstaARPlayer", "seekTo :" + msec);
                Insta360Log.i("InstaARPlayer", "onPositionChanged seekTo" + msec);
                arPlayer.seekTo(msec);
                Insta360Log.i("InstaARPlayer", "onPositionChanged getCurrentPosition" + arPlayer.getCurrentPosition());
            } else {
                // INITIALIZED gets a short log line; every other refused state gets the framed log
                // from logStateError.
                if (state == PLAYER_STATE.INITIALIZED) {
                    Insta360Log.e("error", "mState:" + state + " can't seekto position!!" + msec);
                } else {
                    logStateError(" can't seekto position!!" + msec);
                }
            }

        }
    }

    private void logStateError(String s) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + state + s);
        Insta360Log.e("error", "========================================");
    }

    @Override
    public long getDuration() {
        // The native value is cut to int before being widened back to long, so values above
        // Integer.MAX_VALUE wrap around.
        return arPlayer != null ? (int) (long) arPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when there is no player.
        return arPlayer != null ? (int) (long) arPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void pause() {
        if (null != arPlayer) {
            // Needs both the STARTED state and the native canPause; otherwise the call is only
            // logged and the state is unchanged.
            if (state == PLAYER_STATE.STARTED && arPlayer.canPause()) {
                Insta360Log.i("InstaARPlayer", "pause");
                arPlayer.pause();
                setState(PLAYER_STATE.PAUSED);
                postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (null != stateChangedListener) {
                            stateChangedListener.onPaused();
                        }
                    }
                });
            } else {
                logStateError(" can't to pause!!");
            }
        }
    }

    @Override
    public void resume() {
        Insta360Log.i("InstaARPlayer", "resume");
        if (null != arPlayer) {
            // Same allowed states as start, but refused states are not logged.
            if (state == PLAYER_STATE.PREPARED
                    || state == PLAYER_STATE.PAUSED
                    || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                arPlayer.start();
                setState(PLAYER_STATE.STARTED);
            }
            // onPlaying is posted even when the state did not allow starting, so listeners can be
            // told "playing" while the player stays put.
            postOnHandler(new Runnable() {
                @Override
                public void run() {
                    if (null != stateChangedListener) {
                        stateChangedListener.onPlaying();
                    }
                }
            });
        }
    }

    @Override
    public void setVolume(float volume) {
        Insta360Log.i("InstaARPlayer", "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + volume);
        this.volume = volume;
        if (null != arPlayer) {
            // Only mute on or off is passed on: 0 or below mutes, and any positive value such as
            // 0.3 unmutes without scaling the level.
            if (volume <= 0) {
                arPlayer.setMute(true);
            } else {
                arPlayer.setMute(false);
            }
        }

    }

    @Override
    public float getVolume() {
        Insta360Log.i("InstaARPlayer", "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + volume);
        return volume;
    }

    private void postOnHandler(Runnable r) {
        // Every listener notification posted here runs later on the main thread, after the calling
        // method has returned.
        handler.post(r);
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener renderingFpsUpdateListener) {
        this.renderingFpsUpdateListener = renderingFpsUpdateListener;
    }

    /**
     * The option overloads are forwarded only while a player exists; calls made before initPlayer
     * or after destroy are dropped.
     */
    @Override
    public void setOption(String key, boolean value) {
        if (arPlayer != null) {
            arPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, int value) {
        if (arPlayer != null) {
            arPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, long value) {
        if (arPlayer != null) {
            arPlayer.setOption(key, value);
        }
    }

    @Override
    public void setOption(String key, double value) {
        if (arPlayer != null) {
            arPlayer.setOption(key, value);
        }
    }

}
