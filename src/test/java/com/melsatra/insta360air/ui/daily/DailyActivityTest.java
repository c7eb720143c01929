/*
 * Tests the daily recommendation viewer and its fragment under Robolectric, against a local
 * backend. The first test seeds the backend with a share: it gets upload keys, uploads a generated
 * JPEG to three keys and creates a selected post whose title is random. It then fetches the daily
 * list, finds that share's position and opens DailyActivity at it. The second test loads a cached
 * copy of the same generated JPEG into a bare DailyFragment. The third checks that EventBus
 * subscriptions for item details end when the activity is destroyed. Asynchronous results are
 * awaited by draining the main looper in deadline-bounded polling loops.
 */
package com.melsatra.insta360air.ui.daily;

import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.recommend.ListDailyRecommendResultData;
import com.melsatra.insta360air.api.packapi.RecommendApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.event.AirDailySelectionItemDetailEvent;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.ui.fragment.DailyFragment;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(AppProcessTestRunner.class)
public class DailyActivityTest {

    @BeforeClass
    public static void backend() {
        // Called once, before any test, for its side effect. The return value is ignored here and
        // read again in postJson.
        LocalBackend.baseUrl();
    }

    /**
     * A share its owner put forward is among the day's recommendations; its page shows its title
     * while its panorama loads.
     */
    @Test
    public void aRecommendedShareShowsWithItsTitle() throws Exception {
        // The eight-character UUID prefix makes the title unique to this run, e.g. "Sunrise
        // 1a2b3c4d". Shares left by earlier runs cannot match it.
        String title = "Sunrise " + UUID.randomUUID().toString().substring(0, 8);
        recommendedShare(title);

        // the day's recommendations, as the home screen lists them (that screen is mounted nowhere)
        final List<DailyRecommendItem> items = new ArrayList<>();
        // The result arrives asynchronously through the subscriber callback, so the list is still
        // empty when this call returns.
        RecommendApi.getDailyRecommends(1, "").subscribe(new InstaApiSubscriber<ListDailyRecommendResultData>() {
            @Override
            public void onApiSuccess(ListDailyRecommendResultData result) {
                items.addAll(SystemUtils.getDailyRecommendItems(result.dailyRecommends));
            }
        });
        // The deadline is ten seconds. Each pass drains the main looper and then sleeps 20 ms. If
        // nothing arrives in time, position stays -1 and the assertion below fails with its
        // message.
        long listed = System.currentTimeMillis() + 10000;
        while (items.isEmpty() && System.currentTimeMillis() < listed) {
            idle();
            Thread.sleep(20);
        }
        int position = -1;
        // There is no break, so the last matching index wins. With a unique title only one item
        // can match.
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitleEN())) {
                position = i;
            }
        }
        assertTrue("the share is not recommended", position >= 0);

        // The list goes through the intent as Serializable, which the ArrayList satisfies. The
        // position indexes into that same list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyActivity.class)
                .putExtra("currentDailyPosition", position)
                .putExtra("dailyRecommendItems", (Serializable) items);
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, intent).setup();
        DailyActivity activity = controller.get();
        // Delivers window focus after setup, as a shown window would receive it.
        controller.windowFocusChanged(true);

        // the title comes with the share's details; the picture would come down through
        // FileDownloader's download service, which this test does not start (Robolectric starts no
        // service), so the panorama stays loading
        TextView description = activity.findViewById(R.id.selection_desc);
        // Uses the same bounded poll as above. The assertEquals that follows reports the actual
        // text if the title never shows.
        long end = System.currentTimeMillis() + 10000;
        while (!title.equals(description.getText().toString()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(title, description.getText().toString());
        // Loading is visible and the failure view is gone, so the panorama is neither shown nor
        // failed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_loading_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selection_fail_container).getVisibility());

        // Runs the rest of the lifecycle so the activity's teardown code executes inside this
        // test.
        controller.pause().stop().destroy();
    }

    /**
     * The daily preview made without arguments (its base takes it so) still shows the picture it
     * is given.
     */
    @Test
    public void theDailyPreviewMadeWithoutArgumentsShowsItsPicture() throws Exception {
        // Written into the app's cache directory so the fragment is given a real file path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "daily.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(picture());
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DailyFragment fragment = new DailyFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.playImageSource(picture.getPath(), false, false);
        SourceManager sources = panoramaViewIn(fragment.getView()).getRenderer().getSourceManager();
        // Done only when a source is set and the fragment no longer reports loading. A source
        // alone may still be in progress.
        until("the picture to load", () -> sources.getCurrentSource() != null && !fragment.isLoadingSource());
        // The renderer's current source carries the exact path handed to playImageSource.
        assertEquals(picture.getPath(), sources.getCurrentSource().getData());
        host.pause().stop().destroy();
    }

    /** Once the viewer is closed, nothing of it still waits for the details of a recommendation. */
    @Test
    public void aClosedViewerNoLongerListensForDetails() {
        // Only a share id is set. This test looks at subscriptions, not at the details that id
        // would fetch.
        DailyRecommendItem item = new DailyRecommendItem();
        item.setShareId("closed-viewer");
        List<DailyRecommendItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyActivity.class)
                .putExtra("currentDailyPosition", 0)
                .putExtra("dailyRecommendItems", (Serializable) items);
        ActivityController<DailyActivity> controller = Robolectric.buildActivity(DailyActivity.class, intent).setup();
        // Something on the default bus listens for the detail event once the activity is set up.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(AirDailySelectionItemDetailEvent.class));

        controller.pause().stop().destroy();
        // After destroy no subscriber at all remains for that event class on the default bus.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(AirDailySelectionItemDetailEvent.class));
    }

    /** Another user's photo share, uploaded and put forward, as the share flow leaves it on the server. */
    private static void recommendedShare(String title) throws IOException {
        // A random 32-character hex key; it is not computed from the uploaded bytes. The same
        // value keys the upload-key response and the post.
        String md5 = UUID.randomUUID().toString().replace("-", "");
        // The response's data holds a storage block and a results map keyed by this md5.
        JSONObject keys = postJson("share/v1/creation/generateUploadKey", "{\"md5\":[\"" + md5 + "\"]}").getJSONObject("data");
        JSONObject storage = keys.getJSONObject("storage");
        JSONObject work = keys.getJSONObject("results").getJSONObject(md5);
        // The same picture bytes go to each of the three named keys. Each target URL is the
        // storage base URL joined with that key.
        for (String name : new String[]{"origin_image", "little_star_image", "star_image"}) {
            put(storage.getString("baseUrl") + work.getJSONObject("upload_keys").getString(name), picture(),
                    storage.getString("appKey"), storage.getString("securityToken"));
        }
        // The title is inserted into the JSON without escaping. That works because it is "Sunrise
        // " plus hex digits. With select set to true, the post is put forward.
        postJson("share/v1/post/createPost", "{\"post\":{\"title\":\"" + title + "\",\"select\":true,"
                + "\"work\":{\"identifier\":\"" + work.getString("identifier") + "\",\"type\":\"photo\",\"md5\":\"" + md5 + "\"}}}");
    }

    /**
     * Encodes a 200×100 solid orange image as JPEG in memory. Each call produces fresh bytes.
     */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 200, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static JSONObject postJson(String path, String json) throws IOException {
        // Paths here have no leading slash and are appended directly to the base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is written and closed before the response is read. getInputStream throws
        // IOException on an error status, so the test fails there.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            // The backend must answer code 0. The whole answer is the failure message, to show
            // what it said instead.
            assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
            return answer;
        } finally {
            // In finally, so the connection is released even when the assertion throws.
            connection.disconnect();
        }
    }

    /**
     * Uploads the bytes as image/jpeg, with the access key in Authorization and the token in its
     * own header. Only a 200 response passes.
     */
    private static void put(String url, byte[] body, String accessKey, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "image/jpeg");
        connection.setRequestProperty("Authorization", "OSS " + accessKey + ":signature");
        connection.setRequestProperty("x-oss-security-token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, connection.getResponseCode());
        // Reached only if the status assertion passed.
        connection.disconnect();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream. Each pass copies only the n bytes actually read into
        // the 4096-byte buffer.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs every task already queued on the main looper, so posted callbacks and results delivered
     * to the main thread take effect before the test looks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
