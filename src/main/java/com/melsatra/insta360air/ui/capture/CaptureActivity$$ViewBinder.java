/*
 * Wires CaptureActivity's view fields and click handlers to the views under a given source. bind
 * walks a fixed list of ids. Each view is looked up with findRequiredView, cast with castView to
 * the field's declared type and stored on the target, and six of them also get a
 * DebouncingOnClickListener that forwards the click to a target method. unbind sets each of the 33
 * fields bind assigned back to null but leaves the listeners on the views. bind therefore needs
 * the activity's layout in place first.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.components.CaptureCountDownView;
import com.melsatra.insta360air.ui.capture.components.CaptureFlash;
import com.melsatra.insta360air.ui.capture.components.CaptureThumb;
import com.melsatra.insta360air.ui.view.CircularProgress;

/**
 * Generic in T, so the same binder serves CaptureActivity or any subclass of it.
 */
public class CaptureActivity$$ViewBinder<T extends CaptureActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * target is final so the anonymous listeners below can capture it and call its methods when a
     * click happens.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; after each findRequiredView it holds the raw view,
        // which is cast into a field and, for clickable ids, also given a listener.
        View view;
        // findRequiredView throws when the id is absent under source; the third argument is the
        // description used in that error, so a missing container reports its field name.
        view = (View) finder.findRequiredView(source, R.id.capture_fragment_container, "field 'mCaptureFragmentContainer'");
        // castView checks the found view against the field type, FrameLayout here, and fails with
        // the same description if the layout declares a different view class.
        target.mCaptureFragmentContainer = (FrameLayout) finder.castView(view, R.id.capture_fragment_container, "field 'mCaptureFragmentContainer'");
        view = (View) finder.findRequiredView(source, R.id.capture_header_bar, "field 'mCaptureHeaderBar'");
        target.mCaptureHeaderBar = (LinearLayout) finder.castView(view, R.id.capture_header_bar, "field 'mCaptureHeaderBar'");
        // The description names both the field and the handler, because this one id feeds a field
        // and a click listener, and a missing view breaks both.
        view = (View) finder.findRequiredView(source, R.id.capture_back, "field 'mCaptureBack' and method 'onCaptureBackClicked'");
        target.mCaptureBack = (ImageView) finder.castView(view, R.id.capture_back, "field 'mCaptureBack'");
        // The listener goes on the raw view, the same object as the cast field.
        // DebouncingOnClickListener ignores further clicks, across all such listeners, until a
        // posted reset runs on the main thread, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The listener keeps its reference to target after unbind, since unbind clears
                // only fields.
                target.onCaptureBackClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_help, "field 'mCaptureHelp' and method 'onCaptureHelpClicked'");
        target.mCaptureHelp = (ImageView) finder.castView(view, R.id.capture_help, "field 'mCaptureHelp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Same debounced forwarding as the back button, to the help handler.
                target.onCaptureHelpClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_window_area, "field 'mCaptureWindowArea'");
        target.mCaptureWindowArea = (FrameLayout) finder.castView(view, R.id.capture_window_area, "field 'mCaptureWindowArea'");
        view = (View) finder.findRequiredView(source, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
        target.mCaptureControlPanel = (LinearLayout) finder.castView(view, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
        view = (View) finder.findRequiredView(source, R.id.capture_control_header, "field 'mCaptureControlHeader'");
        target.mCaptureControlHeader = (FrameLayout) finder.castView(view, R.id.capture_control_header, "field 'mCaptureControlHeader'");
        // Only the group and one of its buttons are bound, and no listener is set on either here.
        view = (View) finder.findRequiredView(source, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
        target.mCaptureModeRadioGroup = (RadioGroup) finder.castView(view, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
        view = (View) finder.findRequiredView(source, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
        target.mCaptureModeCapture = (RadioButton) finder.castView(view, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
        view = (View) finder.findRequiredView(source, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
        target.mCaptureRecordStorage = (TextView) finder.castView(view, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
        view = (View) finder.findRequiredView(source, R.id.capture_last_frame, "field 'mCaptureLastFrame'");
        target.mCaptureLastFrame = (ImageView) finder.castView(view, R.id.capture_last_frame, "field 'mCaptureLastFrame'");
        // Custom component classes; castView requires the layout element to be that class or a
        // subclass of it.
        view = (View) finder.findRequiredView(source, R.id.capture_flash, "field 'mCaptureFlash'");
        target.mCaptureFlash = (CaptureFlash) finder.castView(view, R.id.capture_flash, "field 'mCaptureFlash'");
        view = (View) finder.findRequiredView(source, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
        target.mCaptureCountDownView = (CaptureCountDownView) finder.castView(view, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
        // The CheckBox fields get no listener here, so their clicks do not reach the activity
        // through this binder.
        view = (View) finder.findRequiredView(source, R.id.capture_panorama_switch, "field 'mCapturePanoramaSwitch'");
        target.mCapturePanoramaSwitch = (CheckBox) finder.castView(view, R.id.capture_panorama_switch, "field 'mCapturePanoramaSwitch'");
        view = (View) finder.findRequiredView(source, R.id.capture_time_counter, "field 'mCaptureTimeCounter'");
        target.mCaptureTimeCounter = (LinearLayout) finder.castView(view, R.id.capture_time_counter, "field 'mCaptureTimeCounter'");
        view = (View) finder.findRequiredView(source, R.id.capture_time_counter_red_dot, "field 'mCaptureRedPoint'");
        target.mCaptureRedPoint = (ImageView) finder.castView(view, R.id.capture_time_counter_red_dot, "field 'mCaptureRedPoint'");
        view = (View) finder.findRequiredView(source, R.id.capture_time_counter_text, "field 'mCaptureTimeText'");
        target.mCaptureTimeText = (TextView) finder.castView(view, R.id.capture_time_counter_text, "field 'mCaptureTimeText'");
        view = (View) finder.findRequiredView(source, R.id.capture_thumb, "field 'mCaptureThumb'");
        target.mCaptureThumb = (CaptureThumb) finder.castView(view, R.id.capture_thumb, "field 'mCaptureThumb'");
        view = (View) finder.findRequiredView(source, R.id.capture_anti_shake, "field 'mCaptureAntiShake'");
        target.mCaptureAntiShake = (CheckBox) finder.castView(view, R.id.capture_anti_shake, "field 'mCaptureAntiShake'");
        view = (View) finder.findRequiredView(source, R.id.capture_filter, "field 'mCaptureFilter'");
        target.mCaptureFilter = (CheckBox) finder.castView(view, R.id.capture_filter, "field 'mCaptureFilter'");
        view = (View) finder.findRequiredView(source, R.id.capture_setting, "field 'mCaptureSetting'");
        target.mCaptureSetting = (CheckBox) finder.castView(view, R.id.capture_setting, "field 'mCaptureSetting'");
        // The shutter is declared as a Button; a layout element of another view type fails
        // castView before any listener is set.
        view = (View) finder.findRequiredView(source, R.id.capture_shutter, "field 'mCaptureShutter' and method 'onCaptureShutterClicked'");
        target.mCaptureShutter = (Button) finder.castView(view, R.id.capture_shutter, "field 'mCaptureShutter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCaptureShutterClicked();
            }
        });
        // This id's handler is share, a name unrelated to the view id; the description string is
        // what ties them together in error messages.
        view = (View) finder.findRequiredView(source, R.id.capture_live_info, "field 'mCaptureLiveInfo' and method 'share'");
        target.mCaptureLiveInfo = (ImageView) finder.castView(view, R.id.capture_live_info, "field 'mCaptureLiveInfo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.share();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_live_platform, "field 'mCaptureLivePlatForm' and method 'onCaptureLivePlatformClick'");
        target.mCaptureLivePlatForm = (ImageButton) finder.castView(view, R.id.capture_live_platform, "field 'mCaptureLivePlatForm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Unlike the other handlers, onCaptureLivePlatformClick receives the clicked view,
                // which is the same object stored in mCaptureLivePlatForm.
                target.onCaptureLivePlatformClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
        target.mCaptureLiveSetting = (CheckBox) finder.castView(view, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
        view = (View) finder.findRequiredView(source, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
        target.mCaptureTvResolutionBitrate = (TextView) finder.castView(view, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
        view = (View) finder.findRequiredView(source, R.id.capture_tv_bitrate, "field 'mCaptureTvBitrate'");
        target.mCaptureTvBitrate = (TextView) finder.castView(view, R.id.capture_tv_bitrate, "field 'mCaptureTvBitrate'");
        view = (View) finder.findRequiredView(source, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
        // CircularProgress comes from the shared view package rather than the capture components,
        // but is cast the same way.
        target.mCaptureCircularProgress = (CircularProgress) finder.castView(view, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
        view = (View) finder.findRequiredView(source, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
        target.mCaptureYtChannelTitle = (TextView) finder.castView(view, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
        view = (View) finder.findRequiredView(source, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
        target.mCaptureTvLiveMsg = (TextView) finder.castView(view, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
        // The root FrameLayout is looked up by id like any child, so the id must be present inside
        // source.
        view = (View) finder.findRequiredView(source, R.id.capture_root, "field 'mCaptureRoot'");
        target.mCaptureRoot = (FrameLayout) finder.castView(view, R.id.capture_root, "field 'mCaptureRoot'");
        // liveStopYt does not follow the mCapture prefix of its neighbours; the description
        // strings and unbind use the same name, so renaming it means changing all of them.
        view = (View) finder.findRequiredView(source, R.id.stop_yt_live, "field 'liveStopYt' and method 'stopYtLive'");
        target.liveStopYt = (ImageButton) finder.castView(view, R.id.stop_yt_live, "field 'liveStopYt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.stopYtLive();
            }
        });
        // Last lookup; every id before it must have resolved, since any failed lookup or cast
        // throws and stops bind.
        view = (View) finder.findRequiredView(source, R.id.fl_live_dynamic_container, "field 'mFLLiveDynamicContainer'");
        target.mFLLiveDynamicContainer = (FrameLayout) finder.castView(view, R.id.fl_live_dynamic_container, "field 'mFLLiveDynamicContainer'");
    }

    /**
     * Clears fields in the same order bind assigned them, dropping the activity's references to
     * the views while the views keep their click listeners.
     */
    @Override
    public void unbind(T target) {
        target.mCaptureFragmentContainer = null;
        target.mCaptureHeaderBar = null;
        target.mCaptureBack = null;
        target.mCaptureHelp = null;
        target.mCaptureWindowArea = null;
        target.mCaptureControlPanel = null;
        target.mCaptureControlHeader = null;
        target.mCaptureModeRadioGroup = null;
        target.mCaptureModeCapture = null;
        target.mCaptureRecordStorage = null;
        target.mCaptureLastFrame = null;
        target.mCaptureFlash = null;
        target.mCaptureCountDownView = null;
        target.mCapturePanoramaSwitch = null;
        target.mCaptureTimeCounter = null;
        target.mCaptureRedPoint = null;
        target.mCaptureTimeText = null;
        target.mCaptureThumb = null;
        target.mCaptureAntiShake = null;
        target.mCaptureFilter = null;
        target.mCaptureSetting = null;
        target.mCaptureShutter = null;
        target.mCaptureLiveInfo = null;
        target.mCaptureLivePlatForm = null;
        target.mCaptureLiveSetting = null;
        target.mCaptureTvResolutionBitrate = null;
        target.mCaptureTvBitrate = null;
        target.mCaptureCircularProgress = null;
        target.mCaptureYtChannelTitle = null;
        target.mCaptureTvLiveMsg = null;
        target.mCaptureRoot = null;
        target.liveStopYt = null;
        // Must stay in step with bind: a field added there but not cleared here keeps its view
        // referenced after unbind.
        target.mFLLiveDynamicContainer = null;
    }
}
