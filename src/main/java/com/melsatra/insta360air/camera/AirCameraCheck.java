/*
 * One step of the camera check chain, reporting through IAirCameraCheckResult.
 */
package com.melsatra.insta360air.camera;

public abstract class AirCameraCheck {

    public abstract void startCheck(boolean resetTimeout);

    public interface IAirCameraCheckResult {
        void onCheckSuccess();

        void onCheckFail(int errorCode, int subErrorCode);
    }

}
