/*
 * Wires PanoDisplay's panoramaView field to the child view with id panoramaView when bound, and
 * sets it back to null on unbind; findRequiredView fails if that child is absent from the layout.
 */
package com.melsatra.insta360air.widget.pano;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;

public class PanoDisplay$$ViewBinder<T extends PanoDisplay> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.panoramaView, "field 'panoramaView'");
        target.panoramaView = finder.castView(view, R.id.panoramaView, "field 'panoramaView'");
    }

    @Override public void unbind(T target) {
        target.panoramaView = null;
    }
}
