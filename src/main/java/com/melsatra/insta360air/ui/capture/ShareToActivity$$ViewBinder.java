/*
 * Wires ShareToActivity's views after its layout is inflated. Each view is looked up by id through
 * the Finder, cast to the field's type and stored on the target. Click listeners send taps on the
 * confirm button and back arrow to confirm() and back(). unbind clears the two stored fields so
 * the activity stops holding those views.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.flyco.tablayout.CommonTabLayout;

public class ShareToActivity$$ViewBinder<T extends ShareToActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_tab, "field 'shareTab'");
    target.shareTab = finder.<CommonTabLayout>castView(view, R.id.share_tab, "field 'shareTab'");
    view = finder.findRequiredView(source, R.id.fb_share_to_confirm, "field 'confirmBtn' and method 'confirm'");
    target.confirmBtn = finder.<TextView>castView(view, R.id.fb_share_to_confirm, "field 'confirmBtn'");
    // Debounced, so a quick second tap is dropped instead of calling confirm() again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    // The back arrow gets only a click handler and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.shareTab = null;
    target.confirmBtn = null;
  }
}
