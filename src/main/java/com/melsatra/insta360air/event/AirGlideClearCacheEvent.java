/*
 * Carries only its event code, handed to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirGlideClearCacheEvent extends BaseEvent {

    public AirGlideClearCacheEvent(int eventCode) {
        super(eventCode);
    }

}
