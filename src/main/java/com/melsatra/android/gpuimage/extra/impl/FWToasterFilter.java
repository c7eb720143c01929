package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Toaster look: burnt with a warm centre.
 * Shader raw/filter_fw_toaster_fragment_shader; the maps below are its extra inputs, in order.
 */
public class FWToasterFilter extends GPUImageMultiInputFilter {

    public FWToasterFilter(Context context) {
        // Five maps at indices 0 to 4. Adding one means raising this count, adding a call with the
        // next index and reading that input in the shader.
        super(NO_FILTER_VERTEX_SHADER, readShader(context, R.raw.filter_fw_toaster_fragment_shader), 5);
        setBitmapByIndex(context.getResources(), R.drawable.toastermetal, 0);
        setBitmapByIndex(context.getResources(), R.drawable.toastersoftlight, 1);
        setBitmapByIndex(context.getResources(), R.drawable.toastercurves, 2);
        setBitmapByIndex(context.getResources(), R.drawable.toasteroverlaymapwarm, 3);
        setBitmapByIndex(context.getResources(), R.drawable.toastercolorshift, 4);
    }
}
