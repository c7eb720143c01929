package com.melsatra.insta360air.ui.setting;

import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.ui.entry.EntryUsbActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.robolectric.minicamera.StandInCamera;

@RunWith(AppProcessTestRunner.class)
public class StitchActivityTest {

    /**
     * Runs once, before the test builds any activity.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Calibration needs a ready camera: the stand-in camera is factory-fresh and the server refuses
     * its activation, so the check stops there and the settings row does not open the stitch screen.
     */
    @Test
    public void calibrationDoesNotOpenWhileTheCameraIsRefusedActivation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The controller is kept so the main screen can be paused, stopped and destroyed at the
        // end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        StandInCamera camera = new StandInCamera(1, 2, "AIR0000001");
        camera.attach(RuntimeEnvironment.getApplication());
        // Building the entry activity from a USB-attached intent is what starts the camera check
        // awaited below.
        Robolectric.buildActivity(EntryUsbActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        // The check runs off the test thread, so the test polls until the camera status becomes
        // ERROR.
        until("the camera check to end", () -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ERROR);
        assertEquals(-14003, AirCamera.getInstance().getCameraCheckErrorCode());

        main.get().findViewById(R.id.setting_tab).performClick();
        idle();
        // If more than one SettingFragment is attached, the last one in the list is used.
        SettingFragment settings = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                settings = (SettingFragment) fragment;
            }
        }
        ListView rows = settings.getView().findViewById(R.id.listView);
        int calibration = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            // The calibration row is found by its title text; if no row matches, calibration stays
            // -1 and the getItem call below fails.
            if (row instanceof SettingItem && main.get().getString(R.string.redress).equals(((SettingItem) row).getPrimaryText())) {
                calibration = i;
            }
        }
        SettingItem row = (SettingItem) rows.getAdapter().getItem(calibration);
        assertFalse(row.isEnabled());
        // A null view is passed, so only the position reaches the list's click handling.
        rows.performItemClick(null, calibration, calibration);
        idle();
        // Neither a started activity nor a StitchStateDialog fragment may result from the click.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("StitchStateDialog"));

        // Tearing main down ends its lifecycle before the next test class builds its own screens.
        main.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
