package com.melsatra.insta360.export.services;

import android.content.Context;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageMultiInputFilter;
import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.insta360.arutils.utils.CropRect;

import java.io.Serializable;

/**
 * The extra filter of a request in a form that travels with it to the service: the filter class,
 * the resource ids of its extra images and, for a blend filter, its rectangle. The service makes
 * a new filter from it, since a GL filter cannot be sent itself.
 */
public class FilterParam implements Serializable {

    /**
     * The fixed id keeps a stored or sent FilterParam readable after the class is rebuilt with
     * compatible fields.
     */
    private static final long serialVersionUID = 6004178861232371521L;

    private String mFilterClass;
    private int[] mBitmapResIds;
    private CropRect mBoarder;

    public static FilterParam create(GPUImageFilter filter) {
        FilterParam param = new FilterParam();
        // A null filter gives a param with no class, which createFilter turns back into null.
        if (filter != null) {
            param.mFilterClass = filter.getClass().getName();
            if (filter instanceof GPUImageMultiInputFilter) {
                // Resource ids are kept instead of bitmaps so the param stays serializable.
                param.mBitmapResIds = ((GPUImageMultiInputFilter) filter).getBitmapResIds();
            }
            if (filter instanceof GPUImageSourceOverBlendFilter) {
                param.mBoarder = ((GPUImageSourceOverBlendFilter) filter).getBoarder();
            }
        }
        return param;
    }

    /**
     * Returns a new filter like the one given to create, or null when there is none.
     */
    public GPUImageFilter createFilter(Context context) {
        if (mFilterClass == null) {
            return null;
        }
        GPUImageFilter filter;
        try {
            // The filter class needs a public no-argument constructor. On any failure the caller
            // gets null, as if there were no filter.
            filter = (GPUImageFilter) Class.forName(mFilterClass).newInstance();
        } catch (Exception e) {
            Log.e("FilterParam", "cannot create filter " + mFilterClass + ": " + e);
            return null;
        }
        if (mBitmapResIds != null) {
            for (int i = 0; i < mBitmapResIds.length; i++) {
                // Index i of the array is the filter's input index, so zero ids are skipped
                // without shifting the ones after them.
                if (mBitmapResIds[i] != 0) {
                    ((GPUImageMultiInputFilter) filter).setBitmapByIndex(context.getResources(), mBitmapResIds[i], i);
                }
            }
        }
        if (mBoarder != null) {
            ((GPUImageSourceOverBlendFilter) filter).setBoarder(mBoarder);
        }
        return filter;
    }

    @Override
    public String toString() {
        return "FilterParam{mFilterClass=" + mFilterClass + ", mBoarder=" + mBoarder + "}";
    }
}
