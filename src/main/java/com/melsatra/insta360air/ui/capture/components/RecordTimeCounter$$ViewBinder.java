/*
 * Finds the required timeTextView and red_point views in the source and assigns them to the
 * target; unbind nulls both fields.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class RecordTimeCounter$$ViewBinder<T extends RecordTimeCounter> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.timeTextView, "field 'timeTextView'");
		target.timeTextView = finder.castView(view, R.id.timeTextView, "field 'timeTextView'");
		view = finder.findRequiredView(source, R.id.red_point, "field 'redPoint'");
		target.redPoint = finder.castView(view, R.id.red_point, "field 'redPoint'");
	}

	@Override public void unbind(T target) {
		target.timeTextView = null;
		target.redPoint = null;
	}
}
