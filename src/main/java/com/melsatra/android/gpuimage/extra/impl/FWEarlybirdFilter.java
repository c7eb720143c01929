package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Early Bird look: faded sepia with a vignette.
 * Shader raw/filter_fw_early_bird_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWEarlybirdFilter extends GPUImageMultiInputFilter {

    public FWEarlybirdFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_early_bird_fragment_shader), 5);
        setBitmapByIndex(context.getResources(), R.drawable.earlybirdcurves, 0);
        setBitmapByIndex(context.getResources(), R.drawable.earlybirdoverlaymap, 1);
        setBitmapByIndex(context.getResources(), R.drawable.vignettemap, 2);
        setBitmapByIndex(context.getResources(), R.drawable.earlybirdblowout, 3);
        setBitmapByIndex(context.getResources(), R.drawable.earlybirdmap, 4);
    }
}
