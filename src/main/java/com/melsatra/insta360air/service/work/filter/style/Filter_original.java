/*
 * Baseline style entry whose identifying name is the fixed string "original" and which supplies no
 * GPU filter.
 */
package com.melsatra.insta360air.service.work.filter.style;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360air.R;

public class Filter_original extends StyleFilter {

    @Override
    public String getDisplayName() {
        return "original";
    }

    @Override
    public Integer getFilterPreviewResId() {
        return R.mipmap.filter_img_01original;
    }

    @Override
    public String initFilterName() {
        return "original";
    }

    @Override
    public GPUImageFilter getGPUFilter(Context context) {
        // StyleFilterManager keeps this entry first in its list and falls back to it for unknown
        // names.
        return null;
    }

}
