package com.melsatra.minicamera;

/**
 * One frame read from the driver. data is null when no frame was ready; timestamp is the camera
 * clock in microseconds.
 */
public class VideoFrame {
    public byte[] data;
    public long timestamp;
    public boolean isStillImage;
}
