/*
 * The constructor fills locale from ParamUtil.getLocaleName; the caller sets entry afterwards, and
 * both go out through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class ClickCommunityItemLocaleParam extends BaseParam {

    public String entry;
    public String locale;
    public ClickCommunityItemLocaleParam() {
        locale = ParamUtil.getLocaleName();
    }
}
