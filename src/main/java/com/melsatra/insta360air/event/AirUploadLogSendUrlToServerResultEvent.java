/*
 * Carries only its event code, passed to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirUploadLogSendUrlToServerResultEvent extends BaseEvent {

    public AirUploadLogSendUrlToServerResultEvent(int eventCode) {
        super(eventCode);
    }
}
