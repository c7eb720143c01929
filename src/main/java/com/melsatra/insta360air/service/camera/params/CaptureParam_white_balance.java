/*
 * Fixed white balance setting with constant name, display text and icon; CameraParamProvider does
 * not create it.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;

public class CaptureParam_white_balance extends CaptureParam {

    @Override
    public Integer getId() {
        return Ids.white_balance;
    }

    @Override
    public String getName() {
        return "白平衡";
    }

    @Override
    public String getDisplayValue() {
        return "自动";
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_wb;
    }

}
