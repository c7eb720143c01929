/*
 * Carries just the locale, read from ParamUtil.getLocaleName when the object is constructed.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class OpenAutoImageCalibrationParam extends BaseParam {

    public String locale;

    public OpenAutoImageCalibrationParam() {
        locale = ParamUtil.getLocaleName();
    }
}
