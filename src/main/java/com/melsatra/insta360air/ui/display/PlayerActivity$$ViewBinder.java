/*
 * Connects the player screen's layout views to a PlayerActivity and routes their clicks back to
 * it. bind looks up each view id in the given source, stores the cast view in the matching
 * activity field and, for the clickable ones, installs a listener that forwards to an activity
 * handler. unbind later clears those stored fields. Since bind fills the fields, it has to run
 * before any activity code that reads them.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step pairs one lookup with one field store, and adds a click hookup when the view has a
   * handler, so the fields are usable as soon as this returns. The quoted text names the field or
   * method bound to the id and appears in the library's error if the id cannot be found.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_header_bar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.player_header_bar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.player_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.player_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.player_previous, "field 'mPrevious' and method 'onPreviousNextClick'");
    target.mPrevious = finder.castView(view, R.id.player_previous, "field 'mPrevious'");
    // A debouncing listener drops extra taps that arrive in quick succession, so one burst of taps
    // calls the handler once. The view itself is passed on so the handler can tell previous from
    // next by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousNextClick(p0);
      }
    });
    // Previous and next share one handler, which branches on the clicked view's id to pick the
    // neighbouring file.
    view = finder.findRequiredView(source, R.id.player_next, "field 'mNext' and method 'onPreviousNextClick'");
    target.mNext = finder.castView(view, R.id.player_next, "field 'mNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousNextClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.player_bottom_bar, "field 'mBottomBar'");
    target.mBottomBar = finder.castView(view, R.id.player_bottom_bar, "field 'mBottomBar'");
    view = finder.findRequiredView(source, R.id.player_video_progress, "field 'mVideoProgress'");
    target.mVideoProgress = finder.castView(view, R.id.player_video_progress, "field 'mVideoProgress'");
    // Unlike the previous and next buttons, this handler and the sticker, filter and perspective
    // ones take no argument, so the clicked view is not passed along.
    view = finder.findRequiredView(source, R.id.player_video_control, "field 'mVideoControl' and method 'onVideoControlClicked'");
    target.mVideoControl = finder.castView(view, R.id.player_video_control, "field 'mVideoControl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoControlClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.player_video_time, "field 'mVideoTime'");
    target.mVideoTime = finder.castView(view, R.id.player_video_time, "field 'mVideoTime'");
    view = finder.findRequiredView(source, R.id.player_filter_text, "field 'mFilterText'");
    target.mFilterText = finder.castView(view, R.id.player_filter_text, "field 'mFilterText'");
    view = finder.findRequiredView(source, R.id.player_sticker, "field 'mSticker' and method 'onStickerClicked'");
    target.mSticker = finder.castView(view, R.id.player_sticker, "field 'mSticker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStickerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.player_sticker_image, "field 'mStickerImage'");
    target.mStickerImage = finder.castView(view, R.id.player_sticker_image, "field 'mStickerImage'");
    view = finder.findRequiredView(source, R.id.player_sticker_text, "field 'mStickerText'");
    target.mStickerText = finder.castView(view, R.id.player_sticker_text, "field 'mStickerText'");
    view = finder.findRequiredView(source, R.id.player_perspective_image, "field 'mPerspectiveImage'");
    target.mPerspectiveImage = finder.castView(view, R.id.player_perspective_image, "field 'mPerspectiveImage'");
    view = finder.findRequiredView(source, R.id.player_perspective_text, "field 'mPerspectiveText'");
    target.mPerspectiveText = finder.castView(view, R.id.player_perspective_text, "field 'mPerspectiveText'");
    view = finder.findRequiredView(source, R.id.player_filter, "field 'mFilter' and method 'onFilterClicked'");
    target.mFilter = finder.castView(view, R.id.player_filter, "field 'mFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.player_perspective, "field 'mPerspective' and method 'onPerspectiveClicked'");
    target.mPerspective = finder.castView(view, R.id.player_perspective, "field 'mPerspective'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPerspectiveClicked();
      }
    });
    // The back, share and settings views are only given listeners and are never stored in a field,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.player_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.player_share, "method 'onShareClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.player_settings, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
  }

  /**
   * Sets the 16 fields filled by bind back to null. The click listeners installed in bind stay on
   * the views.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mTitle = null;
    target.mPrevious = null;
    target.mNext = null;
    target.mBottomBar = null;
    target.mVideoProgress = null;
    target.mVideoControl = null;
    target.mVideoTime = null;
    target.mFilterText = null;
    target.mSticker = null;
    target.mStickerImage = null;
    target.mStickerText = null;
    target.mPerspectiveImage = null;
    target.mPerspectiveText = null;
    target.mFilter = null;
    target.mPerspective = null;
  }
}
