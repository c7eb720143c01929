/*
 * Holds nothing but the event code given to its superclass.
 */
package com.melsatra.insta360air.event;

public class AirShareTargetsReadyEvent extends BaseEvent {

    public AirShareTargetsReadyEvent(int eventCode) {
        super(eventCode);
    }

}
