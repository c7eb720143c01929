/*
 * Event object holding one integer remaining-time value, set at construction.
 */
package com.melsatra.insta360air.camera.event;

/**
 * 视频录制自动停止回调事件
 */
public class VideoRecordAutoStopEvent {

    /**
     * 剩余时间
     */
    public int timeRemained;

    public VideoRecordAutoStopEvent(int timeRemained) {
        this.timeRemained = timeRemained;
    }
}
