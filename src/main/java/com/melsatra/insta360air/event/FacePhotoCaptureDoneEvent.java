/*
 * Carries one path string given at construction, read back through getPath.
 */
package com.melsatra.insta360air.event;

public class FacePhotoCaptureDoneEvent {
    private String path;

    public FacePhotoCaptureDoneEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
