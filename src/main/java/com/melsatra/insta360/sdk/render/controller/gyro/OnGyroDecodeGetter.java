/*
 * Hook with no arguments that VideoAntiShakeController.update calls on each accepted update.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public interface OnGyroDecodeGetter {

    void onUpdate();
}
