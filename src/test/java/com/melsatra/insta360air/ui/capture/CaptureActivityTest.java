package com.melsatra.insta360air.ui.capture;

import static com.melsatra.insta360air.ui.capture.CaptureScreens.grantPermissions;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idle;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idleUntil;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.lastToast;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.showCapture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.entry.UsbAttach;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.robolectric.minicamera.StandInCamera;

/**
 * The capture screen with the stand-in camera plugged in. The camera is factory-fresh and the
 * stand-in backend refuses to activate it, so the camera check stops at activation: the screen
 * shows the refusal and takes no photo or video (the activation check stays in force).
 */
@RunWith(AppProcessTestRunner.class)
public class CaptureActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Plugs the camera in while the capture screen shows: Android starts the USB entry for the
     * attach, which hands the camera to AirCamera; its check fails at activation.
     */
    private static StandInCamera plugCamera(Application app) throws InterruptedException {
        StandInCamera camera = new StandInCamera(1, 2, "IAE1706A0042");
        UsbAttach.plugIn(app, camera);
        idleUntil("the camera check", () -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ERROR);
        return camera;
    }

    /** A finger tap, which a disabled view takes without acting on it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The photos and videos in the folder capture saves to. */
    private static File[] capturedFiles() {
        File[] files = new File(SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/").listFiles();
        return files == null ? new File[0] : files;
    }

    private static void pressVolumeKey(CaptureActivity capture) {
        // the volume keys act as the shutter on this screen
        capture.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
    }

    @Test
    public void aPhotoIsRefusedAtTheActivationOfThePluggedCamera() throws Exception {
        Application app = grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.gallery_tab).performClick();
        idle();
        main.get().findViewById(R.id.camera_tab).performClick();
        Intent toCapture = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class, toCapture)).get();
        assertEquals(app.getString(R.string.connet_left_text), lastToast(capture));
        assertFalse(capture.findViewById(R.id.capture_shutter).isEnabled());

        StandInCamera camera = plugCamera(app);
        assertEquals(-14003, AirCamera.getInstance().getCameraCheckErrorCode());
        DialogFragment dialog = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("dialog_camera_check_tag");
        TextView description = dialog.getDialog().findViewById(R.id.dialog_camera_check_activation_description);
        assertEquals(app.getString(R.string.please_active), description.getText().toString());

        // the user asks for activation; the server refuses it (AirCameraCheckTest follows the dialog)
        dialog.getDialog().findViewById(R.id.dialog_camera_check_activation_confirm).performClick();
        idleUntil("the activation answer", () -> AirCamera.getInstance().getCameraCheckSubErrorCode() == 3003);
        assertTrue(description.getText().toString().startsWith(app.getString(R.string.active_region_error)));
        assertEquals(AirCamera.CameraStatus.ERROR, AirCamera.getInstance().getCameraStatus());
        assertEquals("", camera.readString(3));

        assertFalse(capture.findViewById(R.id.capture_shutter).isEnabled());
        pressVolumeKey(capture);
        Thread.sleep(200);
        idle();
        assertFalse(AirCamera.getInstance().isPreviewing());
        assertEquals(0, camera.getStillCount());
        assertEquals(0, capturedFiles().length);
    }

    @Test
    public void aVideoIsNotRecordedWhileTheCameraIsRefused() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        plugCamera(app);

        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        View shutter = capture.findViewById(R.id.capture_shutter);
        assertFalse(shutter.isEnabled());
        pressVolumeKey(capture);
        Thread.sleep(300);
        idle();
        assertFalse(AirCamera.getInstance().isRecording());
        assertFalse(shutter.isSelected());
        assertEquals(View.GONE, capture.findViewById(R.id.capture_time_counter).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.capture_record_storage).getVisibility());
        assertEquals(0, capturedFiles().length);
    }

    @Test
    public void filtersAndSettingsStayLockedWhileTheCameraIsRefused() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        plugCamera(app);

        for (int id : new int[]{R.id.capture_filter, R.id.capture_setting, R.id.capture_anti_shake}) {
            View control = capture.findViewById(id);
            assertEquals(View.VISIBLE, control.getVisibility());
            assertFalse(control.isEnabled());
        }
        // a tap on the locked filter button opens no filter list
        tap(capture.findViewById(R.id.capture_filter));
        assertFalse(((CheckBox) capture.findViewById(R.id.capture_filter)).isChecked());
        tap(capture.findViewById(R.id.capture_setting));
        assertFalse(((CheckBox) capture.findViewById(R.id.capture_setting)).isChecked());
    }
}
