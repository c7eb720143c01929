/*
 * Shows a list of recommended hashtags and hands the tapped one back to the calling screen. Tags
 * come from the "share_tags" entry in AppValue when it holds JSON. Otherwise a loading dialog
 * appears and the server is asked; a successful reply fills the adapter and is cached under the
 * same key. A tap returns the tag under SHARE_TAG and closes the activity.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.widget.HeaderBar;

@LayoutId(R.layout.activity_share_tag)
public class ShareTagActivity extends BaseActivity {

    /**
     * Extra key under which the chosen tag string is returned to the caller.
     */
    public static final String SHARE_TAG = "tag";

    @Bind(R.id.share_tag_header_bar)
    HeaderBar mHeaderBar;

    @Bind(R.id.share_tag_list)
    RecyclerView mRecyclerView;

    /**
     * Null until tags are parsed from the cache or arrive from the server; the click handler
     * indexes its tags array by list position.
     */
    private GetRecommendTagsResultData mGetRecommendTagsResultData;
    private ShareTagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initUI() {
        // nothing to do
    }

    @Override
    protected void initData() {
        mHeaderBar.setTitle(getString(R.string.hot_topic));
        // Once a reply has been cached, later visits rebuild the data from it and skip the server
        // request.
        String tags = AppValue.get("share_tags");
        if (tags == null || tags.equals("")) {
            showLoadingDialog();
            getTags();
        } else {
            JSONObject jsonObject = JSONObject.parseObject(tags);
            mGetRecommendTagsResultData = new GetRecommendTagsResultData(jsonObject);
        }
        // With no cache the adapter starts empty and stays so until onApiSuccess supplies the
        // tags.
        mAdapter = new ShareTagAdapter();
        // the tags may still be loading when nothing is cached
        mAdapter.setData(mGetRecommendTagsResultData != null ? mGetRecommendTagsResultData.tags : null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                // The adapter was given this same tags array, so the clicked position and the tag
                // index match.
                intent.putExtra(SHARE_TAG, mGetRecommendTagsResultData.tags[position]);
                setResult(1019, intent);
                ShareTagActivity.this.finish();
            }
        });
    }


    /**
     * Requests recommended tags; every outcome closes the loading dialog, and a failure shows a
     * toast under the header bar with the API's error code, or -9998 for other errors.
     */
    public void getTags() {
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData data) {
                        mGetRecommendTagsResultData = data;
                        dismissLoadingDialog();
                        // Stores the reply's JSON so initData can rebuild
                        // GetRecommendTagsResultData from it next time.
                        AppValue.set("share_tags", data.getData().toJSONString());
                        if (mAdapter != null) {
                            mAdapter.setData(data.tags);
                            // setData only swaps the array, so the list must be told to redraw.
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        dismissLoadingDialog();
                        AirToast toast = new AirToast().setInfoText(R.string.get_tag_fail).setErrorCode(error.errorCode);
                        showToastBelowHeadbar(toast);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        dismissLoadingDialog();
                        AirToast toast = new AirToast().setInfoText(R.string.get_tag_fail).setErrorCode(-9998);
                        showToastBelowHeadbar(toast);
                    }
                });
    }
}
