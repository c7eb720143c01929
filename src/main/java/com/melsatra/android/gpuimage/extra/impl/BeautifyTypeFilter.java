package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;
import android.opengl.GLES20;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.R;

/**
 * Skin smoothing in five strengths (type 0 to 4, shaders filter_beautify_1 to _5): an
 * edge-preserving blur of the neighbourhood, mixed with the original more strongly at higher
 * levels, plus a slight brightening.
 */
public class BeautifyTypeFilter extends GPUImageFilter {

    private static final int[] SHADERS = {
            R.raw.filter_beautify_1,
            R.raw.filter_beautify_2,
            R.raw.filter_beautify_3,
            R.raw.filter_beautify_4,
            R.raw.filter_beautify_5,
    };

    private final int mType;
    private int mStepOffsetLocation;

    public BeautifyTypeFilter(Context context, int type) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, SHADERS[type]));
        mType = type;
    }

    /**
     * 0 to 4, one less than the level the app shows and saves.
     */
    int getType() {
        return mType;
    }

    @Override
    public void onInit() {
        super.onInit();
        mStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateStepOffset();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateStepOffset();
    }

    private void updateStepOffset() {
        if (isInitialized() && mOutputWidth > 0 && mOutputHeight > 0) {
            setFloatVec2(mStepOffsetLocation, new float[]{1f / mOutputWidth, 1f / mOutputHeight});
        }
    }
}
