/*
 * Wires a StyleFilterPanel to its views: it stores the required filter list in the panel and sends
 * debounced random-button clicks to onRandomClick, and unbind clears the stored list.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class StyleFilterPanel$$ViewBinder<T extends StyleFilterPanel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filterRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.filterRecyclerView, "field 'recyclerView'");
    // The random button is never stored in a field, since only its listener refers to it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.filter_random, "method 'onRandomClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRandomClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
