/*
 * Wraps the native camera library in package-private methods: the static block loads it, open
 * binds a USB device path, and the streaming, frame, still and control calls pass their native
 * result codes back raw. Storage areas are read and written as byte arrays, as UTF-8 strings or as
 * a two-byte version, and those calls turn any nonzero code into an exception through check.
 * readFrame clears the given VideoFrame before the native fill, so one frame object can be passed
 * to it again and again.
 */
package com.melsatra.minicamera;

import android.content.Context;

import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.nativehelper.SysInfo;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Java side of the native USB camera driver (libminicamera): stream control, frame reading,
 * still capture, extension-unit controls and the camera's storage areas (uuid, offset,
 * activation, serial, app data, data layout version).
 * Native results: 0 is success; ERR_USB_* are transfer failures (UsbIOException), any other
 * negative value is an error answered by the camera (CameraIOException).
 */
class Driver {
    private static final String TAG = "MiniCamera";

    /**
     * Area ids handed to the native storage read and write calls; setWriteProtectionArea takes an
     * area as a raw int.
     */
    static final int AREA_UUID = 1;
    static final int AREA_OFFSET = 2;
    static final int AREA_ACTIVATION = 3;
    static final int AREA_SERIAL = 4;
    static final int AREA_APP_DATA = 5;
    static final int AREA_DATA_LAYOUT_VERSION = 6;

    /**
     * Control ids for nativeSetXU; each setter below pairs one id with its value.
     */
    static final int XU_POWER_LINE_FREQUENCY = 1;
    static final int XU_AUTO_EXPOSE = 2;
    static final int XU_ISO = 3;
    static final int XU_EV = 4;
    static final int XU_WHITE_BALANCE = 5;
    static final int XU_SHUTTER = 6;

    /**
     * The USB failure codes form the contiguous range -1002..-1000 that isUsbError tests; every
     * other nonzero code is treated as a camera error.
     */
    static final int ERR_USB_TRANSFER = -1000;
    static final int ERR_USB_TIMEOUT = -1001;
    static final int ERR_USB_NO_DEVICE = -1002;

    static {
        // Loads the library when the class initializes, so it is in place before any native method
        // of an instance can run.
        System.loadLibrary("minicamera");
    }

    Driver(Context context) {
        // the native layer finds the connection handed over by UsbHelper through SysInfo
        SysInfo.init(context);
    }

    int open(String usbSysPath) {
        // A null path returns the USB no-device code without calling native code, so callers
        // handle it like a missing device.
        if (usbSysPath == null) {
            Log.e(TAG, "driver open: no device path");
            return ERR_USB_NO_DEVICE;
        }
        return nativeOpen(usbSysPath);
    }

    void close() {
        nativeClose();
    }

    /**
     * Camera clock in microseconds.
     */
    long getCameraTime() {
        return nativeGetCameraTime();
    }

    int startStreaming(int format, int width, int height, int fps, int bitrate, int timestampOpt,
                       int stillFormat, int stillWidth, int stillHeight) {
        // Returns the native code unchanged; the streaming, frame and control calls leave checking
        // to the caller, unlike the storage calls.
        return nativeStartStreaming(format, width, height, fps, bitrate, timestampOpt, stillFormat, stillWidth, stillHeight);
    }

    int stopStreaming() {
        return nativeStopStreaming();
    }

    /**
     * timeoutMs -1 waits for the next frame. frame.data stays null when none came in time.
     */
    int readFrame(VideoFrame frame, int timeoutMs) {
        // Clearing the fields first means a reused frame that the native read does not fill keeps
        // no data, timestamp or still flag from the previous frame.
        frame.data = null;
        frame.timestamp = 0;
        frame.isStillImage = false;
        return nativeReadFrame(frame, timeoutMs);
    }

    int captureStillImage() {
        return nativeCaptureStillImage();
    }

