package com.melsatra.insta360air.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.TestWorks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppProcessTestRunner.class)
public class WeiboPanoramaDownloadActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The server finds the panorama behind a Weibo link; this one cannot reach Weibo and answers
     * 5006, so the download ends in the screen's failure message and nothing is saved.
     */
    @Test
    public void aWeiboLinkTheServerCannotResolveEndsInTheFailureMessage() throws Exception {
        ActivityController<WeiboPanoramaDownloadActivity> controller = Robolectric.buildActivity(WeiboPanoramaDownloadActivity.class).setup();
        WeiboPanoramaDownloadActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.weibo_panorama_download_link_input)).setText("https://weibo.com/1234567890/AbCdEfGhI");
        activity.findViewById(R.id.weibo_panorama_download_download).performClick();
        idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_weibo_panorama_download");
        TextView title = dialog.getView().findViewById(R.id.dialog_weibo_panorama_download_title);
        String failed = activity.getString(R.string.weibo_panorama_dialog_title_download_fail) + "(-10040)";
        long end = System.currentTimeMillis() + 10000;
        while (!failed.equals(title.getText().toString()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(failed, title.getText().toString());
        assertTrue(TestWorks.originalFolder().list() == null || TestWorks.originalFolder().list().length == 0);

        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
