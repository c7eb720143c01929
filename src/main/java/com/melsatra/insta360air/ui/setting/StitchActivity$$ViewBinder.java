/*
 * Wires the stitch screen's layout to its fields. bind looks up each required view by resource id
 * in the source, casts it to the field's type and stores it on the target, and for the two back
 * controls also installs a click listener that forwards to the target's onClick. unbind nulls the
 * same nine fields so the target stops holding the views. bind must run after the target's layout
 * exists, because a required view that cannot be found makes the lookup fail rather than leaving a
 * field null.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.components.CaptureFlash;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class StitchActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.StitchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each lookup only feeds the failure message; the id alone
   * selects the view.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.capture_fragment_container, "field 'mCaptureFragmentContainer'");
    target.mCaptureFragmentContainer = finder.castView(view, R.id.capture_fragment_container, "field 'mCaptureFragmentContainer'");
    view = finder.findRequiredView(source, R.id.captureFlash, "field 'mCaptureFlash'");
    target.mCaptureFlash = finder.castView(view, R.id.captureFlash, "field 'mCaptureFlash'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener ignores repeat clicks arriving in quick succession, so a rapid
    // double tap on the back icon reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onClick'");
    target.mTvBack = finder.castView(view, R.id.tv_back, "field 'mTvBack'");
    // Both back controls route to the same onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pb_stitch, "field 'mPbStitch'");
    target.mPbStitch = finder.castView(view, R.id.pb_stitch, "field 'mPbStitch'");
    view = finder.findRequiredView(source, R.id.iv_stitch_icon, "field 'mIvStitchIcon'");
    target.mIvStitchIcon = finder.castView(view, R.id.iv_stitch_icon, "field 'mIvStitchIcon'");
    view = finder.findRequiredView(source, R.id.tv_stitch_result, "field 'mTvStitchResult'");
    target.mTvStitchResult = finder.castView(view, R.id.tv_stitch_result, "field 'mTvStitchResult'");
    view = finder.findRequiredView(source, R.id.tv_stitching, "field 'mTvStitching'");
    target.mTvStitching = finder.castView(view, R.id.tv_stitching, "field 'mTvStitching'");
    view = finder.findRequiredView(source, R.id.stitch_view, "field 'mStitchView'");
    target.mStitchView = finder.castView(view, R.id.stitch_view, "field 'mStitchView'");
  }

  /**
   * Clears exactly the fields bind set; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mCaptureFragmentContainer = null;
    target.mCaptureFlash = null;
    target.mIvBack = null;
    target.mTvBack = null;
    target.mPbStitch = null;
    target.mIvStitchIcon = null;
    target.mTvStitchResult = null;
    target.mTvStitching = null;
    target.mStitchView = null;
  }
}
