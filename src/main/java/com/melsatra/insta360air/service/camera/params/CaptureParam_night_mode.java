/*
 * Fixed night mode setting whose name, display text and icon are constants; CameraParamProvider
 * does not include it in its list.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;

public class CaptureParam_night_mode extends CaptureParam {

    @Override
    public Integer getId() {
        return Ids.night_mode;
    }

    @Override
    public String getName() {
        return "夜间模式";
    }

    @Override
    public String getDisplayValue() {
        return "关闭";
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_night;
    }

}
