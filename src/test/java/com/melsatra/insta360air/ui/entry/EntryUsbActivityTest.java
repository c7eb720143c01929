/*
 * Checks how the app reacts to USB devices. The first test plugs the camera in through UsbAttach
 * while no screen runs, follows the intents from EntryUsbActivity through SplashActivity to
 * MainActivity and on to CaptureActivity, then unplugs the camera and waits for AirCamera to
 * report ABSENT. The second test puts another vendor's device on the phone first and checks that
 * the main screen's focus leaves AirCamera absent. It then attaches the camera and checks that a
 * fresh focus opens it. AirCamera works on its own threads, so its states are awaited with
 * UsbAttach.waitFor rather than read once.
 */
package com.melsatra.insta360air.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.robolectric.minicamera.StandInCamera;

@RunWith(AppProcessTestRunner.class)
public class EntryUsbActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void pluggingTheCameraInOpensTheAppOnTheCaptureScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The serial given here is the value later read back from AirCamera's camera info.
        StandInCamera camera = new StandInCamera(1, 2, "IAE1706A0042");

        // the app is not running: the system answers the attach with the activity of the manifest
        ActivityController<EntryUsbActivity> usb = UsbAttach.plugIn(app, camera);
        Intent toSplash = shadowOf(usb.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        // the splash screen opens the camera, then hands over to the main screen
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
        // The camera info is filled in on another thread, so the looper is driven until it is
        // non-null, for up to 10 s, before the serial is compared.
        UsbAttach.waitFor(() -> AirCamera.getInstance().getCameraInfo() != null, 10000);
        assertEquals("IAE1706A0042", AirCamera.getInstance().getCameraInfo().mSerial);
        Intent toMain = nextStartedActivity(splash.get(), 10000);
        assertNotNull("the splash screen started nothing", toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // ... which goes straight on to capture
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // A single idle is enough here for the main screen to start capture after the intent that
        // carried the attach.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toCapture = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("the main screen started nothing", toCapture);
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());

        // unplugged, the app lets the camera go
        camera.detach(app);
        UsbAttach.waitFor(() -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT, 10000);

        // The USB entry activity was already destroyed inside plugIn, so only the main and splash
        // controllers are torn down here.
        main.pause().stop().destroy();
        splash.pause().stop().destroy();
    }

    @Test
    public void onlyADeviceOfTheCameraMakersOpensAsTheCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // a USB stick (another vendor id than device_filter lists) is on the phone
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/005", 1921, 0x5581, 0, 0, 0, "SanDisk", "Ultra",
                "1.00", new UsbConfiguration[0], "4C530001", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    // The serial reader returns the same serial the builder was given, so any read
                    // of the device's serial agrees with its descriptor.
                    @Override
                    public String getSerial(String packageName) {
                        return "4C530001";
                    }
                });
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // true also grants permission for the device, so the camera search has access to it and
        // only the kind of device decides whether it is taken as the camera.
        shadowOf(usbManager).addOrUpdateUsbDevice(stick, true);

        // the main screen looks for the camera whenever it gets the focus
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The focus change is delivered by hand and the looper is idled, so the camera search runs
        // before the status is read.
        main.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AirCamera.CameraStatus.ABSENT, AirCamera.getInstance().getCameraStatus());

        // the camera goes in beside it (the user closed the system's prompt), and back on the main
        // screen the app opens it
        new StandInCamera(1, 2, "IAE1706A0042").attach(app);
        // Focus is lost and then regained, so the main screen's focus handler runs again with both
        // devices present.
        main.windowFocusChanged(false).windowFocusChanged(true);
        UsbAttach.waitFor(() -> AirCamera.getInstance().getCameraInfo() != null, 10000);
        assertEquals("IAE1706A0042", AirCamera.getInstance().getCameraInfo().mSerial);

        main.pause().stop().destroy();
    }

    /**
     * Same polling as in EntryActivityTest: it idles the main looper, checks for a started intent
     * every 50 ms, and returns null when the timeout passes.
     */
    private static Intent nextStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
