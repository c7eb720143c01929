/*
 * Base for share analytics parameters: adds a platform field and fills both locale fields from
 * ParamUtil when constructed.
 */
package com.melsatra.insta360air.analytics.param.share;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class BaseShareParam extends BaseParam {

    // 分享平台
    public String platform;
    // 手机环境语言
    public String locale = ParamUtil.getLocaleName();
    // app当前设置语言
    public String systemLanguage = ParamUtil.getSystemLanguage();

}
