/*
 * Fills ExposureParamPanel's wheelView and autoCheckBox fields and attaches a checked-change
 * listener to the checkbox that forwards to target.onAutoCheckedChanged; unbind clears both
 * fields.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ExposureParamPanel$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.panels.ExposureParamPanel> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.exposureWheelView, "field 'wheelView'");
        target.wheelView = finder.castView(view, R.id.exposureWheelView, "field 'wheelView'");
        // The listener is attached at bind time, so every later setChecked on the box, including
        // calls from the panel's own code, runs onAutoCheckedChanged.
        view = finder.findRequiredView(source, R.id.autoCheckBox, "field 'autoCheckBox' and method 'onAutoCheckedChanged'");
        target.autoCheckBox = finder.castView(view, R.id.autoCheckBox, "field 'autoCheckBox'");
        ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
                new android.widget.CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            android.widget.CompoundButton p0,
                            boolean p1
                    ) {
                        target.onAutoCheckedChanged(p0, p1);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listener stays attached to the checkbox view.
        target.wheelView = null;
        target.autoCheckBox = null;
    }
}
