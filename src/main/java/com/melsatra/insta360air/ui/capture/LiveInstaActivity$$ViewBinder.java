/*
 * Binds the views of a LiveInstaActivity's layout to the activity's fields and sends taps on six
 * of them to the activity's single onClick method. bind looks up each view by resource id through
 * the ButterKnife Finder, casts it to the field's type and stores it on the target. unbind nulls
 * the same twenty-one fields so the activity no longer holds those views. source must already
 * contain the inflated layout, because findRequiredView fails on any id it cannot find.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveInstaActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveInstaActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field (and the click method, where there is one).
   * ButterKnife uses that description in its error when the id is missing, so a layout lacking one
   * of these ids fails during binding rather than later with a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup. Each click listener below captures target, not view, and
    // gets the tapped view as its parameter, so reassigning view afterwards does not change
    // listeners already set.
    View view;
    view = finder.findRequiredView(source, R.id.http_type, "field 'httpType'");
    target.httpType = finder.castView(view, R.id.http_type, "field 'httpType'");
    view = finder.findRequiredView(source, R.id.rtmp_type, "field 'rtmpType'");
    target.rtmpType = finder.castView(view, R.id.rtmp_type, "field 'rtmpType'");
    view = finder.findRequiredView(source, R.id.live_type_layout, "field 'liveTypeLayout'");
    target.liveTypeLayout = finder.castView(view, R.id.live_type_layout, "field 'liveTypeLayout'");
    view = finder.findRequiredView(source, R.id.qr_iv, "field 'qrIv'");
    target.qrIv = finder.castView(view, R.id.qr_iv, "field 'qrIv'");
    view = finder.findRequiredView(source, R.id.live_choose_tv, "field 'liveChooseTv'");
    target.liveChooseTv = finder.castView(view, R.id.live_choose_tv, "field 'liveChooseTv'");
    view = finder.findRequiredView(source, R.id.invitation_et, "field 'invitationEt'");
    target.invitationEt = finder.castView(view, R.id.invitation_et, "field 'invitationEt'");
    view = finder.findRequiredView(source, R.id.copy_btn, "field 'copyBtn' and method 'onClick'");
    target.copyBtn = finder.castView(view, R.id.copy_btn, "field 'copyBtn'");
    // After a click reaches doClick, DebouncingOnClickListener ignores further clicks until the
    // main thread runs the re-enable it posts. A fast double tap on copy therefore reaches onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The six listeners all call the same onClick, and the activity tells the sources apart by
        // view id.
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'onClick'");
    target.shareBtn = finder.castView(view, R.id.share_btn, "field 'shareBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.address_edit, "field 'addressEdit'");
    target.addressEdit = finder.castView(view, R.id.address_edit, "field 'addressEdit'");
    view = finder.findRequiredView(source, R.id.rate_num_tv, "field 'rateNumTv'");
    target.rateNumTv = finder.castView(view, R.id.rate_num_tv, "field 'rateNumTv'");
    view = finder.findRequiredView(source, R.id.rateSize, "field 'rateSize'");
    target.rateSize = finder.castView(view, R.id.rateSize, "field 'rateSize'");
    view = finder.findRequiredView(source, R.id.rate_num, "field 'rateNum' and method 'onClick'");
    target.rateNum = finder.castView(view, R.id.rate_num, "field 'rateNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.resolution_num_tv, "field 'resolutionNumTv'");
    target.resolutionNumTv = finder.castView(view, R.id.resolution_num_tv, "field 'resolutionNumTv'");
    view = finder.findRequiredView(source, R.id.resolutionSize, "field 'resolutionSize'");
    target.resolutionSize = finder.castView(view, R.id.resolutionSize, "field 'resolutionSize'");
    view = finder.findRequiredView(source, R.id.resolution_num, "field 'resolutionNum' and method 'onClick'");
    target.resolutionNum = finder.castView(view, R.id.resolution_num, "field 'resolutionNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.recall_rate_num_tv, "field 'recallRateNumTv'");
    target.recallRateNumTv = finder.castView(view, R.id.recall_rate_num_tv, "field 'recallRateNumTv'");
    view = finder.findRequiredView(source, R.id.recallRateSize, "field 'recallRateSize'");
    target.recallRateSize = finder.castView(view, R.id.recallRateSize, "field 'recallRateSize'");
    // recallRateNum is only stored here and gets no listener, unlike rateNum and resolutionNum.
    // Taps on it are therefore not forwarded to onClick.
    view = finder.findRequiredView(source, R.id.recall_rate_num, "field 'recallRateNum'");
    target.recallRateNum = finder.castView(view, R.id.recall_rate_num, "field 'recallRateNum'");
    view = finder.findRequiredView(source, R.id.insta_live_btn, "field 'instaLiveBtn' and method 'onClick'");
    target.instaLiveBtn = finder.castView(view, R.id.insta_live_btn, "field 'instaLiveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_live_address, "field 'activityLiveAddress' and method 'onClick'");
    target.activityLiveAddress = finder.castView(view, R.id.activity_live_address, "field 'activityLiveAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.live_start_title, "field 'liveStartTitle'");
    target.liveStartTitle = finder.castView(view, R.id.live_start_title, "field 'liveStartTitle'");
  }

  /**
   * unbind clears only the fields that bind set. The click listeners stay on the views themselves,
   * because nothing here removes them.
   */
  @Override
  public void unbind(T target) {
    // After this point the activity's view fields read as null until bind runs again.
    target.httpType = null;
    target.rtmpType = null;
    target.liveTypeLayout = null;
    target.qrIv = null;
    target.liveChooseTv = null;
    target.invitationEt = null;
    target.copyBtn = null;
    target.shareBtn = null;
    target.addressEdit = null;
    target.rateNumTv = null;
    target.rateSize = null;
    target.rateNum = null;
    target.resolutionNumTv = null;
    target.resolutionSize = null;
    target.resolutionNum = null;
    target.recallRateNumTv = null;
    target.recallRateSize = null;
    target.recallRateNum = null;
    target.instaLiveBtn = null;
    target.activityLiveAddress = null;
    target.liveStartTitle = null;
  }
}
