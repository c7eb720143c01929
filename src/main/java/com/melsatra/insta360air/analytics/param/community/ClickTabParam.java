/*
 * Two tab-click flags, both starting false; nothing here fills them automatically.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickTabParam extends BaseParam {

    public boolean isReSelect;              // 是否重复点击
    public boolean isLogin;
}
