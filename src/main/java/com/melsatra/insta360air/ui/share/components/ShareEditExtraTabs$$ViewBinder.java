/*
 * Connects ShareEditExtraTabs to its layout. bind finds each required view by id in source, casts
 * it to the field's type and stores it on target, and unbind clears the same six fields. Only the
 * accessibility row also gets a click handler, which forwards to the target's
 * onClickAccessibilityRelativelayout.
 */
package com.melsatra.insta360air.ui.share.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareEditExtraTabs$$ViewBinder<T extends ShareEditExtraTabs> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field (and, for the accessibility row, the method) in the
        // error ButterKnife raises when the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.extraPanels, "field 'extraPanels'");
        target.extraPanels = finder.castView(view, R.id.extraPanels, "field 'extraPanels'");
        view = finder.findRequiredView(source, R.id.extraDescription, "field 'descriptionEditText'");
        target.descriptionEditText = finder.castView(view, R.id.extraDescription, "field 'descriptionEditText'");
        view = finder.findRequiredView(source, R.id.extraAccessibility, "field 'accessibilityRelativelayout' and method 'onClickAccessibilityRelativelayout'");
        target.accessibilityRelativelayout = finder.castView(view, R.id.extraAccessibility, "field 'accessibilityRelativelayout'");
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickAccessibilityRelativelayout(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.extraAccessibility_title, "field 'tvAccessibilityTitle'");
        target.tvAccessibilityTitle = finder.castView(view, R.id.extraAccessibility_title, "field 'tvAccessibilityTitle'");
        view = finder.findRequiredView(source, R.id.template_animation_recyclerView, "field 'templateAnimationRecyclerView'");
        target.templateAnimationRecyclerView = finder.castView(view, R.id.template_animation_recyclerView, "field 'templateAnimationRecyclerView'");
    }

    /**
     * Nulls the fields so the target stops holding the views. The click listener set in bind stays
     * on the view.
     */
    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.extraPanels = null;
        target.descriptionEditText = null;
        target.accessibilityRelativelayout = null;
        target.tvAccessibilityTitle = null;
        target.templateAnimationRecyclerView = null;
    }
}
