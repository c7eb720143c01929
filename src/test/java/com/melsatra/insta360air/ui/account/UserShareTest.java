/*
 * Drives the user-share screen against the local backend. A fresh account is signed up over HTTP,
 * two shares are created for it through the share API, and it is made the logged-in user before
 * the screen is built. The first test checks the list order, the selection tip, putting a share
 * forward, and deleting one from the player screen, checking each step against what the server
 * lists. The second signs in through ShareTestSupport and checks the prompt shown when the list is
 * empty. The private helpers post JSON with the user's token and fail the test on any non-zero
 * answer code.
 */
package com.melsatra.insta360air.ui.account;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.clickInDialog;
import static com.melsatra.insta360air.ui.account.Screens.nextStartedForResult;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static com.melsatra.insta360air.ui.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.display.WebviewPlayerActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Job 31: see my shares, put one forward for the daily selection, delete one. */
@RunWith(AppProcessTestRunner.class)
public class UserShareTest {

    @BeforeClass
    public static void backend() {
        // Runs once before both tests; the URL it returns is not used here.
        LocalBackend.baseUrl();
    }

    @Test
    public void seeSelectAndDeleteMyShares() throws Exception {
        String email = LocalBackend.freshEmail();
        // The password goes over as the md5 of the plain text, form-encoded. The answer's data
        // object holds both the token and the account used below.
        JSONObject signup = JSON.parseObject(LocalBackend.post("account/v1/signup",
                "username=" + email + "&password=" + SigninSignupTest.md5("secret-321") + "&source=air")).getJSONObject("data");
        String token = signup.getString("token");
        // Beach is created before Ride, so Ride is the newer share and is expected at row 0.
        share(token, "Beach", "image");
        share(token, "Ride", "video");
        // The login must be in place before the activity is built, so the screen loads this
        // account's shares.
        LoginUser.build(email, token, signup.getJSONObject("account").getIntValue("id"), null, null);

        final UserShareActivity shares = Robolectric.buildActivity(UserShareActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) shares.findViewById(R.id.recyclerView);
        until("my two shares", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: the count can reach 2 before row 1 is bound, and rowText
                // would then return null.
                return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        // newest first
        assertEquals("Ride", rowText(list, 0, R.id.titleTextView));
        assertEquals("Beach", rowText(list, 1, R.id.titleTextView));
        // the first visit explains the selection, until the user has read it
        assertEquals(View.VISIBLE, shares.findViewById(R.id.rl_recommended_tip).getVisibility());
        click(shares, R.id.btn_i_know);
        assertEquals(View.GONE, shares.findViewById(R.id.rl_recommended_tip).getVisibility());

        // put "Beach" forward for the daily selection
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_recommend).performClick();
        waitForToast(shares, shares.getString(R.string.contribute_to_select));
        // The server list is also newest first, so index 1 is Beach (Ride is at 0).
        assertEquals(1, serverShares(token).getJSONObject(1).getIntValue("select_flag"));
        until("the row to show it selected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row's label changes after the server answers, so it is polled rather than
                // read once.
                return shares.getString(R.string.selected).equals(rowText(list, 1, R.id.tv_recommend));
            }
        });

        // open "Ride" and delete it from its player's menu
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The player is started for a result; the list screen learns of the deletion only through
        // that result.
        ShadowActivity.IntentForResult toPlayer = nextStartedForResult(shares);
        assertEquals(WebviewPlayerActivity.class.getName(), toPlayer.intent.getComponent().getClassName());
        final WebviewPlayerActivity player = Robolectric.buildActivity(WebviewPlayerActivity.class, toPlayer.intent).setup().get();
        click(player, R.id.moreBtn);
        // The delete entry lives in a popup, not in the player's own layout, so it is taken from
        // the latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_delete).performClick();
        // Running the main looper lets the confirm dialog opened by the delete click show before
        // its OK button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(player, R.id.okBtn);
        until("the player to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isFinishing();
            }
        });
        assertEquals(WebviewPlayerActivity.DELETE_POST_RESULT_CODE, shadowOf(player).getResultCode());
        // The player can finish before the server has removed the share, so the server's count is
        // polled.
        until("the server to delete it", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverShares(token).size() == 1;
            }
        });
        // Robolectric does not pass the result back by itself. Handing over the player's intent
        // and DELETE_POST_RESULT_CODE is what makes the list drop the row and show the toast.
        shadowOf(shares).receiveResult(toPlayer.intent, WebviewPlayerActivity.DELETE_POST_RESULT_CODE, null);
        waitForToast(shares, shares.getString(R.string.delete_success));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(serverShares(token).toJSONString().contains("Ride"));
    }

    @Test
    public void withNoSharesThePromptToPostShows() throws Exception {
        ShareTestSupport.signIn();

        final UserShareActivity shares = Robolectric.buildActivity(UserShareActivity.class).setup().get();
        final View background = shares.findViewById(R.id.rl_bg);
        until("the prompt to post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(shares.getString(R.string.to_share_post), ((TextView) shares.findViewById(R.id.tv_title)).getText().toString());
    }

    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Returns null while the row is not bound. String.equals(null) is false, so the polls
        // above simply try again.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** A share made as the share screens make it: the work's upload keys first, then the share. */
    private static void share(String token, String title, String type) throws Exception {
        // The md5 of the title stands in for the work's checksum. The server answers with a map
        // keyed by that md5, e.g. results[md5("Beach")].identifier.
        String md5 = SigninSignupTest.md5(title);
        // The JSON is built by string concatenation, so a title must hold no quote or backslash.
        JSONObject keys = post("share/v1/creation/generateUploadKey", "{\"md5\":[\"" + md5 + "\"]}", token);
        String identifier = keys.getJSONObject("results").getJSONObject(md5).getString("identifier");
        post("share/v1/post/createPost", "{\"post\":{\"title\":\"" + title + "\",\"works\":[{\"identifier\":\""
                + identifier + "\",\"type\":\"" + type + "\"}]}}", token);
    }

    private static JSONArray serverShares(String token) throws Exception {
        // A limit of 10 covers the at most two shares this test creates.
        return post("share/v1/userShare/listPage", "{\"limit\":10}", token).getJSONArray("userShares");
    }

    private static JSONObject post(String path, String json, String token) throws Exception {
        // The paths used here have no leading slash and are appended to the base URL as they
        // stand.
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-User-Token", token);
        // The body is written and the stream closed before getInputStream, which then sends the
        // request and reads the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body makes next() throw.
            JSONObject answer = JSON.parseObject(scanner.useDelimiter("\\A").next());
            // A code of 0 marks success. The full answer is the failure message, so a refused call
            // shows the server's reason.
            assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
            return answer.getJSONObject("data");
        } finally {
            // Runs whether the read succeeded or failed, so no connection stays open between
            // calls.
            connection.disconnect();
        }
    }
}
