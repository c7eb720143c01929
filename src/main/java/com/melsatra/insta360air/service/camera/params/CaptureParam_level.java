/*
 * Fixed LEVEL setting whose name, display text and icon are constants; it is absent from the list
 * CameraParamProvider builds.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;

public class CaptureParam_level extends CaptureParam {

    @Override
    public Integer getId() {
        return Ids.level;
    }

    @Override
    public String getName() {
        return "LEVEL";
    }

    @Override
    public String getDisplayValue() {
        return "关闭";
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_level;
    }
}
