/*
 * Drives the in-app live flow. It opens the main screen's settings tab, finds the live row by the
 * type of its adapter item, and clicks it. It then builds the live start screen directly and
 * checks that the start button follows the invitation field. After the button is clicked, it runs
 * the main looper until the error toast appears, then checks that the button is disabled again and
 * that no further screen was started. LocalBackend.baseUrl() is called once per class, before any
 * activity is built.
 */
package com.melsatra.insta360air.ui.capture;

import static com.melsatra.insta360air.ui.capture.CaptureScreens.grantPermissions;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idle;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idleUntil;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.setting.setting_items.Item_live;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppProcessTestRunner.class)
public class LiveInstaStartActivityTest {

    /**
     * Runs once, before any test in the class builds a screen that could make a request; the
     * returned address is not needed here.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The in-app live starts from the settings once the camera is ready (the row does nothing
     * without it) with an invitation code; the live service does not take the code.
     */
    @Test
    public void anInvitationCodeIsRefusedByTheLiveService() throws Exception {
        Application app = grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_tab).performClick();
        idle();
        ListView settings = main.findViewById(R.id.listView);
        // Stays -1 if no adapter item is an Item_live. The loop does not stop at a match, so if
        // there are several live rows, the last one is clicked.
        int row = -1;
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i) instanceof Item_live) {
                row = i;
            }
        }
        // Position and id are both the row index. With no camera connected, the click starts
        // nothing, and the next assertion checks that.
        settings.performItemClick(settings.getAdapter().getView(row, null, settings), row, row);
        assertNull(shadowOf(main).getNextStartedActivity());

        // the screen the row opens with a camera
        LiveInstaStartActivity start = Robolectric.buildActivity(LiveInstaStartActivity.class,
                new Intent(main, LiveInstaStartActivity.class)).setup().get();
        // Disabled while the invitation field is empty; putting six characters into it enables the
        // button.
        assertFalse(start.findViewById(R.id.insta_live_btn).isEnabled());
        ((EditText) start.findViewById(R.id.invitation_et)).setText("AB12CD");
        assertTrue(start.findViewById(R.id.insta_live_btn).isEnabled());
        start.findViewById(R.id.insta_live_btn).performClick();
        // The refusal comes back asynchronously, so the looper is run until the last toast equals
        // the introduct_error string, instead of checking right after the click.
        idleUntil("the live service's answer", () -> app.getString(R.string.introduct_error).equals(lastToast(start)));
        // After a refusal, the button is off and no activity has started, so the user stays on
        // this screen with the code still typed in.
        assertFalse(start.findViewById(R.id.insta_live_btn).isEnabled());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
