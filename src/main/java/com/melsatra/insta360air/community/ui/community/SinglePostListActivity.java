/*
 * Displays one community post in a list screen. launch packs the post id and the cache and network
 * flags into the intent. onCreate builds a two-section adapter, hands it to a
 * PostCommunityDelegate and requests the post. A main-thread bus handler then fills the post
 * section and the header title when the matching reply arrives. Resume, pause and destroy are
 * forwarded to the delegate, which is destroyed and dropped before the base teardown.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinglePostListActivity extends BaseActivity {

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    private PostCommunityDelegate mDelegate;

    /**
     * Id of the pending post request; the handler ignores replies carrying any other id.
     */
    private int mGetPostEvent;

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before super.onDestroy and then released by nulling the field.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    /**
     * entry only feeds the analytics call and is not put in the intent; the extra keys here must
     * match the ones read in onCreate.
     */
    public static void launch(Context context, String postId, boolean needCache, boolean needNet, String entry) {
        Intent intent = new Intent(context, SinglePostListActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("single_post_list_need_cache", needCache);
        intent.putExtra("single_post_list_need_net", needNet);
        context.startActivity(intent);

        // Recorded right after startActivity, once per launch call.
        UmengCommunityAnalytics.Community_EnterOnePost(entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_post_list_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_post_list_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_post_list);

        String postId = getIntent().getStringExtra("post_id");
        boolean needCache = getIntent().getBooleanExtra("single_post_list_need_cache", false);
        // Defaults when the extras are missing: no cache, use the network.
        boolean needNet = getIntent().getBooleanExtra("single_post_list_need_net", true);

        // Sections are added in display order: the "post" section first, then "footer"; the
        // handler later fills the section by the "post" key.
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_MINE));
        adapterData.addAtLast("footer", new FooterData(false));
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "SinglePostList");
        mAdapter.setData(mAdapterData);
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, null);
        // Pull-down refresh is switched off; the content comes only from the single request below.
        mRefreshLayout.setPullDownRefreshEnable(false);

        // A fresh id ties the reply to this request; needCache and needNet go to the controller
        // unchanged.
        mGetPostEvent = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getPost(mGetPostEvent, postId, needCache, needNet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        // A failed or unmatched reply is ignored, leaving the post section as built in onCreate.
        if (event.getEventId() == mGetPostEvent && event.getErrorCode() == 0) {
            // The one post is wrapped in a one-element list because AdapterUtils.setPostData takes
            // a list for the named section.
            List<Post> postList = new ArrayList<>();
            postList.add(event.getPostBean().getPost());
            AdapterUtils.setPostData(mAdapter, "post", postList);
            // The header uses the Chinese title only when the current language label equals "中文";
            // any other label gets title_en.
            String currentLanguage = AirLanguageManager.getInstance().getCurrentLanguage();
            if (currentLanguage.equals("中文")) {
                mHeaderBar.setTitle(event.getPostBean().getPost().getTitle());
            }else {
                mHeaderBar.setTitle(event.getPostBean().getPost().getTitle_en());
            }
        }
    }
}
