/*
 * Binds CaptureInstructionActivity's views: each required view is looked up by resource id, cast,
 * and stored in the matching target field. The close icon also gets a debounced click listener
 * that forwards to the target's onClick. unbind nulls the same seven fields, so the target keeps
 * no view references afterward. bind must run before the activity reads any of these fields.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class CaptureInstructionActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.CaptureInstructionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description names the field, so a missing id in the layout is reported
        // against that field rather than failing silently.
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.ll_dot_container, "field 'mLlDotContainer'");
        target.mLlDotContainer = finder.castView(view, R.id.ll_dot_container, "field 'mLlDotContainer'");
        view = finder.findRequiredView(source, R.id.iv1, "field 'mIv1'");
        target.mIv1 = finder.castView(view, R.id.iv1, "field 'mIv1'");
        view = finder.findRequiredView(source, R.id.iv2, "field 'mIv2'");
        target.mIv2 = finder.castView(view, R.id.iv2, "field 'mIv2'");
        view = finder.findRequiredView(source, R.id.iv3, "field 'mIv3'");
        target.mIv3 = finder.castView(view, R.id.iv3, "field 'mIv3'");
        view = finder.findRequiredView(source, R.id.iv4, "field 'mIv4'");
        target.mIv4 = finder.castView(view, R.id.iv4, "field 'mIv4'");
        // This view is both a bound field and a click source, so the listener is set on the view
        // just found instead of looking it up a second time.
        view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onClick'");
        target.mIvClose = finder.castView(view, R.id.iv_close, "field 'mIvClose'");
        // DebouncingOnClickListener ignores repeat taps that arrive before the previous click has
        // been handed off, so a double tap on close reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears exactly the fields that bind assigned.
     */
    @Override
    public void unbind(T target) {
        target.mViewPager = null;
        target.mLlDotContainer = null;
        target.mIv1 = null;
        target.mIv2 = null;
        target.mIv3 = null;
        target.mIv4 = null;
        target.mIvClose = null;
    }
}
