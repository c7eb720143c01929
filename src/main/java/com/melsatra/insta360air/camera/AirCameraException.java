/*
 * Unchecked exception that carries only a detail message.
 */
package com.melsatra.insta360air.camera;

public class AirCameraException extends RuntimeException {
    public AirCameraException(String detailMessage) {
        super(detailMessage);
    }
}
