/*
 * Collects camera constants: two frame format codes, per-resolution bitrates, 30 fps rates and a
 * zero default exposure.
 */
package com.melsatra.insta360air.camera;

public interface AirCameraConfig {

    // 预览/录影的帧格式
    int FORMAT_MJPEG = 7;
    int FORMAT_H264 = 8;

    // 码率 / 预览、录影帧率
    int BITRATE_OTHERS = 10 * 1024 * 1024 * 2;
    int BITRATE_960 = 4 * 1024 * 1024 * 2;
    /**
     * Float math gives exactly 15728640 before the int cast, so nothing is truncated.
     */
    int BITRATE_1280 = (int) (7.5f * 1024 * 1024 * 2);
    int BITRATE_3K = 10 * 1024 * 1024 * 2;

    int LIVE_FPS = 30;
    int PREVIEW_FPS = 30;
    int RECORD_3K_FPS = 30 ;

    // 默认曝光值
    Float DEFAULT_EXPOSURE = 0F;
}
