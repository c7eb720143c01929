package com.melsatra.insta360.sdk.render.source;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the renderer's sources and which one is current, guards against two loads at once, and
 * passes load results on to the listener on the main thread.
 */
public class SourceManager {

    private final List<ISource> sources = new ArrayList<>();
    private ISource currentSource;
    private SourceManagerListener managerListener;
    private OnLoadSourceListener loadSourceListener;
    /**
     * Volatile because the renderer sets it on its own thread while other threads read it without
     * the lock.
     */
    private volatile boolean textureLoading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SourceManager(SourceManagerListener managerListener) {
        this.managerListener = managerListener;
    }

    /**
     * Adds sources; the first one added to an empty manager becomes current.
     */
    public synchronized void addSource(List<ISource> sourceList) {
        for (ISource source : sourceList) {
            // Null entries are skipped.
            if (source != null) {
                sources.add(source);
            }
        }
        // Only fills an empty current slot, so later adds never change the current source.
        if (currentSource == null && !sources.isEmpty()) {
            currentSource = sources.get(0);
        }
    }

    public synchronized ISource getCurrentSource() {
        return currentSource;
    }

    /**
     * Makes the source current and asks the renderer to load it. Returns false when the renderer
     * refused because a load is still running.
     */
    public boolean start(ISource source) {
        // The lock covers only the list and the current source. The renderer is asked outside it,
        // so no thread waits on this lock while the load request runs.
        synchronized (this) {
            if (source != null && !sources.contains(source)) {
                sources.add(source);
            }
            // A null source is allowed and clears the current one.
            currentSource = source;
        }
        // Also returns false once released, since the listener is then null.
        return managerListener != null && managerListener.setTextureDirty();
    }

    public boolean setModelDirty() {
        return managerListener != null && managerListener.setModelDirty();
    }

    public boolean isTextureLoading() {
        return textureLoading;
    }

    public void setTextureLoading(boolean textureLoading) {
        this.textureLoading = textureLoading;
    }

    public void setOnLoadSourceListener(OnLoadSourceListener listener) {
        this.loadSourceListener = listener;
    }

    public void onLoadSourceFinish(final ISource source) {
        // Cleared before posting, so a new load may start before the listener hears of this one.
        textureLoading = false;
        // Taken into a local, so a listener cleared between the check and the post cannot leave
        // the task without one.
        final OnLoadSourceListener listener = loadSourceListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadSourceFinish(source);
                }
            });
        }
    }

    public void onLoadSourceError(final SourceException e) {
        textureLoading = false;
        final OnLoadSourceListener listener = loadSourceListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.loadSourceError(e);
                }
            });
        }
    }

    public synchronized void release() {
        // Results posted but not yet delivered are dropped, so no listener is told after release.
        mainHandler.removeCallbacksAndMessages(null);
        sources.clear();
        currentSource = null;
        managerListener = null;
        loadSourceListener = null;
    }
}
