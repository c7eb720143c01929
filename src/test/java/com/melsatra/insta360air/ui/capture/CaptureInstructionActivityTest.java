/*
 * Checks two tutorial paths under Robolectric: the beginner tutorial web page reached from the
 * settings tab, and the capture screen's paged tutorial. A page URL is published to the local
 * backend first, so the page list the app fetches after the splash screen already names it. The
 * test then walks from splash to main to settings to the web page, taking each started intent and
 * building the next activity from it. The capture half checks which dot is enabled on each page,
 * that the dots hide on the last page, and that only that page's button finishes the screen.
 */
package com.melsatra.insta360air.ui.capture;

import static com.melsatra.insta360air.ui.capture.CaptureScreens.grantPermissions;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idle;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idleUntil;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.publishWebPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.setting.setting_items.Item_instruction_beginner;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.entry.SplashActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppProcessTestRunner.class)
public class CaptureInstructionActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The beginner's shooting tutorial is a web page the server names (the app fetches the page
     * list after the splash screen) and opens from the settings; the capture screen shows its own
     * four-page tutorial on the first preview.
     */
    @Test
    public void theShootingTutorialsOpenFromTheSettingsAndPageThrough() throws Exception {
        Application app = grantPermissions();
        String tutorial = LocalBackend.baseUrl() + "pages/instruction_beginner_en";
        // This runs before the splash is built, so the page list the app fetches already holds
        // this entry.
        publishWebPage("instruction_beginner_en", tutorial);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] toMain = new Intent[1];
        // The splash hands off from the app's own threads, so the looper is run repeatedly until a
        // started activity appears. The helper fails the test after about ten seconds.
        idleUntil("the main screen", () -> (toMain[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        main.findViewById(R.id.setting_tab).performClick();
        idle();

        ListView settings = main.findViewById(R.id.listView);
        // The loop keeps the last matching row. If none matches, row stays -1 and the click below
        // gets an invalid position.
        int row = -1;
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i) instanceof Item_instruction_beginner) {
                row = i;
            }
        }
        // The adapter builds the row's view here, because performItemClick needs a view to pass to
        // the listener.
        settings.performItemClick(settings.getAdapter().getView(row, null, settings), row, row);
        Intent toPage = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), toPage.getComponent().getClassName());
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, toPage).setup().get();
        // The loaded URL must equal the published one, which shows the settings entry opens the
        // page the server names.
        assertEquals(tutorial, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.instructions), toPage.getStringExtra("title"));

        ActivityController<CaptureInstructionActivity> instruction = Robolectric.buildActivity(CaptureInstructionActivity.class).setup();
        ViewPager pager = instruction.get().findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // With iv1 enabled and iv2 disabled, the first page is current. Moving to page 1 should
        // swap them.
        assertTrue(instruction.get().findViewById(R.id.iv1).isEnabled());
        assertFalse(instruction.get().findViewById(R.id.iv2).isEnabled());
        pager.setCurrentItem(1);
        // Idling lets the page-change callback run on the main looper before the dots are read.
        idle();
        assertTrue(instruction.get().findViewById(R.id.iv2).isEnabled());
        assertFalse(instruction.get().findViewById(R.id.iv1).isEnabled());
        pager.setCurrentItem(3);
        idle();
        assertEquals(View.GONE, instruction.get().findViewById(R.id.ll_dot_container).getVisibility());
        // The last child is taken as the fourth page, and the text check below confirms it.
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals(app.getString(R.string.page4_desc), ((TextView) lastPage.findViewById(R.id.page_tv_desc)).getText().toString());
        // the back key does not leave the tutorial; its last page's button does
        assertTrue(instruction.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returned true, so the back key was consumed and the screen stays open.
        assertFalse(instruction.get().isFinishing());
        lastPage.findViewById(R.id.page_btn_know).performClick();
        assertTrue(instruction.get().isFinishing());
    }
}
