/*
 * Event carrying the overall share progress as a plain int.
 */
package com.melsatra.insta360air.event;

/**
 * Share progress event
 * <br/> 分享进度事件
 */

public class AirShareTargetOverAllProgressEvent extends BaseEvent {

    /**
     * No range check: any int given to setProgress is stored as is; defaults to 0.
     */
    private int mProgress;

    public AirShareTargetOverAllProgressEvent(int eventId) {
        super(eventId);
    }

    public void setProgress(int progess) {
        this.mProgress = progess;
    }

    public int getProgress() {
        return mProgress;
    }

}
