package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * X-Pro II look: cross-processed colours with a strong vignette.
 * Shader raw/filter_fw_xproii_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWXproIIFilter extends GPUImageMultiInputFilter {

    public FWXproIIFilter(Context context) {
        // xpromap goes in at 0 and vignettemap at 1; swapping the calls swaps the shader's inputs.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_xproii_fragment_shader), 2);
        setBitmapByIndex(context.getResources(), R.drawable.xpromap, 0);
        setBitmapByIndex(context.getResources(), R.drawable.vignettemap, 1);
    }
}
