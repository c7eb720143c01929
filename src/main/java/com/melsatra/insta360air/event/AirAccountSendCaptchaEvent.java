/*
 * Carries only the event code passed to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirAccountSendCaptchaEvent extends BaseEvent {

    public AirAccountSendCaptchaEvent(int eventCode) {
        super(eventCode);
    }

}
