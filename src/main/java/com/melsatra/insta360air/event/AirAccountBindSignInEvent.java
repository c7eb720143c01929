/*
 * Holds sign-in results in public fields that the sender assigns after construction; unset strings
 * stay null and mUid stays 0.
 */
package com.melsatra.insta360air.event;

public class AirAccountBindSignInEvent extends BaseEvent {

    public String mAccount;
    public String mPasswordTag;
    public int mUid;
    public String mToken;
    public String mAvatar;
    public String mBindName;

    public AirAccountBindSignInEvent(int eventCode) {
        super(eventCode);
    }

}
