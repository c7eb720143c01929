/*
 * Fills BeautifyPanel's recyclerView field from the view with id filter_beauty_layout when bind
 * runs, and sets the field back to null on unbind.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class BeautifyPanel$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.BeautifyPanel> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the field, if no view with this id exists, so the layout
        // must contain it.
        view = finder.findRequiredView(source, R.id.filter_beauty_layout, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.filter_beauty_layout, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
