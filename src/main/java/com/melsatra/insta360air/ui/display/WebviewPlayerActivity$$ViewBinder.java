/*
 * Binds the activity's layout views to its fields and click handlers, and clears those fields
 * again in unbind. bind looks up each view by id through the Finder, casts it to the field's type
 * and stores it on the target. Four of the clickable views also get a listener that forwards to
 * the matching activity method. The share button gets a listener but no field. bind needs the
 * layout to be in place in source; unbind leaves the listeners on the views and drops only the
 * activity's references.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.display.components.LoadingProgressView;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.HeaderBar;

public class WebviewPlayerActivity$$ViewBinder<T extends WebviewPlayerActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error naming the described field or method when the id is
     * absent from source, so every id here must exist in the layout. The description strings only
     * feed that message.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for every lookup, and each listener below is attached to it before the
        // next lookup reassigns it.
        View view;
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.<WebView>castView(view, R.id.webView, "field 'webView'");
        view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
        target.headerBar = finder.<HeaderBar>castView(view, R.id.headerBar, "field 'headerBar'");
        view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
        target.progressView = finder.<LoadingProgressView>castView(view, R.id.progress_view, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.rl_prompt_dialog, "field 'mRlPromDialog'");
        target.mRlPromDialog = finder.<RelativeLayout>castView(view, R.id.rl_prompt_dialog, "field 'mRlPromDialog'");
        view = finder.findRequiredView(source, R.id.close_button_top, "field 'mCloseButtonTop' and method 'onCloseClick'");
        target.mCloseButtonTop = finder.<ImageButton>castView(view, R.id.close_button_top, "field 'mCloseButtonTop'");
        // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so
        // a fast double tap on close, retry, cancel or more reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked view, passed unchanged to the activity handler.
                target.onCloseClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.dailog_context, "field 'mDailogContext'");
        target.mDailogContext = finder.<TextView>castView(view, R.id.dailog_context, "field 'mDailogContext'");
        view = finder.findRequiredView(source, R.id.tv_retry, "field 'mTvRetry' and method 'onRetryClick'");
        target.mTvRetry = finder.<TextView>castView(view, R.id.tv_retry, "field 'mTvRetry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRetryClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onCancelClick'");
        target.mTvCancel = finder.<TextView>castView(view, R.id.tv_cancel, "field 'mTvCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_progress, "field 'mTvProgress'");
        target.mTvProgress = finder.<TextView>castView(view, R.id.tv_progress, "field 'mTvProgress'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.<TextView>castView(view, R.id.tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
        target.loadingProgress = finder.<CircularProgress>castView(view, R.id.loading_progress, "field 'loadingProgress'");
        view = finder.findRequiredView(source, R.id.moreBtn, "field 'mIvMore' and method 'onMoreClick'");
        target.mIvMore = finder.<ImageView>castView(view, R.id.moreBtn, "field 'mIvMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreClick(p0);
            }
        });
        // The share button has no bound field, so only its listener is set and unbind has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.shareBtn, "method 'onShareClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClick(p0);
            }
        });
    }

    /**
     * Sets each of the twelve bound fields to null so the activity no longer references the views;
     * the click listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.webView = null;
        target.headerBar = null;
        target.progressView = null;
        target.mRlPromDialog = null;
        target.mCloseButtonTop = null;
        target.mDailogContext = null;
        target.mTvRetry = null;
        target.mTvCancel = null;
        target.mTvProgress = null;
        target.mTvTitle = null;
        target.loadingProgress = null;
        target.mIvMore = null;
    }
}
