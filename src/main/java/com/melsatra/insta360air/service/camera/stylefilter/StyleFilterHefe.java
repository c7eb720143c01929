/*
 * Single lazily created Hefe style. Its icon and label come from app resources, and each filter
 * request builds a new FWHefeFilter with the application context. "HEFE" is the name used when
 * saving.
 */
package com.melsatra.insta360air.service.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWHefeFilter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class StyleFilterHefe extends StyleFilter {

    private static StyleFilterHefe instance;

    private StyleFilterHefe() {
    }

    public static StyleFilterHefe getInstance() {
        if (null == instance) {
            instance = new StyleFilterHefe();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.mipmap.filter_img_08hefe;
    }

    @Override
    public String getText() {
        return AirApplication.getInstance().getString(R.string.hefe);
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // A new filter on every call, so each base getFilterName call allocates one.
        return new FWHefeFilter(AirApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "HEFE";
    }

}
