/*
 * Event object holding the file path of one finished video recording.
 */
package com.melsatra.insta360air.camera.event;

/**
 * 视频录制完成
 */
public class VideoRecordComplete {
    /**
     * 录制完成的视频 文件路径
     */
    public String filePath;

    public VideoRecordComplete(String filePath) {
        this.filePath = filePath;
    }
}
