/*
 * Shows a top-anchored settings panel for the daily view that lets the user pick one of three view
 * effects and toggle VR mode and rotation tracking. Each control counts an analytics event,
 * updates the window's own state, and notifies the registered listener. updateUI pushes that state
 * back into the views, but only while the window is showing, so values set earlier are applied by
 * show. Rotation is tied to VR: while VR is on, the rotation switch is forced on and disabled, and
 * the stored rotation preference is left untouched.
 */
package com.melsatra.insta360air.ui.daily;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;

import java.util.HashMap;

public class DailySettingsPopupWindow extends PopupWindow {

    /**
     * The effect currently highlighted in the panel; CIRCULAR is reported to listeners and
     * analytics as "perspective".
     */
    public enum EffectStrategy {
        FISHEYE, LITTLESTAR, CIRCULAR
    }

    /**
     * Callbacks fire only after the window has updated its own state, so a listener that reads
     * back the window sees the new values.
     */
    public interface DailySettingsPopupWindowListener {

        void onFishEyeEffectStrategy();

        void onLittleStarEffectStrategy();

        void onPerspectiveEffectStrategy();

        void onVREnabled(boolean checked);

        void onHeadTrackerEnabled(boolean checked);

    }

    /**
     * Compared with equals in updateUI, so it must be set through setEffectStrategy before show.
     */
    private EffectStrategy mEffectStrategy;
    private String mCameraType;
    /**
     * Changed only by the VR switch, and only when a listener is registered.
     */
    private boolean mIsVRModeEnabled;

    private LinearLayout mSelectionFisheye;
    private LinearLayout mSelectionLittleStar;
    private LinearLayout mSelectionCircular;
    private SwitchCompat mSelectionVRModeSwitcher;
    private SwitchCompat mSelectionRotation;
    private TextView mSelectionCameraType;
    private ImageView mSelectionSetClose;

    private DailySettingsPopupWindowListener mDailySettingsPopupWindowListener;

    public DailySettingsPopupWindow() {

        // Inflated from the application context with no parent; the last argument makes the window
        // focusable, and it spans the full width with content height.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.include_daily_selection_settings, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setTouchable(true);
        setAnimationStyle(R.style.selection_popup_window_anim);
        // Returning false lets every touch reach the popup's normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mSelectionFisheye = (LinearLayout) getContentView().findViewById(R.id.selection_fisheye);
        mSelectionLittleStar = (LinearLayout) getContentView().findViewById(R.id.selection_little_star);
        mSelectionCircular = (LinearLayout) getContentView().findViewById(R.id.selection_circular);
        mSelectionVRModeSwitcher = (SwitchCompat) getContentView().findViewById(R.id.selection_vRModeSwitcher);
        mSelectionRotation = (SwitchCompat) getContentView().findViewById(R.id.selection_rotation);
        mSelectionCameraType = (TextView) getContentView().findViewById(R.id.selection_camera_type);

        // 关闭按钮
        mSelectionSetClose = (ImageView) getContentView().findViewById(R.id.selection_set_close);
        mSelectionSetClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSelectionVRModeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_OPEN_VR_MODE);
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CLOSE_VR_MODE);
                }
                // With no listener the switch still moves and is counted, but VR state and the
                // rotation switch stay unchanged.
                if (mDailySettingsPopupWindowListener != null) {
                    // The flag must be set before updateUI, which reads it. Example: turning VR on
                    // sets it true, and updateUI then checks and disables rotation.
                    DailySettingsPopupWindow.this.mIsVRModeEnabled = isChecked;
                    mDailySettingsPopupWindowListener.onVREnabled(isChecked);
                    // updateUI calls setChecked on the rotation switch, which fires its listener
                    // if the state changes. So enabling VR also reports
                    // onHeadTrackerEnabled(true).
                    updateUI();
                }
            }
        });
        mSelectionRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_OPEN_GYRO);
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CLOSE_GYRO);
                }
                if (mDailySettingsPopupWindowListener != null) {
                    mDailySettingsPopupWindowListener.onHeadTrackerEnabled(isChecked);
                    // The preference is saved only outside VR mode, so the forced rotation under
                    // VR never overwrites the user's own choice.
                    if (!DailySettingsPopupWindow.this.mIsVRModeEnabled) {
                        AppValue.setAsBoolean("daily_rotation", isChecked);
                    }
                }
            }
        });

        mSelectionFisheye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("vision", "fisheye");
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CHANGE_VISION, map);

                // State and highlight are updated before the listener runs, so a listener
                // exception cannot leave the panel showing the old effect.
                mEffectStrategy = EffectStrategy.FISHEYE;
                updateUI();
                if (mDailySettingsPopupWindowListener != null) {
                    mDailySettingsPopupWindowListener.onFishEyeEffectStrategy();
                }
            }
        });
        mSelectionLittleStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("vision", "littlestar");
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CHANGE_VISION, map);

                mEffectStrategy = EffectStrategy.LITTLESTAR;
                updateUI();
                if (mDailySettingsPopupWindowListener != null) {
                    mDailySettingsPopupWindowListener.onLittleStarEffectStrategy();
                }
            }
        });
        mSelectionCircular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("vision", "perspective");
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CHANGE_VISION, map);

                mEffectStrategy = EffectStrategy.CIRCULAR;
                updateUI();
                if (mDailySettingsPopupWindowListener != null) {
                    mDailySettingsPopupWindowListener.onPerspectiveEffectStrategy();
                }
            }
        });
    }

    public void show(Activity activity) {
        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Anchored to the activity's content view at the top with no offset.
        showAtLocation(rootview, Gravity.TOP, 0, 0);
        // Must follow showAtLocation, because updateUI does nothing until isShowing is true.
        updateUI();
    }

    private void updateUI() {
        if (isShowing()) {
            mSelectionFisheye.setSelected(mEffectStrategy.equals(EffectStrategy.FISHEYE));
            mSelectionLittleStar.setSelected(mEffectStrategy.equals(EffectStrategy.LITTLESTAR));
            mSelectionCircular.setSelected(mEffectStrategy.equals(EffectStrategy.CIRCULAR));
            // Checked if VR is on or the saved "daily_rotation" preference is true. Example: VR
            // off and preference false leaves it unchecked and enabled. Because this goes through
            // setChecked, a change fires the rotation listener.
            mSelectionRotation.setChecked(mIsVRModeEnabled || AppValue.getAsBoolean("daily_rotation"));
            mSelectionRotation.setEnabled(!mIsVRModeEnabled);
            mSelectionCameraType.setText(mCameraType);
        }
    }

    /**
     * Safe to call before show: the value is stored and applied when the window opens.
     */
    public void setEffectStrategy(EffectStrategy effectStrategy) {
        mEffectStrategy = effectStrategy;
        updateUI();
    }

    public void setCameraType(String cameraType) {
        mCameraType = cameraType;
        updateUI();
    }

    /**
     * Does not refresh the views; until a listener is set, the switches update no state.
     */
    public void setDailySettingsPopupWindowListener(DailySettingsPopupWindowListener dailySettingsPopupWindowListener) {
        mDailySettingsPopupWindowListener = dailySettingsPopupWindowListener;
    }

}
