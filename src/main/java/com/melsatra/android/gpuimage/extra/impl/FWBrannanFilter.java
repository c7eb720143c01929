package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Brannan look: metallic and high in contrast.
 * Shader raw/filter_fw_brannan_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWBrannanFilter extends GPUImageMultiInputFilter {

    public FWBrannanFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_brannan_fragment_shader), 5);
        setBitmapByIndex(context.getResources(), R.drawable.brannanprocess, 0);
        setBitmapByIndex(context.getResources(), R.drawable.brannanblowout, 1);
        setBitmapByIndex(context.getResources(), R.drawable.brannancontrast, 2);
        setBitmapByIndex(context.getResources(), R.drawable.brannanluma, 3);
        setBitmapByIndex(context.getResources(), R.drawable.brannanscreen, 4);
    }
}
