/*
 * Public code and state strings, assigned by the sender and null until then.
 */
package com.melsatra.insta360air.event;

public class AirThirdPartyLoginWechatAuthResponseEvent extends BaseEvent {

    public String mCode;
    public String mState;

    public AirThirdPartyLoginWechatAuthResponseEvent(int eventCode) {
        super(eventCode);
    }

}
