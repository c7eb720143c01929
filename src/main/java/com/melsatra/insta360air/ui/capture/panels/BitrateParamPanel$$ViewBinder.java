/*
 * Fills BitrateParamPanel's recyclerView field from the view with id recyclerView when bind runs,
 * and sets the field back to null on unbind.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class BitrateParamPanel$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.BitrateParamPanel> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the field, if the layout has no view with this id.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
