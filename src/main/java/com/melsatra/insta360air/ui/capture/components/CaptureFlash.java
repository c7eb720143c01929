/*
 * A full overlay that plays a short flash. It is hidden after construction. doFlash makes it
 * visible when its animator starts, fades alpha from 0 up to 0.8 and back to 0 over 120 ms, and
 * hides it again when the animation ends. Each call builds and starts a fresh animator, so
 * repeated calls start separate animations on the same view.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

@LayoutId(R.layout.widget_capture_flash)
public class CaptureFlash extends FrameLayout {
    public CaptureFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);

        initUI();
    }


    private void initUI() {
        // Hidden from the start so the overlay covers nothing until doFlash runs.
        this.setVisibility(GONE);
    }


    public void doFlash() {
        // Alpha begins at 0, so turning the view visible at animation start does not show a sudden
        // opaque frame.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.8f, 0.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlpha).setDuration(120);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                CaptureFlash.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CaptureFlash.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

}
