/*
 * Wraps an Android MediaPlayer behind the ISurfacePlayer interface, so a renderer can send decoded
 * video into a Surface that it supplies. A PLAYER_STATE field mirrors the MediaPlayer lifecycle.
 * Each control method checks that field before calling MediaPlayer, and logs rather than throws
 * when a call comes in the wrong state. The expected order is: construction, which builds the
 * player; one setDataSource overload, which starts asynchronous preparation; the prepared
 * callback; then start, pause, seekTo and stop; and finally destroy, which releases everything. A
 * main-looper Handler delivers state-change notifications and also runs a 50 ms polling loop that
 * reports playback position. MediaPlayer events go first to the PlayerCallback and then to
 * whichever ISurfacePlayer listeners are set.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

/**
 * Implements Runnable so the instance itself can be posted as the position-polling task; run()
 * schedules itself again each time it fires.
 */
class SurfaceMediaPlayer implements Runnable, ISurfacePlayer {
    /**
     * Kept locally because MediaPlayer has no public state getter; every guard in this class reads
     * this field, and the MediaPlayer callbacks below write it.
     */
    private PLAYER_STATE playerState;
    /**
     * Returned by getExtra(); it is created empty and nothing in this class puts values into it.
     */
    private Bundle extras;
    private MediaPlayer mediaPlayer;
    private ISurfacePlayer.OnStateChangedListener stateChangedListener;
    private ISurfacePlayer.OnErrorListener errorListener;
    private ISurfacePlayer.OnPreparedListener preparedListener;
    private ISurfacePlayer.OnSeekCompleteListener seekCompleteListener;
    private ISurfacePlayer.OnCompletionListener completionListener;
    private ISurfacePlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private ISurfacePlayer.OnInfoListener infoListener;
    /**
     * Bound to the main looper, so the position updates and state-change notifications posted
     * through it run on the main thread whichever thread called in.
     */
    private Handler handler;
    private PlayerCallback callback;
    /**
     * Looping is done by the completion handler restarting playback, not by
     * MediaPlayer.setLooping, so a completion event still arrives at the end of each pass.
     */
    private boolean looping = false;
    /**
     * Cached so onPrepared can apply it again to the freshly prepared player; getVolume returns
     * this value rather than reading MediaPlayer.
     */
    private float volume = 1f;

    /**
     * callback may be null for the listener paths, which all check it, but the setDataSource
     * overloads read callback.getContext() directly, so they need a non-null callback.
     */
    public SurfaceMediaPlayer(PlayerCallback callback) {
        playerState = PLAYER_STATE.IDLE;
        this.extras = new Bundle();
        this.callback = callback;
        // The handler has to exist before initPlayer runs, because initPlayer posts the polling
        // task to it straight away.
        handler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    @Override
    public void initPlayer() {
        // Starts the 50 ms position loop; run() reposts itself, so the loop keeps going until
        // destroy() removes this runnable.
        handler.postDelayed(this, 50);
        // When called on a live player, the old instance is stopped, released and reported as
        // destroyed before a new one replaces it; a failure there is only logged, and a new player
        // is still created below.
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
                this.playerState = PLAYER_STATE.STOPPED;
                mediaPlayer.release();
                mediaPlayer = null;
                if (null != callback) {
                    callback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "MediaPlayer release has error !!!");
            }
        }
        mediaPlayer = new MediaPlayer();
        // A new MediaPlayer is natively in its idle state, but INITIALIZED here is the value that
        // lets the setDataSource overloads go on to call prepareAsync.
        this.playerState = PLAYER_STATE.INITIALIZED;
        if (null != callback) {
            callback.onPlayerInit(this);
        }
        // MediaPlayer listeners
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // ERROR persists: the completion handler below leaves it in place, and the
                // setDataSource overloads accept ERROR as a state from which prepareAsync is
                // called again.
                Insta360Log.i("InstaMediaPlayer", "(what, extra)=(" + i + ',' + i1 + ')');
                playerState = PLAYER_STATE.ERROR;
                if (null != callback) {
                    callback.onPlayerError(i, i1);
                }
                // 进行error处理时,其它listener也调用处理
                if (null != errorListener) {
                    errorListener.onError(SurfaceMediaPlayer.this, i, i1);
                }
                // Returning false makes MediaPlayer also call onCompletion after the error, and
                // onCompletion then leaves the state at ERROR.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Insta360Log.i("InstaMediaPlayer", "onCompletion:" + isPlaying());
                // With looping off, a normal end moves the state from PLAYBACKCOMPLETED to PAUSED,
                // which start() and resume() both accept afterward; after an error the state stays
                // ERROR and only the notifications run.
                if (playerState != PLAYER_STATE.ERROR) playerState = PLAYER_STATE.PLAYBACKCOMPLETED;
                if (looping && playerState != PLAYER_STATE.ERROR) {
                    // start() accepts PLAYBACKCOMPLETED; MediaPlayer then plays again from the
                    // beginning, and start() posts onPlaying.
                    start();
                    playerState = PLAYER_STATE.STARTED;
                } else {
                    if (playerState != PLAYER_STATE.ERROR) playerState = PLAYER_STATE.PAUSED;
                    runOnHandler(new Runnable() {
                        public void run() {
                            if (null != stateChangedListener) {
                                stateChangedListener.onPaused();
                            }
                        }
                    });
                    // Reports position equal to duration so a progress display reaches its end;
                    // when the state is ERROR, getDuration() returns 0 here. This call runs
                    // directly, not posted through the handler as onPaused is.
                    if (null != stateChangedListener) {
                        stateChangedListener.onPositionChanged(getDuration(), getDuration());
                    }
                    if (null != completionListener) {
                        completionListener.onCompletion(SurfaceMediaPlayer.this);
                    }
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Insta360Log.i("InstaMediaPlayer", "onSeekComplete:" + isPlaying());
                if (null != seekCompleteListener) {
                    seekCompleteListener.onSeekComplete(SurfaceMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Insta360Log.i("InstaMediaPlayer", "setOnPreparedListener:" + isPlaying());
                // PREPARING only ever becomes PREPARED here; applying the cached volume now makes
                // a value set before or during preparation reach the prepared player.
                playerState = PLAYER_STATE.PREPARED;
                mediaPlayer.setVolume(volume, volume);
                if (null != callback) {
                    callback.onPlayerPrepareOK();
                }
                if (null != preparedListener) {
                    preparedListener.onPrepared(SurfaceMediaPlayer.this);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (null != infoListener) {
                    infoListener.onInfo(SurfaceMediaPlayer.this, what, extra);
                }
                // Returning false tells MediaPlayer that this info event was not consumed here.
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (null != bufferingUpdateListener) {
                    bufferingUpdateListener.onBufferingUpdate(SurfaceMediaPlayer.this, percent);
                }
            }
        });
    }

