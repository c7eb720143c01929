/*
 * Stand-in for OverScroll (me.everything:overscroll-decor-android, not served for the support
 * RecyclerView): a list dragged past its end follows the finger at a third of the distance and
 * slides back when let go.
 */
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Used both for pulling away from rest and for pushing back toward it, whereas the library's
     * defaults move the list a third of the finger's travel when pulling out but one to one when
     * pushing back.
     */
    private static final float DRAG_RATIO = 1f / 3;
    private static final int BOUNCE_BACK_MS = 200;

    /**
     * Returns nothing, where the library returns the decorator it attaches.
     */
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float mLast;
            private boolean mDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                float position = vertical ? event.getRawY() : event.getRawX();
                float offset = vertical ? v.getTranslationY() : v.getTranslationX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLast = position;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float delta = position - mLast;
                        mLast = position;
                        boolean atStart = vertical ? !v.canScrollVertically(-1) : !v.canScrollHorizontally(-1);
                        boolean atEnd = vertical ? !v.canScrollVertically(1) : !v.canScrollHorizontally(1);
                        if (offset == 0 && !(delta > 0 && atStart) && !(delta < 0 && atEnd)) {
                            mDragging = false;
                            return false;
                        }
                        // follow the finger past the end, but never back across the rest position
                        float next = offset + delta * DRAG_RATIO;
                        if (offset > 0) {
                            next = Math.max(0, next);
                        } else if (offset < 0) {
                            next = Math.min(0, next);
                        }
                        if (vertical) {
                            v.setTranslationY(next);
                        } else {
                            v.setTranslationX(next);
                        }
                        mDragging = next != 0;
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (offset != 0) {
                            if (vertical) {
                                v.animate().translationY(0).setDuration(BOUNCE_BACK_MS).start();
                            } else {
                                v.animate().translationX(0).setDuration(BOUNCE_BACK_MS).start();
                            }
                        }
                        boolean consumed = mDragging;
                        mDragging = false;
                        return consumed;
                    default:
                        return false;
                }
            }
        });
    }
}
