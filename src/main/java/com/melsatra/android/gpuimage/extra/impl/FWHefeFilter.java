package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Hefe look: warm, contrasty, with burnt edges.
 * Shader raw/filter_fw_hefe_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWHefeFilter extends GPUImageMultiInputFilter {

    public FWHefeFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_hefe_fragment_shader), 5);
        setBitmapByIndex(context.getResources(), R.drawable.edgeburn, 0);
        setBitmapByIndex(context.getResources(), R.drawable.hefemap, 1);
        setBitmapByIndex(context.getResources(), R.drawable.hefegradientmap, 2);
        setBitmapByIndex(context.getResources(), R.drawable.hefesoftlight, 3);
        setBitmapByIndex(context.getResources(), R.drawable.hefemetal, 4);
    }
}
