/*
 * Calibration-switch event carrying only a locale string, which the constructor takes from
 * ParamUtil.getLocaleName before BaseParam.toMap sends it.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.analytics.param.ParamUtil;

public class CloseAutoImageCalibrationParam extends BaseParam {

    /** 自动状态下点击手动 */
    public String locale;

    public CloseAutoImageCalibrationParam() {
        locale = ParamUtil.getLocaleName();
    }
}
