package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;

/**
 * Levels a still image by the orientation its camera recorded: on each frame the holders take
 * the gyro orientation.
 */
public abstract class BaseImageGyroController extends PanoramaController {

    public abstract Quaternion getGyroQuaternion();

    @Override
    public void onUpdate(int eventType, Object... values) {
        // Nothing moves while the controller is off, has no holders, or gets an event other than
        // mEventType (a frame by default).
        if (!mEnabled || mHolders == null || !acceptsEvent(eventType)) {
            return;
        }
        // Read once per call, so every holder gets the same orientation in a frame.
        Quaternion quaternion = getGyroQuaternion();
        for (ATransformable3D holder : mHolders) {
            if (holder != null) {
                holder.setOrientation(quaternion);
            }
        }
    }
}
