/*
 * Holds sign-in results in public fields written directly by the sender; unset strings remain null
 * and mUid remains 0.
 */
package com.melsatra.insta360air.event;

public class AirAccountSignInEvent extends BaseEvent {

    public String mPasswordTag;
    public int mUid; // 用户id
    public String mToken; // 登录成功后返回的token
    public String mAvatar; // 用户头像
    public String mErrorMsg; // 登录失败的错误提示

    public AirAccountSignInEvent(int eventCode) {
        super(eventCode);
    }

}
