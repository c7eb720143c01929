package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Sierra look: faded and soft.
 * Shader raw/filter_fw_sierra_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWSierraFilter extends GPUImageMultiInputFilter {

    public FWSierraFilter(Context context) {
        // Three maps at indices 0 to 2. overlaymap is the same drawable Rise uses. Changing the
        // count means changing the shader too.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_sierra_fragment_shader), 3);
        setBitmapByIndex(context.getResources(), R.drawable.sierravignette, 0);
        setBitmapByIndex(context.getResources(), R.drawable.overlaymap, 1);
        setBitmapByIndex(context.getResources(), R.drawable.sierramap, 2);
    }
}
