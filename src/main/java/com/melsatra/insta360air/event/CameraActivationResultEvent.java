/*
 * Reports an activation outcome through a single public success flag.
 */
package com.melsatra.insta360air.event;

public class CameraActivationResultEvent {

    public boolean success;

    public CameraActivationResultEvent(boolean success) {
        this.success = success;
    }
}
