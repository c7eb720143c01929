/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java), which is not
 * served and needs the native ijkffmpeg/ijksdl/ijkplayer libraries. It cannot decode anything
 * here: it keeps the data source and the listeners, and preparing always ends, on the main
 * looper, in an "unsupported" error followed by the completion callback when the error listener
 * does not handle it, as a player that cannot open the media does.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.FileDescriptor;

public class IjkMediaPlayer implements IMediaPlayer {

    /**
     * Callbacks always run on the main looper. The real player posts them to the looper of the
     * thread that created it, falling back to the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private Object dataSource;
    private boolean released;

    public IjkMediaPlayer() {
    }

    /**
     * Ignored here, while the real player hands each option to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setVolume(float left, float right) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setDataSource(Context context, Uri uri) {
        dataSource = uri;
    }

    public void setDataSource(FileDescriptor fd) {
        dataSource = fd;
    }

    /**
     * There is no decoder here: the source is never opened, and the error reaches the listeners
     * asynchronously, as a real failed prepare would.
     */
    public void prepareAsync() {
        if (released) {
            throw new IllegalStateException("released");
        }
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                boolean handled = onErrorListener != null
                        && onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                if (!handled && onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(long msec) {
    }

    public boolean isPlaying() {
        return false;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public void release() {
        released = true;
        dataSource = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }
}
