package com.melsatra.insta360air.camera.event;

/**
 * 视频录制发生错误
 */
public class VideoRecordError {
}
