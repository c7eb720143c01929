/*
 * Binds the required panoDisplay view from the source into the activity field, and clears the
 * field again on unbind.
 */
package com.melsatra.insta360air.ui.base;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.pano.PanoDisplay;

public class BasePanoActivity$$ViewBinder<T extends BasePanoActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView uses the quoted field name when it reports a missing view.
		view = finder.findRequiredView(source, R.id.panoDisplay, "field 'panoDisplay'");
		target.panoDisplay = finder.castView(view, R.id.panoDisplay, "field 'panoDisplay'");
	}

	@Override public void unbind(T target) {
		target.panoDisplay = null;
	}
}
