/*
 * Binds LiveTitleActivity's title EditText and routes the confirm and back buttons to onConfirm
 * and back through debounced click listeners. unbind clears only the text field and leaves both
 * listeners on their views.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveTitleActivity$$ViewBinder<T extends LiveTitleActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// A missing id or a wrong view type fails here with an error naming the quoted field.
		view = finder.findRequiredView(source, R.id.ed_title, "field 'edLiveTitle'");
		target.edLiveTitle = (EditText) finder.castView(view, R.id.ed_title, "field 'edLiveTitle'");
		view = finder.findRequiredView(source, R.id.title_confirm, "method 'onConfirm'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(
					View p0
			) {
				target.onConfirm();
			}
		});
		view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(
					View p0
			) {
				target.back();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.edLiveTitle = null;
	}
}
