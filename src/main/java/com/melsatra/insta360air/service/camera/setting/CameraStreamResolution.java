package com.melsatra.insta360air.service.camera.setting;

/**
 * The preview streams the camera can send, each with its width and height, in ascending height so
 * the first one tall enough for a capture resolution can be picked by walking values().
 */
public enum CameraStreamResolution {
    /**
     * values() is walked in declaration order, so keep heights ascending when adding a stream.
     */
    CAMERA_STREAM_960P(1920, 960),
    CAMERA_STREAM_1280P(2560, 1280),
    CAMERA_STREAM_3K(3008, 1504);

    public int mWidth;
    public int mHeight;

    CameraStreamResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        // For example, 1920x960 for CAMERA_STREAM_960P.
        return mWidth + "x" + mHeight;
    }
}
