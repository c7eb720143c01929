/*
 * Carries a CaptureMode value, TAKE_PHOTO, RECORD_VIDEO or LIVE, given at construction and
 * returned by getCaptureMode.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.camera.device.CaptureMode;

public class OnSwitchCaptureModeEvent {
    private CaptureMode captureMode;

    public OnSwitchCaptureModeEvent(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }
}
