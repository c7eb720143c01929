/*
 * Event object holding the file path of one finished photo capture.
 */
package com.melsatra.insta360air.camera.event;

public class PhotoCaptureDoneEvent {

    /**
     * 拍摄完成的照片 文件路径
     */
    public String filePath;

    public PhotoCaptureDoneEvent(String filePath) {
        this.filePath = filePath;
    }
}
