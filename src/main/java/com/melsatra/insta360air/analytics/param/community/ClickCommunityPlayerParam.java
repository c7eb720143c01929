/*
 * Player-click context in which only isLogin is filled by the constructor, from LoginUser; isWifi,
 * isSelf and entry start false or null and must be set by the caller.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.service.user.LoginUser;

public class ClickCommunityPlayerParam extends BaseParam {

    public boolean isLogin;
    public boolean isWifi;
    public boolean isSelf;
    public String entry;
    public ClickCommunityPlayerParam() {
        isLogin = LoginUser.getInstance() != null;
    }
}
