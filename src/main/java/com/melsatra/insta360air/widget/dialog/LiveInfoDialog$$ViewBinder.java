/*
 * Wires LiveInfoDialog's URL text view and routes debounced taps on the copy and confirm buttons
 * to copy() and sure(). unbind clears only tvUrl and leaves the listeners on the buttons.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveInfoDialog$$ViewBinder<T extends LiveInfoDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_url, "field 'tvUrl'");
    target.tvUrl = finder.castView(view, R.id.live_url, "field 'tvUrl'");
    view = finder.findRequiredView(source, R.id.copy_btn, "method 'copy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copy();
      }
    });
    // The same local is reused for the second button; the copy listener is already attached, so
    // reassigning the local does not remove it.
    view = finder.findRequiredView(source, R.id.live_sure_btn, "method 'sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvUrl = null;
  }
}
