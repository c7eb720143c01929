/*
 * Connects ShareLinkSuccessActivity's QR image, link text, share button and title fields to the
 * layout, and routes clicks to handlers through debounced listeners. The QR image and the share
 * button are both fields and click sources, so a single lookup feeds each pair. The done and copy
 * buttons only get listeners. Every lookup is required, and unbind nulls the four fields without
 * removing any listener.
 */
package com.melsatra.insta360air.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareLinkSuccessActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrCodeImageView, "field 'qrCodeImageView' and method 'test'");
    target.qrCodeImageView = finder.castView(view, R.id.qrCodeImageView, "field 'qrCodeImageView'");
    // A tap on the QR image calls test, which opens the link with a viewing app.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.test(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.urlTextView, "field 'urlTextView'");
    target.urlTextView = finder.castView(view, R.id.urlTextView, "field 'urlTextView'");
    // The view with id shareBtn is stored in the field ivShare. The description string names both
    // uses so a missing view can be reported.
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'ivShare' and method 'onShareClick'");
    target.ivShare = finder.castView(view, R.id.shareBtn, "field 'ivShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_link_title, "field 'tvLinkTitle'");
    target.tvLinkTitle = finder.castView(view, R.id.tv_link_title, "field 'tvLinkTitle'");
    view = finder.findRequiredView(source, R.id.doneBtn, "method 'onDoneButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.copyBtn, "method 'onCopyButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.qrCodeImageView = null;
    target.urlTextView = null;
    target.ivShare = null;
    target.tvLinkTitle = null;
  }
}
