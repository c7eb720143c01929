package com.melsatra.insta360air.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.DownloadParams;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(AppProcessTestRunner.class)
public class WeiboPanoramaDownloadActivityTest {

    private static final String PUBLISHED = "https://weibo.com/1234567890/PaNoRaMa1";

    private final List<Integer> mDownloadResults = new ArrayList<>();

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The server finds the panorama behind a Weibo link; this one knows only the links its
     * operator published. From the gallery, an unknown link ends in the screen's failure message
     * (the server answers 5006) and saves nothing; a published one comes down into the camera's
     * folder and the gallery lists it. (The gallery's menu offers the screen when the Weibo app is
     * on the phone, which the app looks up as it starts, before a test can install it: the screen
     * is started as that menu starts it.)
     */
    @Test
    public void aPublishedLinkSavesItsPanoramaToTheGalleryAndAnUnknownOneFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] panorama = Files.readAllBytes(TestWorks.panoramaJpeg(new File(app.getCacheDir(), "pano.jpg")).toPath());
        LocalBackend.publish("weiboPanoramas", "{\"links\":{\"" + PUBLISHED + "\":\"" + Base64.getEncoder().encodeToString(panorama) + "\"}}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.gallery_tab).performClick();
        waitFor(() -> AirFileManager.getInstance().getFileList("panorama") != null);
        ActivityController<WeiboPanoramaDownloadActivity> controller = Robolectric.buildActivity(WeiboPanoramaDownloadActivity.class,
                new Intent(main.get(), WeiboPanoramaDownloadActivity.class)).setup();
        WeiboPanoramaDownloadActivity activity = controller.get();

        TextView title = download(activity, "https://weibo.com/1234567890/AbCdEfGhI");
        String failed = activity.getString(R.string.weibo_panorama_dialog_title_download_fail) + "(-10040)";
        waitFor(() -> failed.equals(title.getText().toString()));
        assertTrue(TestWorks.originalFolder().list() == null || TestWorks.originalFolder().list().length == 0);
        title.getRootView().findViewById(R.id.dialog_weibo_panorama_download_confirm).performClick();

        TextView second = download(activity, PUBLISHED);
        waitFor(() -> activity.getString(R.string.weibo_panorama_dialog_title_download_success).equals(second.getText().toString()));
        File[] saved = TestWorks.originalFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("SINA_IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        // the picture the server holds, then the extra data the gallery writes after each work
        assertArrayEquals(panorama, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), panorama.length));
        RecyclerView gallery = galleryOf(main.get()).getView().findViewById(R.id.recyclerView);
        waitFor(() -> gallery.getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList(saved[0].getPath()), AirFileManager.getInstance().getFileList("panorama"));

        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Subscribe
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        mDownloadResults.add(event.getErrorCode());
    }

    /**
     * A download the panorama link's screen would start without a place to save it is answered
     * with the invalid-arguments result (-13001), which the screen's dialog shows as a failure.
     */
    @Test
    public void aDownloadWithNoTargetPathIsReportedAsInvalid() {
        DownloadParams params = new DownloadParams();
        params.mUri = Uri.parse(PUBLISHED);
        EventBus.getDefault().register(this);
        try {
            AirDownloadManager.getInstance().startDownload(AirApplication.getInstance().getEventId(), params);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Collections.singletonList(-13001), mDownloadResults);
    }

    /** Pastes the link and taps Download: the title of the download dialog. */
    private static TextView download(WeiboPanoramaDownloadActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.weibo_panorama_download_link_input)).setText(link);
        activity.findViewById(R.id.weibo_panorama_download_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag_weibo_panorama_download");
        return dialog.getView().findViewById(R.id.dialog_weibo_panorama_download_title);
    }

    /**
     * Runs the main looper, its clock going on with the time spent waiting (the downloader hands
     * its news on in delayed batches), and starts the download service as the system does when the
     * app asks for it (Robolectric starts no service), until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (FileDownloadService.SharedMainProcessService.class.getName().equals(start.getComponent().getClassName())) {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
                }
            }
            Thread.sleep(20);
        }
    }

    private static Fragment galleryOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }
}
