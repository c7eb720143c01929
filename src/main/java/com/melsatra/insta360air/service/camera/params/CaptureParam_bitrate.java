/*
 * Bitrate setting whose display value is the bitrate selected in BitrateParamPanel, formatted with
 * an M suffix.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.panels.BitrateParamPanel;
import com.melsatra.insta360air.util.StrKit;

public class CaptureParam_bitrate extends CaptureParam<Integer> {

    @Override
    public Integer getId() {
        return Ids.bitrate;
    }

    @Override
    public String getName() {
        return StrKit.getString(R.string.bit_rate);
    }

    @Override
    public String getDisplayValue() {
        BitrateParamPanel panel = BitrateParamPanel.getInstance();
        // With no panel instance there is no selected value, so null is returned.
        if (panel != null) {
            return formatValue(panel.getSelectedBitrate());
        } else {
            return null;
        }

    }

    @Override
    public String formatValue(Integer bitrate) {
        // Example: a selected bitrate of 6 is shown as 6M.
        return bitrate + "M";
    }
    @Override
    public Integer getIcon() {
        return R.drawable.set_bitrate;
    }
}
