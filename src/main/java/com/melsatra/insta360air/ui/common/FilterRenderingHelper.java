/*
 * Applies beauty and style GPU filters to a panorama renderer as a single post-processing pass.
 * Each setBeautyAndFilter call removes and destroys the previous pass. If either filter is given,
 * it then chains the filters into a group, wraps the group in an adapter and adds that adapter to
 * the renderer.
 */
package com.melsatra.insta360air.ui.common;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360air.log.Logger;

public class FilterRenderingHelper {

    public static final Logger logger = Logger.getLogger(FilterRenderingHelper.class, true);

    // === Beauty && Style ===
    private BasePanoRenderer renderer;
    /**
     * The pass currently installed on the renderer, or null when no filter is active.
     */
    private RajawaliFilterAdapter filterAdapter;

    public FilterRenderingHelper(BasePanoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setBeautyAndFilter(GPUImageFilter beautifyFilter, GPUImageFilter styleFilter) {
        logger.d("setBeautyAndFilter:beautify", beautifyFilter);
        logger.d("setBeautyAndFilter:style", styleFilter);

        if (filterAdapter != null) {
            // The pass is removed from the renderer before onDestroy, so the renderer never holds
            // a destroyed pass.
            renderer.getPostProcessingManager().removePass(filterAdapter);
            filterAdapter.onDestroy();
            filterAdapter = null;
        }

        // With both filters null, the old pass is only dropped and rendering runs unfiltered.
        if (beautifyFilter != null || styleFilter != null) {
            GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
            // Beauty is added first, so it runs before the style filter in the group.
            if (beautifyFilter != null) {
                gpuImageFilterGroup.addFilter(beautifyFilter);
            }
            if (styleFilter != null) {
                gpuImageFilterGroup.addFilter(styleFilter);
            }
            filterAdapter = new RajawaliFilterAdapter(renderer, gpuImageFilterGroup);
            renderer.getPostProcessingManager().addPass(filterAdapter);
        }

        // This runs even when no pass was added, so screen output is rewired to whichever
        // component is now last.
        renderer.setLastComponentRenderToScreen();
    }

}
