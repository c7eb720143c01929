/*
 * Checks that the recovery dialog, opened from the user's published-content screen, keeps asking
 * for a camera when the camera that is plugged in fails the activation check. A fresh account is
 * signed up against the local backend and made the logged-in user before the screen starts. The
 * recovery dialog is found through the platform fragment manager, while the activation-check
 * dialog is found through the support one. The test waits for the check dialog, then asserts that
 * the camera is in an error state, the dialog title is unchanged and its confirm button is hidden.
 */
package com.melsatra.insta360air.community.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.SignupResultData;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.entry.UsbAttach;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckActivationDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.robolectric.minicamera.StandInCamera;

@RunWith(AppProcessTestRunner.class)
public class AirCommunityRecoveryDialogTest {

    /**
     * JUnit runs this once, before any test of the class sends a request.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void recoveryWaitsForTheCameraToBeActivated() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow grants these permissions before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        String email = LocalBackend.freshEmail();
        // toBlocking().single() waits for the signup response, and it throws unless exactly one
        // item is emitted.
        SignupResultData signup = AirRxNetworkHelper.pack(AirApi.signup(email, "secret", "air"), SignupResultData.class)
                .toBlocking().single();
        // The session is built from the new email and the token the signup returned.
        LoginUser.build(email, signup.userToken);

        // the user's published content, and its recovery button
        ActivityController<ContentPublishedActivity> published = Robolectric.buildActivity(ContentPublishedActivity.class).setup();
        // Idling the main looper runs the work the screen posted while starting, before the click
        // is made.
        shadowOf(Looper.getMainLooper()).idle();
        published.get().findViewById(R.id.header_bar_extra_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recovery dialog is looked up with the platform fragment manager under its tag. The
        // activation-check dialog below uses the support manager instead.
        Fragment dialog = published.get().getFragmentManager().findFragmentByTag("dialog_recovery_unlist");
        assertTrue(dialog instanceof AirCommunityRecoveryDialog);
        String connect = app.getString(R.string.recovery_insert_camera_title);
        // Before any camera is plugged in, the title asks the user to insert a camera.
        assertEquals(connect, ((TextView) dialog.getView().findViewById(R.id.dialog_air_recovery_title)).getText().toString());

        // the camera is plugged in, but it stops at the activation check (the backend refuses it),
        // so the recovery goes on waiting for a ready camera
        UsbAttach.plugIn(app, new StandInCamera(1, 2, "IAE1706A0042"));
        // Waits up to 10000 ms for the activation-check dialog to be shown on the same screen.
        UsbAttach.waitFor(() -> published.get().getSupportFragmentManager()
                .findFragmentByTag("dialog_camera_check_tag") instanceof AirCameraCheckActivationDialog, 10000);
        assertEquals(AirCamera.CameraStatus.ERROR, AirCamera.getInstance().getCameraStatus());
        // The title is still the insert-camera text, so the dialog has not moved on to the
        // recovery step.
        assertEquals(connect, ((TextView) dialog.getView().findViewById(R.id.dialog_air_recovery_title)).getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_air_recovery_confirm).getVisibility());

        // The controller takes the activity through pause, stop and destroy.
        published.pause().stop().destroy();
    }
}
