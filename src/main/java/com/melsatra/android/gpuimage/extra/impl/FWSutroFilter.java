package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Sutro look: dark, purple-brown, burnt at the edges.
 * Shader raw/filter_fw_sutro_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWSutroFilter extends GPUImageMultiInputFilter {

    public FWSutroFilter(Context context) {
        // Five maps at indices 0 to 4. Reordering these calls hands each map to a different shader
        // input, so the order follows the shader, not the names.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_sutro_fragment_shader), 5);
        setBitmapByIndex(context.getResources(), R.drawable.vignettemap, 0);
        setBitmapByIndex(context.getResources(), R.drawable.sutrometal, 1);
        setBitmapByIndex(context.getResources(), R.drawable.softlight, 2);
        setBitmapByIndex(context.getResources(), R.drawable.sutroedgeburn, 3);
        setBitmapByIndex(context.getResources(), R.drawable.sutrocurves, 4);
    }
}
