/*
 * Carries only the event code passed to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirThirdPartyLoginAuthEvent extends BaseEvent {

    public AirThirdPartyLoginAuthEvent(int eventCode) {
        super(eventCode);
    }

}
