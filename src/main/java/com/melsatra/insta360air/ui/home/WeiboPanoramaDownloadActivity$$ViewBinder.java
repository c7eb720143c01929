/*
 * Connects the Weibo download screen's views to its activity. bind looks up the link input and the
 * introduce text and stores them in the activity's fields. It also attaches click handlers to the
 * introduce text, the back control and the download control, each forwarding to the matching
 * activity method. unbind clears only the two stored fields; the listeners stay on the views.
 */
package com.melsatra.insta360air.ui.home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class WeiboPanoramaDownloadActivity$$ViewBinder<T extends WeiboPanoramaDownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description if this id is absent from the bound
    // layout, so every id used here must exist in that layout.
    view = finder.findRequiredView(source, R.id.weibo_panorama_download_link_input, "field 'mLink'");
    target.mLink = finder.castView(view, R.id.weibo_panorama_download_link_input, "field 'mLink'");
    view = finder.findRequiredView(source, R.id.weibo_panorama_download_introduce, "field 'mIntroduce' and method 'onIntroduceClicked'");
    target.mIntroduce = finder.castView(view, R.id.weibo_panorama_download_introduce, "field 'mIntroduce'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap reaches the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIntroduceClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo_panorama_download_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo_panorama_download_download, "method 'onDownloadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mLink = null;
    target.mIntroduce = null;
  }
}
