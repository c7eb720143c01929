/*
 * Single lazily created original style, meaning no effect. It has an icon, a label and the save
 * name "ORIGINAL", but no GPU filter.
 */
package com.melsatra.insta360air.service.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class StyleFilterOriginal extends StyleFilter {

    private static StyleFilterOriginal instance;

    private StyleFilterOriginal() {
    }

    public static StyleFilterOriginal getInstance() {
        if (null == instance) {
            instance = new StyleFilterOriginal();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.mipmap.filter_img_01original;
    }

    @Override
    public String getText() {
        return AirApplication.getInstance().getString(R.string.original);
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Null stands for no effect; the base getFilterName then returns an empty string instead
        // of calling FilterNameUtils.
        return null;
    }

    @Override
    public String getSaveName() {
        return "ORIGINAL";
    }

}
