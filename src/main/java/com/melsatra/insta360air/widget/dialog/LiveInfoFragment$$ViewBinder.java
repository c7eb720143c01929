/*
 * Assigns all ten of LiveInfoFragment's view fields by id from the inflated layout. Each goes
 * through a required lookup that fails with an error naming the field if the id is missing, then
 * is cast to the field's declared type. No click handlers are bound here; the fragment's initUI
 * attaches its own listeners and also fills these fields with findViewById. unbind nulls all ten.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveInfoFragment$$ViewBinder<T extends LiveInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_iv_back, "field 'liveIvBack'");
    target.liveIvBack = finder.castView(view, R.id.live_iv_back, "field 'liveIvBack'");
    view = finder.findRequiredView(source, R.id.http_type, "field 'httpType'");
    target.httpType = finder.castView(view, R.id.http_type, "field 'httpType'");
    view = finder.findRequiredView(source, R.id.rtmp_type, "field 'rtmpType'");
    target.rtmpType = finder.castView(view, R.id.rtmp_type, "field 'rtmpType'");
    view = finder.findRequiredView(source, R.id.qr_iv, "field 'qrIv'");
    target.qrIv = finder.castView(view, R.id.qr_iv, "field 'qrIv'");
    view = finder.findRequiredView(source, R.id.invitation_et, "field 'invitationEt'");
    target.invitationEt = finder.castView(view, R.id.invitation_et, "field 'invitationEt'");
    // copy_btn and share_btn are image views in the fragment, so they are bound as fields rather
    // than as click methods.
    view = finder.findRequiredView(source, R.id.copy_btn, "field 'copyBtn'");
    target.copyBtn = finder.castView(view, R.id.copy_btn, "field 'copyBtn'");
    view = finder.findRequiredView(source, R.id.share_btn, "field 'shareBtn'");
    target.shareBtn = finder.castView(view, R.id.share_btn, "field 'shareBtn'");
    view = finder.findRequiredView(source, R.id.live_type_layout, "field 'liveTypeLayout'");
    target.liveTypeLayout = finder.castView(view, R.id.live_type_layout, "field 'liveTypeLayout'");
    view = finder.findRequiredView(source, R.id.live_choose_tv, "field 'liveChooseTv'");
    target.liveChooseTv = finder.castView(view, R.id.live_choose_tv, "field 'liveChooseTv'");
    view = finder.findRequiredView(source, R.id.address_edit, "field 'addressEdit'");
    target.addressEdit = finder.castView(view, R.id.address_edit, "field 'addressEdit'");
  }

  /**
   * Clears the references so the fragment no longer holds the view hierarchy; nothing here removes
   * listeners.
   */
  @Override
  public void unbind(T target) {
    target.liveIvBack = null;
    target.httpType = null;
    target.rtmpType = null;
    target.qrIv = null;
    target.invitationEt = null;
    target.copyBtn = null;
    target.shareBtn = null;
    target.liveTypeLayout = null;
    target.liveChooseTv = null;
    target.addressEdit = null;
  }
}
