/*
 * Connects CameraUnableConnectActivity's fields to the views of its layout. bind looks up each id
 * in source through the Finder, casts the view to the field's type and stores it on the target.
 * unbind sets those same fields back to null. Five of the views also get a click listener that
 * forwards to the target's single onClick, which switches on the view id. bind needs the layout to
 * exist, and the fields are null after unbind.
 */
package com.melsatra.insta360air.ui.support;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class CameraUnableConnectActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.support.CameraUnableConnectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so every listed
        // view must exist in the layout.
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.castView(view, R.id.webView, "field 'webView'");
        view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
        target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
        view = finder.findRequiredView(source, R.id.help_left, "field 'ivHelpLeft' and method 'onClick'");
        target.ivHelpLeft = finder.castView(view, R.id.help_left, "field 'ivHelpLeft'");
        // The debouncing wrapper suppresses rapid repeat clicks before it calls the target's
        // onClick.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_right, "field 'ivHelpRight' and method 'onClick'");
        target.ivHelpRight = finder.castView(view, R.id.help_right, "field 'ivHelpRight'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_refresh, "field 'ivHelpRefresh' and method 'onClick'");
        target.ivHelpRefresh = finder.castView(view, R.id.help_refresh, "field 'ivHelpRefresh'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.help_share, "field 'ivHelpShare' and method 'onClick'");
        target.ivHelpShare = finder.castView(view, R.id.help_share, "field 'ivHelpShare'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
        target.loadingProgress = finder.castView(view, R.id.loading_progress, "field 'loadingProgress'");
        // fwRepair is a LinearLayout, so the whole layout row is the click target.
        view = finder.findRequiredView(source, R.id.fw_repair, "field 'fwRepair' and method 'onClick'");
        target.fwRepair = finder.castView(view, R.id.fw_repair, "field 'fwRepair'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared. The click listeners set in bind stay on the
        // views.
        target.webView = null;
        target.headerBar = null;
        target.ivHelpLeft = null;
        target.ivHelpRight = null;
        target.ivHelpRefresh = null;
        target.ivHelpShare = null;
        target.loadingProgress = null;
        target.fwRepair = null;
    }
}
