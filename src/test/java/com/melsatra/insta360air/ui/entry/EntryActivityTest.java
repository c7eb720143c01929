/*
 * Follows a cold start from EntryActivity to the main screen. EntryActivity must start
 * SplashActivity and finish. The splash screen must start MainActivity within ten seconds. The
 * main screen must then show exactly one visible fragment in its fragment container, and that
 * fragment must be the community one. Each step builds the next activity from the intent the
 * previous one recorded, and the three controllers are torn down at the end in the reverse order
 * of creation.
 */
package com.melsatra.insta360air.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.community.ui.community.CommunityFragment;
import com.melsatra.insta360air.ui.home.MainActivity;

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
public class EntryActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void theStartReachesMainActivityWithTheCommunityTabShowing() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // setup creates, starts and resumes the activity. By the time it returns, the intent
        // EntryActivity started is recorded on its shadow.
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        Intent toSplash = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(entry.get().isFinishing());

        // the splash page shows for 3 s, then hands over to the main screen
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
        // The handover comes after a delay, so a single idle is not enough; the helper keeps
        // running the looper for up to 10 s until an intent appears.
        Intent toMain = nextStartedActivity(splash.get(), 10000);
        assertNotNull("the splash screen started nothing", toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            // Null entries are skipped. Only fragments in R.id.fragment that are visible count, so
            // tab fragments kept hidden in the manager do not raise the count.
            if (fragment != null && fragment.getId() == R.id.fragment && fragment.isVisible()) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof CommunityFragment);

        main.pause().stop().destroy();
        splash.pause().stop().destroy();
        entry.pause().stop().destroy();
    }

    /**
     * Alternates between draining the main looper and checking the activity's shadow for a started
     * intent, sleeping 50 ms between rounds. It returns null once the deadline passes, and the
     * caller turns that null into an assertion message.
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
