/*
 * Fills FilterPanels' filterPanel and beautifyPanel fields from the views with matching ids,
 * throwing on a missing view, and sets both to null on unbind.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class FilterPanels$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.FilterPanels> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.filterPanel, "field 'filterPanel'");
        target.filterPanel = finder.castView(view, R.id.filterPanel, "field 'filterPanel'");
        // castView's result is assigned without a compile-time check, so the view with id
        // beautifyPanel must be a BeautifyPanel.
        view = finder.findRequiredView(source, R.id.beautifyPanel, "field 'beautifyPanel'");
        target.beautifyPanel = finder.castView(view, R.id.beautifyPanel, "field 'beautifyPanel'");
    }

    @Override
    public void unbind(T target) {
        target.filterPanel = null;
        target.beautifyPanel = null;
    }
}
