/*
 * A single static conversion that keeps no state.
 */
package com.melsatra.insta360air.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public class DensityKit {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}
