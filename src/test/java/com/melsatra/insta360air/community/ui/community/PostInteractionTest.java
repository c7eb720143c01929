/*
 * Tests a signed-in viewer's actions on another user's fresh post in the Popular tab, checking
 * each one against the local backend. Each test calls signedInWithAPost(), which creates a poster
 * and a post with a random title, signs a new viewer in and starts the main screen. The helpers
 * then find the post's row by that title. Robolectric does not start the screens these clicks
 * request, so each started Intent is taken with nextStarted, checked for its target class and
 * built into the next activity by hand. Results are checked by polling the backend's API or its
 * stored records.
 */
package com.melsatra.insta360air.community.ui.community;

import static com.melsatra.insta360air.community.CommunityTestSupport.call;
import static com.melsatra.insta360air.community.CommunityTestSupport.idle;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.popularRow;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.ui.community.view.CommentEditor;
import com.melsatra.insta360air.community.ui.user.FavouritePostActivity;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.UUID;

/** Like, comment, report and favourite, on a post of another user in the Popular tab. */
@RunWith(AppProcessTestRunner.class)
public class PostInteractionTest {

    /**
     * JUnit runs this once, before any test of the class sends a request.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * These fields are set by signedInWithAPost(). JUnit makes a new instance for each test, so no
     * test sees another test's values.
     */
    private Account viewer;
    private String postId;
    private String title;

    /**
     * Order matters here: the post must exist before the viewer signs in and the main screen
     * starts, so that the Popular tab can list it.
     */
    private ActivityController<MainActivity> signedInWithAPost() throws IOException {
        Account poster = CommunityTestSupport.newAccount();
        title = "Lighthouse " + UUID.randomUUID().toString().substring(0, 6);
        postId = CommunityTestSupport.publishPost(poster, title);
        viewer = CommunityTestSupport.newAccount();
        CommunityTestSupport.signIn(viewer);
        return CommunityTestSupport.startMain();
    }

    /**
     * Fetches the post with the viewer's token, so per-viewer flags such as "like" describe that
     * viewer.
     */
    private JSONObject postAsViewer() throws IOException {
        return call("GET", "share/v1/info/" + postId, viewer.token, null).getJSONObject("share");
    }

    @Test
    public void aLikedPostIsLikedOnTheServerAndListedAmongTheFavourites() throws Exception {
        ActivityController<MainActivity> main = signedInWithAPost();
        popularRow(main.get(), title).findViewById(R.id.community_post_view_btn_like).performClick();
        // The lambda cannot throw the checked IOException, so the exception is rethrown wrapped in
        // an AssertionError to fail the test.
        waitUntil("the like on the server", () -> {
            try {
                return postAsViewer().getBooleanValue("like");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // the user's own page, from the avatar of the community tab, and its favourites
        main.get().findViewById(R.id.community_fragment_tab_avatar).performClick();
        // The click on the tab avatar must have requested the user's page; the returned Intent is
        // used to build that screen.
        Intent toHome = nextStarted(main.get(), "the user's page");
        assertEquals(UserHomeActivity.class.getName(), toHome.getComponent().getClassName());
        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class, toHome).setup();
        // One-element array that lets the wait lambda hand back the count view it found.
        View[] likes = new View[1];
        RecyclerView homeList = home.get().findViewById(R.id.user_home_list);
        waitUntil("the favourites entry", () -> {
            View row = rowShowing(homeList, RuntimeEnvironment.getApplication().getString(R.string.favourite_posts));
            // The row may be found before its liking count is shown, so the wait also requires the
            // count view to be VISIBLE, storing it as it checks.
            return row != null && (likes[0] = row.findViewById(R.id.community_user_layout_liking_count)).getVisibility() == View.VISIBLE;
        });
        likes[0].performClick();
        Intent toFavourites = nextStarted(home.get(), "the favourite posts");
        assertEquals(FavouritePostActivity.class.getName(), toFavourites.getComponent().getClassName());
        ActivityController<FavouritePostActivity> favourites = Robolectric.buildActivity(FavouritePostActivity.class, toFavourites).setup();
        RecyclerView list = favourites.get().findViewById(R.id.user_favourite_post_list);
        // The post's random title tells this run's liked post apart from any other row in the
        // list.
        waitUntil("the liked post among the favourites", () -> rowShowing(list, title) != null);

        favourites.pause().stop().destroy();
        home.pause().stop().destroy();
        // Activities are torn down in reverse order of creation.
        main.pause().stop().destroy();
    }

    @Test
    public void aCommentWrittenFromThePostReachesTheServerAndTheCommentList() throws Exception {
        ActivityController<MainActivity> main = signedInWithAPost();
        popularRow(main.get(), title).findViewById(R.id.community_post_view_btn_comment).performClick();
        Intent toComments = nextStarted(main.get(), "the comment screen");
        assertEquals(CommentActivity.class.getName(), toComments.getComponent().getClassName());

        ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class, toComments).setup();
        CommentEditor editor = comments.get().findViewById(R.id.comment_editor);
        // The text contains "&", so the check against the server below also shows that it reaches
        // the server unchanged.
        String text = "Lovely light & calm sea";
        editor.mEdComment.setText(text);
        editor.mBtnSend.performClick();
        RecyclerView list = comments.get().findViewById(R.id.comment_recycler_view);
        waitUntil("the comment in the list", () -> rowShowing(list, text) != null);

        // The comment list is read without a token.
        JSONArray stored = call("GET", "share/v1/comment/getComments?post_id=" + postId, null, null).getJSONArray("list");
        // The post was created by this test, so the viewer's comment should be the only one.
        assertEquals(1, stored.size());
        assertEquals(text, stored.getJSONObject(0).getString("content"));
        // The stored author's id must be the viewer's, which shows the comment went out under the
        // signed-in account.
        assertEquals(viewer.id, stored.getJSONObject(0).getJSONObject("account").getIntValue("id"));

        comments.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void aReportChosenInThePostMenuReachesTheServer() throws Exception {
        ActivityController<MainActivity> main = signedInWithAPost();
        popularRow(main.get(), title).findViewById(R.id.community_post_view_iv_more).performClick();
        idle();
        // The "more" click opens a popup menu, which the Robolectric application shadow returns as
        // its latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CommunityTestSupport.clickText(menu.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.report));
        idle();
        // The report reasons appear in a single-select dialog, found in the support fragment
        // manager by its tag.
        AirCommunitySingleSelectDialog reasons = (AirCommunitySingleSelectDialog) main.get().getSupportFragmentManager()
                .findFragmentByTag("community_report");
        String reason = RuntimeEnvironment.getApplication().getString(R.string.report_reason2);
        CommunityTestSupport.clickText(reasons.getDialog().getWindow().getDecorView(), reason);

        JSONObject[] report = new JSONObject[1];
        // Polls the backend's report records until one targets this post, storing it through the
        // array for the checks that follow.
        waitUntil("the report on the server", () -> (report[0] = reportOf(postId)) != null);
        assertEquals("post", report[0].getString("type"));
        assertEquals(reason, report[0].getString("content"));
        // The reporter must be the viewer's account id.
        assertEquals(viewer.id, report[0].getIntValue("reporter"));

        main.pause().stop().destroy();
    }

    /**
     * Scans the backend's "report" records in order and returns the first whose "target" equals
     * the given id, or null if none does. A read failure is rethrown as an AssertionError so the
     * test fails rather than keeping on polling.
     */
    private static JSONObject reportOf(String target) {
        try {
            for (Object record : CommunityTestSupport.records("report")) {
                if (target.equals(((JSONObject) record).getString("target"))) {
                    return (JSONObject) record;
                }
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
