/*
 * Wires the views of the more-settings panel into a PlayerMoreSettingPanel through ButterKnife.
 * Binding copies seven child views into the panel's fields and attaches click handlers for the
 * manual-fix and delete rows. Unbinding releases those fields again. The panel must already
 * contain its inflated layout before bind runs, because every lookup here is required.
 */
package com.melsatra.insta360air.ui.display.components;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class PlayerMoreSettingPanel$$ViewBinder<T extends PlayerMoreSettingPanel> implements ButterKnife.ViewBinder<T> {
    /**
     * Each required lookup fails at once if its id is absent from source. The view is then cast to
     * the declared field type and stored on target. The description string names the field or
     * method, so a missing id can be traced back to its member.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.vtModeSwitcher, "field 'vtModeSwitcher'");
        target.vtModeSwitcher = finder.castView(view, R.id.vtModeSwitcher, "field 'vtModeSwitcher'");
        view = finder.findRequiredView(source, R.id.autoCorrectSwitcher, "field 'autoCorrectSwitcher'");
        target.autoCorrectSwitcher = finder.castView(view, R.id.autoCorrectSwitcher, "field 'autoCorrectSwitcher'");
        // The manual-fix row is both stored in a field and given a click handler, so one lookup
        // serves both.
        view = finder.findRequiredView(source, R.id.manualFixItem, "field 'manualFixItem' and method 'onManualFixItemClick'");
        target.manualFixItem = finder.castView(view, R.id.manualFixItem, "field 'manualFixItem'");
        // DebouncingOnClickListener drops further clicks that arrive before the current one is
        // handled. A double tap therefore posts a single manual-fix request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onManualFixItemClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.autoManualFixItem, "field 'autoManualFixItem'");
        target.autoManualFixItem = finder.castView(view, R.id.autoManualFixItem, "field 'autoManualFixItem'");
        view = finder.findRequiredView(source, R.id.anti_shake_Switcher, "field 'mAntiShakeSwitcher'");
        target.mAntiShakeSwitcher = finder.castView(view, R.id.anti_shake_Switcher, "field 'mAntiShakeSwitcher'");
        view = finder.findRequiredView(source, R.id.anti_shake, "field 'mAntiShakeLayout'");
        target.mAntiShakeLayout = finder.castView(view, R.id.anti_shake, "field 'mAntiShakeLayout'");
        view = finder.findRequiredView(source, R.id.purple_boundary_Switcher, "field 'mPurpleBoundarySwitcher'");
        target.mPurpleBoundarySwitcher = finder.castView(view, R.id.purple_boundary_Switcher, "field 'mPurpleBoundarySwitcher'");
        // The delete row has no field; it is looked up only to attach the listener that forwards
        // clicks to onDeleteItemClick.
        view = finder.findRequiredView(source, R.id.deleteItem, "method 'onDeleteItemClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDeleteItemClick(p0);
            }
        });
    }

    /**
     * Nulls the seven bound fields but leaves the click listeners attached to their views.
     */
    @Override public void unbind(T target) {
        target.vtModeSwitcher = null;
        target.autoCorrectSwitcher = null;
        target.manualFixItem = null;
        target.autoManualFixItem = null;
        target.mAntiShakeSwitcher = null;
        target.mAntiShakeLayout = null;
        target.mPurpleBoundarySwitcher = null;
    }
}
