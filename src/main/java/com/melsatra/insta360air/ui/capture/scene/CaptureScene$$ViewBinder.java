/*
 * Connects the 21 view fields of a CaptureScene to views found in the source it is bound against.
 * bind resolves each required id through the finder and stores the view, cast to the field's
 * declared type, in the matching protected field. unbind sets the same 21 fields back to null.
 * Both methods must stay in step with the @Bind annotations in CaptureScene, or a field added
 * there stays null.
 */
package com.melsatra.insta360air.ui.capture.scene;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.components.CaptureThumb;
import com.melsatra.insta360air.ui.capture.components.ModeSwitcher;
import com.melsatra.insta360air.ui.capture.components.RecordTimeCounter;
import com.melsatra.insta360air.ui.capture.panels.CaptureParamPanels;

/**
 * T may be any CaptureScene subclass, so this one binder serves every concrete scene.
 */
public class CaptureScene$$ViewBinder<T extends CaptureScene> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object passed to ButterKnife.bind, which for CaptureScene is its
   * CaptureActivity. Every lookup is required, so a single missing id aborts the whole bind with
   * an exception carrying the quoted field description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines looks up one id and then casts it to the field's type; a view of the
    // wrong class fails at the cast with the same description.
    view = finder.findRequiredView(source, R.id.photoShutterBtn, "field 'photoShutter'");
    target.photoShutter = finder.castView(view, R.id.photoShutterBtn, "field 'photoShutter'");
    view = finder.findRequiredView(source, R.id.videoShutterBtn, "field 'videoShutter'");
    target.videoShutter = finder.castView(view, R.id.videoShutterBtn, "field 'videoShutter'");
    view = finder.findRequiredView(source, R.id.liveShutterBtn, "field 'liveShutter'");
    target.liveShutter = finder.castView(view, R.id.liveShutterBtn, "field 'liveShutter'");
    view = finder.findRequiredView(source, R.id.captureThumb, "field 'captureThumb'");
    target.captureThumb = finder.castView(view, R.id.captureThumb, "field 'captureThumb'");
    view = finder.findRequiredView(source, R.id.filterEntry, "field 'filterEntry'");
    target.filterEntry = finder.castView(view, R.id.filterEntry, "field 'filterEntry'");
    view = finder.findRequiredView(source, R.id.helpEntry, "field 'helpEntry'");
    // helpEntry is declared as a plain View, so the found view is stored without a cast.
    target.helpEntry = view;
    view = finder.findRequiredView(source, R.id.paramEntry, "field 'paramEntry'");
    target.paramEntry = finder.castView(view, R.id.paramEntry, "field 'paramEntry'");
    // The id spelled livePlatFormEntry feeds the field spelled livePlatFromEntry; each name is
    // used exactly as written.
    view = finder.findRequiredView(source, R.id.livePlatFormEntry, "field 'livePlatFromEntry'");
    target.livePlatFromEntry = finder.castView(view, R.id.livePlatFormEntry, "field 'livePlatFromEntry'");
    view = finder.findRequiredView(source, R.id.liveParamEntry, "field 'liveParamEntry'");
    target.liveParamEntry = finder.castView(view, R.id.liveParamEntry, "field 'liveParamEntry'");
    view = finder.findRequiredView(source, R.id.liveInfoEntry, "field 'liveInfoEntry'");
    target.liveInfoEntry = finder.castView(view, R.id.liveInfoEntry, "field 'liveInfoEntry'");
    view = finder.findRequiredView(source, R.id.modeSwitcher, "field 'modeSwitcher'");
    target.modeSwitcher = finder.castView(view, R.id.modeSwitcher, "field 'modeSwitcher'");
    view = finder.findRequiredView(source, R.id.tv_live_msg, "field 'liveMsg'");
    target.liveMsg = finder.castView(view, R.id.tv_live_msg, "field 'liveMsg'");
    view = finder.findRequiredView(source, R.id.recordTimeCounter, "field 'recordTimeCounter'");
    target.recordTimeCounter = finder.castView(view, R.id.recordTimeCounter, "field 'recordTimeCounter'");
    view = finder.findRequiredView(source, R.id.yt_channel_title, "field 'tvYtChannelTitle'");
    target.tvYtChannelTitle = finder.castView(view, R.id.yt_channel_title, "field 'tvYtChannelTitle'");
    view = finder.findRequiredView(source, R.id.stop_yt_live, "field 'liveStopYt'");
    target.liveStopYt = finder.castView(view, R.id.stop_yt_live, "field 'liveStopYt'");
    // CaptureParamPanels, like ModeSwitcher, RecordTimeCounter and CaptureThumb, is an app
    // component, so the layout must place that class or a subclass under this id for the cast to
    // succeed.
    view = finder.findRequiredView(source, R.id.captureParamPanels, "field 'captureParamPanels'");
    target.captureParamPanels = finder.castView(view, R.id.captureParamPanels, "field 'captureParamPanels'");
    view = finder.findRequiredView(source, R.id.anti_shake, "field 'mAntiShake'");
    target.mAntiShake = finder.castView(view, R.id.anti_shake, "field 'mAntiShake'");
    view = finder.findRequiredView(source, R.id.thumbBtn, "field 'thumbControl'");
    target.thumbControl = finder.castView(view, R.id.thumbBtn, "field 'thumbControl'");
    view = finder.findRequiredView(source, R.id.tv_resolution_bitrate, "field 'tvResolutionBitrate'");
    target.tvResolutionBitrate = finder.castView(view, R.id.tv_resolution_bitrate, "field 'tvResolutionBitrate'");
    view = finder.findRequiredView(source, R.id.tv_bitrate, "field 'tvBitrate'");
    target.tvBitrate = finder.castView(view, R.id.tv_bitrate, "field 'tvBitrate'");
    // This is the last lookup. bind sets up no listeners, so all click handling is left to the
    // scene itself.
    view = finder.findRequiredView(source, R.id.headerBar_backBtn, "field 'headerBarBackBtn'");
    target.headerBarBackBtn = finder.castView(view, R.id.headerBar_backBtn, "field 'headerBarBackBtn'");
  }

  /**
   * Clears every field that bind set, in the same order, so the scene stops holding references to
   * the activity's views.
   */
  @Override public void unbind(T target) {
    target.photoShutter = null;
    target.videoShutter = null;
    target.liveShutter = null;
    target.captureThumb = null;
    target.filterEntry = null;
    target.helpEntry = null;
    target.paramEntry = null;
    target.livePlatFromEntry = null;
    target.liveParamEntry = null;
    target.liveInfoEntry = null;
    target.modeSwitcher = null;
    target.liveMsg = null;
    target.recordTimeCounter = null;
    target.tvYtChannelTitle = null;
    target.liveStopYt = null;
    target.captureParamPanels = null;
    target.mAntiShake = null;
    target.thumbControl = null;
    target.tvResolutionBitrate = null;
    target.tvBitrate = null;
    target.headerBarBackBtn = null;
  }
}
