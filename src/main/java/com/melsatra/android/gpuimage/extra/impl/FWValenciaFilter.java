package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Valencia look: warm, faded film.
 * Shader raw/filter_fw_valencia_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWValenciaFilter extends GPUImageMultiInputFilter {

    public FWValenciaFilter(Context context) {
        // Two maps at indices 0 and 1; the count must equal the highest index plus one.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_valencia_fragment_shader), 2);
        setBitmapByIndex(context.getResources(), R.drawable.valenciamap, 0);
        setBitmapByIndex(context.getResources(), R.drawable.valenciagradientmap, 1);
    }
}
