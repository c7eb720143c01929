/*
 * A ScrollView that leaves touches over a target view, set through setTarget, to its children, and
 * uses normal interception for touches below that target.
 */
package com.melsatra.insta360air.ui.share.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.melsatra.insta360air.log.Logger;

public class ShareEditScrollView extends ScrollView {
    public static final Logger logger = Logger.getLogger(ShareEditScrollView.class);

    private View target;

    public ShareEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float y = ev.getY();
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int vy = location[1];
        int vh = target.getHeight();
        getLocationOnScreen(location);

        // touches within the target's height are left to the children
        if (y < vh - (location[1] - vy)) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
