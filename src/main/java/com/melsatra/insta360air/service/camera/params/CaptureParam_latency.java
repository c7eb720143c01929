/*
 * Timer setting read from the shared AirCamera, shown as a number of seconds or as the close
 * string.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.util.StrKit;

public class CaptureParam_latency extends CaptureParam<Integer> {

    @Override
    public Integer getId() {
        return Ids.latency;
    }

    @Override
    public String getName() {
        return "延时拍照";
    }

    @Override
    public String getDisplayValue() {
        AirCamera camera = getCamera();
        // Null when no camera is available.
        return camera != null ? formatValue(camera.getLatency()) : null;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_timer;
    }

    @Override
    public String formatValue(Integer latency) {
        String latencyStr;
        // Example: 0 shows the close string and 10 shows 10s; latency must be non-null because it
        // is unboxed for this comparison.
        if (latency == 0) {
            latencyStr = StrKit.getString(R.string.close);
        } else {
            latencyStr = String.format("%ds", latency);
        }
        return latencyStr;
    }
}
