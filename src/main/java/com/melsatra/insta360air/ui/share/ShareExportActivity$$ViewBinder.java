/*
 * Binds the share-export screen's views into the target activity's fields by resource id and wires
 * the retry and cancel buttons to the activity's click handlers. unbind clears the six view fields
 * afterward.
 */
package com.melsatra.insta360air.ui.share;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareExportActivity$$ViewBinder<T extends ShareExportActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if no view with this id exists in source; the description string
        // names the field in that error. castView then checks the view's type against the field's
        // type.
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_icon, "field 'mImageViewIcon'");
        target.mImageViewIcon = (ImageView) finder.castView(view, R.id.activity_share_export_icon, "field 'mImageViewIcon'");
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_title, "field 'mTextViewTitle'");
        target.mTextViewTitle = (TextView) finder.castView(view, R.id.activity_share_export_title, "field 'mTextViewTitle'");
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_progress_bar, "field 'mProgressBar'");
        target.mProgressBar = (ProgressBar) finder.castView(view, R.id.activity_share_export_progress_bar, "field 'mProgressBar'");
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_description, "field 'mTextViewDescription'");
        target.mTextViewDescription = (TextView) finder.castView(view, R.id.activity_share_export_description, "field 'mTextViewDescription'");
        // One view backs both a field and a click handler, so its description names both for the
        // error message.
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_retry, "field 'mButtonRetry' and method 'onRetryClicked'");
        target.mButtonRetry = (Button) finder.castView(view, R.id.activity_share_export_retry, "field 'mButtonRetry'");
        // DebouncingOnClickListener ignores a click that comes right after another, so a double
        // tap does not run onRetryClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRetryClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.activity_share_export_cancel, "field 'mButtonCancel' and method 'onCancelClicked'");
        target.mButtonCancel = (Button) finder.castView(view, R.id.activity_share_export_cancel, "field 'mButtonCancel'");
        // The cancel button gets the same debounced wiring, routed to onCancelClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCancelClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled; the click listeners set in bind stay on the views.
        target.mImageViewIcon = null;
        target.mTextViewTitle = null;
        target.mProgressBar = null;
        target.mTextViewDescription = null;
        target.mButtonRetry = null;
        target.mButtonCancel = null;
    }
}
