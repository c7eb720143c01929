/*
 * Event carrying a device error message string in a public field.
 */
package com.melsatra.insta360air.camera.event;

/**
 * 相机设备异常
 */
public class AirCameraDeviceErrorEvent {

    public String error;

    public AirCameraDeviceErrorEvent(String error) {
        this.error = error;
    }
}
