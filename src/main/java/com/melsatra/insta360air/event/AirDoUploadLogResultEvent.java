/*
 * Event holding the storage result of a feedback log upload, set after construction; the event id
 * is handed to the base event.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;

/**
 * 上传问题反馈的大文件
 */

public class AirDoUploadLogResultEvent extends BaseEvent {

    /**
     * Null until setUploadStorageResultData is called.
     */
    private UploadStorageResultData mUploadStorageResultData;

    public AirDoUploadLogResultEvent(int eventId) {
        super(eventId);
    }

    public void setUploadStorageResultData(UploadStorageResultData resultData) {
        this.mUploadStorageResultData = resultData;
    }

    public UploadStorageResultData getUploadStorageResultData() {
        return mUploadStorageResultData;
    }

}