    CameraDataLayoutVersion readDataLayoutVersion() throws CameraIOException, UsbIOException {
        byte[] data = readArea(AREA_DATA_LAYOUT_VERSION, "data layout version");
        // An empty area comes back from readArea as a zero-length array, so an unset version ends
        // here with a CameraIOException carrying -1.
        if (data.length < 2) {
            throw new CameraIOException("data layout version not set", -1);
        }
        // Masking with 0xff reads each byte unsigned, so a stored byte -1 becomes 255 instead of
        // -1.
        return new CameraDataLayoutVersion(data[0] & 0xff, data[1] & 0xff);
    }

    void writeDataLayoutVersion(CameraDataLayoutVersion version) throws CameraIOException, UsbIOException {
        // The casts keep only the low eight bits, so a major of 258 is stored as 2.
        writeArea(AREA_DATA_LAYOUT_VERSION, new byte[]{(byte) version.major, (byte) version.minor}, "data layout version");
    }

    String readCameraPanoOffset() throws CameraIOException, UsbIOException {
        return readString(AREA_OFFSET, "offset");
    }

    void writeCameraPanoOffset(String offset) throws CameraIOException, UsbIOException {
        writeString(AREA_OFFSET, offset, "offset");
    }

    String readCameraUUID() throws CameraIOException, UsbIOException {
        return readString(AREA_UUID, "uuid");
    }

    void writeCameraUUID(String uuid) throws CameraIOException, UsbIOException {
        writeString(AREA_UUID, uuid, "uuid");
    }

    String readCameraSerialInfo() throws CameraIOException, UsbIOException {
        return readString(AREA_SERIAL, "serial");
    }

    void writeCameraSerialInfo(String serial) throws CameraIOException, UsbIOException {
        writeString(AREA_SERIAL, serial, "serial");
    }

    String readCameraActivationInfo() throws CameraIOException, UsbIOException {
        return readString(AREA_ACTIVATION, "activation info");
    }

    void writeCameraActivationInfo(String data) throws CameraIOException, UsbIOException {
        writeString(AREA_ACTIVATION, data, "activation info");
    }

    String readCameraAppData() throws CameraIOException, UsbIOException {
        return readString(AREA_APP_DATA, "app data");
    }

    void writeCameraAppData(String data) throws CameraIOException, UsbIOException {
        writeString(AREA_APP_DATA, data, "app data");
    }

    /**
     * Once an area is protected, the camera refuses writes to it.
     */
    void setWriteProtectionArea(int area) throws CameraIOException, UsbIOException {
        check(nativeSetWriteProtectionArea(area), "protect area " + area);
    }

    void readVersion(FwVersionInfo versionInfo) throws IOException {
        // The native call fills versionInfo in place; a nonzero code is thrown instead of
        // returned.
        check(nativeReadVersion(versionInfo), "firmware version");
    }

    /**
     * null when the camera does not answer.
     */
    String readBuildDate() {
        return nativeReadBuildDate();
    }

    int ledCtrl(int on, int color, int blink, int period) {
        return nativeLedCtrl(on, color, blink, period);
    }

    static void setCameraDevMode(boolean devMode) {
        nativeSetCameraDevMode(devMode);
    }

    /**
     * 1: 50 Hz, 2: 60 Hz.
     */
    int setPowerLineFrequency(int frequency) {
        return nativeSetXU(XU_POWER_LINE_FREQUENCY, frequency);
    }

    int setAutoExposeXU(boolean autoExpose) {
        // The boolean is sent as 1 for on and 0 for off.
        return nativeSetXU(XU_AUTO_EXPOSE, autoExpose ? 1 : 0);
    }

    int setISOXU(int iso) {
        return nativeSetXU(XU_ISO, iso);
    }

    int setEVXU(int ev) {
        return nativeSetXU(XU_EV, ev);
    }

    int setWhiteBalanceXU(int wb) {
        return nativeSetXU(XU_WHITE_BALANCE, wb);
    }

