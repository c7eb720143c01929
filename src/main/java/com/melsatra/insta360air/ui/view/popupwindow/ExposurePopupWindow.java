/*
 * Shows a wheel of exposure values beside an auto checkbox and reports each chosen value to a
 * listener. The constructor turns the float list into string labels for the wheel. getIndexByValue
 * later parses those labels back to find a value's index, so wheel order matches list order. The
 * checkbox and the wheel keep each other in step: checking auto moves the wheel to the 0 entry,
 * and landing the wheel on 0 checks and locks the box. setValue syncs both controls from outside.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ExposurePopupWindow extends PopupWindow {

    private CheckBox mAutoCheckBox;
    private WheelView mWheelView;
    private IOnExposureChangeListener mOnExposureChangeListener;

    public interface IOnExposureChangeListener {

        void onExposureChange(float exposure);

    }

    public ExposurePopupWindow(final List<Float> exposureList, IOnExposureChangeListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_exposure, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAutoCheckBox = (CheckBox) getContentView().findViewById(R.id.popup_exposure_auto);
        mWheelView = (WheelView) getContentView().findViewById(R.id.popup_exposure_wheel);

        // Labels come from String.valueOf, so a list of -1.0, 0.0, 1.0 gives "-1.0", "0.0", "1.0";
        // getIndexByValue relies on these parsing back to the same floats.
        List<String> wheelDataSource = new ArrayList<>();
        for (Float exposureValue : exposureList) {
            wheelDataSource.add(String.valueOf(exposureValue));
        }
        mWheelView.setItems(wheelDataSource);

        mAutoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking is handled. The box is disabled once checked so the user cannot
                // uncheck it, and it is enabled again only when the wheel lands on a non-zero
                // value.
                if (isChecked) {
                    // 自动曝光, 对应数值 0
                    int position = getIndexByValue(0);
                    mWheelView.selectIndex(position);
                    mAutoCheckBox.setEnabled(false); // 设置不可点击
                    if (mOnExposureChangeListener != null) {
                        mOnExposureChangeListener.onExposureChange(0);
                    }
                }
            }
        });
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {

            }

            @Override
            public void onWheelItemChanged(WheelView parent, int position) {
                // Unboxes the list entry and compares it numerically, so an entry of 0.0 counts as
                // auto.
                if (exposureList.get(position) == 0) {
                    mAutoCheckBox.setChecked(true);
                    mAutoCheckBox.setEnabled(false);
                } else {
                    mAutoCheckBox.setChecked(false);
                    mAutoCheckBox.setEnabled(true);
                }
                if (mOnExposureChangeListener != null) {
                    mOnExposureChangeListener.onExposureChange(exposureList.get(position));
                }
            }
        });
        mOnExposureChangeListener = listener;
    }

    /**
     * 设置当前值
     */
    public void setValue(float value) {
        // Checks auto only for exactly 0; with labels -1.0, 0.0, 1.0, setValue(0) checks the box
        // and selects index 1.
        mAutoCheckBox.setChecked(value == 0 ? true : false);
        int index = getIndexByValue(value);
        mWheelView.selectIndex(index);
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * Linear scan over the wheel labels, parsing each back to a float; returns the first match, or
     * -1 when the value is not in the list.
     */
    private int getIndexByValue(float value) {
        for (int i = 0; i < mWheelView.getItems().size(); i++) {
            if (Float.valueOf(mWheelView.getItems().get(i)) == value) {
                return i;
            }
        }
        return -1;
    }

}
