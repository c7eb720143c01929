/*
 * Stand-in for the native USB camera driver (libminicamera) behind
 * com.melsatra.minicamera.Driver: under Robolectric its native methods talk to the StandInCamera
 * attached at the device path the app opens.
 */
package stubs.robolectric.minicamera;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

// the driver's types are named, not imported, so that this compiles while the camera part is
// out of the build
@Implements(className = "com.melsatra.minicamera.Driver", isInAndroidSdk = false)
public class ShadowDriver {

    private StandInCamera mCamera;

    @Implementation
    protected int nativeOpen(String usbSysPath) {
        StandInCamera camera = StandInCamera.find(usbSysPath);
        if (camera == null) {
            return StandInCamera.ERR_USB_NO_DEVICE;
        }
        int retv = camera.open();
        if (retv == StandInCamera.OK) {
            mCamera = camera;
        }
        return retv;
    }

    @Implementation
    protected void nativeClose() {
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    @Implementation
    protected long nativeGetCameraTime() {
        return mCamera != null ? mCamera.cameraTimeUs() : 0;
    }

    @Implementation
    protected int nativeStartStreaming(int format, int width, int height, int fps, int bitrate, int timestampOpt,
                                       int stillFormat, int stillWidth, int stillHeight) {
        if (mCamera == null) {
            return StandInCamera.ERR_USB_NO_DEVICE;
        }
        return mCamera.startStreaming(format, width, height, fps, bitrate, stillFormat, stillWidth, stillHeight);
    }

    @Implementation
    protected int nativeStopStreaming() {
        return mCamera != null ? mCamera.stopStreaming() : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeReadFrame(@ClassName("com.melsatra.minicamera.VideoFrame") Object frame, int timeoutMs) {
        if (mCamera == null) {
            return StandInCamera.ERR_USB_NO_DEVICE;
        }
        Object[] result = mCamera.readFrame(timeoutMs);
        if (result == null) {
            return StandInCamera.ERR_CAMERA;
        }
        ReflectionHelpers.setField(frame, "data", result[0]);
        ReflectionHelpers.setField(frame, "timestamp", result[1]);
        ReflectionHelpers.setField(frame, "isStillImage", result[2]);
        return StandInCamera.OK;
    }

    @Implementation
    protected int nativeCaptureStillImage() {
        return mCamera != null ? mCamera.captureStillImage() : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeReadStorage(int area, @ClassName("com.melsatra.minicamera.ByteBuf") Object out) {
        byte[] data = mCamera != null ? mCamera.readArea(area) : null;
        if (data == null) {
            return StandInCamera.ERR_USB_NO_DEVICE;
        }
        ReflectionHelpers.setField(out, "data", data);
        ReflectionHelpers.setField(out, "offset", 0);
        ReflectionHelpers.setField(out, "size", data.length);
        return StandInCamera.OK;
    }

    @Implementation
    protected int nativeWriteStorage(int area, byte[] data) {
        return mCamera != null ? mCamera.writeArea(area, data) : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeSetWriteProtectionArea(int area) {
        return mCamera != null ? mCamera.protectArea(area) : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeReadVersion(@ClassName("com.melsatra.minicamera.FwVersionInfo") Object versionInfo) {
        if (mCamera == null) {
            return StandInCamera.ERR_USB_NO_DEVICE;
        }
        ReflectionHelpers.setField(versionInfo, "releaseName", mCamera.releaseName());
        ReflectionHelpers.setField(versionInfo, "versionValue", mCamera.versionValue());
        return StandInCamera.OK;
    }

    @Implementation
    protected String nativeReadBuildDate() {
        return mCamera != null ? mCamera.buildDate() : null;
    }

    @Implementation
    protected int nativeLedCtrl(int on, int color, int blink, int period) {
        return mCamera != null ? mCamera.led(on, color, blink, period) : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected static void nativeSetCameraDevMode(boolean devMode) {
        // the stand-in has no developer mode
    }

    @Implementation
    protected int nativeSetXU(int control, int value) {
        return mCamera != null ? mCamera.setControl(control, value) : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeVerify() {
        return mCamera != null ? mCamera.verify() : StandInCamera.ERR_USB_NO_DEVICE;
    }

    @Implementation
    protected int nativeSetJpegQfactor(int qfactor) {
        return mCamera != null ? mCamera.setJpegQfactor(qfactor) : StandInCamera.ERR_USB_NO_DEVICE;
    }
}
