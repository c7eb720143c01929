/*
 * Event object holding one remaining-time integer, set at construction.
 */
package com.melsatra.insta360air.camera.event;

/**
 * 视频录制取消自动停止
 */
public class VideoRecordDeStopEvent {

    /**
     * 剩余时间
     */
    public int timeRemained;

    public VideoRecordDeStopEvent(int timeRemained) {
        this.timeRemained = timeRemained;
    }
}
