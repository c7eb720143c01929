/*
 * Platform choice with a login flag that, unlike the community classes, is not filled
 * automatically.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ViewPhotoSelectPlatformParam extends BaseParam {

    public boolean isLogin; // 账户
    public String platform;
}
