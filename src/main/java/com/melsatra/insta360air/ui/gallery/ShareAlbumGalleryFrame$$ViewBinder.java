/*
 * Binds a ShareAlbumGalleryFrame's view fields and click handlers to views found under the given
 * source, and clears those fields on unbind. The bind method looks up each id as a required view,
 * casts it where the field has a narrower type, and attaches debounced listeners that forward
 * clicks to the target's handler methods.
 */
package com.melsatra.insta360air.ui.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareAlbumGalleryFrame$$ViewBinder<T extends ShareAlbumGalleryFrame> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method that needs this id, so a missing view fails
    // with a message naming that member.
    view = finder.findRequiredView(source, R.id.shareAlbum_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.shareAlbum_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.selectDirView, "field 'selectDirView' and method 'hideSelectDirView'");
    target.selectDirView = view;
    // The listener is a DebouncingOnClickListener, so rapid repeat taps do not run the handler
    // more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideSelectDirView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.selectDirRecyclerView, "field 'selectDirRecyclerView'");
    target.selectDirRecyclerView = finder.castView(view, R.id.selectDirRecyclerView, "field 'selectDirRecyclerView'");
    view = finder.findRequiredView(source, R.id.previewBtn, "field 'previewButton'");
    target.previewButton = finder.castView(view, R.id.previewBtn, "field 'previewButton'");
    // The close and done views are looked up only to attach listeners, so no field on the target
    // keeps them.
    view = finder.findRequiredView(source, R.id.shareAlbum_close, "method 'onBackButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shareAlbum_doneBtn, "method 'onDoneButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClick(p0);
      }
    });
  }

  /**
   * Only the four view fields are reset here, and the click listeners stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    target.titleTextView = null;
    target.selectDirView = null;
    target.selectDirRecyclerView = null;
    target.previewButton = null;
  }
}
