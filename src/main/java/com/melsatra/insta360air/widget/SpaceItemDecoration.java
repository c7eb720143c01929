/*
 * Sets item offsets for a three-column RecyclerView grid. The outer columns get the margin on
 * their outer side and the middle column gets the center spacing on both sides. The first row gets
 * the margin above, while later rows get the center spacing. Both sizes are in dp and are
 * converted to pixels on every call.
 */
package com.melsatra.insta360air.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360air.util.DensityKit;

/**
 * Item spacing for a three-column grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpaceCenter;
    private int mSpaceMargin;

    public SpaceItemDecoration(int spaceMargin, int spaceCenter) {
        mSpaceCenter = spaceCenter;
        mSpaceMargin = spaceMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);

        // The column comes from position modulo 3. For example, position 7 gives 1, the middle
        // column, so it gets mSpaceCenter left and right. A negative position matches no case and
        // leaves left and right as they were.
        switch (pos % 3) {
            case 0:
                outRect.left = DensityKit.dip2px(view.getContext(), mSpaceMargin);
                outRect.right = 0;
                break;
            case 1:
                outRect.left = DensityKit.dip2px(view.getContext(), mSpaceCenter);
                outRect.right = DensityKit.dip2px(view.getContext(), mSpaceCenter);
                break;
            case 2:
                outRect.left = 0;
                outRect.right = DensityKit.dip2px(view.getContext(), mSpaceMargin);
                break;
        }

        if (pos == 0 || pos == 1 || pos == 2) {
            // top edge
            outRect.top = DensityKit.dip2px(view.getContext(), mSpaceMargin);
        } else {
            outRect.top = DensityKit.dip2px(view.getContext(), mSpaceCenter);
        }
    }
}
