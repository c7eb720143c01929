package com.melsatra.insta360air.camera;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import java.io.FileDescriptor;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * Player for the live camera preview. It opens no media: the camera draws its frames straight onto
 * the render surface, so the surface the renderer creates is handed to setSurface and dropped
 * again (null) when released. Subclasses override setSurface, or the surface callbacks, to pass it
 * to the camera, and isPlaying to report the preview state.
 */
public abstract class SurfacePlayerAdapter implements ISurfacePlayer {

    private OnStateChangedListener mStateChangedListener;
    private OnSeekCompleteListener mSeekCompleteListener;

    /**
     * setOption only stores values here. getExtra returns this same Bundle, so a caller holding it
     * also sees options set later.
     */
    private Bundle mExtras = new Bundle();
    private boolean mPlaying;
    private float mVolume = 1f;

    /**
     * Receives the render surface, or null once it is released.
     */
    public void setSurface(Surface surface) {
    }

    @Override
    public void onCreateSurface(Surface surface) {
        // The created surface goes straight to setSurface, so a subclass that overrides only
        // setSurface still receives it.
        setSurface(surface);
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        // The released surface is not passed on. Null tells the subclass that the surface is gone.
        setSurface(null);
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
    }

    /**
     * A live stream has no position or length.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public void setVolume(float volume) {
        // Volume is only stored and returned by getVolume; nothing here applies it.
        mVolume = volume;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * A live stream has no end to loop from.
     */
    @Override
    public void setLooping(boolean isLooping) {
    }

    /**
     * A live stream is never prepared, buffered, completed or timed, so these listeners are not
     * called.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListener = listener;
    }

    /**
     * The camera is the source, so there is nothing to open.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
    }

    @Override
    public void setDataSource(String path) throws Throwable {
    }

    @Override
    public void setOption(String key, double value) {
        mExtras.putDouble(key, value);
    }

    @Override
    public void setOption(String key, int value) {
        mExtras.putInt(key, value);
    }

    @Override
    public void setOption(String key, long value) {
        mExtras.putLong(key, value);
    }

    @Override
    public void setOption(String key, boolean value) {
        mExtras.putBoolean(key, value);
    }

    @Override
    public void start() {
        // The flag is set before the listener runs, so isPlaying already returns true inside
        // onPlaying.
        mPlaying = true;
        if (mStateChangedListener != null) {
            mStateChangedListener.onPlaying();
        }
    }

    @Override
    public void resume() {
        // Resuming a live preview is the same as starting it, and onPlaying is reported again.
        start();
    }

    @Override
    public void pause() {
        mPlaying = false;
        if (mStateChangedListener != null) {
            mStateChangedListener.onPaused();
        }
    }

    @Override
    public void stop() {
        // Stop differs from pause only in the callback it reports.
        mPlaying = false;
        if (mStateChangedListener != null) {
            mStateChangedListener.onStopped();
        }
    }

    /**
     * A live stream cannot seek; the seek is reported done at once.
     */
    @Override
    public void seekTo(int positionMS) {
        if (mSeekCompleteListener != null) {
            mSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void initPlayer() {
        // Only the playing flag is reset; listeners, volume and options are kept.
        mPlaying = false;
    }

    @Override
    public void destroy() {
        // Once the listeners are dropped, later start, pause, stop or seekTo calls notify no one.
        // Volume and options stay.
        mPlaying = false;
        mStateChangedListener = null;
        mSeekCompleteListener = null;
    }

    /**
     * The camera applies its own gyro data, so the player has none to give.
     */
    @Override
    public String getGyro() {
        return null;
    }

    @Override
    public boolean readExtras() {
        return false;
    }

    @Override
    public Bundle getExtra() {
        return mExtras;
    }
}
