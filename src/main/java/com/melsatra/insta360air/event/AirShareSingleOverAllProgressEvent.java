/*
 * Holds one float progress value, stored as given by setProgress with no clamping and read back by
 * getProgress.
 */
package com.melsatra.insta360air.event;

/**
 * 单人合成-overall-进度
 */
public class AirShareSingleOverAllProgressEvent extends BaseEvent {

    private float mProgress;

    public AirShareSingleOverAllProgressEvent(int eventCode) {
        super(eventCode);
    }

    public void setProgress(float progess){
        this.mProgress=progess;
    }

    public float getProgress(){
        return mProgress;
    }

}
