/*
 * Drives SearchActivity, opened from the search row of the Popular tab, against a local backend.
 * openSearch publishes a post whose title holds a fresh hashtag, taps the row showing the search
 * hint, and builds SearchActivity from the intent that MainActivity recorded. The poster, tag and
 * title fields carry what openSearch made into the test body. Tests type into the search field and
 * wait for results, then follow either tag, tag page and tag post list, or user and user home. Two
 * tests save and rebuild a screen to check that it still finds its data afterwards.
 */
package com.melsatra.insta360air.community.ui.community;

import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.popularRow;
import static com.melsatra.insta360air.community.CommunityTestSupport.postImage;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

/** Search from the search row of the Popular tab: a tag leads to its posts, a name to its user. */
@RunWith(AppProcessTestRunner.class)
public class SearchTest {

    /**
     * Runs once before any test; the returned URL is discarded, so only the call's effect matters.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Set by openSearch, or directly by a test; JUnit 4 makes a new instance for each test, so
     * these never carry from one test to the next.
     */
    private Account poster;
    private String tag;
    private String title;

    /**
     * Needs a main screen that is already started, since the search row is found in its Popular
     * list.
     */
    private ActivityController<SearchActivity> openSearch(ActivityController<MainActivity> main) throws Exception {
        poster = CommunityTestSupport.newAccount();
        tag = "dune" + UUID.randomUUID().toString().substring(0, 6);
        // The tag follows a '#' in the title, and the tests expect the server to list the post
        // under that tag, for example "Dunes at noon #dune3f9a1c".
        title = "Dunes at noon #" + tag;
        CommunityTestSupport.publishPost(poster, title);

        // The search entry is a row of the Popular list, found by its hint text rather than by a
        // view id.
        popularRow(main.get(), RuntimeEnvironment.getApplication().getString(R.string.community_search_hint)).performClick();
        Intent toSearch = nextStarted(main.get(), "the search screen");
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is ready for input on return.
        return Robolectric.buildActivity(SearchActivity.class, toSearch).setup();
    }

    @Test
    public void aTagFoundBySearchOpensItsPageAndItsPosts() throws Exception {
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        ActivityController<SearchActivity> search = openSearch(main);
        ((EditText) search.get().findViewById(R.id.search_edit)).setText(tag);
        RecyclerView tags = search.get().findViewById(R.id.community_search_tags_recycler_view);
        View[] found = new View[1];
        waitUntil("the tag among the results", () -> (found[0] = rowShowing(tags, tag)) != null);
        // found[0] holds the last row matched by the poll, which is the one clicked.
        found[0].performClick();
        Intent toTag = nextStarted(search.get(), "the tag page");
        assertEquals(TagActivity.class.getName(), toTag.getComponent().getClassName());

        ActivityController<TagActivity> tagPage = Robolectric.buildActivity(TagActivity.class, toTag).setup();
        RecyclerView grid = tagPage.get().findViewById(R.id.tag_post_list);
        PostImageView[] image = new PostImageView[1];
        // the tag is new: its one post is the only one on its page
        waitUntil("the post on the tag page", () -> (image[0] = postImage(grid)) != null);
        // A tap on the cover opens the tag's post list; that start is checked next.
        image[0].findViewById(R.id.community_post_image_view_iv_cover).performClick();
        Intent toPosts = nextStarted(tagPage.get(), "the tag's post list");
        assertEquals(TagPostListActivity.class.getName(), toPosts.getComponent().getClassName());

        ActivityController<TagPostListActivity> posts = Robolectric.buildActivity(TagPostListActivity.class, toPosts).setup();
        RecyclerView list = posts.get().findViewById(R.id.community_post_list);
        // Only the fixed part of the title is matched.
        waitUntil("the post in the tag's post list", () -> rowShowing(list, "Dunes at noon") != null);

        posts.pause().stop().destroy();
        tagPage.pause().stop().destroy();
        search.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The system rebuilds a tag page while its post list is open over it; back on it, its post is there. */
    @Test
    public void aTagPageRebuiltWhileItsPostListIsOpenTakesItsPostsBack() throws Exception {
        poster = CommunityTestSupport.newAccount();
        tag = "dune" + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(poster, "Dunes at noon #" + tag);
        // The tag page is opened directly with its community_tag extra, skipping the search steps.
        Intent toTag = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("community_tag", tag);
        ActivityController<TagActivity> tagPage = Robolectric.buildActivity(TagActivity.class, toTag).setup();
        PostImageView[] image = new PostImageView[1];
        waitUntil("the post on the tag page", () -> (image[0] = postImage(tagPage.get().findViewById(R.id.tag_post_list))) != null);
        image[0].findViewById(R.id.community_post_image_view_iv_cover).performClick();
        // The for-result record keeps the request code, which the rebuilt page needs later to
        // receive the result.
        ShadowActivity.IntentForResult toPosts = shadowOf(tagPage.get()).getNextStartedActivityForResult();
        assertEquals(TagPostListActivity.class.getName(), toPosts.intent.getComponent().getClassName());
        ActivityController<TagPostListActivity> posts = Robolectric.buildActivity(TagPostListActivity.class, toPosts.intent).setup();

        Bundle saved = new Bundle();
        // The state is saved between stop and destroy, and the page is rebuilt from the same
        // intent plus that bundle, as when the system reclaims it.
        tagPage.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<TagActivity> rebuilt = Robolectric.buildActivity(TagActivity.class, toTag).setup(saved);
        // The post list finishes and its result, RESULT_OK with no data, goes to the rebuilt page
        // under the original request code.
        posts.get().finish();
        posts.pause().stop().destroy();
        shadowOf(rebuilt.get()).callOnActivityResult(toPosts.requestCode, Activity.RESULT_OK, null);
        waitUntil("the post on the tag page again", () -> postImage(rebuilt.get().findViewById(R.id.tag_post_list)) != null);
        rebuilt.pause().stop().destroy();
    }

    @Test
    public void aSearchAfterTheScreenIsRebuiltStillFindsTheTag() throws Exception {
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        ActivityController<SearchActivity> search = openSearch(main);
        // a turn of the phone: the pager gets back the fragments the old screen had
        search.recreate();
        ((EditText) search.get().findViewById(R.id.search_edit)).setText(tag);
        RecyclerView tags = search.get().findViewById(R.id.community_search_tags_recycler_view);
        waitUntil("the tag among the results", () -> rowShowing(tags, tag) != null);

        search.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void aUserFoundBySearchOpensTheirPage() throws Exception {
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        ActivityController<SearchActivity> search = openSearch(main);
        ((TabLayout) search.get().findViewById(R.id.community_search_tabs)).getTabAt(1).select();
        String nickname = poster.email.substring(0, poster.email.indexOf('@'));
        ((EditText) search.get().findViewById(R.id.search_edit)).setText(nickname);
        RecyclerView users = search.get().findViewById(R.id.community_search_users_recycler_view);
        View[] found = new View[1];
        waitUntil("the user among the results", () -> (found[0] = rowShowing(users, nickname)) != null);
        found[0].performClick();
        Intent toUser = nextStarted(search.get(), "the user's page");
        assertEquals(UserHomeActivity.class.getName(), toUser.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing extra fails this match against the poster's id.
        assertEquals(poster.id, toUser.getIntExtra("user_id", 0));

        ActivityController<UserHomeActivity> home = Robolectric.buildActivity(UserHomeActivity.class, toUser).setup();
        RecyclerView list = home.get().findViewById(R.id.user_home_list);
        waitUntil("the user's post on their page", () -> rowShowing(list, "Dunes at noon") != null);

        home.pause().stop().destroy();
        search.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
