package com.melsatra.insta360air.ui.share;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.export.services.ExportService;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.service.user.LoginUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * What the share tests need around the app: works on the phone's storage, the main looper run
 * until something shows, and the export service run as the system runs it.
 */
public final class ShareTestSupport {

    /**
     * Created on the first export intent and kept for the whole JVM. Later intents go to the same
     * instance through startCommand, as they would to a running service.
     */
    private static ServiceController<ExportService> sExportService;

    private ShareTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The permissions the splash screen asks for, granted, and free space on the shared storage. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // 8 GB, of which 4 GB free, in 4 KB blocks
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
    }

    /** A 2:1 JPEG in the camera's gallery folder, as a capture leaves it. */
    public static String panoramaPhoto(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Insta360Air/galleryOriginal/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 256 by 128 gives the 2:1 shape.
            Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A user who signed up and signed in on this phone, as the sign-in screens leave it. */
    public static LoginUser signIn() throws IOException {
        String email = LocalBackend.freshEmail();
        // A fresh address on every call, so sign-ups in one run never meet an existing account.
        JSONObject data = JSON.parseObject(LocalBackend.post("account/v1/signup",
                "username=" + email + "&password=0123456789abcdef0123456789abcdef")).getJSONObject("data");
        JSONObject account = data.getJSONObject("account");
        return LoginUser.build(email, data.getString("token"), account.getIntValue("id"), null, account.getString("avatar"));
    }

    /**
     * A community post by another user with the given title, made straight on the backend with
     * its photo uploaded as the app uploads one: the topics of its title become recommended topics.
     */
    public static void postedByAnother(String title) throws IOException {
        JSONObject signedUp = JSON.parseObject(LocalBackend.post("account/v1/signup",
                "username=" + LocalBackend.freshEmail() + "&password=0123456789abcdef0123456789abcdef")).getJSONObject("data");
        String token = signedUp.getString("token");
        // The md5 list only needs a value that differs on each call; one value asks for one upload
        // entry.
        JSONObject keys = postJson("share/v1/creation/generateUploadKey", "{\"md5\":[\"" + System.nanoTime() + "\"]}", token);
        JSONObject storage = keys.getJSONObject("storage");
        // Only one key was asked for, so the first value of "results" is the only one.
        JSONObject item = (JSONObject) keys.getJSONObject("results").values().iterator().next();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (String name : new String[]{"origin_image", "star_image", "little_star_image"}) {
            HttpURLConnection put = (HttpURLConnection) new URL(storage.getString("baseUrl")
                    + item.getJSONObject("upload_keys").getString(name)).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.setRequestProperty("Authorization", "OSS " + storage.getString("appKey") + ":signature");
            put.setRequestProperty("x-oss-security-token", storage.getString("securityToken"));
            try (java.io.OutputStream out = put.getOutputStream()) {
                out.write(jpeg.toByteArray());
            }
            // getResponseCode sends the body. Any status other than 200 aborts before the post is
            // created.
            if (put.getResponseCode() != 200) {
                throw new IOException("upload refused: " + put.getResponseCode());
            }
            put.disconnect();
        }
        JSONObject work = new JSONObject();
        work.put("identifier", item.getString("identifier"));
        work.put("type", "photo");
        work.put("storage", storage.getString("storageName"));
        JSONObject post = new JSONObject();
        post.put("title", title);
        // One item: the photo whose three sizes were just uploaded.
        post.put("items", java.util.Collections.singletonList(work));
        postJson("share/v1/create", post.toJSONString(), token);
    }

    /**
     * Returns the "data" of an answer whose "code" is 0. A non-zero code throws with the whole
     * answer, and an HTTP error status makes getInputStream throw.
     */
    private static JSONObject postJson(String path, String json, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-User-Token", token);
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(readAll(in), java.nio.charset.StandardCharsets.UTF_8));
                // fastjson's getIntValue gives 0 for a missing "code", so an answer without one
                // counts as success.
                if (answer.getIntValue("code") != 0) {
                    throw new IOException(path + ": " + answer);
                }
                return answer.getJSONObject("data");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /** A GET to the stand-in backend (API or its OSS bucket) as a browser sends it; null on 404. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Checked before getInputStream, which throws on a 404. Other error statuses still
            // throw from there.
            if (connection.getResponseCode() == 404) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A tap, and the frame after it (the views' click debouncing ends with that frame). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and the export service as the app starts it, until the condition holds
     * or the time is up; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Measured on the wall clock, so time spent running the looper and the service counts
        // against the timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            runExportService();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The pause gives background threads time to post their work to the main looper.
            Thread.sleep(20);
        }
        // One last check after the time is up, without running the looper or the service again.
        return condition.getAsBoolean();
    }

    public static Intent nextStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found. getNextStartedActivity removes that
        // intent from the queue, so it can be read only once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /**
     * Hands the intents the app started for ExportService to it, as the system does (the service
     * runs in a process of its own, which Robolectric does not start).
     */
    private static void runExportService() {
        Intent intent;
        // Drains every started service. Intents for other services are dropped here and are not
        // seen again by the test.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!ExportService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (sExportService == null) {
                // Saved before create(), which installs the service's own handler.
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                sExportService = Robolectric.buildService(ExportService.class, intent).create();
                // the service's own crash handler ends its process, not the test's JVM
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
            // Every command gets flags 0 and start id 1.
            sExportService.withIntent(intent).startCommand(0, 1);
        }
    }
}
