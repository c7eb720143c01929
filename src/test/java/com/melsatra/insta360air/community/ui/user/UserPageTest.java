/*
 * Tests another user's page and following, driven from posts in the Popular feed against a local
 * backend. Accounts and posts are made through CommunityTestSupport, and then the app is signed in
 * as the viewer and MainActivity is started. A test taps a row, builds the started screen from the
 * recorded intent, and polls until both the server, checked through follows, and the follow
 * buttons agree. A change is always awaited on the server first and then on screen. The last test
 * saves and rebuilds the user page and checks that its posts return after the post list closes.
 */
package com.melsatra.insta360air.community.ui.user;

import static com.melsatra.insta360air.community.CommunityTestSupport.call;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.popularRow;
import static com.melsatra.insta360air.community.CommunityTestSupport.postImage;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.UUID;

/** Another user's page, opened from their post: follow, their followers, unfollow. */
@RunWith(AppProcessTestRunner.class)
public class UserPageTest {

    /**
     * Runs once before any test; the returned URL is discarded, so only the call's effect matters.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void followingFromAUsersPageListsMeAmongTheirFollowersUntilIUnfollow() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String title = "Old mill " + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(poster, title);
        Account viewer = CommunityTestSupport.newAccount();
        // Signing in before startMain makes the app act as the viewer, so the follow taps are the
        // viewer's.
        CommunityTestSupport.signIn(viewer);
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();

        // A tap on the poster's name in the Popular row opens their home page.
        popularRow(main.get(), title).findViewById(R.id.community_post_view_tv_username).performClick();
        Intent toHome = nextStarted(main.get(), "the poster's page");
        assertEquals(UserHomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals(poster.id, toHome.getIntExtra("user_id", 0));
        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class, toHome).setup();
        RecyclerView list = home.get().findViewById(R.id.user_home_list);
        String posterName = nickname(poster);
        View[] card = new View[1];
        // The poster's card is the row of the home list that shows their nickname.
        waitUntil("the poster's card", () -> (card[0] = rowShowing(list, posterName)) != null);

        String following = RuntimeEnvironment.getApplication().getString(R.string.community_follow_state_following);
        card[0].findViewById(R.id.community_user_follow).performClick();
        // The server is checked first, then the button; the card is looked up again on each poll
        // because its row may have been rebound.
        waitUntil("the follow on the server", () -> follows(viewer, poster));
        waitUntil("the follow button saying so", () -> (card[0] = rowShowing(list, posterName)) != null
                && CommunityTestSupport.shows(card[0].findViewById(R.id.community_user_follow), following));

        // A tap on the follower count opens the follower list of the user on the card.
        card[0].findViewById(R.id.community_user_layout_follower_count).performClick();
        Intent toFollowers = nextStarted(home.get(), "the poster's followers");
        assertEquals(FollowListActivity.class.getName(), toFollowers.getComponent().getClassName());
        ActivityController<FollowListActivity> followers = Robolectric.buildActivity(FollowListActivity.class, toFollowers).setup();
        RecyclerView followerList = followers.get().findViewById(R.id.user_follow_list);
        waitUntil("me among the poster's followers", () -> rowShowing(followerList, nickname(viewer)) != null);
        followers.pause().stop().destroy();

        // A second tap on the same button unfollows, and the server and the button text are
        // awaited again.
        card[0].findViewById(R.id.community_user_follow).performClick();
        waitUntil("the unfollow on the server", () -> !follows(viewer, poster));
        waitUntil("the follow button offering to follow again", () -> (card[0] = rowShowing(list, posterName)) != null
                && !CommunityTestSupport.shows(card[0].findViewById(R.id.community_user_follow), following));
        // After unfollowing, the button must stay visible and offer to follow again, not
        // disappear.
        assertTrue(card[0].findViewById(R.id.community_user_follow).getVisibility() == View.VISIBLE);

        home.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void followingBackFromAPostInTheFeedMakesTheFollowMutualOnEveryPostOfThatUser() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String run = UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(poster, "Jetty " + run);
        CommunityTestSupport.publishPost(poster, "Buoy " + run);
        Account viewer = CommunityTestSupport.newAccount();
        // The poster follows the viewer first, with the poster's token, so the viewer's follow
        // back makes the follow mutual.
        call("POST", "follow/v1/doFollow", poster.token, "user_id=" + viewer.id);
        CommunityTestSupport.signIn(viewer);
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();

        // The follow button is tapped on only one post.
        popularRow(main.get(), "Jetty " + run).findViewById(R.id.community_post_view_follow).performClick();
        waitUntil("the follow on the server", () -> follows(viewer, poster));
        String mutual = RuntimeEnvironment.getApplication().getString(R.string.community_follow_state_mutual);
        // Both posts are checked, so the mutual state must spread to the post that was not tapped.
        for (String title : new String[]{"Jetty " + run, "Buoy " + run}) {
            waitUntil("the mutual follow on " + title, () -> CommunityTestSupport.shows(
                    popularRow(main.get(), title).findViewById(R.id.community_post_view_follow), mutual));
        }
        main.pause().stop().destroy();
    }

    /** The system rebuilds my page while my post list is open over it; back on it, my posts are there. */
    @Test
    public void myPageRebuiltWhileMyPostListIsOpenTakesMyPostsBack() throws Exception {
        Account me = CommunityTestSupport.newAccount();
        String title = "Quay " + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(me, title);
        CommunityTestSupport.signIn(me);
        // The page is opened directly with the user_id extra of the signed-in account.
        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("user_id", me.id);
        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class, toHome).setup();
        PostImageView[] image = new PostImageView[1];
        waitUntil("my post on my page", () -> (image[0] = postImage(home.get().findViewById(R.id.user_home_list))) != null);
        image[0].findViewById(R.id.community_post_image_view_iv_cover).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(UserPostListActivity.class.getName(), toList.intent.getComponent().getClassName());
        ActivityController<UserPostListActivity> list = Robolectric.buildActivity(UserPostListActivity.class, toList.intent).setup();

        Bundle saved = new Bundle();
        // The state is saved between stop and destroy, and the page is rebuilt from the same
        // intent plus that bundle.
        home.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<UserHomeActivity> rebuilt = Robolectric.buildActivity(UserHomeActivity.class, toHome).setup(saved);
        // a turn of the phone rebuilds the post list too
        list.recreate();
        waitUntil("my post in my post list", () -> rowShowing(list.get().findViewById(R.id.community_post_list), title) != null);
        // The list finishes before the rebuilt page gets RESULT_OK under the original request
        // code.
        list.get().finish();
        list.pause().stop().destroy();
        shadowOf(rebuilt.get()).callOnActivityResult(toList.requestCode, Activity.RESULT_OK, null);
        waitUntil("my post on my page again", () -> postImage(rebuilt.get().findViewById(R.id.user_home_list)) != null);
        rebuilt.pause().stop().destroy();
    }

    /**
     * Returns the email's local part, for example "ab12" from "ab12@host"; an email without '@'
     * makes substring throw.
     */
    private static String nickname(Account account) {
        return account.email.substring(0, account.email.indexOf('@'));
    }

    /**
     * Asks the server, with the follower's token, whether they follow the given user, and reads
     * the first boolean of the "followed" array.
     */
    private static boolean follows(Account follower, Account followed) {
        try {
            return call("GET", "follow/v1/checkFollow?user_id=" + followed.id, follower.token, null)
                    .getJSONArray("followed").getBooleanValue(0);
        } catch (IOException e) {
            // An IOException becomes an AssertionError, so the test fails instead of reading it as
            // not following.
            throw new AssertionError(e);
        }
    }
}
