/*
 * Stand-in for the phone's media player (the native player behind android.media.MediaPlayer;
 * Robolectric's plays only the sources a test described to it beforehand and refused every file,
 * so the app's panorama player showed its damaged-file dialog for each video). A file is opened
 * with the phone's extractor (the stand-in one): its duration is the longest track's, and a file
 * it cannot read fails as on the phone. Robolectric's player keeps the states, position and
 * events; while it plays, a frame (with no picture: nothing is decoded) is posted to the player's
 * surface at the video's frame rate, as the phone's player renders into it.
 */
package stubs.robolectric.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowStandInMediaPlayer extends ShadowMediaPlayer {

    private volatile Surface mSurface;
    private volatile int mFrameRate = 30;
    private Thread mRenderer;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        long durationUs = 0;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    mFrameRate = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE));
                }
            }
        } finally {
            extractor.release();
        }
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (durationUs / 1000), 0));
        super.setDataSource(path);
    }

    @Implementation
    protected void _setVideoSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void doStart() {
        super.doStart();
        if (mRenderer == null || !mRenderer.isAlive()) {
            mRenderer = new Thread(this::render, "MediaPlayer renderer");
            mRenderer.setDaemon(true);
            mRenderer.start();
        }
    }

    private void render() {
        while (getState() == State.STARTED) {
            Surface surface = mSurface;
            if (surface != null && surface.isValid()) {
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
            }
            try {
                Thread.sleep(1000 / mFrameRate);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