    @Override
    public void run() {
        // isPlaying() rules out idle, preparing and stopped states, so no position is reported
        // then; the task is still reposted every 50 ms whether or not it reported.
        if (stateChangedListener != null && isPlaying()) {
            stateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
        }
        handler.postDelayed(this, 50);
    }

    @Override
    public boolean readExtras() {
        // Always reports that no extras were read, and getExtra's Bundle stays empty.
        return false;
    }

    @Override
    public Bundle getExtra() {
        return extras;
    }

    @Override
    public String getGyro() {
        return null;
    }

    /**
     * This is the surface provided by android. Simply set it as on your MediaPlayer instance.
     */
    @Override
    public void onCreateSurface(Surface surface) {
        Log.i("InstaMediaPlayer", "onCreateSurface :" + surface);
        // Needs a live player: after destroy() mediaPlayer is null and this call throws
        // NullPointerException.
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        Log.i("InstaMediaPlayer", "onReleaseSurface :" + surface);
        // Detaches video output from the surface passed in before the renderer lets it go.
        mediaPlayer.setSurface(null);
    }

    @Override
    public boolean useGLTarget() {
        // Returns false; the two GlTarget callbacks below are empty, so video reaches this
        // player's output only through onCreateSurface.
        return false;
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {

    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {

    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer is asked only when the local state says playback has begun; any throwable
        // from it is swallowed and reported as not playing.
        boolean isPlaying = false;
        if (null != mediaPlayer
                && (playerState == PLAYER_STATE.STARTED || playerState == PLAYER_STATE.PAUSED
                || playerState == PLAYER_STATE.PLAYBACKCOMPLETED)) {
            try {
                isPlaying = mediaPlayer.isPlaying();
            } catch (Throwable throwable) {
            }
        }
        return isPlaying;
    }

    @Override
    public void destroy() {
        Insta360Log.i("InstaMediaPlayer", "destroy");
        // After a first destroy, mediaPlayer is null, so a second call does nothing.
        if (null != mediaPlayer) {
            if (null != handler) {
                // The polling task is removed first so run() cannot query a player that is being
                // released.
                handler.removeCallbacks(this);
            }

            try {
                try {
                    // Wrapped on its own because MediaPlayer throws IllegalStateException when
                    // stopped from states such as idle or error; release still goes ahead after
                    // the log.
                    mediaPlayer.stop();
                } catch (Exception e) {
                    Insta360Log.e("error", "MediaPlayer stop has error !!!");
                }
                this.playerState = PLAYER_STATE.STOPPED;
                // Listeners are cleared before release so that no late MediaPlayer callback can
                // change this object's state or reach its listeners.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.release();
                // Ends at IDLE with a null player; the control and query methods check for null
                // and do nothing from here until initPlayer() builds a new player.
                playerState = PLAYER_STATE.IDLE;
                mediaPlayer = null;
                if (null != callback) {
                    callback.onPlayerDestroy(this);
                }
            } catch (Exception e) {
                Insta360Log.e("error", "MediaPlayer release has error !!!");
            }
            // onStopped is posted even if release failed, provided a player existed when destroy
            // began.
            runOnHandler(new Runnable() {
                public void run() {
                    if (null != stateChangedListener) {
                        stateChangedListener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public void setDataSource(String dataSource) throws Throwable {
        Insta360Log.i("InstaMediaPlayer", "setDataSource :" + dataSource);
        if (null != mediaPlayer) {
            // Screen-on and the music audio stream are set before preparation, since MediaPlayer
            // applies the stream type only when it is set before prepare.
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The AudioManager lookup only logs the current and maximum music volume; system
            // volume is not changed here.
            AudioManager audioManager =
                    (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(dataSource);
            // Preparation is asynchronous: the state becomes PREPARING now and PREPARED only when
            // onPrepared fires, so a start() called right after this is rejected and logged.
            // MediaPlayer.setDataSource above is legal only in its idle state, and otherwise
            // throws through the declared Throwable.
            if (playerState == PLAYER_STATE.INITIALIZED || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError((new StringBuilder()).append(
                        " can't to prepareAsync!!").toString());
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        Insta360Log.i("InstaMediaPlayer", "setDataSource :" + uri.toString());
        if (null != mediaPlayer) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager =
                    (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(context, uri);
            if (playerState == PLAYER_STATE.INITIALIZED || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError((new StringBuilder()).append(
                        " can't to prepareAsync!!").toString());
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor) throws Throwable {
        Insta360Log.i("InstaMediaPlayer", "setDataSource :" + fileDescriptor.toString());
        if (null != mediaPlayer) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager =
                    (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(fileDescriptor);
            if (playerState == PLAYER_STATE.INITIALIZED || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError((new StringBuilder()).append(
                        " can't to prepareAsync!!").toString());
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long l, long l1) throws Throwable {
        Insta360Log.i("InstaMediaPlayer", "setDataSource :" + fileDescriptor.toString());
        if (null != mediaPlayer) {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager =
                    (AudioManager) callback.getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Insta360Log.i("AudioManager", "current:" + current + " max:" + max);
            mediaPlayer.setDataSource(fileDescriptor, l, l1);
            if (playerState == PLAYER_STATE.INITIALIZED || playerState == PLAYER_STATE.ERROR) {
                mediaPlayer.prepareAsync();
                playerState = PLAYER_STATE.PREPARING;
            } else {
                logStateError((new StringBuilder()).append(
                        " can't to prepareAsync!!").toString());
            }
        }
    }

    /**
     * Writes the state followed by the message between two banner lines; for example, PREPARING
     * with " can't to start!!" logs "====mState:PREPARING can't to start!!".
     */
    private void logStateError(String message) {
        Insta360Log.e("error", "========================================");
        Insta360Log.e("error", (new StringBuilder()).append("====mState:").append(this.playerState).append(message).toString());
        Insta360Log.e("error", "========================================");
    }

    @Override
    public void start() {
        Insta360Log.i("InstaMediaPlayer", "start");
        if (null != mediaPlayer) {
            // PREPARING is not accepted, so callers must wait for the prepared callback; the early
            // return also skips the onPlaying notification.
            if (this.playerState == PLAYER_STATE.PREPARED || this.playerState == PLAYER_STATE.PAUSED
                    || this.playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                playerState = PLAYER_STATE.STARTED;
            } else {
                logStateError((new StringBuilder()).append(" can't to start!!").toString());
                return;
            }
            runOnHandler(new Runnable() {
                public void run() {
                    if (null != stateChangedListener) {
                        stateChangedListener.onPlaying();
                    }
                }

            });
        }
    }

    @Override
    public void stop() {
        Insta360Log.i("InstaMediaPlayer", "stop");
        if (null != mediaPlayer) {
            // Seeks to the start, then forces the state to STARTED so that pause() passes its
            // STARTED-only check and really pauses; the state is set again to PAUSED afterwards,
            // so stop() ends paused at 0, not stopped. This is done only once the player is prepared.
            seekTo(0);
            if (playerState == PLAYER_STATE.PREPARED || playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                playerState = PLAYER_STATE.STARTED;
                // pause() posts onPaused and stop() then posts onStopped, and the handler runs
                // posts in order, so a listener sees onPaused first and then onStopped.
                pause();
                playerState = PLAYER_STATE.PAUSED;
            }
            runOnHandler(new Runnable() {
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
        Insta360Log.i("InstaMediaPlayer", "setLooping:" + looping);
        // Takes effect at the next completion, where the completion handler restarts playback.
        this.looping = looping;
    }

    @Override
    public void seekTo(int msec) {
        Insta360Log.i("InstaMediaPlayer", "seekTo :" + msec);
        if (null != mediaPlayer) {
            // These are the states in which MediaPlayer accepts seekTo; seeking is asynchronous,
            // so the position logged just after may still be the old one, and the end of the seek
            // comes through onSeekComplete.
            if (playerState == PLAYER_STATE.PREPARED || playerState == PLAYER_STATE.STARTED
                    || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                Insta360Log.i("InstaMediaPlayer", "onPositionChanged seekTo" + msec);
                mediaPlayer.seekTo(msec);
                Insta360Log.i("InstaMediaPlayer", "onPositionChanged getCurrentPosition" + mediaPlayer.getCurrentPosition());
            } else if (playerState == PLAYER_STATE.INITIALIZED) {
                Insta360Log.i("error", "mState:" + playerState + " can't seekto position!!");
            } else {
                logStateError(" can't seekto position!!");
            }
        }
    }

    @Override
    public long getDuration() {
        long duration = 0;
        if (null != mediaPlayer) {
            // PREPARED is not in this list, so a prepared clip reports 0 until start() or stop()
            // moves it on; after destroy this also returns 0.
            if (playerState == PLAYER_STATE.STARTED || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                duration = mediaPlayer.getDuration();
            }
            duration = (int) duration;
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (null != mediaPlayer) {
            long cur = 0;
            // Same state filter as getDuration: 0 in any other state or after destroy.
            if (playerState == PLAYER_STATE.STARTED || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                cur = mediaPlayer.getCurrentPosition();
            }
            currentPosition = (int) (cur);
        }
        return currentPosition;
    }

    @Override
    public void pause() {
        if (null != mediaPlayer) {
            // Only STARTED can be paused; a second pause logs an error instead of reaching
            // MediaPlayer, and onPaused is posted only when a pause actually happened.
            if (playerState == PLAYER_STATE.STARTED) {
                mediaPlayer.pause();
                playerState = PLAYER_STATE.PAUSED;
                runOnHandler(new Runnable() {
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
        Insta360Log.i("InstaMediaPlayer", "resume");
        if (null != mediaPlayer) {
            // Accepts the same states as start(); in any other state the state is left as it is
            // and nothing is logged.
            if (playerState == PLAYER_STATE.PREPARED || playerState == PLAYER_STATE.PAUSED
                    || playerState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mediaPlayer.start();
                playerState = PLAYER_STATE.STARTED;
            }
            runOnHandler(new Runnable() {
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
        Insta360Log.i("InstaMediaPlayer", "setVolume");
        Insta360Log.i("AudioManager", "setVolume:" + volume);
        // Stored first so that a value set before preparation is applied again in onPrepared; the
        // same level goes to both channels, on MediaPlayer's 0.0 to 1.0 scale.
        this.volume = volume;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public float getVolume() {
        Insta360Log.i("InstaMediaPlayer", "getVolume");
        Insta360Log.i("AudioManager", "getVolume:" + volume);
        return volume;
    }

    /**
     * Notifications sent through here run later on the main thread, in the order they were posted,
     * not inline with the caller.
     */
    private void runOnHandler(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener onStateChangedListener) {
        // Setters only store the reference; passing null silences that event, since every dispatch
        // checks for null first.
        this.stateChangedListener = onStateChangedListener;
    }

    @Override
    public void setOnErrorListener(ISurfacePlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    @Override
    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    @Override
    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.bufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnInfoListener(ISurfacePlayer.OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    @Override
    public void setOnRenderingFpsUpdateListener(ISurfacePlayer.OnRenderingFpsUpdateListener onRenderingFpsUpdateListener) {
        // Only logs; the listener is not stored, so no rendering-fps updates are delivered.
        Insta360Log.e("InstaMediaPlayer", ("this player does not implement this interface!!"));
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
}
