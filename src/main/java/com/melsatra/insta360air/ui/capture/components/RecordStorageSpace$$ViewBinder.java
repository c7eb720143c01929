package com.melsatra.insta360air.ui.capture.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

/**
 * Binds phoneIv and recordStorageSpaceTv; binding fails if either view is missing.
 */
public class RecordStorageSpace$$ViewBinder<T extends RecordStorageSpace> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.phone_iv, "field 'phoneIv'");
		target.phoneIv = finder.castView(view, R.id.phone_iv, "field 'phoneIv'");
		view = finder.findRequiredView(source, R.id.record_storage_space_tv, "field 'recordStorageSpaceTv'");
		target.recordStorageSpaceTv = finder.castView(view, R.id.record_storage_space_tv, "field 'recordStorageSpaceTv'");
	}

	@Override public void unbind(T target) {
		// Clears both view references so they aren't used after unbind.
		target.phoneIv = null;
		target.recordStorageSpaceTv = null;
	}
}
