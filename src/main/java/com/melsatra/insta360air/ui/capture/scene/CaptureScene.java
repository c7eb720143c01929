/*
 * Base class for capture-screen scenes. The constructor binds the shared capture controls from the
 * CaptureActivity's view tree into protected fields, and each subclass supplies display to arrange
 * them.
 */
package com.melsatra.insta360air.ui.capture.scene;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.capture.components.CaptureThumb;
import com.melsatra.insta360air.ui.capture.components.ModeSwitcher;
import com.melsatra.insta360air.ui.capture.components.RecordTimeCounter;
import com.melsatra.insta360air.ui.capture.panels.CaptureParamPanels;

/**
 * Subclasses reach the bound controls directly through the protected fields below, and reach the
 * activity through captureActivity.
 */
public abstract class CaptureScene {

    @Bind(R.id.photoShutterBtn)
    protected Button photoShutter;

    @Bind(R.id.videoShutterBtn)
    protected Button videoShutter;

    @Bind(R.id.liveShutterBtn)
    protected Button liveShutter;

    @Bind(R.id.captureThumb)
    protected CaptureThumb captureThumb;

    @Bind(R.id.filterEntry)
    protected CheckBox filterEntry;

    @Bind(R.id.helpEntry)
    protected View helpEntry;

    @Bind(R.id.paramEntry)
    protected CheckBox paramEntry;

    @Bind(R.id.livePlatFormEntry)
    protected ImageButton livePlatFromEntry;

    @Bind(R.id.liveParamEntry)
    protected CheckBox liveParamEntry;

    @Bind(R.id.liveInfoEntry)
    protected ImageView liveInfoEntry;

    @Bind(R.id.modeSwitcher)
    protected ModeSwitcher modeSwitcher;

    @Bind(R.id.tv_live_msg)
    protected TextView liveMsg;

    @Bind(R.id.recordTimeCounter)
    protected RecordTimeCounter recordTimeCounter;

    @Bind(R.id.yt_channel_title)
    protected TextView tvYtChannelTitle;

    @Bind(R.id.stop_yt_live)
    protected ImageButton liveStopYt;

    @Bind(R.id.captureParamPanels)
    protected CaptureParamPanels captureParamPanels;

    @Bind(R.id.anti_shake)
    protected CheckBox mAntiShake;

    @Bind(R.id.thumbBtn)
    protected CheckBox thumbControl;

    @Bind(R.id.tv_resolution_bitrate)
    protected TextView tvResolutionBitrate;

    @Bind(R.id.tv_bitrate)
    protected TextView tvBitrate;

    @Bind(R.id.headerBar_backBtn)
    protected ImageView headerBarBackBtn;


    /**
     * Gives subclasses access to the activity that owns the bound views.
     */
    protected CaptureActivity captureActivity;

    public CaptureScene(CaptureActivity captureActivity) {
        this.captureActivity = captureActivity;
        // Binding happens during construction, so the activity's content view must already contain
        // all 21 ids when a scene is created; a missing id makes the constructor throw. Subclass
        // constructors see populated fields only after super returns.
        ButterKnife.bind(this, captureActivity);
    }


    /**
     * Each concrete scene decides how the shared controls are shown; the base class never calls
     * this itself.
     */
    public abstract void display();


}
