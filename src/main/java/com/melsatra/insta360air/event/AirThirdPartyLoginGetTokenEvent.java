/*
 * Holds only the event code handed to its superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirThirdPartyLoginGetTokenEvent extends BaseEvent {

    public AirThirdPartyLoginGetTokenEvent(int eventCode) {
        super(eventCode);
    }

}
