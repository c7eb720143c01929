/*
 * Binds LiveInstaFragment's live choice label and invitation field by resource id, failing with
 * the field's description if either view is missing; unbind nulls both.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveInstaFragment$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveInstaFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_choose_tv, "field 'liveChooseTv'");
    target.liveChooseTv = (TextView) finder.castView(view, R.id.live_choose_tv, "field 'liveChooseTv'");
    view = finder.findRequiredView(source, R.id.invitation_et, "field 'invitationEt'");
    target.invitationEt = (EditText) finder.castView(view, R.id.invitation_et, "field 'invitationEt'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields bind set, releasing the fragment's view references.
    target.liveChooseTv = null;
    target.invitationEt = null;
  }
}
