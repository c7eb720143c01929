/*
 * Carries only its event code, which is passed on to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirCameraCheckStatusChangeEvent extends BaseEvent {

    public AirCameraCheckStatusChangeEvent(int eventCode) {
        super(eventCode);
    }

}
