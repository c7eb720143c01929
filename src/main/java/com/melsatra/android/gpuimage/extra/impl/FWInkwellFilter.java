package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Inkwell look: black and white through a tone map.
 * Shader raw/filter_fw_inkwell_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWInkwellFilter extends GPUImageMultiInputFilter {

    public FWInkwellFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_inkwell_fragment_shader), 1);
        setBitmapByIndex(context.getResources(), R.drawable.inkwellmap, 0);
    }
}
