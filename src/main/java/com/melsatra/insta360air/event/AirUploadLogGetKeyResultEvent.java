/*
 * Carries one UploadStorageResultData reference from sender to receiver; the setter stores it as
 * given and the getter returns the same object, or null if it was never set.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;

public class AirUploadLogGetKeyResultEvent extends BaseEvent {

    private UploadStorageResultData mUploadStorageResultData;

    public AirUploadLogGetKeyResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setUploadStorageResultData(UploadStorageResultData uploadStorageResultData) {
        this.mUploadStorageResultData = uploadStorageResultData;
    }

    public UploadStorageResultData getUploadStorageResultData() {
        return mUploadStorageResultData;
    }
}
