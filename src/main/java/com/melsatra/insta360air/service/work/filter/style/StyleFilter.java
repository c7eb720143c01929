/*
 * Base for style entries: subclasses supply a display name, a preview image, an identifying name
 * and a GPU filter. The identifying name is cached after initFilterName first returns a non-null
 * value, and equality compares those names.
 */
package com.melsatra.insta360air.service.work.filter.style;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

public abstract class StyleFilter {

    public abstract String getDisplayName();

    public abstract Integer getFilterPreviewResId();

    public abstract String initFilterName();

    public abstract GPUImageFilter getGPUFilter(Context context);

    protected String filterName;

    public String getFilterName() {
        // A null result from initFilterName is not kept, so it is recomputed on the next call.
        if (filterName == null) {
            filterName = initFilterName();
        }
        return filterName;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof StyleFilter) {
            StyleFilter other = (StyleFilter) o;
            result = this.getFilterName().equals(other.getFilterName());
        }
        return result;
    }

}
