/*
 * Drives the community tabs of the main screen end to end with Robolectric against a local
 * backend. Each test creates fresh accounts and posts through CommunityTestSupport, starts
 * MainActivity, and then polls with waitUntil until a RecyclerView shows the expected row before
 * it clicks or asserts. Titles carry a random suffix, so a test finds only its own posts among
 * whatever the shared backend already holds. A screen the app starts is read from the intent its
 * activity recorded and rebuilt with Robolectric.buildActivity. Every controller is torn down with
 * pause, stop and destroy, and the helpers at the end inspect the fragment manager and the adapter
 * data directly.
 */
package com.melsatra.insta360air.community.ui.community;

import static com.melsatra.insta360air.community.CommunityTestSupport.grantStartPermissions;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(AppProcessTestRunner.class)
public class CommunityFeedTest {

    /**
     * Runs once before any test in the class; the returned URL is discarded, so the call matters
     * only for what it sets up.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void thePopularTabShowsAPostAndItsBannerOpensIt() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        // The first six characters of a random UUID make the title unique to this run, for example
        // "Harbour at dawn 3f9a1c".
        String title = "Harbour at dawn " + UUID.randomUUID().toString().substring(0, 6);
        String postId = CommunityTestSupport.publishPost(poster, title);
        // The banner points at the post just published; the assertions below expect a tap on it to
        // open that post by its id.
        JSONObject banner = new JSONObject();
        banner.put("id", 7);
        banner.put("type", "share_post");
        banner.put("target", postId);
        banner.put("title_en", "Harbour week");
        JSONArray banners = new JSONArray();
        banners.add(banner);
        CommunityTestSupport.publishBanners(banners);

        // MainActivity is built directly here rather than through startMain, so the permissions
        // are granted first; setup runs create, start and resume in one go.
        grantStartPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HotFragment hot = CommunityTestSupport.fragment(main.get(), HotFragment.class);
        RecyclerView list = hot.getView().findViewById(R.id.community_hot_post_list);
        // The feed must show the post before the banner is searched for; bannerOf scrolls the list
        // on each poll.
        waitUntil("the popular post in the Popular tab", () -> rowShowing(list, title) != null);

        // A one-element array lets the lambda hand the banner it found back out, since a lambda
        // can only capture effectively final locals.
        BGABanner[] shown = new BGABanner[1];
        // Exactly one item is expected, the single banner published above.
        waitUntil("the banner", () -> (shown[0] = bannerOf(list)) != null && shown[0].getItemCount() == 1);
        shown[0].getItemImageView(0).performClick();
        // The app records the intent rather than launching the screen, so the target page is built
        // from it next.
        android.content.Intent toPost = nextStarted(main.get(), "the banner's post");
        assertEquals(SinglePostListActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals(postId, toPost.getStringExtra("post_id"));

        // Built from the recorded intent, the page gets the same post_id extra that was just
        // checked.
        ActivityController<SinglePostListActivity> single = Robolectric.buildActivity(SinglePostListActivity.class, toPost).setup();
        RecyclerView postList = single.get().findViewById(R.id.community_post_list);
        waitUntil("the post on its own page", () -> rowShowing(postList, title) != null);

        // The newer screen is torn down first, in the reverse order of creation.
        single.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** After a turn of the phone, the Popular tab's list, kept across it, works for the new screen. */
    @Test
    public void thePopularListAfterTheScreenIsRebuiltHoldsTheNewScreen() throws Exception {
        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        // recreate destroys the activity and builds a new instance from saved state; main.get()
        // then returns the new instance.
        main.recreate();
        RecyclerView list = CommunityTestSupport.fragment(main.get(), HotFragment.class).getView().findViewById(R.id.community_hot_post_list);
        // assertSame checks identity, so an adapter still holding the destroyed activity as
        // mContext fails here.
        assertSame(main.get(), ((BaseCommunityAdapter) list.getAdapter()).mContext);
        main.pause().stop().destroy();
    }

