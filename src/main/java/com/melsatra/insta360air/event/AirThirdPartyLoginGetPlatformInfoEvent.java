/*
 * Four public strings that the sender assigns directly after construction; any left unset stay
 * null.
 */
package com.melsatra.insta360air.event;

public class AirThirdPartyLoginGetPlatformInfoEvent extends BaseEvent {

    public String mToken;
    public String mAvatar;
    public String mBindName;
    public String mUserData;

    public AirThirdPartyLoginGetPlatformInfoEvent(int eventCode) {
        super(eventCode);
    }

}
