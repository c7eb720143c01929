/*
 * Defines the four capture resolutions, each carrying a frame width and height plus a record and a
 * recommend bitrate value. getName strips the enum prefix for labels, and getCustomizedName
 * relabels one live-mode case.
 */
package com.melsatra.insta360air.service.camera.setting;

import com.melsatra.insta360air.service.AirCaptureManager;

public enum CaptureResolution {
    /**
     * Width is twice the height in every constant, e.g. 1440 = 2 * 720 and 3008 = 2 * 1504.
     */
    CAPTURE_720P(1440, 720, -1, 2),
    CAPTURE_960P(1920, 960, 8 * 1024 * 1024, 4),
    CAPTURE_1280P(2560, 1280, 15 * 1024 * 1024, 5),
    CAPTURE_3K(3008, 1504, 20 * 1024 * 1024, 8);

    public int mWidth;
    public int mHeight;
    public int mRecordBitrate;
    public int mRecommendBitrate;

    CaptureResolution(int width, int height, int recordBitrate, int recommendBitrate) {
        mWidth = width;
        mHeight = height;
        mRecordBitrate = recordBitrate;
        mRecommendBitrate = recommendBitrate;
    }

    public String getName() {
        // Example: CAPTURE_3K gives "3K" and CAPTURE_720P gives "720P".
        return name().replaceFirst("CAPTURE_", "");
    }

    public String getCustomizedName(AirCaptureManager.CaptureMode captureMode, int platform) {
        // 960P->1080P
        if (captureMode == AirCaptureManager.CaptureMode.LIVE && platform == 0
                && this == CaptureResolution.CAPTURE_960P) {
            return "1080P";
        } else {
            return getName();
        }
    }

    @Override
    public String toString() {
        // Gives the pixel size, e.g. "2560x1280", rather than the constant name.
        return mWidth + "x" + mHeight;
    }

}
