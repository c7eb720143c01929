/*
 * Pairs a finished video recording's file path with an integer error code in public mutable
 * fields.
 */
package com.melsatra.insta360air.camera.event;

public class VideoRecordDoneEvent {
    public String filePath;
    public int error;

    public VideoRecordDoneEvent(String filePath, int error) {
        this.filePath = filePath;
        this.error = error;
    }
}
