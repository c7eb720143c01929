/*
 * Fans out export callbacks to every listener added so far, in the order they were added, so one
 * OnExportListener handed to the exporter can serve several observers; reset empties the list
 * between exports.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.OnExportListener;

import java.util.ArrayList;
import java.util.List;

public class ExportListenerWrapper implements OnExportListener {
    /**
     * Duplicates are kept, so a listener added twice gets each callback twice.
     */
    private List<OnExportListener> listeners = new ArrayList<>();

    public void reset() {
        listeners.clear();
    }

    public void addListener(OnExportListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onComplete(String outPath) {
        for (OnExportListener listener : listeners) {
            listener.onComplete(outPath);
        }
    }

    @Override
    public void onCancel(String outPath) {
        for (OnExportListener listener : listeners) {
            listener.onCancel(outPath);
        }
    }

    @Override
    public void onError(String outPath, int errorCode) {
        for (OnExportListener listener : listeners) {
            listener.onError(outPath, errorCode);
        }
    }

    @Override
    public void onProgress(String outPath, int progress) {
        for (OnExportListener listener : listeners) {
            listener.onProgress(outPath, progress);
        }
    }

    /**
     * File-size updates are not passed on to the registered listeners.
     */
    @Override
    public void onFileSizeChanged(String path, String name, long length) {

    }
}
