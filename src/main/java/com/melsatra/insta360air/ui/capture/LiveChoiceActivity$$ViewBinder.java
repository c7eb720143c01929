/*
 * Binds LiveChoiceActivity's five views by resource id into its fields. Clicks on the back icon
 * and the confirm text are routed through debounced listeners to the target's single onClick,
 * which tells them apart by view id. unbind nulls the same five fields. The title lookup comes
 * last but depends on nothing bound before it.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveChoiceActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveChoiceActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.live_tab, "field 'liveTab'");
        target.liveTab = finder.castView(view, R.id.live_tab, "field 'liveTab'");
        view = finder.findRequiredView(source, R.id.live_fl, "field 'liveFl'");
        target.liveFl = finder.castView(view, R.id.live_fl, "field 'liveFl'");
        // Both clickable views share one handler method, so the target's onClick has to switch on
        // the view id.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Same pattern as the back icon: the debounced listener stops a quick double tap from
        // confirming twice.
        view = finder.findRequiredView(source, R.id.live_sure, "field 'liveSure' and method 'onClick'");
        target.liveSure = finder.castView(view, R.id.live_sure, "field 'liveSure'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_title, "field 'liveTitle'");
        target.liveTitle = finder.castView(view, R.id.live_title, "field 'liveTitle'");
    }

    /**
     * Clears the field references that bind assigned.
     */
    @Override
    public void unbind(T target) {
        target.liveTab = null;
        target.liveFl = null;
        target.ivBack = null;
        target.liveSure = null;
        target.liveTitle = null;
    }
}
