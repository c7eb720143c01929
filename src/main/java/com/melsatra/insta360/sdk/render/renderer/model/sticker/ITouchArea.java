package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.vector.Vector3;

/**
 * A touchable part of the panorama (a sticker) that the gesture controller asks before it turns
 * a touch into a view change. Areas with a higher z-index are asked first.
 */
public interface ITouchArea {

    /**
     * Whether the touch at x, y (with its ray point on the sphere, may be null) falls on the area.
     */
    boolean contains(int[] viewport, float x, float y, Vector3 screenTouchVec);

    /**
     * Returns 1 when the area takes the touch, 2 when it takes it and the view moves too, any
     * other value to pass it on.
     */
    int onAreaTouched(MotionEvent event, RenderModel renderModel, int[] viewport);

    /**
     * Returns true when the area takes the two-finger gesture.
     */
    boolean onAreaMultiTouched(MotionEvent event);

    /**
     * Called on an area to drop its selected state.
     */
    void setUnselected();

    /**
     * Areas with a higher value are asked first, so the area drawn on top takes a touch before the
     * ones under it.
     */
    int getZIndex();
}
