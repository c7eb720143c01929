package com.melsatra.minicamera;

/**
 * Version of the layout of the data areas kept in the camera's storage.
 */
public class CameraDataLayoutVersion {
    /**
     * Stored in the camera as two bytes, so each part ranges from 0 to 255.
     */
    public int major;
    public int minor;

    public CameraDataLayoutVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
