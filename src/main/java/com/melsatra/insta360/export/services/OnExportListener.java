package com.melsatra.insta360.export.services;

/**
 * Callbacks from ExportManager, each carrying the id that enqueue returned. They are called on the
 * thread of the manager's handler.
 */
public interface OnExportListener {

    /**
     * Only the first of complete, cancel or error is broadcast by a task for an id.
     */
    void onComplete(String id);

    void onCancel(String id);

    void onError(String id, int errorCode);

    void onProgress(String id, int progress);

    void onFileSizeChanged(String id, String outputPath, long fileSize);
}
