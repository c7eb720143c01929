/*
 * Renders a webview chat message as a title, a description and an image, and opens its URL in a
 * web view when it is tapped. bindContentView caches the attachment's bean in a field that
 * onItemClick reads. A click before any bind therefore finds the field null and does nothing. Each
 * click that reaches the web view logs an analytics event labelled webview.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.custom.WebviewAttachment;
import com.netease.nim.custom.bean.CustomMsgBean;
import com.netease.nim.custom.bean.WebviewActionData;
import com.netease.nim.custom.bean.WebviewDisplayData;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderWebview extends MsgViewHolderBase {
    private TextView mTitleTv;
    private TextView mDescription;
    private ImageView mMessageImageIv;
    private CustomMsgBean<WebviewDisplayData, WebviewActionData> mCustomMsgBean;

    public MsgViewHolderWebview(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_webview;
    }

    @Override
    protected void inflateContentView() {
        mTitleTv = findViewById(R.id.tv_message_title);
        mDescription = findViewById(R.id.tv_messsage_description);
        mMessageImageIv = findViewById(R.id.iv_message_image);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes only messages with a WebviewAttachment reach this holder; any other
        // attachment type throws ClassCastException.
        WebviewAttachment attachment = (WebviewAttachment) message.getAttachment();
        mCustomMsgBean = attachment.getCustomMsgBean();

        // When display data is absent, this returns before any view is set, and the bean stays
        // cached for clicks.
        if (mCustomMsgBean == null || mCustomMsgBean.getDisplay() == null || mCustomMsgBean.getDisplay().getData() == null) {
            return;
        }

        mTitleTv.setText(mCustomMsgBean.getDisplay().getData().getTitle());
        mDescription.setText(mCustomMsgBean.getDisplay().getData().getDescription());

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.daily_recommend_shape_1_1)
                .error(R.drawable.daily_recommend_shape_1_1);
        // asBitmap decodes the image as a static bitmap, and one drawable covers both the loading
        // and the failed states.
        Glide.with(context).asBitmap().load(mCustomMsgBean.getDisplay().getData().getImage())
                .apply(requestOptions)
                .into(mMessageImageIv);
    }

    @Override
    protected void onItemClick() {
        // Both display data and action data are required, because the page title comes from
        // display and the URL comes from action. A message with action data only therefore does
        // nothing on click, unlike in the share-post holder.
        if (mCustomMsgBean == null || mCustomMsgBean.getDisplay() == null || mCustomMsgBean.getAction() == null
                || mCustomMsgBean.getDisplay().getData() == null || mCustomMsgBean.getAction().getData() == null) {
            return;
        }

        MessageManager.getInstance().getDependency().openUriByWebview(context,
                mCustomMsgBean.getAction().getData().getUrl(), mCustomMsgBean.getDisplay().getData().getTitle());

        MessageUmengAnalytics.Message_ClickOfficalMessage("webview");
    }
}
