/*
 * A focusable popup pinned to the top of an activity for the daily page's view settings: three
 * effect options, a VR mode switch, a rotation switch and a camera type label. Each user action
 * records an analytics event, updates the local state and then tells the registered listener. The
 * host pushes state in through the setters. updateUI only redraws while the popup is showing, so
 * values set earlier are kept in fields and applied when show calls updateUI after showAtLocation.
 * updateUI calls equals on mEffectStrategy, so setEffectStrategy must be given a non-null value
 * before show.
 */
package com.melsatra.insta360air.widget;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
     * Callbacks the host implements. Each fires after the popup has recorded the user's choice.
     * Only the two switches pass the new boolean; the effect callbacks carry no argument.
     */
    public interface DailySettingsPopupWindowListener {
        void onHeadTrackerEnabled(boolean isEnable);

        void onVREnabled(boolean isEnable);

        void onFishEyeEffectStrategy();

        void onPerspectiveEffectStrategy();

        void onLittleStarEffectStrategy();
    }

    /**
     * Which effect option is highlighted. CIRCULAR is reported to analytics as "perspective" and
     * to the listener through onPerspectiveEffectStrategy.
     */
    public enum EffectStrategy {
        FISHEYE,
        LITTLESTAR,
        CIRCULAR,
    }

    private LinearLayout mSelectionFisheye;
    private LinearLayout mSelectionLittleStar;
    private LinearLayout mSelectionCircular;
    private SwitchCompat mSelectionVRModeSwitcher;
    private SwitchCompat mSelectionRotation;
    private TextView mSelectionCameraType;
    private ImageView mSelectionSetClose;
    /**
     * Source for the three options' selected state in updateUI. It is null until a click or
     * setEffectStrategy sets it.
     */
    private EffectStrategy mEffectStrategy;
    /**
     * While true, the rotation switch is forced on and disabled, and its changes are not written
     * to the DAILY_RORATION preference.
     */
    private boolean mIsVRModeEnabled;
    private String mCameraType;
    private DailySettingsPopupWindowListener mDailySettingsPopupWindowListener;

    /**
     * The content view is inflated with the application context and no parent. Width fills the
     * screen and height wraps the content. Passing true makes the popup focusable.
     */
    public DailySettingsPopupWindow() {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.include_daily_selection_settings, null),
                WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setTouchable(true);
        setAnimationStyle(R.style.selection_popup_window_anim);
        // Returning false lets every touch go through the popup's normal handling.
        setTouchInterceptor(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                }
        );
        mSelectionFisheye = (LinearLayout) getContentView().findViewById(R.id.selection_fisheye);
        mSelectionLittleStar = (LinearLayout) getContentView().findViewById(R.id.selection_little_star);
        mSelectionCircular = (LinearLayout) getContentView().findViewById(R.id.selection_circular);
        mSelectionVRModeSwitcher = (SwitchCompat) getContentView().findViewById(R.id.selection_vRModeSwitcher);
        mSelectionRotation = (SwitchCompat) getContentView().findViewById(R.id.selection_rotation);
        mSelectionCameraType = (TextView) getContentView().findViewById(R.id.selection_camera_type);
        mSelectionSetClose = (ImageView) getContentView().findViewById(R.id.selection_set_close);
        mSelectionSetClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // VR mode changes only the state and the redraw when a listener is registered. Without one
        // the switch still flips and the analytics event is still counted, but the rotation switch
        // is not updated.
        mSelectionVRModeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_OPEN_VR_MODE);
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CLOSE_VR_MODE);
                }

                // updateUI runs after the listener call. Its setChecked on the rotation switch can
                // fire that switch's handler below, so turning VR on also calls
                // onHeadTrackerEnabled(true).
                if (mDailySettingsPopupWindowListener != null) {
                    mIsVRModeEnabled = isChecked;
                    mDailySettingsPopupWindowListener.onVREnabled(isChecked);
                    updateUI();
                }
            }
        });
        // This handler also runs when updateUI changes the switch programmatically, not only on a
        // user tap. Every such change is counted in analytics and passed to the listener.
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
                    // In VR mode the switch is forced on, so its value is not the user's choice
                    // and must not overwrite the stored rotation preference. Example: the
                    // preference is false and VR turns on, so the switch goes to true and the
                    // handler skips the save. When VR turns off, the switch returns to false.
                    if(!mIsVRModeEnabled) {
                        AppValue.setAsBoolean("DAILY_RORATION", isChecked);
                    }
                }
            }
        });
        // The three option handlers follow the same order: analytics, local state, redraw, then
        // the listener.
        mSelectionFisheye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("vision", "fisheye");
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.DAILY_PAGE_CHANGE_VISION, map);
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

    /**
     * The content view is the anchor that supplies the window token. updateUI must come after
     * showAtLocation because it does nothing while the popup is hidden.
     */
    public void show(Activity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        updateUI();
    }

    /**
     * Only one option can be selected, since each compares the single strategy value.
     */
    private void updateUI() {
        if (isShowing()) {
            mSelectionFisheye.setSelected(mEffectStrategy.equals(EffectStrategy.FISHEYE));
            mSelectionLittleStar.setSelected(mEffectStrategy.equals(EffectStrategy.LITTLESTAR));
            mSelectionCircular.setSelected(mEffectStrategy.equals(EffectStrategy.CIRCULAR));
            // Trace: with VR off and a stored preference of true, the switch is checked and
            // enabled. With VR on, it is checked and disabled whatever the preference holds.
            mSelectionRotation.setChecked(mIsVRModeEnabled || AppValue.getAsBoolean("DAILY_RORATION"));
            mSelectionRotation.setEnabled(mIsVRModeEnabled ? false : true);
            mSelectionCameraType.setText(mCameraType);
        }
    }

    /**
     * Calling this while the popup is showing redraws it at once. It does not notify the listener.
     */
    public void setEffectStrategy(EffectStrategy effectStrategy) {
        mEffectStrategy = effectStrategy;
        updateUI();
    }

    /**
     * The text appears on the next redraw. A null value shows an empty label.
     */
    public void setCameraType(String cameraType) {
        mCameraType = cameraType;
        updateUI();
    }

    public void setDailySettingsPopupWindowListener(DailySettingsPopupWindowListener dailySettingsPopupWindowListener) {
        this.mDailySettingsPopupWindowListener = dailySettingsPopupWindowListener;
    }
}
