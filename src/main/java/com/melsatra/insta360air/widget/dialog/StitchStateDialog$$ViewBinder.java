/*
 * Binds eleven views of StitchStateDialog's layout to its fields. Both buttons are routed to the
 * dialog's single onClick handler, which tells them apart by view id. unbind clears all eleven
 * fields.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class StitchStateDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.StitchStateDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description when the id is missing, so dialog_stitch must
    // contain every id listed here.
    view = finder.findRequiredView(source, R.id.dialog_icon, "field 'dialogIcon'");
    target.dialogIcon = finder.castView(view, R.id.dialog_icon, "field 'dialogIcon'");
    view = finder.findRequiredView(source, R.id.active_text, "field 'activeText'");
    target.activeText = finder.castView(view, R.id.active_text, "field 'activeText'");
    view = finder.findRequiredView(source, R.id.desc_text, "field 'descText'");
    target.descText = finder.castView(view, R.id.desc_text, "field 'descText'");
    view = finder.findRequiredView(source, R.id.cb_is_show_tip, "field 'cbIsShowTip'");
    target.cbIsShowTip = finder.castView(view, R.id.cb_is_show_tip, "field 'cbIsShowTip'");
    view = finder.findRequiredView(source, R.id.ll_not_show_tip, "field 'llNotShowTip'");
    target.llNotShowTip = finder.castView(view, R.id.ll_not_show_tip, "field 'llNotShowTip'");
    view = finder.findRequiredView(source, R.id.status_btn, "field 'statusBtn'");
    target.statusBtn = finder.castView(view, R.id.status_btn, "field 'statusBtn'");
    view = finder.findRequiredView(source, R.id.pro_bar, "field 'proBar'");
    target.proBar = finder.castView(view, R.id.pro_bar, "field 'proBar'");
    view = finder.findRequiredView(source, R.id.bottomlayout, "field 'bottomlayout'");
    target.bottomlayout = finder.castView(view, R.id.bottomlayout, "field 'bottomlayout'");
    view = finder.findRequiredView(source, R.id.export_bar, "field 'exportBar'");
    target.exportBar = finder.castView(view, R.id.export_bar, "field 'exportBar'");
    // activeBtn is both stored and given a click listener.
    view = finder.findRequiredView(source, R.id.active_btn, "field 'activeBtn' and method 'onClick'");
    target.activeBtn = finder.castView(view, R.id.active_btn, "field 'activeBtn'");
    // The debouncing listener lets only one click through until it has been handled, which stops a
    // quick double tap from calling the listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // sureOrCancel shares the same handler as activeBtn, so onClick must branch on view.getId().
    view = finder.findRequiredView(source, R.id.sureOrCancel, "field 'sureOrCancel' and method 'onClick'");
    target.sureOrCancel = finder.castView(view, R.id.sureOrCancel, "field 'sureOrCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here. The listeners remain on the views.
   */
  @Override public void unbind(T target) {
    target.dialogIcon = null;
    target.activeText = null;
    target.descText = null;
    target.cbIsShowTip = null;
    target.llNotShowTip = null;
    target.statusBtn = null;
    target.proBar = null;
    target.bottomlayout = null;
    target.exportBar = null;
    target.activeBtn = null;
    target.sureOrCancel = null;
  }
}
