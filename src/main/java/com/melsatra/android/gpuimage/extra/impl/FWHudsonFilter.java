package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Hudson look: cool and icy.
 * Shader raw/filter_fw_hudson_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWHudsonFilter extends GPUImageMultiInputFilter {

    public FWHudsonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_hudson_fragment_shader), 3);
        setBitmapByIndex(context.getResources(), R.drawable.hudsonbackground, 0);
        setBitmapByIndex(context.getResources(), R.drawable.overlaymap, 1);
        setBitmapByIndex(context.getResources(), R.drawable.hudsonmap, 2);
    }
}
