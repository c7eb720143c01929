/*
 * Connects the upload fragment's six views to its fields when the layout is inflated, and clears
 * them on unbind. bind finds each view by id with findRequiredView, casts it with castView and
 * stores it on the target. It also attaches click listeners that pass taps on the cancel and retry
 * buttons to the fragment's cancel and retry methods. unbind sets the same six fields to null, so
 * the fragment keeps no references to a view hierarchy that is gone.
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

public class SharePostUploadFragment$$ViewBinder<T extends com.melsatra.insta360air.ui.share.SharePostUploadFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description strings name the field and the method, so a view missing from the layout
        // fails with a message that points at the binding that needs it.
        view = finder.findRequiredView(source,R.id.tipTextView, "field 'tipTextView'");
        view= finder.castView(view,R.id.tipTextView, "field 'tipTextView'");
        target.tipTextView = (TextView)view;
        view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelButton' and method 'cancel'");
        view= finder.castView(view, R.id.cancelBtn, "field 'cancelButton'");
        target.cancelButton = (Button) view;
        // DebouncingOnClickListener drops a tap that comes right after another one, so a quick
        // double tap reaches cancel only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.retryBtn, "field 'retryButton' and method 'retry'");
        view= finder.castView(view, R.id.retryBtn, "field 'retryButton'");
        target.retryButton = (Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retry(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
        view= finder.castView(view, R.id.progressbar, "field 'progressBar'");
        target.progressBar = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
        view= finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
        target.ivIcon = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tipTextView_dec, "field 'tipTextViewDec'");
        view= finder.castView(view, R.id.tipTextView_dec, "field 'tipTextViewDec'");
        target.tipTextViewDec = (TextView) view;
    }

    @Override
    public void unbind(T target) {
        target.tipTextView = null;
        target.cancelButton = null;
        target.retryButton = null;
        target.progressBar = null;
        target.ivIcon = null;
        target.tipTextViewDec = null;
    }
}
