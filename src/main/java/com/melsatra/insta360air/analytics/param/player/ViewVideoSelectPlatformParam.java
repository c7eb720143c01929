/*
 * Platform choice with a login flag the caller must set; nothing fills it automatically.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ViewVideoSelectPlatformParam extends BaseParam {

    public boolean isLogin; // 账户
    public String platform;
}
