/*
 * Attaches a debounced click listener to the save button that calls the target's
 * onSaveButtonClick. unbind has nothing to clear because no view is kept in a field.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ContactWechatActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.ContactWechatActivity> implements ButterKnife.ViewBinder<T> {
  public void bind(final ButterKnife.Finder finder1, final T target, Object source) {
    View view;
    view = finder1.findRequiredView(source, R.id.saveButton, "method 'onSaveButtonClick'");
    // The debouncing listener ignores taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onSaveButtonClick(p0);
      }
    });
  }

  public void unbind(T target) {
  }
}
