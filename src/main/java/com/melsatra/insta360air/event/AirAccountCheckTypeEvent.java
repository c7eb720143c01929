/*
 * Carries three public string fields, assigned directly by the sender; any left unset remain null.
 */
package com.melsatra.insta360air.event;

public class AirAccountCheckTypeEvent extends BaseEvent {

    public String mType;
    public String mPlatform;
    public String mBindName;

    public AirAccountCheckTypeEvent(int eventCode) {
        super(eventCode);
    }

}
