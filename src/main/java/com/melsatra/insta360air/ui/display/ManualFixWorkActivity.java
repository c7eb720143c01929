/*
 * Screen for manually levelling a panoramic photo or video. The work comes from the
 * ManualFixManager singleton and its file plays in a pano display, which the user turns with an
 * angle wheel, a 90-degree button or by dragging the pano, reported back through the degree
 * listener. The done button has two roles: when the stored extra data already holds a non-zero
 * Euler rotation it first resets and saves that, otherwise it saves the current rotation and
 * closes. Saving writes the display's values into ExtraDataOperator under the work's URL and posts
 * ManualFixedEvent. initData uses manualFixWorkPanoDisplay, which initUI sets.
 */
package com.melsatra.insta360air.ui.display;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.event.ManualFixedEvent;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.edit.ManualFixManager;
import com.melsatra.insta360air.ui.base.BasePanoActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.ThreadKit;
import com.melsatra.insta360air.widget.AngleWheelView;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.melsatra.insta360air.widget.pano.ManualFixWorkPanoDisplay;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.materials.textures.ISurfacePlayer;

@LayoutId(R.layout.activity_manual_fix_work)
public class ManualFixWorkActivity extends BasePanoActivity
        implements ManualFixWorkPanoDisplay.OnDegreeChangedListener {
    @Bind(R.id.angleWheelView)
    AngleWheelView angleWheelView;
    @Bind(R.id.testView)
    TextView angleTextview;
    @Bind(R.id.rotate90Btn)
    View rotate90Btn;
    @Bind(R.id.cancelBtn)
    TextView cancelBtn;
    @Bind(R.id.doneBtn)
    TextView doneBtn;
    /**
     * True while saved data holds a non-zero rotation and nothing has changed yet; it puts the
     * done button into reset mode.
     */
    private boolean isHasEuler = false;
    /**
     * Set by any rotation or reset; decides whether cancel asks for confirmation.
     */
    private boolean hasOpreater = false;

    ManualFixWorkPanoDisplay manualFixWorkPanoDisplay;
    private ISource source;

    private LocalWork work;

    @Override
    protected void initUI() {
        manualFixWorkPanoDisplay = (ManualFixWorkPanoDisplay) this.panoDisplay;
        boolean hasOffset = checkWorkHasOffset(ManualFixManager.getInstance().getWork());
        manualFixWorkPanoDisplay.initPano(hasOffset);
        manualFixWorkPanoDisplay.setOnDegreeChangedListener(this);
        // Posted so sizes are read after layout, when getMeasuredHeight no longer returns 0.
        panoDisplay.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) angleWheelView.getLayoutParams();
                // The wheel starts at the pano's vertical middle and is at least half its height,
                // e.g. a 1200 px pano and a 400 px wheel give topMargin 600 and height 600.
                params.topMargin = panoDisplay.getMeasuredHeight() / 2;
                params.height = Math.max(angleWheelView.getMeasuredHeight(), panoDisplay.getMeasuredHeight() / 2);
                angleWheelView.setLayoutParams(params);
                angleWheelView.setVisibility(View.VISIBLE);
            }
        });
        angleWheelView.setOnAngleChangedListener(new AngleWheelView.OnAngleChangedListener() {
            @Override
            public void onAngleChanged(float angle) {
                // Any wheel move counts as a change and leaves reset mode, so done now saves and
                // closes.
                hasOpreater = true;
                isHasEuler = false;
                doneBtn.setText(R.string.finish);
                doneBtn.setTextColor(Color.BLACK);
                // ##.## keeps at most two decimals and drops trailing zeros, e.g. 30.0 shows as
                // 30.
                String angleStr = new DecimalFormat("##.##").format(angle);
                angleTextview.setText(angleStr);
                // The display gets the angle truncated to a whole number, e.g. 45.8 becomes 45,
                // while the label shows 45.8.
                manualFixWorkPanoDisplay.rotate((int) angle);
            }
        });
    }

    @Override
    protected void initData() {
        work = ManualFixManager.getInstance().getWork();
        source = SourceFactory.createSourceFromFile(work.getFile());
        manualFixWorkPanoDisplay.playSource(source);
        // Saved rotation is read once here; later edits change the flag only through user actions.
        isHasEuler = isHasEuler();
        if (isHasEuler) {
            doneBtn.setText(R.string.reduction);
            doneBtn.setTextColor(Color.RED);
        }
        if(source.getType() == SOURCE_TYPE.IMAGE){
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_ENTER_PHOTO_MANUAL_CALIBRATION);
        }else{
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_ENTER_VIDEO_MANUAL_CALIBRATION);
        }
    }


    @OnClick(R.id.rotate90Btn)
    public void ratate90Degree(View view) {
        manualFixWorkPanoDisplay.rotate90();
    }

    @OnClick(R.id.doneBtn)
    public void onDoneButtonClick(View view) {
        if (isHasEuler) {
            // In reset mode the rotation is cleared and saved at once, but the screen stays open;
            // a second tap then saves and finishes.
            manualFixWorkPanoDisplay.resetEuler();
            saveRotateInfo();
            doneBtn.setText(R.string.finish);
            doneBtn.setTextColor(Color.BLACK);
            isHasEuler = false;
            hasOpreater = true;
        } else {
            saveRotateInfo();
            finish();
        }
        // Counted on every tap, including a reset tap.
        if(source.getType() == SOURCE_TYPE.IMAGE){
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_PHOTO_MANUAL_CALIBRATION_SUCCESS);
        }else{
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_VIDEO_MANUAL_CALIBRATION_SUCCESS);
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelButtonClick(View view) {
        cancelDailog();
    }


    @Override
    public void onZDegreeChanged(double changedDegree) {
        // The pano's z change is added to the wheel's current angle so both controls stay in step,
        // e.g. wheel 350 plus 20 gives 370.
        float degree = angleWheelView.getAngle() + (float) changedDegree;
        // Java's % keeps the dividend's sign, so this min only lowers angles of 360 or more (370
        // becomes 10) and leaves negatives alone; the next max does the same for angles of -360 or
        // less (-370 becomes -10), keeping the result within (-360, 360).
        degree = Math.min(degree, degree % 360);
        degree = Math.max(degree, degree % 360);
        String angleStr = new DecimalFormat("##.##").format(degree);
        angleTextview.setText(angleStr);
        angleWheelView.setAngle(degree);
        isHasEuler = false;
        hasOpreater = true;
        doneBtn.setText(R.string.finish);
        doneBtn.setTextColor(Color.BLACK);
    }

    @Override
    public void onDegreeChanged() {
        // A rotate90 or drag without z change still ends reset mode and marks a change.
        isHasEuler = false;
        hasOpreater = true;
        doneBtn.setText(R.string.finish);
        doneBtn.setTextColor(Color.BLACK);
    }

    private void saveRotateInfo() {
        // The per-URL data object is edited in place, then saved by URL.
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(work.getUrl());
        // An Euler entry is created on first save when none is stored yet.
        if (data.getExtraData().getEuler() == null) {
            data.getExtraData().setEuler(new ExtraDataOperator.Data.ExtraData.Euler());
        }
        data.getExtraData().getEuler().setValues(this.manualFixWorkPanoDisplay.getTraceMatrixValues());
        data.getExtraData().getEuler().setSrcValues(this.manualFixWorkPanoDisplay.getOrientationValues());
        ExtraDataOperator.getInstace().save(work.getUrl());
        // Posted only after the save call has returned.
        EventBus.getDefault().post(new ManualFixedEvent());
    }

    private boolean isHasEuler() {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(work.getUrl());
        if (data.getExtraData().getEuler() != null) {
            double[] values = data.getExtraData().getEuler().getValues();
            // All-zero stored values count as no rotation, so the button stays in finish mode.
            if (values[0] == 0f && values[1] == 0f && values[2] == 0f) {
                return false;
            }
            return true;
        } else if (data.getExtraData().getEuler() == null) {
            return false;
        }
        return false;
    }

    private void cancelDailog() {
        // With no change, cancel leaves at once; otherwise a confirmation dialog asks first, and
        // choosing its cancel keeps the screen open.
        if (!hasOpreater) {
            finish();
        } else {
            CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
            commonConfirmDialog.configureDialog(getString(R.string.cancel_manual_level), "");
            commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
                @Override
                public void onCommonConfirmDialogConfirm() {
                    finish();
                }

                @Override
                public void onCommonConfirmDialogCancel() {
                }
            });
            commonConfirmDialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the cancel button.
        cancelDailog();
    }

    public void onPlayerPrepared(final ISurfacePlayer player) {
        // Only videos jump to the play position stored in ManualFixManager; photos need no seek.
        if (work.isVideo()) {
            final int playPosition = ManualFixManager.getInstance().getVideoPlayPosition();
            logger.d("fuckkk","playPosition "+playPosition);
            player.seekTo(playPosition);
            // Pause shortly after seeking so the frame at the saved position stays shown
            player.setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(ISurfacePlayer iSurfacePlayer) {
                    logger.d("fuckkk","onSeekComplete");
                    // The 200 ms wait runs on a new thread so it does not block the thread
                    // delivering the seek callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ThreadKit.sleep(200);
                            player.pause();
                        }
                    }).start();
                }
            });
        }
    }
}
