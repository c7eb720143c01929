package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import org.rajawali3d.surface.RajawaliSurfaceView;

/**
 * The GL surface a panorama renderer draws on. Touches go to the renderer, which hands them to
 * its controllers, unless the view is told not to take them (then they go on to the parent).
 */
public class PanoramaView extends RajawaliSurfaceView {

    private BasePanoRenderer renderer;
    /**
     * True by default, so a new view turns the panorama on touch.
     */
    private boolean interceptTouchEvent = true;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(BasePanoRenderer renderer) {
        this.renderer = renderer;
        // The renderer gets its view before setSurfaceRenderer hands the renderer to the surface.
        renderer.setGlSurfaceView(this);
        setSurfaceRenderer(renderer);
    }

    public BasePanoRenderer getRenderer() {
        return renderer;
    }

    /**
     * Whether touches on this view turn the panorama; when false the view lets them pass.
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interceptTouchEvent || renderer == null) {
            // Returning false leaves the event unconsumed, so the parent receives it.
            return false;
        }
        renderer.onTouchEvent(event);
        // Consumed even when no controller acts on it, so the rest of the gesture keeps coming to
        // this view.
        return true;
    }
}
