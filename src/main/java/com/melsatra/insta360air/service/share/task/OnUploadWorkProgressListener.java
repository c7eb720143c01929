/*
 * Callbacks through which an upload task reports a progress percent, cancellation, failure with a
 * message, success, and an exported thumbnail file for one upload item.
 */
package com.melsatra.insta360air.service.share.task;

import com.melsatra.insta360air.model.upload.UploadItem;

import java.io.File;

public interface OnUploadWorkProgressListener {

    void onUploadWorkProgress(UploadItem uploadItem, int progress);

    void onUploadWorkCancel(UploadItem uploadItem);

    void onUploadWorkFailed(UploadItem uploadItem, String error);

    void onUploadWorkSuccess(UploadItem uploadItem);

    void onExportThumb(UploadItem uploadItem, File thumb);

}
