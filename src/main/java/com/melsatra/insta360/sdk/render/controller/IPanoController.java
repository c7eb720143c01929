package com.melsatra.insta360.sdk.render.controller;

import org.rajawali3d.ATransformable3D;

/**
 * A controller that turns events (touches, frames, sensors) into changes of the objects it holds.
 */
public interface IPanoController {

    /**
     * Handles one event; eventType 1 is a touch (values[0] is the MotionEvent), 2 is a rendered
     * frame (values[0] is the player's gyro data, which may be null).
     */
    void onUpdate(int eventType, Object... values);

    /**
     * The holders are the scene objects the controller moves; BaseImageGyroController skips null
     * entries.
     */
    void setHolders(ATransformable3D... holders);

    ATransformable3D[] getHolders();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void reset();

    void destroy();
}
