package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Amaro look: a brightened centre, an overlay blend, then the amaro tone curves.
 * Shader raw/filter_fw_amaro_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWAmaroFilter extends GPUImageMultiInputFilter {

    public FWAmaroFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_amaro_fragment_shader), 3);
        setBitmapByIndex(context.getResources(), R.drawable.blackboard1024, 0);
        setBitmapByIndex(context.getResources(), R.drawable.overlaymap, 1);
        setBitmapByIndex(context.getResources(), R.drawable.amaromap, 2);
    }
}
