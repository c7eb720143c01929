/*
 * Bundles bind results in public fields that the sender writes after construction; unset strings
 * stay null and mUid defaults to 0.
 */
package com.melsatra.insta360air.event;

public class AirAccountDoBindEvent extends BaseEvent {

    public int mUid;
    public String mToken;
    public String mAvatar;
    public String mAccount;
    public String mPlatform;
    public String mBindName;
    public String mPasswordTag;

    public AirAccountDoBindEvent(int eventCode) {
        super(eventCode);
    }

}
