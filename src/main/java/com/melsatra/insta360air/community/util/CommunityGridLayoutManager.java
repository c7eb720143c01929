package com.melsatra.insta360air.community.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Vertical grid layout manager of the community lists; the span sizes come from the adapter.
 */
public class CommunityGridLayoutManager extends GridLayoutManager {

    /**
     * spanCount columns wide, in GridLayoutManager's default vertical orientation.
     */
    public CommunityGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
