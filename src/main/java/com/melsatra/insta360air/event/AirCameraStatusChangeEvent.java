/*
 * Holds nothing but the event code given to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirCameraStatusChangeEvent extends BaseEvent {

    public AirCameraStatusChangeEvent(int eventCode) {
        super(eventCode);
    }

}
