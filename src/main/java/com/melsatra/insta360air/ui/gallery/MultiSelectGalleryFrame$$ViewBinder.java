/*
 * Butter Knife binder for the multi-select frame. bind looks up each required view by id, stores
 * it in its field and, for the share, delete, select-all and close buttons, attaches a debouncing
 * click listener that forwards to the frame's handler method. unbind clears every field it set;
 * the click listeners stay on the views.
 */
package com.melsatra.insta360air.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class MultiSelectGalleryFrame$$ViewBinder<T extends MultiSelectGalleryFrame> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails binding with an exception naming the field when the id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.multiSelect_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.multiSelect_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.tv_share, "field 'shareTextView'");
    target.shareTextView = finder.castView(view, R.id.tv_share, "field 'shareTextView'");
    // The description names both the field and the handler, since this view is used for both.
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareBtnClick'");
    target.shareBtn = finder.castView(view, R.id.shareBtn, "field 'shareBtn'");
    // The listener holds the target captured at bind time and calls its handler with the clicked
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_share, "field 'ivShareBtn'");
    target.ivShareBtn = finder.castView(view, R.id.iv_share, "field 'ivShareBtn'");
    view = finder.findRequiredView(source, R.id.deleteBtn, "field 'deleteBtn' and method 'onDeleteBtnClick'");
    target.deleteBtn = finder.castView(view, R.id.deleteBtn, "field 'deleteBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
    target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDeltete'");
    target.tvDeltete = finder.castView(view, R.id.tv_delete, "field 'tvDeltete'");
    view = finder.findRequiredView(source, R.id.multiSelect_allBtn, "field 'multiSelectAllBtn' and method 'onAllBtnClick'");
    target.multiSelectAllBtn = finder.castView(view, R.id.multiSelect_allBtn, "field 'multiSelectAllBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.center_offset, "field 'mIvCenterOffset'");
    target.mIvCenterOffset = finder.castView(view, R.id.center_offset, "field 'mIvCenterOffset'");
    // The close button has no field; it is looked up only to attach the onCloseClick listener.
    view = finder.findRequiredView(source, R.id.multiSelect_close, "method 'onCloseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick(p0);
      }
    });
  }

  /**
   * The close button is not listed because bind never stored it in a field.
   */
  @Override
  public void unbind(T target) {
    target.titleTextView = null;
    target.shareTextView = null;
    target.shareBtn = null;
    target.ivShareBtn = null;
    target.deleteBtn = null;
    target.ivDelete = null;
    target.tvDeltete = null;
    target.multiSelectAllBtn = null;
    target.mIvCenterOffset = null;
  }
}
