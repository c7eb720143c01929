/*
 * Binds the panel's recyclerView field to the child view with id recyclerView, requiring that view
 * to exist and casting it to RecyclerView, and sets the field back to null on unbind.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LatencyParamPanel$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.LatencyParamPanel> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
