/*
 * Single lazily created Sketch style. Its icon and label come from app resources. Unlike most
 * styles, its filter is the plain GPUImageSketchFilter, built without a context.
 */
package com.melsatra.insta360air.service.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class StyleFilterSketch extends StyleFilter {

    private static StyleFilterSketch instance;

    private StyleFilterSketch() {
    }

    public static StyleFilterSketch getInstance() {
        if (null == instance) {
            instance = new StyleFilterSketch();
        }
        return instance;
    }

    @Override
    public int getImageResId() {
        return R.mipmap.filter_img_10sketch;
    }

    @Override
    public String getText() {
        return AirApplication.getInstance().getString(R.string.sketch);
    }

    @Override
    public GPUImageFilter newGPUImageFilter() {
        // Unlike the FW filters, this one takes no context argument; it is still newly built on
        // each call.
        return new GPUImageSketchFilter();
    }

    @Override
    public String getSaveName() {
        return "SKETCH";
    }

}
