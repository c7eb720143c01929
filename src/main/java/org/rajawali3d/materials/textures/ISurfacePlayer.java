/*
 * Declares a media player contract together with the listener interfaces it reports through:
 * buffering, completion, errors, info, preparation, rendering fps, seek completion and state
 * changes. Callers register listeners and a data source, then drive playback with start, pause,
 * resume, seekTo and stop, and end with destroy. Output goes to an Android Surface or a GlTarget,
 * each handed over by its own create and release callback.
 */
package org.rajawali3d.materials.textures;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import java.io.FileDescriptor;

public interface ISurfacePlayer {

  interface OnBufferingUpdateListener {
    void onBufferingUpdate(ISurfacePlayer player, int percent);
  }

  interface OnCompletionListener {
    void onCompletion(ISurfacePlayer player);
  }

  /**
   * onError and onInfo return a boolean, unlike the other callbacks; what the returned value means
   * is left to each implementation.
   */
  interface OnErrorListener {
    boolean onError(ISurfacePlayer player, int what, int extra);
  }

  interface OnInfoListener {
    boolean onInfo(ISurfacePlayer player, int what, int extra);
  }

  interface OnPreparedListener {
    void onPrepared(final ISurfacePlayer player);
  }

  interface OnRenderingFpsUpdateListener {
    void onRenderingFpsUpdate(ISurfacePlayer player, int fps);
  }

  interface OnSeekCompleteListener {
    void onSeekComplete(ISurfacePlayer player);
  }

  /**
   * Unlike the other listeners, these callbacks take no player argument, and onPositionChanged
   * reports both position and duration as longs.
   */
  interface OnStateChangedListener {
    void onPaused();

    void onPlaying();

    void onPositionChanged(long position, long duration);

    void onStopped();
  }

  /**
   * getCurrentPosition returns an int while getDuration returns a long.
   */
  int getCurrentPosition();

  long getDuration();

  float getVolume();

  boolean isPlaying();

  void setLooping(boolean isLooping);

  void setOnPreparedListener(final OnPreparedListener listener);

  void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

  void setOnCompletionListener(OnCompletionListener listener);

  void setOnErrorListener(OnErrorListener listener);

  void setOnInfoListener(OnInfoListener listener);

  void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener);

  void setOnSeekCompleteListener(OnSeekCompleteListener listener);

  void setOnStateChangedListener(OnStateChangedListener listener);

  /**
   * Every setDataSource overload declares throws Throwable, so a caller must catch Throwable or
   * declare it, not just IOException.
   */
  void setDataSource(Context context, Uri uri) throws Throwable;

  void setDataSource(FileDescriptor fd) throws Throwable;

  void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable;

  void setDataSource(String path) throws Throwable;

  /**
   * setOption is overloaded by value type, so the argument's static Java type picks the overload:
   * a literal 1 goes to the int version, 1L to the long and 1.0 to the double.
   */
  void setOption(String key, double value);

  void setOption(String key, int value);

  void setOption(String key, long value);

  void setOption(String key, boolean value);

  void setVolume(float volume);

  void pause();

  void start();

  void stop();

  void resume();

  /**
   * seekTo takes an int position, matching getCurrentPosition rather than the long duration.
   */
  void seekTo(int positionMS);

  void initPlayer();
  void destroy();
  boolean useGLTarget();
  String getGyro();
  /**
   * Surface and GlTarget each have a create and a release callback, and useGLTarget reports which
   * kind of target the player uses.
   */
  void onCreateSurface(Surface surface);
  void onCreateGLTarget(GlTarget glTarget);
  void onReleaseSurface(Surface surface);
  void onReleaseGLTarget(GlTarget glTarget);
  boolean readExtras();
  Bundle getExtra();
}
