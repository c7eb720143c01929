/*
 * Single lazily created Walden style. Its icon and label come from app resources, and each filter
 * request builds a new FWWaldenFilter with the application context. "WALDEN" is the name used when
 * saving.
 */
package com.melsatra.insta360air.service.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FWWaldenFilter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class StyleFilterWalden extends StyleFilter {

    private static StyleFilterWalden instance;

    private StyleFilterWalden() {
    }

    public static StyleFilterWalden getInstance() {
        if (null == instance) {
            instance = new StyleFilterWalden();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.mipmap.filter_img_05walden;
    }

    @Override
    public String getText() {
        return AirApplication.getInstance().getString(R.string.walden);
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // A new filter on every call, so each base getFilterName call allocates one.
        return new FWWaldenFilter(AirApplication.getInstance());
    }

    @Override
    public String getSaveName() {
        return "WALDEN";
    }

}
