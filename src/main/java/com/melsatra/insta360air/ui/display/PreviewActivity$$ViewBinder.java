/*
 * Connects a PreviewActivity to its layout. bind looks up seven required views, stores five of
 * them in the activity's fields, and sets debounced click listeners that forward to the activity's
 * handlers. unbind clears the five fields again. Previous and next share onPreviousNextClick, and
 * back and complete share onBackClick.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class PreviewActivity$$ViewBinder<T extends PreviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.preview_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.preview_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.preview_current_indicator, "field 'mCurrentIndicator'");
        target.mCurrentIndicator = finder.castView(view, R.id.preview_current_indicator, "field 'mCurrentIndicator'");
        // Previous and next forward to the same handler, which picks the step direction from the
        // clicked view's id.
        view = finder.findRequiredView(source, R.id.preview_previous, "field 'mPrevious' and method 'onPreviousNextClick'");
        target.mPrevious = finder.castView(view, R.id.preview_previous, "field 'mPrevious'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousNextClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.preview_next, "field 'mNext' and method 'onPreviousNextClick'");
        target.mNext = finder.castView(view, R.id.preview_next, "field 'mNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousNextClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.preview_select, "field 'mSelect' and method 'onSelectClick'");
        target.mSelect = finder.castView(view, R.id.preview_select, "field 'mSelect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectClick(p0);
            }
        });
        // Back and complete have no fields; they are looked up only to attach listeners, and both
        // call onBackClick.
        view = finder.findRequiredView(source, R.id.preview_back, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.preview_complete, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The listeners set in bind stay attached to their views after these fields are cleared.
        target.mTitle = null;
        target.mCurrentIndicator = null;
        target.mPrevious = null;
        target.mNext = null;
        target.mSelect = null;
    }
}
