/*
 * Fills each view field of a BaseScene (or subclass) from a view hierarchy and clears them again.
 * bind looks up each resource id in the source, casts the view to the field's declared type and
 * stores it on the target. unbind sets every one of those same 27 fields back to null. BaseScene's
 * constructor triggers bind through ButterKnife.bind, with the CaptureActivity as source.
 */
package com.melsatra.insta360air.ui.capture.liveScene;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

/**
 * The bound T extends BaseScene, so the same binder fills the inherited fields when the target is
 * a subclass instance such as AnimationLiveScene.
 */
public class BaseScene$$ViewBinder<T extends BaseScene> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are found in source, which is the activity when bound from the BaseScene constructor.
   * All 27 ids must already be in its hierarchy: findRequiredView fails with an exception naming
   * the field when an id is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; each view is only needed until the cast
    // that follows it.
    View view;
    // Each field uses the same two-step pattern. The description string appears only in error
    // messages, and castView fails if the found view is not of the field's type.
    view = finder.findRequiredView(source, R.id.capture_back, "field 'mCaptureBack'");
    target.mCaptureBack = finder.castView(view, R.id.capture_back, "field 'mCaptureBack'");
    view = finder.findRequiredView(source, R.id.capture_help, "field 'mCaptureHelp'");
    target.mCaptureHelp = finder.castView(view, R.id.capture_help, "field 'mCaptureHelp'");
    view = finder.findRequiredView(source, R.id.capture_window_area, "field 'mCaptureWindowArea'");
    target.mCaptureWindowArea = finder.castView(view, R.id.capture_window_area, "field 'mCaptureWindowArea'");
    view = finder.findRequiredView(source, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
    target.mCaptureControlPanel = finder.castView(view, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
    // The id and field names differ here: capture_mode_panel goes into mCaptureModeRadioGroup and
    // must be a RadioGroup.
    view = finder.findRequiredView(source, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
    target.mCaptureModeRadioGroup = finder.castView(view, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
    view = finder.findRequiredView(source, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
    target.mCaptureModeCapture = finder.castView(view, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
    view = finder.findRequiredView(source, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
    target.mCaptureRecordStorage = finder.castView(view, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
    view = finder.findRequiredView(source, R.id.capture_live_info, "field 'mCaptureLiveInfo'");
    target.mCaptureLiveInfo = finder.castView(view, R.id.capture_live_info, "field 'mCaptureLiveInfo'");
    // capture_time_counter_red_dot is stored as mCaptureRedPoint, which needs an ImageView.
    view = finder.findRequiredView(source, R.id.capture_time_counter_red_dot, "field 'mCaptureRedPoint'");
    target.mCaptureRedPoint = finder.castView(view, R.id.capture_time_counter_red_dot, "field 'mCaptureRedPoint'");
    view = finder.findRequiredView(source, R.id.capture_time_counter_text, "field 'mCaptureTimeText'");
    target.mCaptureTimeText = finder.castView(view, R.id.capture_time_counter_text, "field 'mCaptureTimeText'");
    view = finder.findRequiredView(source, R.id.capture_thumb, "field 'mCaptureThumb'");
    target.mCaptureThumb = finder.castView(view, R.id.capture_thumb, "field 'mCaptureThumb'");
    view = finder.findRequiredView(source, R.id.capture_anti_shake, "field 'mCaptureAntiShake'");
    target.mCaptureAntiShake = finder.castView(view, R.id.capture_anti_shake, "field 'mCaptureAntiShake'");
    view = finder.findRequiredView(source, R.id.capture_filter, "field 'mCaptureFilter'");
    target.mCaptureFilter = finder.castView(view, R.id.capture_filter, "field 'mCaptureFilter'");
    view = finder.findRequiredView(source, R.id.capture_setting, "field 'mCaptureSetting'");
    target.mCaptureSetting = finder.castView(view, R.id.capture_setting, "field 'mCaptureSetting'");
    // capture_live_platform must be an ImageButton; AnimationLiveScene swaps its background for
    // each platform.
    view = finder.findRequiredView(source, R.id.capture_live_platform, "field 'mCaptureLivePlatForm'");
    target.mCaptureLivePlatForm = finder.castView(view, R.id.capture_live_platform, "field 'mCaptureLivePlatForm'");
    view = finder.findRequiredView(source, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
    target.mCaptureLiveSetting = finder.castView(view, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
    // This TextView carries the "bitrate / height" label that AnimationLiveScene writes.
    view = finder.findRequiredView(source, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
    target.mCaptureTvResolutionBitrate = finder.castView(view, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
    view = finder.findRequiredView(source, R.id.capture_tv_bitrate, "field 'mCaptureTvBitrate'");
    target.mCaptureTvBitrate = finder.castView(view, R.id.capture_tv_bitrate, "field 'mCaptureTvBitrate'");
    view = finder.findRequiredView(source, R.id.capture_shutter, "field 'mCaptureShutter'");
    target.mCaptureShutter = finder.castView(view, R.id.capture_shutter, "field 'mCaptureShutter'");
    view = finder.findRequiredView(source, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
    target.mCaptureCircularProgress = finder.castView(view, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
    view = finder.findRequiredView(source, R.id.capture_panorama_switch, "field 'mCapturePanoramaSwitch'");
    target.mCapturePanoramaSwitch = finder.castView(view, R.id.capture_panorama_switch, "field 'mCapturePanoramaSwitch'");
    view = finder.findRequiredView(source, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
    target.mCaptureYtChannelTitle = finder.castView(view, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
    // The LinearLayout bound here is what the live display methods show and hide as the time
    // counter.
    view = finder.findRequiredView(source, R.id.capture_time_counter, "field 'mCaptureTimeCounter'");
    target.mCaptureTimeCounter = finder.castView(view, R.id.capture_time_counter, "field 'mCaptureTimeCounter'");
    view = finder.findRequiredView(source, R.id.capture_flash, "field 'mCaptureFlash'");
    target.mCaptureFlash = finder.castView(view, R.id.capture_flash, "field 'mCaptureFlash'");
    view = finder.findRequiredView(source, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
    target.mCaptureCountDownView = finder.castView(view, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
    view = finder.findRequiredView(source, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
    target.mCaptureTvLiveMsg = finder.castView(view, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
    // The last binding: stop_yt_live goes into liveStopYt, the one field without the m prefix.
    view = finder.findRequiredView(source, R.id.stop_yt_live, "field 'liveStopYt'");
    target.liveStopYt = finder.castView(view, R.id.stop_yt_live, "field 'liveStopYt'");
  }

  /**
   * Clears the same fields bind set, in a different order. After this, any scene method that
   * touches a view would hit a null reference.
   */
  @Override public void unbind(T target) {
    target.mCaptureBack = null;
    target.mCaptureHelp = null;
    target.mCaptureWindowArea = null;
    target.mCaptureControlPanel = null;
    target.mCaptureModeRadioGroup = null;
    target.mCaptureModeCapture = null;
    target.mCaptureRecordStorage = null;
    target.mCaptureLiveInfo = null;
    target.mCaptureRedPoint = null;
    target.mCaptureTimeText = null;
    target.mCaptureThumb = null;
    target.mCaptureAntiShake = null;
    target.mCaptureFilter = null;
    target.mCaptureSetting = null;
    target.mCaptureLivePlatForm = null;
    target.mCaptureLiveSetting = null;
    target.mCaptureTvResolutionBitrate = null;
    target.mCaptureTvBitrate = null;
    target.mCaptureShutter = null;
    target.mCaptureCircularProgress = null;
    target.mCapturePanoramaSwitch = null;
    target.mCaptureYtChannelTitle = null;
    target.mCaptureTimeCounter = null;
    target.mCaptureFlash = null;
    target.mCaptureCountDownView = null;
    target.mCaptureTvLiveMsg = null;
    target.liveStopYt = null;
  }
}