    int setShutterXU(int shutter) {
        return nativeSetXU(XU_SHUTTER, shutter);
    }

    /**
     * The camera's answer to the verify request (0 for a genuine camera).
     */
    int verify() throws UsbIOException {
        int retv = nativeVerify();
        // Only the three USB codes throw; any other value, zero or not, is the camera's answer and
        // is returned.
        if (isUsbError(retv)) {
            throw new UsbIOException("verify", retv);
        }
        return retv;
    }

    void setJpegQfactor(int qfactor) throws UsbIOException {
        int retv = nativeSetJpegQfactor(qfactor);
        // Any nonzero code throws UsbIOException here, including codes outside the USB range.
        if (retv != 0) {
            throw new UsbIOException("set jpeg q factor " + qfactor, retv);
        }
    }

    private byte[] readArea(int area, String what) throws CameraIOException, UsbIOException {
        // The native read fills data, offset and size of this slice; a successful read that leaves
        // data null yields an empty array.
        ByteBuf buf = new ByteBuf();
        check(nativeReadStorage(area, buf), "read " + what);
        if (buf.data == null) {
            return new byte[0];
        }
        byte[] data = new byte[buf.size];
        // Copies exactly size bytes starting at offset into a new array, so the result holds only
        // the area's content.
        System.arraycopy(buf.data, buf.offset, data, 0, buf.size);
        return data;
    }

    private void writeArea(int area, byte[] data, String what) throws CameraIOException, UsbIOException {
        check(nativeWriteStorage(area, data), "write " + what);
    }

    private String readString(int area, String what) throws CameraIOException, UsbIOException {
        return new String(readArea(area, what), StandardCharsets.UTF_8);
    }

    private void writeString(int area, String value, String what) throws CameraIOException, UsbIOException {
        // A null value is written as zero bytes rather than failing.
        writeArea(area, (value != null ? value : "").getBytes(StandardCharsets.UTF_8), what);
    }

    private static boolean isUsbError(int retv) {
        // With codes below zero, -1000 is the upper and -1002 the lower bound: -1001 passes, while
        // -999 and -1003 do not.
        return retv <= ERR_USB_TRANSFER && retv >= ERR_USB_NO_DEVICE;
    }

    private static void check(int retv, String what) throws CameraIOException, UsbIOException {
        // Zero is success; every other code, positive ones too, is logged and thrown.
        if (retv == 0) {
            return;
        }
        Log.e(TAG, what + " failed: " + retv);
        // The range test decides the type: -1001 becomes UsbIOException, -5 becomes
        // CameraIOException.
        if (isUsbError(retv)) {
            throw new UsbIOException(what, retv);
        }
        throw new CameraIOException(what, retv);
    }

    /**
     * Native entry points; their int results are the codes that check, isUsbError and the
     * raw-returning methods pass on.
     */
    private native int nativeOpen(String usbSysPath);

    private native void nativeClose();

    private native long nativeGetCameraTime();

    private native int nativeStartStreaming(int format, int width, int height, int fps, int bitrate, int timestampOpt,
                                            int stillFormat, int stillWidth, int stillHeight);

    private native int nativeStopStreaming();

    private native int nativeReadFrame(VideoFrame frame, int timeoutMs);

    private native int nativeCaptureStillImage();

    private native int nativeReadStorage(int area, ByteBuf out);

    private native int nativeWriteStorage(int area, byte[] data);

    private native int nativeSetWriteProtectionArea(int area);

    private native int nativeReadVersion(FwVersionInfo versionInfo);

    private native String nativeReadBuildDate();

    private native int nativeLedCtrl(int on, int color, int blink, int period);

    /**
     * Static, so setCameraDevMode can be called before any Driver is constructed.
     */
    private static native void nativeSetCameraDevMode(boolean devMode);

    private native int nativeSetXU(int control, int value);

    private native int nativeVerify();

    private native int nativeSetJpegQfactor(int qfactor);
}
