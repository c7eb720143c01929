/*
 * Builds a GPU image filter chain for a media file from its stored extra data. The file's
 * beautify-filter name and filter name are each resolved through FilterNameUtils, and both results
 * go into one GPUImageFilterGroup. A separate helper spots beautify filters by their name prefix.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;

public class FilterUtils {
    public static GPUImageFilter getFiltersByFile(Context context,String strfile) {
        GPUImageFilter filter = null;
        GPUImageFilter beFilter = null;
        String strFilter = null;
        String strBeFilter = null;
        // Extra data is looked up by file path through the ExtraDataOperator singleton. When there
        // is no entry, or the entry has no extra data, the method returns null.
        ExtraDataOperator.Data fdata = ExtraDataOperator.getInstace().getData(strfile);
        if (fdata != null && fdata.getExtraData() != null) {
            strFilter = fdata.getExtraData().getFilter();
            Log.i("xym", "strFilter :" + strFilter);
            strBeFilter = fdata.getExtraData().getBefilter();
            Log.i("xym", "strBeFilter :" + strBeFilter);
            filter = FilterNameUtils.getFilterByName(context, strFilter);
            Log.i("xym", "filter :" + filter);
            beFilter = FilterNameUtils.getFilterByName(context, strBeFilter);
            Log.i("xym", "beFilter :" + beFilter);
            // The group is created only when at least one name resolved, so a file whose two names
            // both fail to resolve also yields null.
            GPUImageFilterGroup gpuImageFilterGroup = null;
            if (beFilter != null || filter != null) {
                gpuImageFilterGroup = new GPUImageFilterGroup();
                // The beautify filter is added first, so it runs before the other filter in the
                // chain.
                if (beFilter != null) {
                    gpuImageFilterGroup.addFilter(beFilter);
                }
                if (filter != null) {
                    gpuImageFilterGroup.addFilter(filter);
                }
                Log.i("xym", "gpuImageFilterGroup :" + gpuImageFilterGroup);
            }
            return gpuImageFilterGroup;
        } else {
            Log.i("xym", "getFilter is null");
            return null;
        }
    }

    public static boolean isBefilter(String strfilter){
        // Case-sensitive prefix test: "BeautifySoft" matches, "beautify" does not.
        if(strfilter.startsWith("Beautify")){
            return true;
        }
        return false;
    }
}
