package com.melsatra.insta360air.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.community.ui.community.HotFragment;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninActivity;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.widget.AccountEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Set-up the community tests share: accounts and posts made on the stand-in backend as the app's
 * own calls make them (another phone's user, say), sign-in through the app's sign-in screen, and
 * waiting for the app's worker threads while the main looper runs.
 */
public final class CommunityTestSupport {

    /** An account of the backend, with the token its sign-up gave. */
    public static final class Account {
        public final String email;
        public final String password;
        public final String token;
        public final int id;

        Account(String email, String password, String token, int id) {
            this.email = email;
            this.password = password;
            this.token = token;
            this.id = id;
        }
    }

    private CommunityTestSupport() {
    }

    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Signs up a new account on the backend, as AirApi.signup sends it. */
    public static Account newAccount() throws IOException {
        String email = LocalBackend.freshEmail();
        String password = "secret " + UUID.randomUUID().toString().substring(0, 8);
        JSONObject data = call("POST", "account/v1/signup", null,
                "username=" + email + "&password=" + md5(password.getBytes(StandardCharsets.UTF_8)) + "&source=air");
        return new Account(email, password, data.getString("token"), data.getJSONObject("account").getIntValue("id"));
    }

    /**
     * Publishes a photo post of owner with this title, as the app's share flow does: upload keys,
     * the photo to the OSS bucket, then share/v1/create. Returns the post id.
     */
    public static String publishPost(Account owner, String title) throws IOException {
        byte[] photo = jpeg();
        String md5 = md5(photo);
        JSONObject body = new JSONObject();
        JSONArray md5s = new JSONArray();
        md5s.add(md5);
        body.put("md5", md5s);
        JSONObject keys = call("POST", "share/v1/creation/generateUploadKey", owner.token, body);
        JSONObject storage = keys.getJSONObject("storage");
        JSONObject result = keys.getJSONObject("results").getJSONObject(md5);
        JSONObject uploadKeys = result.getJSONObject("upload_keys");
        for (String name : new String[]{"origin_image", "star_image", "little_star_image"}) {
            put(storage, uploadKeys.getString(name), photo);
        }
        JSONObject work = new JSONObject();
        work.put("identifier", result.getString("identifier"));
        work.put("md5", md5);
        work.put("type", "photo");
        work.put("size", photo.length);
        JSONArray items = new JSONArray();
        items.add(work);
        JSONObject post = new JSONObject();
        post.put("title", title);
        post.put("public", true);
        post.put("cover_shape", "SHAPE_1_1");
        post.put("share_source", "air");
        post.put("items", items);
        return call("POST", "share/v1/create", owner.token, post).getJSONObject("share").getString("id");
    }

    /** Publishes the community banners, as the operator does (replaces the ones before). */
    public static void publishBanners(JSONArray banners) throws IOException {
        JSONObject body = new JSONObject();
        body.put("banners", banners);
        call("POST", "_stub/publish/banners", null, body);
    }

    /** Calls the backend as another phone would; returns the data of a code 0 answer. */
    public static JSONObject call(String method, String path, String token, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("X-User-Token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body instanceof String
                    ? "application/x-www-form-urlencoded" : "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject envelope = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            if (envelope.getIntValue("code") != 0) {
                throw new IOException(path + ": " + envelope);
            }
            return envelope.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }

    /** What the app reported to the backend under kind (reports, feedback, ...). */
    public static JSONArray records(String kind) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + "_stub/records/" + kind).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONArray("records");
        } finally {
            connection.disconnect();
        }
    }

    private static void put(JSONObject storage, String key, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + storage.getString("bucket") + "/" + key).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "OSS " + storage.getString("appKey") + ":signature");
        connection.setRequestProperty("x-oss-security-token", storage.getString("securityToken"));
        connection.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("upload of " + key + ": " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    /** A small photo of its own, so that each post has a work of its own. */
    public static byte[] jpeg() throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = (int) (Math.random() * 0xffffff);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Signs account in on the app's sign-in screen, as a user does: the password typed, the
     * button pressed; returns once the app holds the signed-in user.
     */
    public static void signIn(Account account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSigninActivity.class).putExtra("account", account.email);
        ActivityController<AccountSigninActivity> signin = Robolectric.buildActivity(AccountSigninActivity.class, intent).setup();
        ((AccountEditText) signin.get().findViewById(R.id.account_signin_et_pwd)).setText(account.password);
        idle();
        signin.get().findViewById(R.id.account_signin_btn_signin).performClick();
        waitUntil("the sign-in of " + account.email, () -> LoginUser.getInstance() != null && signin.get().isFinishing());
        assertTrue(LoginUser.getInstance().getUid() == account.id);
        signin.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, while the app's worker threads answer; the
     * looper's clock goes on with the time spent waiting (frames, delayed posts).
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity activity started, once it has started one. */
    public static Intent nextStarted(Activity activity, String what) {
        Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The main screen as the launcher opens it, with the community tab showing. */
    public static ActivityController<MainActivity> startMain() {
        grantStartPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The row of the Popular tab that shows text, once the feed shows it. */
    public static View popularRow(MainActivity main, String text) {
        RecyclerView list = fragment(main, HotFragment.class).getView().findViewById(R.id.community_hot_post_list);
        View[] row = new View[1];
        waitUntil("\"" + text + "\" in the Popular tab", () -> (row[0] = rowShowing(list, text)) != null);
        return row[0];
    }

    /** The child fragment of this type under activity (at any depth). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            T found = fragment(fragment, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(Fragment fragment, Class<T> type) {
        // the support library's lists hold null where a fragment was removed
        if (type.isInstance(fragment)) {
            return type.cast(fragment);
        }
        if (fragment != null && fragment.isAdded() && fragment.getChildFragmentManager().getFragments() != null) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                T found = fragment(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls list to the first row that shows a post's picture and returns it, or null while none does. */
    public static PostImageView postImage(RecyclerView list) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder instanceof PostImageViewHolder) {
                return ((PostImageViewHolder) holder).mPostImageView;
            }
        }
        return null;
    }

    /**
     * Scrolls list to the first row that shows text and returns that row's view, or null while no
     * row has it. Each row is bound as the list binds it for the screen.
     */
    public static View rowShowing(RecyclerView list, String text) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter == null) {
            return null;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Lays list out at once, as the next frame would, on a phone-sized area. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Clicks the text view under root that shows text, or the clickable view that holds it. */
    public static void clickText(View root, String text) {
        View view = textView(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static TextView textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown TextView under view has text in it. */
    public static boolean shows(View view, String text) {
        return textView(view, text) != null;
    }
}
