package com.melsatra.insta360air.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.ui.entry.UsbAttach;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import stubs.robolectric.minicamera.ActivatedCamera;
import stubs.robolectric.minicamera.StandInCamera;

@RunWith(AppProcessTestRunner.class)
public class AirAppUpgradeCheckTest {

    @BeforeClass
    public static void backend() {
        // Called before any test builds an activity, because the app reads air.api.base only once.
        // Later calls return the cached address.
        LocalBackend.baseUrl();
    }

    @After
    public void withdrawRelease() throws IOException {
        // Both kinds are emptied whichever one the test published, since tests publish either
        // kind.
        LocalBackend.publish("app", "{\"releases\":[]}");
        LocalBackend.publish("firmware", "{\"releases\":[]}");
    }

    @Test
    public void anImportantReleaseIsOfferedOnTheMainScreen() throws Exception {
        LocalBackend.publish("app", "{\"releases\":[{\"version\":\"2.1.0\",\"important_tag\":true,"
                + "\"descriptions\":{\"en_us\":{\"note\":\"Sharper stitching\"}}}]}");
        Application app = RuntimeEnvironment.getApplication();
        // These are the same permissions the community tests grant before starting the main
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog is not yet present right after setup, so the test polls for its tag, with a
        // limit of 10000, before reading it.
        UsbAttach.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("EnUpgradeDialog") != null, 10000);
        Fragment dialog = main.get().getSupportFragmentManager().findFragmentByTag("EnUpgradeDialog");
        View view = dialog.getView();
        // The title is upgrade_dialog_title formatted with the published version "2.1.0", and the
        // message is the en_us note. This release carries important_tag, and the test expects the
        // not_prompt_cb checkbox to be visible for it.
        assertEquals(app.getString(R.string.upgrade_dialog_title, "2.1.0"), ((TextView) view.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Sharper stitching", ((TextView) view.findViewById(R.id.messageTextView)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.not_prompt_cb).getVisibility());

        // Upgrade leads to the app's page in the store
        view.findViewById(R.id.okBtn).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Runs the activity through its end of life, so it does not linger into later tests.
        main.pause().stop().destroy();
    }

    /** A forced release can't be put off, nor once the main screen is made anew, as on a rotation. */
    @Test
    public void aForcedReleaseCannotBePutOff() throws Exception {
        LocalBackend.publish("app", "{\"releases\":[{\"version\":\"3.0.0\",\"forced\":true}]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        UsbAttach.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("EnUpgradeDialog") != null, 10000);
        assertForcedPrompt(main.get());
        // Rebuilds the activity as a rotation would. The assertion is then run again on the new
        // instance, so the forced prompt must reappear and still be uncancelable.
        main.recreate();
        assertForcedPrompt(main.get());

        main.pause().stop().destroy();
    }

    /** The prompt for the forced release 3.0.0: no Later, and no way to cancel it. */
    private static void assertForcedPrompt(MainActivity main) {
        // Looks the dialog up on the activity passed in, so after a recreate it reads the new
        // instance's fragment manager, not the old one.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EnUpgradeDialog");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_dialog_title, "3.0.0"),
                ((TextView) dialog.getView().findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.cancelBtn).getVisibility());
        assertFalse(dialog.isCancelable());
    }

    /**
     * A forced firmware release is offered on the main screen once a camera (activated on another
     * phone) is ready, with no way to put it off.
     */
    @Test
    public void aForcedFirmwareReleaseOffersNoCancel() throws Exception {
        LocalBackend.publish("firmware", "{\"releases\":[{\"version\":\"m1.04_0001_PCBv1.00\",\"forced\":true}]}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandInCamera camera = ActivatedCamera.create(1, 4, "IAE1706A0043", "1497484800");
        UsbAttach.plugIn(app, camera);

        UsbAttach.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("FwUpgradeDialog") != null, 10000);
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("FwUpgradeDialog");
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.cancelBtn).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.okBtn).getVisibility());
        // Besides hiding cancelBtn, the forced firmware dialog must refuse back-press and
        // outside-touch dismissal.
        assertFalse(dialog.isCancelable());

        // Detached before the activity is destroyed, so no camera stays attached for the next
        // test.
        camera.detach(app);
        main.pause().stop().destroy();
    }
}
