package com.melsatra.insta360air.event;

/**
 * Signal-only; receivers read login state elsewhere.
 */
public class AirUserLoginStatusChangedEvent extends BaseEvent {

    public AirUserLoginStatusChangedEvent(int eventCode) {
        super(eventCode);
    }

}
