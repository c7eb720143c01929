/*
 * Forwards playback control to an ISurfacePlayer that can be swapped or left null, returning fixed
 * defaults when it is null: -1 for duration and position, 1.0 for volume and null for gyro data.
 * start, pause and resume check isPlaying first, so start and resume are skipped while playing and
 * pause is skipped while not playing. Listeners are passed straight to the current player and are
 * not kept here, so they must be set again after setPlayer installs a different player.
 */
package com.melsatra.insta360.sdk.render.player;

import com.melsatra.insta360.arutils.utils.Insta360Log;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * 代理ISurfacePlayer实现
 */
public class PlayerDelegate {
    private ISurfacePlayer player;

    public ISurfacePlayer getPlayer() {
        return player;
    }

    /**
     * Replacing the player does not move listeners or settings onto it; the old player is not
     * destroyed either.
     */
    public void setPlayer(ISurfacePlayer player) {
        this.player = player;
    }

    public void setLooping(boolean looping) {
        Insta360Log.i("PlayerDelegate", "setLooping");
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        Insta360Log.i("PlayerDelegate", "start");
        // Skipped while already playing, and also when no player is set.
        if (!isPlaying() && player != null) {
            player.start();
        }
    }

    public String getGyro() {
        return player != null ? player.getGyro() : null;
    }

    public void stop() {
        Insta360Log.i("PlayerDelegate", "stop");
        // A playing player receives stop; one that is not playing is only rewound with seekTo(0).
        if (isPlaying()) {
            if (player != null) {
                player.stop();
            }
        } else {
            if (player != null) {
                player.seekTo(0);
            }
        }
    }

    public void pause() {
        Insta360Log.i("PlayerDelegate", "pause");
        if (isPlaying() && player != null) {
            player.pause();
        }
    }

    public void resume() {
        Insta360Log.i("PlayerDelegate", "resume");
        if (!isPlaying() && player != null) {
            player.resume();
        }
    }

    public void destroy() {
        Insta360Log.i("PlayerDelegate", "destroy");
        if (player != null) {
            player.destroy();
        }
    }

    public long getDuration() {
        Insta360Log.i("PlayerDelegate", "getDuration");
        // -1 signals that no player is set.
        return player != null ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    /***
     * seek the location of audio/video
     *
     * @param time the position to seek to
     */
    public void seekTo(int time) {
        Insta360Log.i("PlayerDelegate", "seekTo");
        Insta360Log.i("PlayerDelegate", "onPositionChanged seekTo" + time);
        if (player != null) {
            player.seekTo(time);
        }
    }

    /***
     * set volume
     */
    public void setVolume(float volume) {
        Insta360Log.i("PlayerDelegate", "setVolume");
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /***
     * get volume
     */
    public float getVolume() {
        Insta360Log.i("PlayerDelegate", "getVolume");
        return player != null ? player.getVolume() : 1.0f;
    }

    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener stateChangedListener) {
        // Dropped when no player is set; nothing is stored to apply to a player set later.
        if (player != null) {
            player.setOnStateChangedListener(stateChangedListener);
        }
    }

    public void setOnErrorListener(ISurfacePlayer.OnErrorListener errorListener) {
        if (player != null) {
            player.setOnErrorListener(errorListener);
        }
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener onPreparedListener) {
        if (player != null) {
            player.setOnPreparedListener(onPreparedListener);
        }
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener seekCompleteListener) {
        if (player != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener completionListener) {
        if (player != null) {
            player.setOnCompletionListener(completionListener);
        }
    }

    public void setOnBufferingUpdateListener(ISurfacePlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
    }

    public void setOnRenderingFpsUpdateListener(ISurfacePlayer.OnRenderingFpsUpdateListener renderingFpsUpdateListener) {
        if (player != null) {
            player.setOnRenderingFpsUpdateListener(renderingFpsUpdateListener);
        }
    }

    public void setOnInfoListener(ISurfacePlayer.OnInfoListener infoListener) {
        if (player != null) {
            player.setOnInfoListener(infoListener);
        }
    }
}
