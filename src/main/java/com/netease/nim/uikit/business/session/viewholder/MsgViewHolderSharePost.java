/*
 * Renders a share-post chat message as a title and a cover image, and opens the shared post when
 * it is tapped. bindContentView caches the attachment's bean in a field that onItemClick reads. A
 * click before any bind therefore finds the field null and does nothing. Each click that reaches
 * the post page also logs an analytics event labelled post.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.custom.SharePostAttachment;
import com.netease.nim.custom.bean.CustomMsgBean;
import com.netease.nim.custom.bean.SharePostActionData;
import com.netease.nim.custom.bean.SharePostDisplayData;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderSharePost extends MsgViewHolderBase {
    private TextView mTitleTv;
    private ImageView mCoverIv;
    private CustomMsgBean<SharePostDisplayData, SharePostActionData> mCustomMsgBean;

    public MsgViewHolderSharePost(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_post_share;
    }

    @Override
    protected void inflateContentView() {
        mTitleTv = findViewById(R.id.tv_message_title);
        mCoverIv = findViewById(R.id.iv_post_cover);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes this holder is bound only to messages whose attachment is a
        // SharePostAttachment; any other attachment type throws ClassCastException.
        SharePostAttachment attachment = (SharePostAttachment) message.getAttachment();
        // The bean is stored before the null check, so a bean with action data but no display data
        // still lets a click open the post.
        mCustomMsgBean = attachment.getCustomMsgBean();

        if (mCustomMsgBean == null || mCustomMsgBean.getDisplay() == null || mCustomMsgBean.getDisplay().getData() == null) {
            return;
        }

        mTitleTv.setText(mCustomMsgBean.getDisplay().getData().getTitle());

        // The same drawable shows while the image loads and when the load fails; centerCrop fills
        // the image view and crops any overflow.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.daily_recommend_shape_1_1)
                .error(R.drawable.daily_recommend_shape_1_1);
        Glide.with(context).asBitmap().load(mCustomMsgBean.getDisplay().getData().getCover())
                .apply(requestOptions)
                .into(mCoverIv);
    }

    @Override
    protected void onItemClick() {
        // Only action data is checked here, because the post id is the only value the click needs.
        if (mCustomMsgBean == null || mCustomMsgBean.getAction() == null || mCustomMsgBean.getAction().getData() == null) {
            return;
        }

        MessageManager.getInstance().getDependency().openSinglePostPage(context,
                mCustomMsgBean.getAction().getData().getPost_id());
        MessageUmengAnalytics.Message_ClickOfficalMessage("post");
    }
}
