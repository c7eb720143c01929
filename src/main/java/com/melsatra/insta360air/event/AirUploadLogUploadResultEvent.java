/*
 * Wraps a single UploadStorageResultData reference; the getter returns exactly the object the
 * setter stored, and null if setUploadStorageResultData never ran.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;

public class AirUploadLogUploadResultEvent extends BaseEvent {

    private UploadStorageResultData mUploadStorageResultData;

    public AirUploadLogUploadResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setUploadStorageResultData(UploadStorageResultData uploadStorageResultData) {
        this.mUploadStorageResultData = uploadStorageResultData;
    }

    public UploadStorageResultData getUploadStorageResultData() {
        return mUploadStorageResultData;
    }
}
