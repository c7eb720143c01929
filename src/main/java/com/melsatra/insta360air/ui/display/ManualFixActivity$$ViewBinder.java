/*
 * Connects a ManualFixActivity to its layout. bind looks up three required views by id, casts them
 * into the activity's fields, and attaches a debounced click listener on the done view that
 * forwards to onDoneButtonClick. unbind clears those fields again. bind must run after the layout
 * is inflated, because findRequiredView fails when a view is absent.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AngleWheelView;

public class ManualFixActivity$$ViewBinder<T extends ManualFixActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.manual_fix_fragment_container, "field 'mFragmentContainer'");
        target.mFragmentContainer = finder.castView(view, R.id.manual_fix_fragment_container, "field 'mFragmentContainer'");
        view = finder.findRequiredView(source, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
        target.mAngleWheelView = finder.castView(view, R.id.manual_fix_angle_wheel, "field 'mAngleWheelView'");
        // The description names both the field and the handler, so an error for a missing done
        // view mentions each.
        view = finder.findRequiredView(source, R.id.manual_fix_done, "field 'mDoneTextView' and method 'onDoneButtonClick'");
        target.mDoneTextView = finder.castView(view, R.id.manual_fix_done, "field 'mDoneTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneButtonClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listener set in bind stays attached to
        // the done view.
        target.mFragmentContainer = null;
        target.mAngleWheelView = null;
        target.mDoneTextView = null;
    }
}
