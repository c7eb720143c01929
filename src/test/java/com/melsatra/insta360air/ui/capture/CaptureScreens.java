package com.melsatra.insta360air.ui.capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.widget.toast.InstaToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Set-up the capture and live tests share: the permissions the user gives the app, the capture
 * screen as it stands once shown, waiting for the app's own threads and the text of the app's toast.
 */
final class CaptureScreens {

    /**
     * Only static helpers, so there are no instances.
     */
    private CaptureScreens() {
    }

    /** Storage and phone (asked at the splash screen), location and microphone (asked by capture). */
    static Application grantPermissions() {
        // The permissions are granted on the shadow application, so every activity built later in
        // the same test sees them. The application is returned so callers can read its strings.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    static ActivityController<CaptureActivity> showCapture(ActivityController<CaptureActivity> capture) {
        // setup() creates, starts, resumes and shows the activity. Focus is given after that, as
        // on a phone.
        capture.setup();
        // the window gets focus once shown: the screen then checks its mode button
        capture.windowFocusChanged(true);
        // Runs what resume and focus posted, so callers see the settled screen.
        idle();
        return capture;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's other threads work. */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s. With 20 ms sleeps that is at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The condition is checked after each idle, so one already met returns without
            // sleeping.
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline has passed, this fails the test and names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Adds a web page to the list the operator publishes on the stand-in backend
     * (_stub/publish/webPages), keeping the pages published before, under a new refresh code.
     */
    static void publishWebPage(String key, String url) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(LocalBackend.baseUrl() + "app/v1/common/webPage/one_android").openConnection();
        JSONObject published;
        try (InputStream in = get.getInputStream()) {
            published = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
        // A page under an existing key is replaced. The answer must already hold a pages object.
        published.getJSONObject("pages").put(key, url);
        // getIntValue reads a missing code as 0, so the first publish sends 1. A code of 4 becomes
        // 5.
        published.put("refresh_code", published.getIntValue("refresh_code") + 1);

        LocalBackend.publish("webPages", published.toJSONString());
    }

    /** The text of the last toast the activity showed (it hides itself after a few seconds), or null. */
    static String lastToast(Activity activity) {
        InstaToast toast = InstaToast.get(activity);
        // Reads the view with that id inside the toast's own layout.
        return toast == null ? null : ((TextView) toast.findViewById(R.id.contentTextView)).getText().toString();
    }
}
