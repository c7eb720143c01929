/*
 * Callbacks through which BaseExportTask reports progress, success or failure.
 */
package com.melsatra.insta360air.service.share.task;

public interface ExportTaskListener {

    void onExportProgress(int progress);

    void onExportSuccess();

    void onExportFail(String error, int errorCode);

}
