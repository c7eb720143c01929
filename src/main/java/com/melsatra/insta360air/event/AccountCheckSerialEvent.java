/*
 * Carries nothing beyond the event code handed to its superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AccountCheckSerialEvent extends BaseEvent {

    public AccountCheckSerialEvent(int eventCode) {
        super(eventCode);
    }

}
