/*
 * Fills CaptureParamPanels' paramEntryPanel and resolutionPanel fields from the views with
 * matching ids, and sets both back to null on unbind.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class CaptureParamPanels$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.CaptureParamPanels> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup throws, naming the field, if its view is missing, so both views are required
        // in the layout.
        view = finder.findRequiredView(source, R.id.paramEntryPanel, "field 'paramEntryPanel'");
        target.paramEntryPanel = finder.castView(view, R.id.paramEntryPanel, "field 'paramEntryPanel'");
        view = finder.findRequiredView(source, R.id.resolutionPanel, "field 'resolutionPanel'");
        target.resolutionPanel = finder.castView(view, R.id.resolutionPanel, "field 'resolutionPanel'");
    }

    @Override
    public void unbind(T target) {
        target.paramEntryPanel = null;
        target.resolutionPanel = null;
    }
}
