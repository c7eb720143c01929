/*
 * Reports progress for one entry of an upload batch: mIndex points into the mUploadParams array
 * and mProgress holds an int value. The setters store values as given with no range or bounds
 * check, so each field reads 0 or null until set.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.UploadParams;

public class AirUploadProgressEvent extends BaseEvent {

    private int mProgress;
    private int mIndex;
    private UploadParams[] mUploadParams;

    public AirUploadProgressEvent(int eventCode) {
        super(eventCode);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setUploadParams(UploadParams[] params) {
        this.mUploadParams = params;
    }

    public UploadParams[] getUploadParams(){
        return mUploadParams;
    }
}
