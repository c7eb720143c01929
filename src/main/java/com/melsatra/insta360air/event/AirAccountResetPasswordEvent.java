/*
 * Carries account data and mErrorMsg in public fields that the sender assigns; unset strings stay
 * null and mUid stays 0.
 */
package com.melsatra.insta360air.event;

public class AirAccountResetPasswordEvent extends BaseEvent {

    public String mAccount;
    public String mPasswordTag;

    public int mUid;

    public String mToken;
    public String mAvatar;
    public String mErrorMsg;

    public AirAccountResetPasswordEvent(int eventCode) {
        super(eventCode);
    }

}
