/*
 * Connects DailyActivity's annotated fields and handlers to the views inside a given source. bind
 * looks up each view by id, casts it to the field's type and stores it on the target. For views
 * that have a handler, it attaches a listener that calls the matching activity method. unbind
 * clears those fields again. bind must run before the activity touches any bound field. After
 * unbind, the fields are null until the next bind.
 */
package com.melsatra.insta360air.ui.daily;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * T accepts DailyActivity or any subclass. The fields are written directly, so they must stay
 * non-private and in this package for the assignments below to compile.
 */
public class DailyActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.daily.DailyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener attaches to whichever view was found
    // just before it, so a lookup and its listener must stay next to each other in this order.
    View view;
    // findRequiredView throws, quoting the description string, when the id is not found under
    // source, so every id below must exist in the inflated layout. castView likewise fails when
    // the found view does not match the field's declared type.
    view = finder.findRequiredView(source, R.id.selection_tv_title, "field 'mSelectionTvTitle'");
    target.mSelectionTvTitle = finder.castView(view, R.id.selection_tv_title, "field 'mSelectionTvTitle'");
    view = finder.findRequiredView(source, R.id.selection_shareBtn, "field 'mSelectionShareBtn' and method 'onSelectionShareBtnClicked'");
    target.mSelectionShareBtn = finder.castView(view, R.id.selection_shareBtn, "field 'mSelectionShareBtn'");
    // The debouncing listener forwards a tap to the activity method and drops repeat taps that
    // arrive before it re-enables itself, so a quick double tap on share reaches
    // onSelectionShareBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionShareBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_moreBtn, "field 'mSelectionMoreBtn' and method 'onSelectionMoreBtnClicked'");
    target.mSelectionMoreBtn = finder.castView(view, R.id.selection_moreBtn, "field 'mSelectionMoreBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionMoreBtnClicked();
      }
    });
    // Views with no handler are only stored, for updateUI to show, hide, fill or enable.
    view = finder.findRequiredView(source, R.id.selection_headerBar, "field 'mSelectionHeaderBar'");
    target.mSelectionHeaderBar = finder.castView(view, R.id.selection_headerBar, "field 'mSelectionHeaderBar'");
    view = finder.findRequiredView(source, R.id.selection_prevBtn, "field 'mSelectionPrevBtn' and method 'onSelectionPrevBtnClicked'");
    target.mSelectionPrevBtn = finder.castView(view, R.id.selection_prevBtn, "field 'mSelectionPrevBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionPrevBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_nextBtn, "field 'mSelectionNextBtn' and method 'onSelectionNextBtnClicked'");
    target.mSelectionNextBtn = finder.castView(view, R.id.selection_nextBtn, "field 'mSelectionNextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionNextBtnClicked();
      }
    });
    // The description switcher gets a plain checked-change listener rather than a debounced click
    // listener. Every state change, including setChecked called from the activity, reaches
    // onSelectionDesControllClicked with the new checked value.
    view = finder.findRequiredView(source, R.id.selection_des_controll, "field 'mSelectionDescSwitcher' and method 'onSelectionDesControllClicked'");
    target.mSelectionDescSwitcher = finder.castView(view, R.id.selection_des_controll, "field 'mSelectionDescSwitcher'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSelectionDesControllClicked(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.selection_desc, "field 'mSelectionDesc' and method 'onSelectionDescClicked'");
    target.mSelectionDesc = finder.castView(view, R.id.selection_desc, "field 'mSelectionDesc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionDescClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_name, "field 'mSelectionName'");
    target.mSelectionName = finder.castView(view, R.id.selection_name, "field 'mSelectionName'");
    view = finder.findRequiredView(source, R.id.selection_videoProgress, "field 'mSelectionVideoProgress'");
    target.mSelectionVideoProgress = finder.castView(view, R.id.selection_videoProgress, "field 'mSelectionVideoProgress'");
    view = finder.findRequiredView(source, R.id.selection_playerControlBtn, "field 'mSelectionPlayerControlBtn' and method 'onSelectionPlayerControlBtnClicked'");
    target.mSelectionPlayerControlBtn = finder.castView(view, R.id.selection_playerControlBtn, "field 'mSelectionPlayerControlBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionPlayerControlBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_videoTimeTextView, "field 'mSelectionVideoTimeTextView'");
    target.mSelectionVideoTimeTextView = finder.castView(view, R.id.selection_videoTimeTextView, "field 'mSelectionVideoTimeTextView'");
    view = finder.findRequiredView(source, R.id.selection_video_controll, "field 'mSelectionVideoControll'");
    target.mSelectionVideoControll = finder.castView(view, R.id.selection_video_controll, "field 'mSelectionVideoControll'");
    view = finder.findRequiredView(source, R.id.selection_iv_like, "field 'mSelectionIvLike'");
    target.mSelectionIvLike = finder.castView(view, R.id.selection_iv_like, "field 'mSelectionIvLike'");
    view = finder.findRequiredView(source, R.id.selection_tv_like, "field 'mSelectionTvLike'");
    target.mSelectionTvLike = finder.castView(view, R.id.selection_tv_like, "field 'mSelectionTvLike'");
    view = finder.findRequiredView(source, R.id.selection_location, "field 'mSelectionLocation'");
    target.mSelectionLocation = finder.castView(view, R.id.selection_location, "field 'mSelectionLocation'");
    view = finder.findRequiredView(source, R.id.selection_time, "field 'mSelectionTime'");
    target.mSelectionTime = finder.castView(view, R.id.selection_time, "field 'mSelectionTime'");
    view = finder.findRequiredView(source, R.id.selection_deleted, "field 'mSelectionDeleted'");
    target.mSelectionDeleted = finder.castView(view, R.id.selection_deleted, "field 'mSelectionDeleted'");
    view = finder.findRequiredView(source, R.id.selection_success_container, "field 'mSuccessContainer'");
    target.mSuccessContainer = finder.castView(view, R.id.selection_success_container, "field 'mSuccessContainer'");
    view = finder.findRequiredView(source, R.id.selection_loading_progress, "field 'mLoadingProgress'");
    target.mLoadingProgress = finder.castView(view, R.id.selection_loading_progress, "field 'mLoadingProgress'");
    // The whole fail container acts as a retry target: a tap anywhere inside it calls
    // onFailConnectClicked.
    view = finder.findRequiredView(source, R.id.selection_fail_container, "field 'mFailContainer' and method 'onFailConnectClicked'");
    target.mFailContainer = finder.castView(view, R.id.selection_fail_container, "field 'mFailContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFailConnectClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.selection_album_scroll_tab_view, "field 'mAlbumScrollTabView'");
    target.mAlbumScrollTabView = finder.castView(view, R.id.selection_album_scroll_tab_view, "field 'mAlbumScrollTabView'");
    view = finder.findRequiredView(source, R.id.selection_bottom_panel, "field 'mBottomPanel'");
    target.mBottomPanel = finder.castView(view, R.id.selection_bottom_panel, "field 'mBottomPanel'");
    view = finder.findRequiredView(source, R.id.selection_location_date, "field 'mLocationDate'");
    target.mLocationDate = finder.castView(view, R.id.selection_location_date, "field 'mLocationDate'");
    // The dig area is a LinearLayout, so the click listener is set on the container rather than on
    // its icon or count text.
    view = finder.findRequiredView(source, R.id.selection_dig, "field 'mSelectionDig' and method 'onSelectionDigClicked'");
    target.mSelectionDig = finder.castView(view, R.id.selection_dig, "field 'mSelectionDig'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectionDigClicked();
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the activity stops holding
   * references to the views. The listeners set in bind remain on the views themselves. Any field
   * added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.mSelectionTvTitle = null;
    target.mSelectionShareBtn = null;
    target.mSelectionMoreBtn = null;
    target.mSelectionHeaderBar = null;
    target.mSelectionPrevBtn = null;
    target.mSelectionNextBtn = null;
    target.mSelectionDescSwitcher = null;
    target.mSelectionDesc = null;
    target.mSelectionName = null;
    target.mSelectionVideoProgress = null;
    target.mSelectionPlayerControlBtn = null;
    target.mSelectionVideoTimeTextView = null;
    target.mSelectionVideoControll = null;
    target.mSelectionIvLike = null;
    target.mSelectionTvLike = null;
    target.mSelectionLocation = null;
    target.mSelectionTime = null;
    target.mSelectionDeleted = null;
    target.mSuccessContainer = null;
    target.mLoadingProgress = null;
    target.mFailContainer = null;
    target.mAlbumScrollTabView = null;
    target.mBottomPanel = null;
    target.mLocationDate = null;
    target.mSelectionDig = null;
  }
}
