/*
 * Binds LiveParamActivity's back button and title text by id and calls the activity's onClick when
 * the back button is tapped. unbind nulls both fields.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveParamActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveParamActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_set, "field 'backSet' and method 'onClick'");
    target.backSet = finder.castView(view, R.id.back_set, "field 'backSet'");
    // Quick repeated taps are debounced before they reach onClick, which finishes the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.backTitleText, "field 'backTitleText'");
    target.backTitleText = finder.castView(view, R.id.backTitleText, "field 'backTitleText'");
  }

  @Override
  public void unbind(T target) {
    target.backSet = null;
    target.backTitleText = null;
  }
}
