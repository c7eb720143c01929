/*
 * Wraps an IjkMediaPlayer behind the ISurfacePlayer interface and keeps its own PLAYER_STATE, so
 * each call reaches the native player only from states where that call is allowed. The constructor
 * creates the player, registers native listeners that update the state, and starts a 50 ms
 * position-polling loop on a main-looper Handler. Native events go both to the PlayerCallback and
 * to whichever ISurfacePlayer listeners were set. Playback needs this order: setDataSource from
 * INITIALIZED or ERROR, which prepares asynchronously; then onPrepared; then start, with video
 * going to the Surface given in onCreateSurface.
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

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.io.FileDescriptor;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements Runnable so the instance itself is the polling task that run() keeps re-posting to
 * the handler.
 */
class IjkSurfacePlayer implements Runnable, ISurfacePlayer {

    /**
     * Receives init, prepared, error and destroy events, each behind a null check; setDataSource
     * also calls getContext() on it without a check, so it must be non-null before any data source
     * is set.
     */
    private PlayerCallback callback;
    /**
     * Each listener field stays null until its setter is called, and every forwarding site checks
     * for null, so an unset listener is simply skipped.
     */
    private ISurfacePlayer.OnStateChangedListener stateChangedListener;
    private ISurfacePlayer.OnErrorListener errorListener;
    private ISurfacePlayer.OnPreparedListener preparedListener;
    private ISurfacePlayer.OnSeekCompleteListener seekCompleteListener;
    private ISurfacePlayer.OnCompletionListener completionListener;
    private ISurfacePlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private ISurfacePlayer.OnInfoListener infoListener;

    /**
     * Set to null only by destroy(); most public methods check it first and do nothing after
     * destroy, but onCreateSurface and onReleaseSurface use it directly and need a live player.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Read only when playback completes, so changing it affects the next completion.
     */
    private boolean looping = false;
    /**
     * Kept so the chosen level can be applied again in onPrepared, including a level set before
     * the data source.
     */
    private float volume = 1.0f;
    /**
     * Bound to the main looper; the polling loop and every postRunnable notification run there.
     */
    private Handler handler;
    /**
     * Every gate in this class checks this field rather than asking the native player.
     */
    private PLAYER_STATE state;

    /**
     * Handed out by getExtra(); nothing in this class fills it.
     */
    private Bundle extras = new Bundle();

    /**
     * The handler must exist before initPlayer(), because initPlayer posts the polling task to it.
     */
    public IjkSurfacePlayer(PlayerCallback callback) {
        state = PLAYER_STATE.IDLE;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    // Reports the playback position every 50 ms while playing
    @Override
    public void run() {
        // No ticks go out while paused or stopped, because isPlaying() is false then.
        if (stateChangedListener != null) {
            if (isPlaying()) {
                stateChangedListener.onPositionChanged(
                        getCurrentPosition(),
                        getDuration()
                );
            }
        }
        // Re-posts itself every time, so the loop runs until destroy() removes it with
        // removeCallbacks.
        handler.postDelayed(this, 50);
    }

    @Override
    public void initPlayer() {
        // Starts the polling loop; the constructor calls this once.
        handler.postDelayed(this, 50);
        // An existing player is stopped, released and reported through onPlayerDestroy before it
        // is replaced; if teardown throws, the error is logged and a new player still replaces it.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                state = PLAYER_STATE.STOPPED;
                mediaPlayer.release();
                mediaPlayer = null;
                if (callback != null) {
                    callback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "IJKPlayer release has error !!!");
            }

        }
        mediaPlayer = new IjkMediaPlayer();
        // INITIALIZED is one of the two states from which setDataSource will call prepareAsync.
        state = PLAYER_STATE.INITIALIZED;
        if (callback != null) {
            callback.onPlayerInit(this);
        }
        mediaPlayer.setOption(4, "mediacodec", 1);
        // With start-on-prepared at 0, preparing does not begin playback; start() must be called
        // after onPrepared.
        mediaPlayer.setOption(4, "start-on-prepared", 0);

