/*
 * Wraps a beautify level: level 0 is named "none" and has no GPU filter, and any other level n is
 * named "Beautify" plus n. Two instances are equal exactly when those names match.
 */
package com.melsatra.insta360air.service.work.filter.beautify;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;

public class BeautifyFilter {

    private int beautifyLevel;

    public BeautifyFilter(int beautifyLevel) {
        this.beautifyLevel = beautifyLevel;
    }

    public String getFilterName() {
        return beautifyLevel == 0 ? "none" : "Beautify" + beautifyLevel;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    public GPUImageFilter getGPUFilter(Context context) {
        // Level 3 yields BeautifyTypeFilter type 2, and a new filter is built on every call.
        return beautifyLevel == 0 ? null : new BeautifyTypeFilter(context, beautifyLevel - 1);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof BeautifyFilter) {
            BeautifyFilter other = (BeautifyFilter) o;
            result = this.getFilterName().equals(other.getFilterName());
        }
        return result;
    }

}
