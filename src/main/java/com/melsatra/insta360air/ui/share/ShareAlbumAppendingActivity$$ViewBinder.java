/*
 * Binds ShareAlbumAppendingActivity's list and album frame fields from the layout. It also wires
 * the preview button's debounced click to onPreviewButtonClick, passing in the clicked view. Every
 * lookup is required, so a layout missing one of these ids fails at bind time. unbind nulls the
 * two fields but leaves the listener on the button.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.gallery.ShareAlbumGalleryFrame;

public class ShareAlbumAppendingActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.share.ShareAlbumAppendingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.shareAlbumFrame, "field 'shareAlbumFrame'");
    target.shareAlbumFrame = finder.castView(view, R.id.shareAlbumFrame, "field 'shareAlbumFrame'");
    view = finder.findRequiredView(source, R.id.previewBtn, "method 'onPreviewButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.shareAlbumFrame = null;
  }
}
