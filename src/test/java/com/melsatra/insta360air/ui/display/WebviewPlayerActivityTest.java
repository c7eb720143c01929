package com.melsatra.insta360air.ui.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.UserShareActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(AppProcessTestRunner.class)
public class WebviewPlayerActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /** One of my shares opens in the web player: its page, without ads, with its title. */
    @Test
    public void myShareOpensItsPageInTheWebPlayer() throws Exception {
        // signed in (the app keeps the sign-in), with one share made before
        String email = LocalBackend.freshEmail();
        JSONObject account = JSON.parseObject(LocalBackend.post("account/v1/signup",
                "username=" + email + "&password=5f4dcc3b5aa765d61d8327deb882cf99")).getJSONObject("data");
        String token = account.getString("token");
        LoginUser.build(email, token, account.getJSONObject("account").getIntValue("id"), null, null);
        String md5 = UUID.randomUUID().toString().replace("-", "");
        JSONObject keys = postJson("share/v1/creation/generateUploadKey", "{\"md5\":[\"" + md5 + "\"]}", token).getJSONObject("data");
        String identifier = keys.getJSONObject("results").getJSONObject(md5).getString("identifier");
        JSONObject share = postJson("share/v1/post/createPost", "{\"post\":{\"title\":\"Harbour at dusk\",\"work\":{\"identifier\":\""
                + identifier + "\",\"type\":\"photo\",\"md5\":\"" + md5 + "\"}}}", token).getJSONObject("data");

        ActivityController<UserShareActivity> mine = Robolectric.buildActivity(UserShareActivity.class).setup();
        RecyclerView list = mine.get().findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("my shares are not listed", list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(WebviewPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());

        ActivityController<WebviewPlayerActivity> player = Robolectric.buildActivity(WebviewPlayerActivity.class, toPlayer).setup();
        WebView web = player.get().findViewById(R.id.webView);
        assertEquals(share.getString("url") + "?noad=true&ref=insta360air", shadowOf(web).getLastLoadedUrl());
        assertEquals("Harbour at dusk", ((TextView) player.get().findViewById(R.id.tv_title)).getText().toString());

        player.pause().stop().destroy();
        mine.pause().stop().destroy();
    }

    private static JSONObject postJson(String path, String json, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-User-Token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            JSONObject answer = JSON.parseObject(body.toString("UTF-8"));
            assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
