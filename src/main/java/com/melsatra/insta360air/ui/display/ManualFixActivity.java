/*
 * Lets the user correct the orientation of a photo or video file by hand and stores the correction
 * in the file's extra data. initData reads the file path and checks for a stored nonzero Euler
 * rotation. It then attaches a ManualFixFragment that plays the file once ready, and links the
 * angle wheel to the fragment's rotation. Edits from either side set isEulerUpdated, which drives
 * the done button's label and whether back asks for confirmation.
 */
package com.melsatra.insta360air.ui.display;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.ManualFixFragment;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.AngleWheelView;

import java.text.DecimalFormat;

@LayoutId(R.layout.activity_manual_fix)
public class ManualFixActivity extends BaseActivity implements ManualFixFragment.ManualFixFragmentListener {

    private static final String DIALOG_MANUAL_FIX_QUIT = "dialog_manual_fix_quit";

    @Bind(R.id.manual_fix_fragment_container)
    FrameLayout mFragmentContainer;
    @Bind(R.id.manual_fix_angle_wheel)
    AngleWheelView mAngleWheelView;
    @Bind(R.id.manual_fix_done)
    TextView mDoneTextView;

    private ManualFixFragment mFragment;
    private String mUrl;
    /**
     * True when the file had a nonzero stored rotation at start; cleared once the user resets it.
     */
    private boolean hasInitialEuler;
    /**
     * Set by any wheel or fragment rotation and by a reset; it means there is something to save.
     */
    private boolean isEulerUpdated;

    @Override
    public void onBackPressed() {
        if (isEulerUpdated) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        // mUrl must be set before hasEuler, which looks up extra data by this path.
        mUrl = getIntent().getStringExtra("manual_fix_file_path");
        hasInitialEuler = hasEuler();
        isEulerUpdated = false;
        logger.d("hasInitialEuler " + hasInitialEuler);

        updateUI();

        mFragment = new ManualFixFragment();
        mFragment.setArguments(new Bundle());
        mFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                mFragment.playSource(mUrl);
            }
        });
        mFragment.setManualFixFragmentListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.manual_fix_fragment_container, mFragment)
                .commitNow();

        mAngleWheelView.setOnAngleChangedListener(new AngleWheelView.OnAngleChangedListener() {
            @Override
            public void onAngleChanged(float angle) {
                isEulerUpdated = true;
                updateUI();
                // The angle is truncated to whole degrees for the fragment: 12.7 becomes 12 and
                // -12.7 becomes -12.
                mFragment.rotate((int) angle);
                logger.d("angle " + new DecimalFormat("##.##").format(angle));
            }
        });

        if (SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_ENTER_PHOTO_MANUAL_CALIBRATION);
        } else {
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_ENTER_VIDEO_MANUAL_CALIBRATION);
        }
    }

    @Override
    public void finish() {
        // Every finish here reports result code 1006, whether after saving, after a confirmed quit
        // or with nothing changed.
        setResult(1006);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Places the wheel over the lower half of the fragment container. With a 1000px container
        // and a 300px wheel, topMargin becomes 500 and height becomes 500. The wheel becomes
        // visible only after this sizing has run.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mAngleWheelView.getLayoutParams();
        frameLayoutParams.topMargin = mFragmentContainer.getMeasuredHeight() / 2;
        frameLayoutParams.height = Math.max(mAngleWheelView.getMeasuredHeight(), mFragmentContainer.getMeasuredHeight() / 2);
        mAngleWheelView.setLayoutParams(frameLayoutParams);
        mAngleWheelView.setVisibility(View.VISIBLE);
    }

    public void updateUI() {
        // Only the unchanged state with a stored rotation shows the red reduction label, which
        // offers a reset; every other state shows the black finish label.
        if (isEulerUpdated) {
            mDoneTextView.setText(R.string.finish);
            mDoneTextView.setTextColor(Color.BLACK);
        } else {
            if (hasInitialEuler) {
                mDoneTextView.setText(R.string.reduction);
                mDoneTextView.setTextColor(Color.RED);
            } else {
                mDoneTextView.setText(R.string.finish);
                mDoneTextView.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Returns true when any of the three stored Euler values is nonzero; an absent Euler object or
     * all zeros counts as no correction.
     */
    private boolean hasEuler() {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        if (data.getExtraData().getEuler() != null) {
            double[] values = data.getExtraData().getEuler().getValues();
            if ((values[0] != 0) || (values[1] != 0) || (values[2] != 0)) {
                return true;
            } else {
                return false;
            }
        } else if (data.getExtraData().getEuler() == null) {
            return false;
        }
        return true;
    }

    @OnClick(R.id.manual_fix_done)
    public void onDoneButtonClick(View view) {
        // If the rotation was edited, the click saves and closes. If nothing changed but a stored
        // rotation exists, it resets the rotation in the fragment and stays open, marking the
        // reset as an edit so the next click saves it. Otherwise it simply closes. The success
        // event below is counted in all three cases.
        if (isEulerUpdated) {
            saveRotateInfo();
            finish();
        } else {
            if (hasInitialEuler) {
                hasInitialEuler = false;
                isEulerUpdated = true;
                updateUI();
                mFragment.resetEuler();
            } else {
                finish();
            }
        }
        if (SystemUtils.isJpegOrPngOrInsp(mUrl)) {
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_PHOTO_MANUAL_CALIBRATION_SUCCESS);
        } else {
            ARVAnalytics.count(this, AnalyticsEvent.PLAYBACK_PAGE_VIDEO_MANUAL_CALIBRATION_SUCCESS);
        }
    }

    private void saveRotateInfo() {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        if (data.getExtraData().getEuler() == null) {
            data.getExtraData().setEuler(new ExtraDataOperator.Data.ExtraData.Euler());
        }
        // The fragment's trace matrix becomes the Euler values and its orientation becomes the
        // source values, then the file's extra data is written back by path.
        data.getExtraData().getEuler().setValues(mFragment.getTraceMatrixValues());
        data.getExtraData().getEuler().setSrcValues(mFragment.getOrientationValues());
        ExtraDataOperator.getInstace().save(mUrl);
    }

    private void showQuitDialog() {
        // Confirming discards the edits and finishes; cancelling leaves the activity open with its
        // edits intact.
        new AirConfirmDialog()
                .setTitle(R.string.cancel_manual_level)
                .setIcon(R.mipmap.camera_update)
                .setDescription(-1)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), DIALOG_MANUAL_FIX_QUIT);
    }

    @Override
    public void onDegreeChanged() {
        isEulerUpdated = true;
        updateUI();
    }

    @Override
    public void onZDegreeChanged(double changedDegree) {
        isEulerUpdated = true;
        // Adds the fragment's z change to the wheel angle and wraps the sum into (-360, 360). For
        // 350 + 20 = 370, min picks 10 and max keeps 10. For -350 - 20 = -370, min keeps -370 and
        // max picks -10.
        float currentDegree = mAngleWheelView.getAngle() + (float) changedDegree;
        currentDegree = Math.min(currentDegree, currentDegree % 360);
        currentDegree = Math.max(currentDegree, currentDegree % 360);
        mAngleWheelView.setAngle(currentDegree);
        updateUI();
        logger.d("angle " + new DecimalFormat("##.##").format(currentDegree));
    }
}
