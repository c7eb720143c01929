/*
 * Builds a GPU filter chain for a named item from its stored extra data. It reads the item's
 * filter and befilter names, resolves each name to a filter, and groups the ones that resolve. It
 * returns null when the item has no data or when neither name resolves.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

public class FilterUtils {
    public static GPUImageFilter getFiltersByFile(Context context, String item) {
        GPUImageFilterGroup gpuImageFilter = null;
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(item);
        // Both a missing entry and an entry without extra data give null, so callers must handle
        // null.
        if (data == null || data.getExtraData() == null) {
            Log.i("FilterUtils", "getFilter is null");
            return null;
        }
        String strFilter = data.getExtraData().getFilter();
        Log.i("FilterUtils", "strFilter :" + strFilter);
        String strBeFilter = data.getExtraData().getBefilter();
        Log.i("FilterUtils", "strBeFilter :" + strBeFilter);
        GPUImageFilter filter = FilterNameUtils.getFilterByName(context, strFilter);
        Log.i("FilterUtils", "filter :" + filter);
        GPUImageFilter beFilter = FilterNameUtils.getFilterByName(context, strBeFilter);
        Log.i("FilterUtils", "beFilter :" + beFilter);
        // The befilter is added before the main filter; for example, if only the main name
        // resolves, the group holds just that one filter.
        if (filter != null || beFilter != null) {
            gpuImageFilter = new GPUImageFilterGroup();
            if (beFilter != null) {
                gpuImageFilter.addFilter(beFilter);
            }
            if (filter != null) {
                gpuImageFilter.addFilter(filter);
            }
            Log.i("FilterUtils", "gpuImageFilterGroup :" + gpuImageFilter);
            return gpuImageFilter;
        }
        // Reached only when neither name resolved, so this is always null.
        return gpuImageFilter;
    }

    /**
     * A case-sensitive prefix test; a null argument throws NullPointerException.
     */
    public static boolean isBefilter(String filter) {
        return filter.startsWith("Beautify");
    }
}
