/*
 * Opens the main screen, attaches a camera through UsbAttach.plugIn, and follows the camera check
 * as the dialog under DIALOG_TAG shows it, while the backend refuses both the activation and the
 * serial lookup. Each test starts its own app through startApp, waits for the dialog with
 * UsbAttach.waitFor, presses its buttons, and reads the check's state from the AirCamera
 * singleton. Worker threads deliver results while the main looper is idled by hand, so a test
 * idles it again after a background result before reading views. Each test ends by tearing the
 * activity down.
 */
package com.melsatra.insta360air.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.ui.entry.UsbAttach;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckActivationDialog;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckSerialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.robolectric.minicamera.StandInCamera;

/**
 * The check of a camera plugged in while the app runs: serial, activation, offset, server
 * activation. The activation is a licence check, and the stand-in backend refuses it.
 */
@RunWith(AppProcessTestRunner.class)
public class AirCameraCheckTest {

    /**
     * The fragment tag both tests use to look up the check dialog.
     */
    private static final String DIALOG_TAG = "dialog_camera_check_tag";

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Set by startApp, which each test calls first.
     */
    private Application app;
    private ActivityController<MainActivity> main;

    private void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Storage and phone-state permissions are granted before MainActivity is built; the looper
        // is then idled so that the work its start posts has run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment checkDialog() throws InterruptedException {
        // Polls until the dialog fragment is attached, with 10000 as the limit, then fetches it
        // again for the caller.
        UsbAttach.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null, 10000);
        return main.get().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
    }

    private static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aNewCameraAsksForActivationAndTheServerRefusesIt() throws InterruptedException {
        startApp();
        // This camera has a serial string set; the second test's camera has an empty one.
        UsbAttach.plugIn(app, new StandInCamera(1, 2, "IAE1706A0042"));

        // the serial passes; the camera holds no activation, so the check stops and asks
        Fragment dialog = checkDialog();
        assertTrue(dialog instanceof AirCameraCheckActivationDialog);
        assertEquals(app.getString(R.string.please_active), text(dialog, R.id.dialog_camera_check_activation_description));
        View activate = dialog.getView().findViewById(R.id.dialog_camera_check_activation_confirm);
        assertEquals(View.VISIBLE, activate.getVisibility());
        // The status is already ERROR while the check waits on activation, and the step that
        // stopped it is AirCameraCheckActivation.
        assertEquals(AirCamera.CameraStatus.ERROR, AirCamera.getInstance().getCameraStatus());
        assertTrue(AirCamera.getInstance().getCameraCheckStep() instanceof AirCameraCheckActivation);

        // the user asks for activation; the server refuses it, which the dialog shows without retry
        activate.performClick();
        // The refusal arrives on a worker thread, so once the sub-error code reads 3003 the looper
        // is idled to apply the dialog's update before its text is read.
        UsbAttach.waitFor(() -> AirCamera.getInstance().getCameraCheckSubErrorCode() == 3003, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The message joins the region-error string with -14003 and the server's 3003 in brackets.
        assertEquals(app.getString(R.string.active_region_error) + " -14003(3003)",
                text(dialog, R.id.dialog_camera_check_activation_description));
        // The activation button is hidden, so no retry is offered.
        assertEquals(View.GONE, activate.getVisibility());
        assertEquals(AirCamera.CameraStatus.ERROR, AirCamera.getInstance().getCameraStatus());

        // Pauses, stops and destroys the activity, so the test ends with the screen torn down.
        main.pause().stop().destroy();
    }

    @Test
    public void aCameraThatLostItsSerialStopsAtTheSerialStepWhenTheLookupIsRefused() throws InterruptedException {
        startApp();
        // An empty serial sends the check to the serial lookup instead of the activation step.
        StandInCamera camera = new StandInCamera(1, 3, "");
        UsbAttach.plugIn(app, camera);

        // the serial is looked up by the camera's uuid; the server knows no camera
        Fragment dialog = checkDialog();
        assertTrue(dialog instanceof AirCameraCheckSerialDialog);
        // The title shows the repair string with -14002, and the sub-error code is the same 3003
        // the activation refusal gives.
        assertEquals(app.getString(R.string.networking_repair) + " (-14002)", text(dialog, R.id.dialog_camera_check_serial_title));
        assertEquals(3003, AirCamera.getInstance().getCameraCheckSubErrorCode());
        assertTrue(AirCamera.getInstance().getCameraCheckStep() instanceof AirCameraCheckSerial);

        // a repair asks again, and fails again
        dialog.getView().findViewById(R.id.dialog_camera_check_serial_confirm).performClick();
        // Waits for the title to change to the repair failure text; the confirm button then reads
        // retry.
        UsbAttach.waitFor(() -> app.getString(R.string.repair_fail).equals(text(dialog, R.id.dialog_camera_check_serial_title)), 10000);
        assertEquals(app.getString(R.string.retry), text(dialog, R.id.dialog_camera_check_serial_confirm));

        // the dialog cannot be closed; unplugging the camera closes it
        camera.detach(app);
        // Waits until the manager no longer holds a fragment under the tag.
        UsbAttach.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) == null, 10000);

        main.pause().stop().destroy();
    }
}
