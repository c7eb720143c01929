/*
 * Connects LiveInstaStartActivity's four view fields to views found by id in the given source, and
 * sends taps on the live button to the activity's onClick along with the tapped view. bind must
 * run after the layout exists, and unbind clears the same four fields so the activity stops
 * holding the views.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveInstaStartActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveInstaStartActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invitation_et, "field 'invitationEt'");
    target.invitationEt = finder.castView(view, R.id.invitation_et, "field 'invitationEt'");
    // The description string names both the field and the click method, and is the text used in
    // the error raised when no view has that id.
    view = finder.findRequiredView(source, R.id.insta_live_btn, "field 'instaLiveBtn' and method 'onClick'");
    target.instaLiveBtn = finder.castView(view, R.id.insta_live_btn, "field 'instaLiveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.live_start_title, "field 'liveStartTitle'");
    target.liveStartTitle = finder.castView(view, R.id.live_start_title, "field 'liveStartTitle'");
  }

  @Override
  public void unbind(T target) {
    target.invitationEt = null;
    target.instaLiveBtn = null;
    target.scrollView = null;
    target.liveStartTitle = null;
  }
}
