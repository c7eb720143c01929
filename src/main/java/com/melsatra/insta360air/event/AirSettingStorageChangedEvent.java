/*
 * Carries only the event code handed to its superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirSettingStorageChangedEvent extends BaseEvent {

    public AirSettingStorageChangedEvent(int eventCode) {
        super(eventCode);
    }

}
