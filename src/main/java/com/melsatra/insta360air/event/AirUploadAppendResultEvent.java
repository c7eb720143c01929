/*
 * Reports one append step of an upload: mNextPosition holds a long position and mUploadParams the
 * parameters of that upload. Both are plain stored values, 0 and null until their setters run.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.UploadParams;

public class AirUploadAppendResultEvent extends BaseShareEvent {

    private long mNextPosition;
    private UploadParams mUploadParams;

    public AirUploadAppendResultEvent(int eventCode) {
        super(eventCode);
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        this.mNextPosition = nextPosition;
    }

    public void setUploadParams(UploadParams uploadParams) {
        this.mUploadParams = uploadParams;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }
}