    @Test
    public void tappingAPhotoOpensThePlayerOnItAndATapBesideItClosesIt() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String title = "Lagoon " + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(poster, title);

        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        // Tapping the media view of the Popular row that carries this title should show the player
        // dialog as a fragment.
        CommunityTestSupport.popularRow(main.get(), title).findViewById(R.id.community_post_view_media).performClick();
        waitUntil("the player", () -> hasPlayer(main.get()));
        AirCommunityPlayerDialog player = null;
        // This keeps the last AirCommunityPlayerDialog in the fragment list; hasPlayer has already
        // shown that at least one is there.
        for (android.support.v4.app.Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AirCommunityPlayerDialog) {
                player = (AirCommunityPlayerDialog) fragment;
            }
        }
        // it fetches the photo (through FileDownloader's download service, which this test does not
        // start, as Robolectric starts no service)
        View dialog = player.getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_community_loading_background).getVisibility());

        // A tap on the background around the photo should dismiss the dialog, which then leaves
        // the fragment manager.
        dialog.findViewById(R.id.dialog_community_player_background).performClick();
        waitUntil("the player closed", () -> !hasPlayer(main.get()));
        main.pause().stop().destroy();
    }

    /**
     * Returns true as soon as any fragment in the support fragment manager is a player dialog, and
     * false for an empty list.
     */
    private static boolean hasPlayer(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AirCommunityPlayerDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFollowingTabShowsWhatTheUsersIFollowPost() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String title = "Salt marsh " + UUID.randomUUID().toString().substring(0, 6);
        CommunityTestSupport.publishPost(poster, title);
        Account follower = CommunityTestSupport.newAccount();
        // The follow is made through the API with the follower's token before signing in, so the
        // app opens already signed in as the follower.
        CommunityTestSupport.call("POST", "follow/v1/doFollow", follower.token, "user_id=" + poster.id);
        CommunityTestSupport.signIn(follower);

        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        ((TabLayout) main.get().findViewById(R.id.community_tabs)).getTabAt(0).select();
        RecyclerView list = CommunityTestSupport.fragment(main.get(), FollowFragment.class).getView().findViewById(R.id.community_hot_post_list);
        View[] row = new View[1];
        waitUntil("the followed user's post in the Following tab", () -> (row[0] = rowShowing(list, title)) != null);
        // The expected nickname is the email's local part, for example "ab12" from "ab12@host";
        // the row shows it, a space, and the post_photo string.
        String nickname = poster.email.substring(0, poster.email.indexOf('@'));
        assertEquals(nickname + " " + RuntimeEnvironment.getApplication().getString(R.string.post_photo),
                ((TextView) row[0].findViewById(R.id.community_post_view_tv_username)).getText().toString());

        main.pause().stop().destroy();
    }

    @Test
    public void theNewTabShowsTheNewestPostsFirstAndPagesOnAtItsEnd() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String run = UUID.randomUUID().toString().substring(0, 6);
        List<String> titles = new ArrayList<>();
        // one more than a page
        for (int i = 0; i < 21; i++) {
            // Inserting at index 0 leaves the list newest first: after the loop it runs from "Tide
            // <run> 20" down to "Tide <run> 0".
            titles.add(0, "Tide " + run + " " + i);
            CommunityTestSupport.publishPost(poster, titles.get(0));
        }

        ActivityController<MainActivity> main = CommunityTestSupport.startMain();
        ((TabLayout) main.get().findViewById(R.id.community_tabs)).getTabAt(2).select();
        NewFragment recent = CommunityTestSupport.fragment(main.get(), NewFragment.class);
        RecyclerView list = recent.getView().findViewById(R.id.community_hot_post_list);
        waitUntil("the newest post in the New tab", () -> rowShowing(list, titles.get(0)) != null);
        // the user scrolls down to the end of the first page
        waitUntil("the next page", () -> {
            // Each poll lays out the list and scrolls it 2000 pixels to reach its end and trigger
            // the next page; it ends once more than 20 of this run's titles, that is all 21, are
            // in the adapter.
            CommunityTestSupport.layout(list);
            list.scrollBy(0, 2000);
            return shownTitles(list, run).size() > 20;
        });

        // An exact list match checks newest-first order and that the second page adds no
        // duplicates or gaps.
        assertEquals(titles, shownTitles(list, run));
        main.pause().stop().destroy();
    }

    /** The titles of this run's posts, in the order of the list. */
    private static List<String> shownTitles(RecyclerView list, String run) {
        // This reads the adapter's "post" data, not the laid-out rows, so posts scrolled off
        // screen still count; posts with a null title are skipped.
        List<String> shown = new ArrayList<>();
        for (Post post : ((PostData) ((BaseCommunityAdapter) list.getAdapter()).getData().get("post")).getPostList()) {
            if (post.getTitle() != null && post.getTitle().contains(run)) {
                shown.add(post.getTitle());
            }
        }
        return shown;
    }

    private static BGABanner bannerOf(RecyclerView list) {
        // Each position is scrolled to and laid out, because findViewHolderForAdapterPosition
        // returns null for a row with no view; the first row holding a BGABanner under
        // community_banner wins, and null means none was found.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            CommunityTestSupport.layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View banner = holder.itemView.findViewById(R.id.community_banner);
                if (banner instanceof BGABanner) {
                    return (BGABanner) banner;
                }
            }
        }
        return null;
    }
}
