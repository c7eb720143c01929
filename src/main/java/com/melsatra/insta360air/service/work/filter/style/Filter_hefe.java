/*
 * Style entry for hefe. It derives its identifying name through FilterNameUtils from a throwaway
 * FWHefeFilter and creates a separate FWHefeFilter for each getGPUFilter call.
 */
package com.melsatra.insta360air.service.work.filter.style;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHefeFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;

public class Filter_hefe extends StyleFilter {

    @Override
    public String getDisplayName() {
        return "hefe";
    }

    @Override
    public Integer getFilterPreviewResId() {
        return R.mipmap.filter_img_08hefe;
    }

    @Override
    public String initFilterName() {
        // With no Context parameter available, the filter used only for naming is built on the
        // application singleton.
        AirApplication airApplication = Singleton.get(AirApplication.class);
        return FilterNameUtils.getFilterName(new FWHefeFilter(airApplication));
    }

    @Override
    public GPUImageFilter getGPUFilter(Context context) {
        return new FWHefeFilter(context);
    }

}
