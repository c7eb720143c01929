/*
 * Carries one float progress value; the setter applies no range check, and the value reads 0 until
 * set.
 */
package com.melsatra.insta360air.event;

public class AirShareProgressEvent extends BaseEvent {

    private float mProgress;

    public AirShareProgressEvent(int eventCode) {
        super(eventCode);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
    }
}
