/*
 * Connects a PlayerControlPanel to the views in its inflated hierarchy. bind looks up each
 * required id in the source, casts the view to the type of the matching field and stores it on the
 * target. For clickable ids it also installs a debounced click listener that forwards to the
 * panel's handler method. unbind clears the same fields so the panel no longer holds those views.
 * bind must run before any panel code reads the fields, and PlayerControlPanel's constructor
 * reaches it through ButterKnife.bind before calling initUI.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class PlayerControlPanel$$ViewBinder<T extends PlayerControlPanel> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is handled in one block: the view is looked up, the field is assigned, then the
   * listener is attached to that same view object, so a single view can carry both a field and a
   * click handler.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is absent from the source,
    // so a layout missing any of these ids fails here rather than later through a null field.
    view = finder.findRequiredView(source, R.id.headerBar_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.headerBar_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.moreSettingPanel, "field 'moreSettingPanel'");
    target.moreSettingPanel = finder.castView(view, R.id.moreSettingPanel, "field 'moreSettingPanel'");
    // videoBottom and photoBottom are declared as plain View, so no cast is needed and the view is
    // stored as found.
    view = finder.findRequiredView(source, R.id.videoBottom, "field 'videoBottom'");
    target.videoBottom = view;
    view = finder.findRequiredView(source, R.id.photoBottom, "field 'photoBottom'");
    target.photoBottom = view;
    view = finder.findRequiredView(source, R.id.filterPanels, "field 'filterPanels'");
    target.filterPanels = finder.castView(view, R.id.filterPanels, "field 'filterPanels'");
    view = finder.findRequiredView(source, R.id.videoProgress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.videoProgress, "field 'videoProgress'");
    view = finder.findRequiredView(source, R.id.videoTimeTextView, "field 'videoTimeTextView'");
    target.videoTimeTextView = finder.castView(view, R.id.videoTimeTextView, "field 'videoTimeTextView'");
    // The description names both the field and the handler because this one view serves both: the
    // field gets the cast view and the listener goes on the same instance.
    view = finder.findRequiredView(source, R.id.playerControlBtn, "field 'playerControl' and method 'toggleVideoPlaying'");
    target.playerControl = finder.castView(view, R.id.playerControlBtn, "field 'playerControl'");
    // DebouncingOnClickListener ignores repeat clicks delivered before it re-enables itself, then
    // calls the panel method with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVideoPlaying(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.perspectiveBtn_video, "field 'perspectiveBtnVideo' and method 'onPerspectiveButtonClick'");
    target.perspectiveBtnVideo = finder.castView(view, R.id.perspectiveBtn_video, "field 'perspectiveBtnVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPerspectiveButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filterBtn_photo, "field 'filterBtnPhoto' and method 'onFilterButtonClick'");
    target.filterBtnPhoto = finder.castView(view, R.id.filterBtn_photo, "field 'filterBtnPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClick(p0);
      }
    });
    // The photo and video perspective buttons both forward to onPerspectiveButtonClick, which does
    // not look at which one was pressed.
    view = finder.findRequiredView(source, R.id.perspectiveBtn_photo, "field 'perspectiveBtnPhoto' and method 'onPerspectiveButtonClick'");
    target.perspectiveBtnPhoto = finder.castView(view, R.id.perspectiveBtn_photo, "field 'perspectiveBtnPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPerspectiveButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.operationBtn_video, "field 'operationBtnVideo' and method 'onOperationButtonClick'");
    target.operationBtnVideo = finder.castView(view, R.id.operationBtn_video, "field 'operationBtnVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOperationButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.operationBtn_photo, "field 'operationBtnPhoto' and method 'onOperationButtonClick'");
    target.operationBtnPhoto = finder.castView(view, R.id.operationBtn_photo, "field 'operationBtnPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOperationButtonClick(p0);
      }
    });
    // prevBtn and nextBtn share onPageButtonClick, and that handler tells them apart by the id of
    // the view it receives, so p0 must be the clicked view itself.
    view = finder.findRequiredView(source, R.id.prevBtn, "field 'prevBtn' and method 'onPageButtonClick'");
    target.prevBtn = finder.castView(view, R.id.prevBtn, "field 'prevBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn' and method 'onPageButtonClick'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageButtonClick(p0);
      }
    });
    // From here on the views get only a listener and no field, so unbind has nothing to clear for
    // them and their listeners stay attached.
    view = finder.findRequiredView(source, R.id.headerBar_backBtn, "method 'onBackButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shareBtn, "method 'onShareButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.moreBtn, "method 'onMoreButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.closeMoreBtn, "method 'closeMoreButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeMoreButtonClick(p0);
      }
    });
    // Unlike filterBtn_photo, filterBtn_video has no field, yet both end up in
    // onFilterButtonClick.
    view = finder.findRequiredView(source, R.id.filterBtn_video, "method 'onFilterButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fifteen fields that bind assigned; the click listeners are left on the
   * views and still reference target.
   */
  @Override
  public void unbind(T target) {
    target.titleTextView = null;
    target.moreSettingPanel = null;
    target.videoBottom = null;
    target.photoBottom = null;
    target.filterPanels = null;
    target.videoProgress = null;
    target.videoTimeTextView = null;
    target.playerControl = null;
    target.perspectiveBtnVideo = null;
    target.filterBtnPhoto = null;
    target.perspectiveBtnPhoto = null;
    target.operationBtnVideo = null;
    target.operationBtnPhoto = null;
    target.prevBtn = null;
    target.nextBtn = null;
  }
}
