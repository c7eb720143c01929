/*
 * Fills LiveOtherFragment's three view fields by id from the given source and sends taps on the
 * clear button to the fragment's onClick, which takes no arguments. unbind nulls the same three
 * fields, so the fields only hold views between bind and unbind.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveOtherFragment$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveOtherFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invitation_et, "field 'invitationEt'");
    target.invitationEt = finder.castView(view, R.id.invitation_et, "field 'invitationEt'");
    view = finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn' and method 'onClick'");
    target.clearBtn = finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
    // The tapped view is dropped here because the target's onClick takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.address_edit, "field 'addressEdit'");
    target.addressEdit = finder.castView(view, R.id.address_edit, "field 'addressEdit'");
  }

  @Override
  public void unbind(T target) {
    target.invitationEt = null;
    target.clearBtn = null;
    target.addressEdit = null;
  }
}
