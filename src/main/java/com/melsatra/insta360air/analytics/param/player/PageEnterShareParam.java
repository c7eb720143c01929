/*
 * Share-page entry event; locale comes from ParamUtil.getLocaleName at construction and is emitted
 * through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class PageEnterShareParam extends BaseParam {

    /** 进入页面时判断是自动还是手动 */
    public String locale;

    public PageEnterShareParam() {
        locale = ParamUtil.getLocaleName();
    }
}
