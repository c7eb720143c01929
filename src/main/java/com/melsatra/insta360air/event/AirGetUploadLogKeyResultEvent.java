/*
 * Event holding the storage result returned when fetching the log-upload info; the value is set
 * after the event is built.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;

/**
 * 获取上传Log的信息
 */

public class AirGetUploadLogKeyResultEvent extends BaseEvent {

    /**
     * Null until setUploadStorageResultData runs.
     */
    private UploadStorageResultData mUploadStorageResultData;

    public AirGetUploadLogKeyResultEvent(int eventId) {
        super(eventId);
    }

    public void setUploadStorageResultData(UploadStorageResultData resultData) {
        this.mUploadStorageResultData = resultData;
    }

    public UploadStorageResultData getUploadStorageResultData() {
        return mUploadStorageResultData;
    }

}
