/*
 * Lets the user set camera exposure from a wheel of supported values, or switch to auto exposure
 * with a checkbox. Turning the wheel applies the value to the AirCamera at once and unchecks auto.
 * The CameraParamChangedEvent is posted only when a wheel item is selected, or when auto is
 * checked, which also moves the wheel to 0. Showing the panel moves the wheel to the camera's
 * current exposure. Each camera call is skipped when AirCamera.getInstance returns null.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_exposure_panel)
public class ExposureParamPanel extends LinearLayout implements WheelView.OnWheelItemSelectedListener {

    @Bind(R.id.exposureWheelView)
    WheelView wheelView;
    @Bind(R.id.autoCheckBox)
    CheckBox autoCheckBox;

    /**
     * Supported values in wheel order; a wheel position is an index into this list.
     */
    private List<Float> supportedExposure;

    public ExposureParamPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initUI checks the auto checkbox, whose listener needs the list that initData sets.
        initData();
        initUI();
    }

    private void initUI() {
        wheelView.setOnWheelItemSelectedListener(this);

        AirCamera camera = AirCamera.getInstance();
        if (camera != null) {
            autoCheckBox.setChecked(camera.isAutoExposure());
        }
    }

    private void initData() {
        CameraParamProvider cameraParamProvider = CameraParamProvider.getInstance();
        supportedExposure = cameraParamProvider.getSupportedExposure();
        List<String> itemValues = new ArrayList<>();
        for (Float exposure : supportedExposure) {
            // Labels come from String.valueOf on each float, so 0 shows as 0.0.
            itemValues.add(String.valueOf(exposure));
        }
        wheelView.setItems(itemValues);
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int position) {
        Float exposure = supportedExposure.get(position);

        // Unchecking here runs onAutoCheckedChanged with false, which turns auto exposure off
        // before the new value is applied.
        if (autoCheckBox.isChecked()) {
            autoCheckBox.setChecked(false);
        }
        AirCamera camera = AirCamera.getInstance();
        if (camera != null) {
            camera.setAutoExposure(false);
            camera.setExposure(exposure);
        }
    }

    @Override
    public void onWheelItemSelected(WheelView wheelView, int position) {
        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Falls back to 0 when there is no camera. indexOf compares with Float equality, so
            // the camera value must match a listed value exactly, or -1 is passed to selectIndex.
            float exposure = 0;
            AirCamera camera = AirCamera.getInstance();
            if (camera != null) {
                exposure = camera.getExposure();
            }
            int exposureIndex = supportedExposure.indexOf(exposure);
            wheelView.selectIndex(exposureIndex);
        }
    }

    @OnCheckedChanged(R.id.autoCheckBox)
    public void onAutoCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (isChecked) {
            // Finds where 0 sits in the list; for example, in [-1.0, -0.5, 0.0, 0.5] it is index
            // 2.
            int zeroIndex = supportedExposure.indexOf(0f);
            wheelView.selectIndex(zeroIndex);
        }

        AirCamera camera = AirCamera.getInstance();
        if (camera != null) {
            if (isChecked) {
                camera.setAutoExposure(true);
                camera.setExposure(0f);
                EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
            } else {
                camera.setAutoExposure(false);
            }
        }
    }
}
