/*
 * Public fields that the sender fills after construction; strings stay null and mUid stays 0 until
 * assigned.
 */
package com.melsatra.insta360air.event;

public class AirAccountSignupEvent extends BaseEvent {

    public String mPasswordTag;
    public int mUid;
    public String mToken;
    public String mAvatar;
    public String mErrorMsg;

    public AirAccountSignupEvent(int eventCode) {
        super(eventCode);
    }

}
