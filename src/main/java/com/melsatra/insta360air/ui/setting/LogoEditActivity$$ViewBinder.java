/*
 * Wires the logo editor's panorama view and its three seekbars into a LogoEditActivity through
 * ButterKnife. All four views are required, and unbind nulls them again.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;

public class LogoEditActivity$$ViewBinder<T extends LogoEditActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each id must exist in source or binding fails. The found view is cast to the field's type
     * and stored on target.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.surfaceView, "field 'mSurfaceView'");
        target.mSurfaceView = finder.castView(view, R.id.surfaceView, "field 'mSurfaceView'");
        view = finder.findRequiredView(source, R.id.seekbar_angle, "field 'mAngleSeekbar'");
        target.mAngleSeekbar = finder.castView(view, R.id.seekbar_angle, "field 'mAngleSeekbar'");
        view = finder.findRequiredView(source, R.id.seekbar_rotation, "field 'mRotationSeekbar'");
        target.mRotationSeekbar = finder.castView(view, R.id.seekbar_rotation, "field 'mRotationSeekbar'");
        view = finder.findRequiredView(source, R.id.seekbar_alpha, "field 'mAlphaSeekbar'");
        target.mAlphaSeekbar = finder.castView(view, R.id.seekbar_alpha, "field 'mAlphaSeekbar'");
    }

    /**
     * Clears the four field references. The seekbar listeners set later by the activity stay on
     * the views.
     */
    @Override public void unbind(T target) {
        target.mSurfaceView = null;
        target.mAngleSeekbar = null;
        target.mRotationSeekbar = null;
        target.mAlphaSeekbar = null;
    }
}
