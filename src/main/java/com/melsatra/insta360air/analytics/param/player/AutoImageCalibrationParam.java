/*
 * Image-calibration event whose only field, locale, is filled at construction from
 * ParamUtil.getLocaleName and is sent as-is through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class AutoImageCalibrationParam extends BaseParam {

    /** 手动状态下点击自动 */
    public String locale;

    public AutoImageCalibrationParam() {
        locale = ParamUtil.getLocaleName();
    }
}
