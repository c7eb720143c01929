/*
 * Fixed DR setting: name, display text and icon are constants, and it is not among the parameters
 * CameraParamProvider builds.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;

public class CaptureParam_dr extends CaptureParam {

    @Override
    public Integer getId() {
        return Ids.dr;
    }

    @Override
    public String getName() {
        return "DR";
    }

    @Override
    public String getDisplayValue() {
        return "自动";
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_dr;
    }
}
