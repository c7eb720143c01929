/*
 * getItemOffsets reserves size pixels under each row, and onDraw paints a rectangle of that same
 * height into the gap, spanning the list inside its padding. Both read the one size field, so a
 * setSize call should come before the list lays out. The rectangles are painted before the rows
 * themselves.
 */
package com.melsatra.insta360air.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Line of a given size (in pixels) and colour below every row of a vertical list.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private int size = 1;
    private final Paint paint = new Paint();

    public RecyclerViewDivider() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the last row also gets a line below it. The default size
        // is 1 pixel.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin, which is where the reserved offset
            // begins.
            int top = child.getBottom() + lp.bottomMargin;
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
