/*
 * Tests MiniCamera against a StandInCamera that is attached through Robolectric's UsbManager. The
 * tests cover opening the camera and reading its serial, firmware and activation info; the error
 * when no camera is attached; a still capture taken during a direct-decoding stream; gyro
 * stabilizing switched on while streaming; and a firmware burn whose USB permission is refused.
 * Every callback appends a short string to mEvents. Callbacks are posted to a main-looper Handler,
 * so waitFor polls its condition while idling that looper. setUp gives each test a fresh
 * MiniCamera, and tearDown releases it.
 */
package com.melsatra.minicamera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.minicamera.airfwupgrade.FWUpdater;
import com.melsatra.minicamera.render.RenderMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.robolectric.minicamera.StandInCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniCameraTest {

    /**
     * Callback events in the order they arrived. The tests read them by index, for example "open"
     * at 0 and then "still 0 <path>" at 1.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Application mApp;
    private MiniCamera mCamera;

    private final Callbacks mCallbacks = new Callbacks() {
        @Override
        public void onOpenComplete() {
            mEvents.add("open");
        }

        @Override
        public void onError(int errorCode, int globalErrorCode, String errorText) {
            mEvents.add("error " + errorCode);
        }

        @Override
        public void onDetached() {
            mEvents.add("detached");
        }

        @Override
        public void onPhotoCaptured(int errorCode, String path) {
            mEvents.add("photo " + errorCode);
        }

        @Override
        public void onStillImageCaptured(int errorCode, String path) {
            mEvents.add("still " + errorCode + " " + path);
        }

        @Override
        public void onRecordComplete(RecordType recordType, String path) {
            mEvents.add("record " + recordType);
        }

        @Override
        public void onRecordError(int errorType, RecordType recordType, String path) {
            mEvents.add("record error " + errorType);
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The Handler is on the main looper, so callbacks are only delivered when a test idles
        // that looper.
        mCamera = new MiniCamera(mApp, mCallbacks, new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        mCamera.release();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms on each pass so other
     * threads can progress. On timeout the assert message lists the events collected so far.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out, events: " + mEvents, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void openStandIn() throws Exception {
        new StandInCamera(1, 2, "IAE1706A0042").attach(mApp);
        mCamera.open(null);
        waitFor(() -> !mEvents.isEmpty());
        // A successful open must be the first event, before any error.
        assertEquals("open", mEvents.get(0));
    }

    @Test
    public void opensStandInAndReadsSerialAndFirmware() throws Exception {
        openStandIn();

        assertEquals("IAE1706A0042", mCamera.readCameraSerialInfo());
        FwVersionInfo version = new FwVersionInfo();
        mCamera.readFwVersion(version);
        assertEquals("m1.03_0004_PCBv1.00", version.releaseName);
        // "m1.03_0004" gives 1 * 1000000 + 3 * 10000 + 4 = 1030004.
        assertEquals(1030004L, version.versionValue);
        // a factory-fresh camera is not activated
        assertEquals("", mCamera.readCameraActivationInfo());
    }

    @Test
    public void openWithoutCameraReportsNoDevice() throws Exception {
        // Nothing has been attached in this test, so the first event should be an error callback
        // with code -401.
        mCamera.open(null);
        waitFor(() -> !mEvents.isEmpty());
        assertEquals("error -401", mEvents.get(0));
    }

    @Test
    public void stillImageTakenThroughDriverLandsAsFileWithOffset() throws Exception {
        openStandIn();
        // The offset read from the camera is sent back through updatePanoOffset. The file assert
        // below expects exactly this string.
        String offset = mCamera.readCameraPanoOffset();
        mCamera.updatePanoOffset(offset);
        mCamera.switchRenderMode(RenderMode.directDecoding());
        // 0 is the success return of startStreaming.
        assertEquals(0, mCamera.startStreaming());
        // the stream is running once the first key frame has come through the parser
        waitFor(() -> mCamera.getLatestIDRFrame() != null);

        File file = new File(mApp.getFilesDir(), "still.jpg");
        mCamera.captureStillImage(file.getPath(), false);
        // Waits for a second event after "open", which should be the still-image callback.
        waitFor(() -> mEvents.size() > 1);

        assertEquals("still 0 " + file.getPath(), mEvents.get(1));
        BufferedImage image = ImageIO.read(file);
        assertEquals(3008, image.getWidth());
        assertEquals(1504, image.getHeight());
        // the gallery reads the camera's stitching offset back from the file
        ImageSource source = new ImageSource(file.getPath());
        assertTrue(source.hasOffset());
        assertEquals(offset, source.getOffset());
        mCamera.stopStreaming();
    }

    @Test
    public void turningGyroStabilizingOnWhileStreamingWithoutTimestampsKeepsStreaming() throws Exception {
        // This test passes if toggling the stabilizer mid-stream throws nothing and streaming can
        // still be stopped afterwards.
        openStandIn();
        mCamera.switchRenderMode(RenderMode.directDecoding());
        assertEquals(0, mCamera.startStreaming());
        waitFor(() -> mCamera.getLatestIDRFrame() != null);

        // no timestamp carry asked for, so there is no stabilizer to apply
        mCamera.suggestApplyGyroStabilizer(true, true);
        mCamera.stopStreaming();
    }

    /**
     * A firmware burn whose USB permission the user refuses again after the retry ends with
     * ERR_PERM_DENY, and the updater is free for the next burn and can be released.
     */
    @Test
    public void aBurnTheUserKeepsRefusingEndsWithPermissionDenied() throws Exception {
        // A second USB device, not a StandInCamera, that stays attached throughout this test. It
        // is added with permission false, so the updater has to ask for permission.
        UsbDevice burnDevice = new UsbDevice.Builder("/dev/bus/usb/001/090", 0x114d, 0x8a12, 0, 0, 0, "Stand-in", "Burn mode",
                "1.00", new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        shadowOf((UsbManager) mApp.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(burnDevice, false);
        FWUpdater updater = FWUpdater.instance(mApp);
        FWUpdater.FWFile fwFile = new FWUpdater.FWFile("mboot", "aboot", "fw", "0");
        // Two burns run in a row. The second shows the updater accepts a new task once the first
        // has ended with a refusal.
        for (int burn = 0; burn < 2; burn++) {
            updater.submit(new FWUpdater.Task(fwFile, new Handler(Looper.getMainLooper())) {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete(int error) {
                    mEvents.add("burn " + error);
                }
            });
            // The event count is taken before waiting, so the burn's result lands at index events.
            int events = mEvents.size();
            // each permission request is refused, as the user does on the system's prompt
            waitFor(() -> {
                // The refusal is broadcast again on every pass until a new event arrives, so it
                // does not matter whether the updater is already listening when the first
                // broadcast goes out.
                mApp.sendBroadcast(new Intent("com.melsatra.minicamera.USB_PERMISSION").setPackage(mApp.getPackageName())
                        .putExtra(UsbManager.EXTRA_DEVICE, burnDevice).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                Thread.sleep(50);
                return mEvents.size() > events;
            });
            assertEquals("burn " + FWUpdater.ERR_PERM_DENY, mEvents.get(events));
        }
        // Released only after both burns have reported their results.
        updater.release();
    }
}
