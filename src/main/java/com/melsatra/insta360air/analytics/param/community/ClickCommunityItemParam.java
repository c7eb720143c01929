/*
 * Pairs a caller-set entry string with a login flag that is true when LoginUser.getInstance is
 * non-null at construction.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.service.user.LoginUser;

public class ClickCommunityItemParam extends BaseParam {

    public boolean isLogin;
    public String entry;
    public ClickCommunityItemParam() {
        isLogin = LoginUser.getInstance() != null;
    }
}
