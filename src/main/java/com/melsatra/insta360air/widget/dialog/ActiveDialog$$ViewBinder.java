/*
 * Binds ActiveDialog's view fields to views found by id in the given source, and routes clicks on
 * the activate button to its onClick; unbind clears the same six fields. Each lookup uses
 * findRequiredView, which fails with the quoted field description when an id is missing. castView
 * then converts the view to the field's type.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ActiveDialog$$ViewBinder<T extends ActiveDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.active_text, "field 'activeText'");
        target.activeText = finder.castView(view, R.id.active_text, "field 'activeText'");
        view = finder.findRequiredView(source, R.id.status_btn, "field 'statusBtn'");
        target.statusBtn = finder.castView(view, R.id.status_btn, "field 'statusBtn'");
        view = finder.findRequiredView(source, R.id.pro_bar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.pro_bar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.active_btn, "field 'activeBtn' and method 'onClick'");
        target.activeBtn = finder.castView(view, R.id.active_btn, "field 'activeBtn'");
        // Clicks pass through ButterKnife's debouncing listener, which drops repeat clicks
        // arriving in quick succession, before reaching target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.active_title_text, "field 'activeTitleText'");
        target.activeTitleText = finder.castView(view, R.id.active_title_text, "field 'activeTitleText'");
        view = finder.findRequiredView(source, R.id.dialog_icon, "field 'dialogIcon'");
        target.dialogIcon = finder.castView(view, R.id.dialog_icon, "field 'dialogIcon'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listener set in bind stays on the
        // button.
        target.activeText = null;
        target.statusBtn = null;
        target.progressBar = null;
        target.activeBtn = null;
        target.activeTitleText = null;
        target.dialogIcon = null;
    }
}
