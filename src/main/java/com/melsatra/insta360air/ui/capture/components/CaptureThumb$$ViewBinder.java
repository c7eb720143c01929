/*
 * Binds CaptureThumb's thumbnail image view and sector progress view by id. The thumbnail also
 * gets a debouncing click listener that calls target.onClick, so rapid repeated taps count once.
 * unbind only nulls the two fields; the click listener stays attached to the view.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class CaptureThumb$$ViewBinder<T extends CaptureThumb> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnailImageView, "field 'thumbnailImageView' and method 'onClick'");
    target.thumbnailImageView = finder.castView(view, R.id.thumbnailImageView, "field 'thumbnailImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.spv, "field 'spv'");
    target.spv = finder.castView(view, R.id.spv, "field 'spv'");
  }

  @Override
  public void unbind(T target) {
    target.thumbnailImageView = null;
    target.spv = null;
  }
}
