/*
 * Connects ShareExportActivity's layout to its fields. bind looks up each of ten views by resource
 * id in the given source, casts each into the matching field of the target, and hooks the retry
 * and cancel buttons to the activity's click handlers. unbind clears the same fields afterwards.
 * The text passed with each lookup names the field or method, so a missing or wrongly typed view
 * is reported by that name.
 */
package com.melsatra.insta360air.ui.share.single;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareExportActivity$$ViewBinder<T extends ShareExportActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched with findRequiredView and then passed to castView, so a layout lacking
   * any of these ids fails at bind time instead of leaving a null field. Each lookup uses its own
   * id, so the order of the pairs does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_share_export_icon, "field 'mImageViewIcon'");
    target.mImageViewIcon = finder.castView(view, R.id.activity_share_export_icon, "field 'mImageViewIcon'");
    view = finder.findRequiredView(source, R.id.activity_share_export_title_one, "field 'mTextViewTitleOne'");
    target.mTextViewTitleOne = finder.castView(view, R.id.activity_share_export_title_one, "field 'mTextViewTitleOne'");
    view = finder.findRequiredView(source, R.id.activity_share_export_title_two, "field 'mTextViewTitleTwo'");
    target.mTextViewTitleTwo = finder.castView(view, R.id.activity_share_export_title_two, "field 'mTextViewTitleTwo'");
    view = finder.findRequiredView(source, R.id.activity_share_export_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.activity_share_export_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.activity_share_export_description, "field 'mTextViewDescription'");
    target.mTextViewDescription = finder.castView(view, R.id.activity_share_export_description, "field 'mTextViewDescription'");
    view = finder.findRequiredView(source, R.id.activity_share_export_retry, "field 'mButtonRetry' and method 'onRetryClicked'");
    target.mButtonRetry = finder.castView(view, R.id.activity_share_export_retry, "field 'mButtonRetry'");
    // The listener goes on the same view that was cast into mButtonRetry. The debouncing base
    // class discards a second click that arrives before the first has been handled, so one tap
    // cannot run onRetryClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetryClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_share_export_cancel, "field 'mButtonCancel' and method 'onCancelClicked'");
    target.mButtonCancel = finder.castView(view, R.id.activity_share_export_cancel, "field 'mButtonCancel'");
    // This cancel listener is debounced in the same way, so the confirm dialog in onCancelClicked
    // is not opened twice by one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_share_export_title_icon_two, "field 'mImageIconTwo'");
    target.mImageIconTwo = finder.castView(view, R.id.activity_share_export_title_icon_two, "field 'mImageIconTwo'");
    view = finder.findRequiredView(source, R.id.activity_share_export_title_icon_one, "field 'mImageIconOne'");
    target.mImageIconOne = finder.castView(view, R.id.activity_share_export_title_icon_one, "field 'mImageIconOne'");
    view = finder.findRequiredView(source, R.id.activity_share_export_title_three, "field 'mTextViewTitleThree'");
    target.mTextViewTitleThree = finder.castView(view, R.id.activity_share_export_title_three, "field 'mTextViewTitleThree'");
  }

  /**
   * Nulls the ten bound fields so the activity no longer holds its views. The click listeners stay
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mImageViewIcon = null;
    target.mTextViewTitleOne = null;
    target.mTextViewTitleTwo = null;
    target.mProgressBar = null;
    target.mTextViewDescription = null;
    target.mButtonRetry = null;
    target.mButtonCancel = null;
    target.mImageIconTwo = null;
    target.mImageIconOne = null;
    target.mTextViewTitleThree = null;
  }
}
