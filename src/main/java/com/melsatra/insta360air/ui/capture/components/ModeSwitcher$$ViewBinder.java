/*
 * Finds the required radioGroup view in the source and stores it on the target; unbind sets that
 * field back to null.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ModeSwitcher$$ViewBinder<T extends ModeSwitcher> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
		target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
	}

	@Override public void unbind(T target) {
		target.radioGroup = null;
	}
}
