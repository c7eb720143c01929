/*
 * Has the same four public string fields as the non-overall variant, written directly by the
 * sender and null until set.
 */
package com.melsatra.insta360air.event;

public class AirThirdPartyLoginOverallGetPlatformInfoEvent extends BaseEvent {

    public String mToken;
    public String mAvatar;
    public String mBindName;
    public String mUserData;

    public AirThirdPartyLoginOverallGetPlatformInfoEvent(int eventCode) {
        super(eventCode);
    }

}
