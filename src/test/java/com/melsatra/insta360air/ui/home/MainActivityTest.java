/*
 * Checks that tapping the main screen's gallery tab and then its settings tab leaves exactly one
 * visible fragment in the tab area, and that it is the matching class each time. After each click
 * the main looper is drained so the tab switch has run before shownFragment reads the fragment
 * manager.
 */
package com.melsatra.insta360air.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.setting.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void theGalleryAndSettingsTabsShowWhenChosen() {
        // Granted before setup so the activity already holds them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.gallery_tab).performClick();
        // Work the click posts only runs once the main looper is drained; reading the fragments
        // before this could still see the old tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryFragment.class, shownFragment(main).getClass());

        main.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingFragment.class, shownFragment(main).getClass());

        // Takes the activity through its teardown so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /** The one tab fragment that shows in the tab area; the others are hidden. */
    private static Fragment shownFragment(MainActivity main) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Skips null entries and counts only fragments in the R.id.fragment container that are
            // visible, so hidden tabs still held by the manager are ignored.
            if (fragment != null && fragment.getId() == R.id.fragment && fragment.isVisible()) {
                shown.add(fragment);
            }
        }
        // Fails on zero or on two or more visible tab fragments, not only on the wrong class.
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
