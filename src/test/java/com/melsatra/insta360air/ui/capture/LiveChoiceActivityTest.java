package com.melsatra.insta360air.ui.capture;

import static com.melsatra.insta360air.ui.capture.CaptureScreens.grantPermissions;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idle;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.lastToast;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.showCapture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.AirCaptureManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The live platform choice of the capture screen's live mode, on a phone without the Facebook,
 * Weibo or Google Play apps. The capture screen opens the choice from its platform button once
 * the camera is ready (the button is locked while no camera is); these tests open it as that
 * button does, for the mode the screen is in.
 */
@RunWith(AppProcessTestRunner.class)
public class LiveChoiceActivityTest {

    /**
     * baseUrl() is called once before the tests for its effect. Its value is not used here.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Kept so a test can check the capture screen after the choice has finished.
     */
    private CaptureActivity capture;

    /**
     * Builds a real capture screen in live mode, then opens the choice directly, as the platform
     * button would.
     */
    private LiveChoiceActivity openLiveChoice() {
        grantPermissions();
        capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        capture.findViewById(R.id.capture_mode_live).performClick();
        idle();
        // With no camera the platform button shows but stays disabled. That is why the choice is
        // built by hand below.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_live_platform).getVisibility());
        assertFalse(capture.findViewById(R.id.capture_live_platform).isEnabled());
        Intent toChoice = new Intent(capture, LiveChoiceActivity.class).putExtra("capture_mode", AirCaptureManager.CaptureMode.LIVE);
        LiveChoiceActivity choice = Robolectric.buildActivity(LiveChoiceActivity.class, toChoice).setup().get();
        idle();
        return choice;
    }

    /**
     * Tabs by position: 0 Facebook, 1 YouTube, 2 Weibo, 3 a custom RTMP address.
     */
    private static void chooseTab(LiveChoiceActivity choice, int index) {
        ((ViewGroup) choice.findViewById(R.id.live_tab)).getChildAt(index).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void facebookLiveStopsAtASignInThePhoneCannotComplete() {
        LiveChoiceActivity choice = openLiveChoice();
        Application app = choice.getApplication();
        // Facebook is the first platform offered
        assertEquals(app.getString(R.string.fb_unbind), text(choice, R.id.tv_fb_account));
        assertEquals(View.GONE, choice.findViewById(R.id.rl_fb_share_to).getVisibility());

        // linking the account hands over to the Facebook SDK's own sign-in (no Facebook app here)
        choice.findViewById(R.id.rl_fb_account).performClick();
        idle();
        // The sign-in is started for a result. Reading it here also takes it off the shadow's
        // queue.
        ShadowActivity.IntentForResult signIn = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // the user leaves the sign-in page: nothing is linked
        shadowOf(choice).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        // No current token means no account is linked, and the label keeps its unlinked text.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(app.getString(R.string.fb_unbind), text(choice, R.id.tv_fb_account));

        choice.findViewById(R.id.live_sure).performClick();
        idle();
        // Sure with no linked account shows the same unlinked text as a toast and leaves the
        // screen open.
        assertEquals(app.getString(R.string.fb_unbind), lastToast(choice));
        assertFalse(choice.isFinishing());
    }

    @Test
    public void youTubeLiveNeedsAGoogleAccountThePhoneCannotGive() {
        LiveChoiceActivity choice = openLiveChoice();
        Application app = choice.getApplication();
        chooseTab(choice, 1);
        assertEquals(app.getString(R.string.fb_unbind), text(choice, R.id.tv_yt_account));
        assertEquals(View.GONE, choice.findViewById(R.id.fl_yt_live_content).getVisibility());

        // no Google Play services on this phone: no account can be picked
        choice.findViewById(R.id.rl_yt_account).performClick();
        idle();
        assertEquals(app.getString(R.string.no_google_play), lastToast(choice));
        // Besides the toast, nothing is started for the account pick.
        assertNull(shadowOf(choice).getNextStartedActivity());

        choice.findViewById(R.id.live_sure).performClick();
        idle();
        assertEquals(app.getString(R.string.fb_unbind), lastToast(choice));
        assertFalse(choice.isFinishing());
    }

    @Test
    public void weiboSignInIsCancelledAndACustomRtmpAddressIsKeptForTheLive() {
        LiveChoiceActivity choice = openLiveChoice();
        Application app = choice.getApplication();

        chooseTab(choice, 2);
        choice.findViewById(R.id.rl_weibo_account).performClick();
        idle();
        // The Weibo sign-in does not complete, so the label stays unlinked.
        assertEquals(app.getString(R.string.fb_unbind), text(choice, R.id.tv_weibo_account));
        choice.findViewById(R.id.live_sure).performClick();
        idle();
        assertEquals(app.getString(R.string.fb_unbind), lastToast(choice));
        assertFalse(choice.isFinishing());

        // The custom address tab needs no account, only a valid address.
        chooseTab(choice, 3);
        EditText address = choice.findViewById(R.id.invitation_et);
        // Only one slash follows the scheme. This is refused with rtmp_url_error and the screen
        // stays.
        address.setText("rtmp:/live.example.com");
        choice.findViewById(R.id.live_sure).performClick();
        idle();
        assertEquals(app.getString(R.string.rtmp_url_error), lastToast(choice));
        assertFalse(choice.isFinishing());

        address.setText("rtmp://live.example.com/app/stream-key");
        choice.findViewById(R.id.live_sure).performClick();
        idle();
        assertTrue(choice.isFinishing());
        // back on the capture screen, the live mode now streams to that address
        assertEquals("1Mbps / 960P", text(capture, R.id.capture_tv_resolution_bitrate));

        // the choice is kept: the platform screen opens on it again
        Intent again = new Intent(capture, LiveChoiceActivity.class).putExtra("capture_mode", AirCaptureManager.CaptureMode.LIVE);
        // A fresh choice screen for the same mode reads the saved address back.
        LiveChoiceActivity second = Robolectric.buildActivity(LiveChoiceActivity.class, again).setup().get();
        idle();
        assertEquals("rtmp://live.example.com/app/stream-key", text(second, R.id.invitation_et));
        // with no camera, the live cannot start
        assertFalse(capture.findViewById(R.id.capture_shutter).isEnabled());
    }
}
