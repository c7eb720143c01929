/*
 * Takes its locale and login values when constructed, so they reflect the moment the object is
 * created, not when toMap later runs.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;
import com.melsatra.insta360air.service.user.LoginUser;

public class ClickCommunityItemLocaleLoginParam extends BaseParam {

    public String local;
    public boolean isLogin;
    public ClickCommunityItemLocaleLoginParam() {
        // Login is true whenever LoginUser.getInstance returns a non-null instance.
        isLogin = LoginUser.getInstance() != null;
        local = ParamUtil.getLocaleName();
    }
}