        // 注册各种listener
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Insta360Log.i("InstaIJKPlayer", "(what, extra)=(" + what + "," + extra + ")");
                // ERROR lets a later setDataSource prepare again, and the completion handler below
                // keeps this state rather than overwriting it.
                state = PLAYER_STATE.ERROR;
                if (callback != null) {
                    callback.onPlayerError(what, extra);
                }
                if (errorListener != null) {
                    errorListener.onError(IjkSurfacePlayer.this, what, extra);
                }
                // Returning false reports the error as not handled.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "onCompletion:" + isPlaying());
                // A completion after an error leaves ERROR in place, so the looping restart below
                // is skipped.
                if (state != PLAYER_STATE.ERROR) state = PLAYER_STATE.PLAYBACKCOMPLETED;
                if (looping && state != PLAYER_STATE.ERROR) {
                    // start() accepts PLAYBACKCOMPLETED, so this restarts playback; it already
                    // sets STARTED and posts onPlaying.
                    start();
                    state = PLAYER_STATE.STARTED;
                } else {
                    if (stateChangedListener != null) {
                        // Polling stops reporting once playback ends, so this sends one last tick
                        // at the end; getDuration() is not 0 here because the state is
                        // PLAYBACKCOMPLETED.
                        stateChangedListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (completionListener != null) {
                        completionListener.onCompletion(IjkSurfacePlayer.this);
                    }
                }

            }
        });

        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "onSeekComplete:" + isPlaying());
                // A seek finishing does not change the tracked state; it is only forwarded.
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(IjkSurfacePlayer.this);
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Insta360Log.i("InstaIJKPlayer", "setOnPreparedListener:" + isPlaying());
                // PREPARED allows start and seekTo, but getDuration and getCurrentPosition still
                // return 0 until playback starts.
                state = PLAYER_STATE.PREPARED;
                if (callback != null) {
                    callback.onPlayerPrepareOK();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkSurfacePlayer.this);
                }
                // Applies the stored volume to the freshly prepared stream.
                mediaPlayer.setVolume(volume, volume);

            }
        });

        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(IjkSurfacePlayer.this, what, extra);
                }
                // Info events are only forwarded; returning false reports them as not handled.
                return false;
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(IjkSurfacePlayer.this, percent);
                }
            }
        });

    }


    @Override
    public boolean readExtras() {
        // Always false, and getExtra() stays empty.
        return false;
    }


    @Override
    public Bundle getExtra() {
        return extras;
    }

    @Override
    public String getGyro() {
        // This player offers no gyro data.
        return null;
    }

    @Override
    public void onCreateSurface(Surface surface) {
        Log.i("InstaIJKPlayer", "onCreateSurface :" + surface);
        // Sends decoded video to the given surface.
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        Log.i("InstaIJKPlayer", "onReleaseSurface :" + surface);
        // Detaches output from the released surface.
        mediaPlayer.setSurface(null);
    }

    @Override
    public boolean useGLTarget() {
        // Returns false; the two GL target hooks below do nothing.
        return false;
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
        // empty
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
        // empty
    }

    @Override
    public void setOption(String s, boolean b) {

    }

    @Override
    public void setOption(String s, int i) {

    }

    @Override
    public void setOption(String s, long l) {

    }

    @Override
    public void setOption(String s, double v) {

    }

    @Override
    public boolean isPlaying() {
        // Returns false once destroy() has cleared the player.
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public void destroy() {
        Insta360Log.i("InstaIJKPlayer", "destroy");
        if (mediaPlayer != null) {
            // Stops polling before teardown so run() stops touching the player.
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            try {
                mediaPlayer.stop();
                state = PLAYER_STATE.STOPPED;
                // Listeners are cleared before release so no native events reach this wrapper
                // afterward.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.release();
                state = PLAYER_STATE.IDLE;
                // Once this is null, most public methods become no-ops until initPlayer() builds a
                // new player.
                mediaPlayer = null;
                if (callback != null) {
                    callback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                // If teardown throws, onPlayerDestroy is skipped and the field may keep the old
                // player.
                Log.e("error", "IJKPlayer release has error !!!");
            }
            // onStopped is posted even when teardown threw.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (stateChangedListener != null) {
                        stateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener onStateChangedListener) {
        // Each setter replaces the previous listener; passing null turns that notification off.
        stateChangedListener = onStateChangedListener;
    }

    @Override
    public void setOnErrorListener(ISurfacePlayer.OnErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }

    @Override
    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener onSeekCompleteListener) {
        seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    @Override
    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        bufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnInfoListener(ISurfacePlayer.OnInfoListener onInfoListener) {
        infoListener = onInfoListener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(ISurfacePlayer.OnRenderingFpsUpdateListener onRenderingFpsUpdateListener) {
        // The listener argument is dropped; only an error is logged.
        Insta360Log.e("InstaIJKPlayer", "this player does not implement this interface!!");
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + path);
        if (mediaPlayer != null) {
            // Keeps the screen awake during playback and plays audio on the music stream.
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Stream volume and maximum are read only to be logged; they do not affect playback.
            AudioManager audioManager = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(path);
            // Prepares only from INITIALIZED or ERROR. For example, a second call while PREPARED
            // sets the new source on the native player, logs the banner and stays PREPARED without
            // preparing.
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                // Stays PREPARING until onPrepared, and start, pause and seekTo are refused in the
                // meantime.
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }

        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + uri.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            // Same steps as the path overload, with a Context and Uri source.
            mediaPlayer.setDataSource(context, uri);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor) throws Throwable {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + fileDescriptor.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            // Same steps as the path overload, with a file descriptor source.
            mediaPlayer.setDataSource(fileDescriptor);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long l, long l1) throws Throwable {
        Insta360Log.i("InstaIJKPlayer", "setDataSource :" + fileDescriptor.toString());
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            // Same steps as the single-descriptor overload.
            mediaPlayer.setDataSource(fileDescriptor);
            if (state == PLAYER_STATE.INITIALIZED || state == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                state = PLAYER_STATE.PREPARING;
            } else {
                logStateError(" can't to prepareAsync!!");
            }

        }
    }

    /**
     * Logs the current state and the refused action between two banner lines.
     */
    private void logStateError(String tip) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", "====mState:" + state + tip);
        Insta360Log.e("error", "========================================");
    }


    @Override
    public void start() {
        Insta360Log.i("InstaIJKPlayer", "start");
        if (mediaPlayer != null) {
            // 指定到prepared后才能start
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                // Allowed from PREPARED, PAUSED or PLAYBACKCOMPLETED; the state changes before
                // onPlaying is posted.
                mediaPlayer.start();
                state = PLAYER_STATE.STARTED;
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (stateChangedListener != null) {
                            stateChangedListener.onPlaying();
                        }
                    }
                });
            } else {
                // For example, start() while PREPARING lands here and changes nothing.
                logStateError(" can't to start!!");
            }
        }
    }

    @Override
    public void stop() {
        Insta360Log.i("InstaIJKPlayer", "stop");
        if (mediaPlayer != null) {
            seekTo(0);
            // The state is forced to STARTED so that pause(), which only acts from STARTED, pauses
            // the player even when stop() is called from PREPARED, PAUSED or PLAYBACKCOMPLETED.
            // The seek to 0 runs first, while the real state still allows seeking. The net effect
            // is that "stop" leaves the player rewound and PAUSED, not released. INITIALIZED and
            // ERROR are kept, so a later setDataSource still prepares.
            if (state != PLAYER_STATE.INITIALIZED && state != PLAYER_STATE.ERROR) {
                state = PLAYER_STATE.STARTED;
                pause();
                state = PLAYER_STATE.PAUSED;
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (stateChangedListener != null) {
                        stateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setLooping(boolean looping) {
        Insta360Log.i("InstaIJKPlayer", "setLooping:" + looping);
        // The value is only read by the completion handler.
        this.looping = looping;
    }

    @Override
    public void seekTo(int position) {
        Insta360Log.i("InstaIJKPlayer", "seekTo :" + position);
        if (mediaPlayer != null) {
            // Seeking is allowed from any prepared state; completion arrives later through
            // onSeekComplete.
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Insta360Log.i("InstaIJKPlayer", "onPositionChanged seekTo" + position);
                mediaPlayer.seekTo(position);
                Insta360Log.i("InstaIJKPlayer", "onPositionChanged getCurrentPosition" + mediaPlayer.getCurrentPosition());
            } else {
                // A seek in INITIALIZED is logged at info level; other refused states get the
                // error banner.
                if (state == PLAYER_STATE.INITIALIZED) {
                    Insta360Log.i("error", "mState:" + state + " can't seekto position!!");
                } else {
                    logStateError(" can't seekto position!!");
                }

            }
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 outside STARTED, PAUSED and PLAYBACKCOMPLETED, so right after onPrepared this
        // gives 0 until start(). The native value is cast to int, then widened to long.
        return mediaPlayer != null ? (int) (state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED ? mediaPlayer.getDuration() : 0) : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Uses the same state gate as getDuration, so position polls during PREPARING or PREPARED
        // give 0.
        return mediaPlayer != null ? (int) (state == PLAYER_STATE.STARTED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED ? mediaPlayer.getCurrentPosition() : 0) : 0;
    }

    @Override
    public void pause() {
        Insta360Log.i("InstaIJKPlayer", "pause");
        if (mediaPlayer != null) {
            // Only STARTED can pause; stop() briefly forces this state so that its pause goes
            // through.
            if (state == PLAYER_STATE.STARTED) {
                mediaPlayer.pause();
                state = PLAYER_STATE.PAUSED;
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (stateChangedListener != null) {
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
        Insta360Log.i("InstaIJKPlayer", "resume");
        if (mediaPlayer != null) {
            // Uses the same states as start(), but a refused state logs nothing, and onPlaying is
            // still posted.
            if (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                state = PLAYER_STATE.STARTED;
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (stateChangedListener != null) {
                        stateChangedListener.onPlaying();
                    }
                }
            });
        }
    }

    @Override
    public void setVolume(float v) {
        Insta360Log.i("InstaIJKPlayer", "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + v);
        // Stored even with no live player, so onPrepared can apply it later.
        this.volume = v;

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(v, v);
        }
    }

    @Override
    public float getVolume() {
        Insta360Log.i("InstaIJKPlayer", "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + volume);
        // Returns the stored value rather than asking the native player.
        return volume;
    }

    private void postRunnable(Runnable runnable) {
        // Queues the task on the main looper; when called from the main thread, it runs after the
        // current call returns.
        handler.post(runnable);
    }
}
