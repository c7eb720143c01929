package com.melsatra.insta360air.community.ui.community;

import static com.melsatra.insta360air.community.CommunityTestSupport.grantStartPermissions;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.rowShowing;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(AppProcessTestRunner.class)
public class CommunityFeedTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void thePopularTabShowsAPostAndItsBannerOpensIt() throws Exception {
        Account poster = CommunityTestSupport.newAccount();
        String title = "Harbour at dawn " + UUID.randomUUID().toString().substring(0, 6);
        String postId = CommunityTestSupport.publishPost(poster, title);
        JSONObject banner = new JSONObject();
        banner.put("id", 7);
        banner.put("type", "share_post");
        banner.put("target", postId);
        banner.put("title_en", "Harbour week");
        JSONArray banners = new JSONArray();
        banners.add(banner);
        CommunityTestSupport.publishBanners(banners);

        grantStartPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HotFragment hot = CommunityTestSupport.fragment(main.get(), HotFragment.class);
        RecyclerView list = hot.getView().findViewById(R.id.community_hot_post_list);
        waitUntil("the popular post in the Popular tab", () -> rowShowing(list, title) != null);

        BGABanner[] shown = new BGABanner[1];
        waitUntil("the banner", () -> (shown[0] = bannerOf(list)) != null && shown[0].getItemCount() == 1);
        shown[0].getItemImageView(0).performClick();
        android.content.Intent toPost = nextStarted(main.get(), "the banner's post");
        assertEquals(SinglePostListActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals(postId, toPost.getStringExtra("post_id"));

        ActivityController<SinglePostListActivity> single = Robolectric.buildActivity(SinglePostListActivity.class, toPost).setup();
        RecyclerView postList = single.get().findViewById(R.id.community_post_list);
        waitUntil("the post on its own page", () -> rowShowing(postList, title) != null);

        single.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private static BGABanner bannerOf(RecyclerView list) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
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
