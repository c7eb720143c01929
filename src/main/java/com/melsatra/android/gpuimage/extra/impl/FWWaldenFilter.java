package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Walden look: washed-out yellow with a vignette.
 * Shader raw/filter_fw_walden_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWWaldenFilter extends GPUImageMultiInputFilter {

    public FWWaldenFilter(Context context) {
        // Two maps. vignettemap is the same drawable Sutro and X-Pro II use, so editing it changes
        // all three looks.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_walden_fragment_shader), 2);
        setBitmapByIndex(context.getResources(), R.drawable.waldenmap, 0);
        setBitmapByIndex(context.getResources(), R.drawable.vignettemap, 1);
    }
}
