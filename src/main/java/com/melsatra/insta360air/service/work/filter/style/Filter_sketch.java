/*
 * Sketch style entry backed by GPUImageSketchFilter; its identifying name comes from
 * FilterNameUtils applied to a temporary instance.
 */
package com.melsatra.insta360air.service.work.filter.style;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360air.R;

public class Filter_sketch extends StyleFilter {

    @Override
    public String getDisplayName() {
        return "sketch";
    }

    @Override
    public Integer getFilterPreviewResId() {
        return R.mipmap.filter_img_10sketch;
    }

    @Override
    public String initFilterName() {
        // The sketch filter takes no Context, so unlike the other style entries no application
        // lookup is needed here.
        return FilterNameUtils.getFilterName(new GPUImageSketchFilter());
    }

    @Override
    public GPUImageFilter getGPUFilter(Context context) {
        return new GPUImageSketchFilter();
    }

}
