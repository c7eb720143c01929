/*
 * A ScrollView that does not intercept touches landing on the part of a target view that reaches
 * below its own top edge. setTarget must be called before any touch arrives.
 */
package com.melsatra.insta360air.ui.share.single;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ShareEditScrollView extends ScrollView {

    private View mTarget;

    public ShareEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(View target) {
        this.mTarget = target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        int location[] = new int[2];
        mTarget.getLocationOnScreen(location);
        int top = location[1];
        getLocationOnScreen(location);
        // Example: a target 600 tall at screen y 100, with this view at y 300, gives cal = 600 -
        // 200 = 400, so a touch at y 350 is left to the children.
        int cal = mTarget.getHeight() - (location[1] - top);
        if (y < cal) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
