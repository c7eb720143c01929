/*
 * Shows one published post as a list row: a round cover image, a title in the current language, a
 * formatted time and a small type badge. setPost fills every part from a Post and sets a click
 * handler that opens the post's share page in WebPageActivity. All of this is driven by setPost,
 * so a reused view picks up the new post's data and click target each time it is called.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ContentPublishedView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(ContentPublishedView.class);

    private Context mContext;
    ImageView mIvPreview;
    TextView mTvType;
    TextView mTvTime;
    TextView mTvTitle;

    public ContentPublishedView(Context context) {
        super(context);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The context is kept so that setPost can load images, read resources and start activities
        // later.
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_content_published, this);
        mIvPreview = (ImageView) findViewById(R.id.content_published_preview_view);
        mTvType = (TextView) findViewById(R.id.content_published_type);
        mTvTime = (TextView) findViewById(R.id.content_published_time);
        mTvTitle = (TextView) findViewById(R.id.content_published_title);
    }

    public void setPost(Post post) {
        // Glide loads the cover into the preview, shows the logo placeholder while loading, and
        // crops the bitmap to a circle.
        Glide.with(mContext)
                .load(post.getCover())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.airlogo_white_en))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvPreview);

        // The current language name is compared with a fixed string literal. On a match the main
        // title is shown; any other language, or a name that differs in any way, shows getTitle_en
        // instead.
        if (AirLanguageManager.getInstance().getCurrentLanguage().equals("\u4e2d\u6587")) {
            mTvTitle.setText(post.getTitle());
        } else {
            mTvTitle.setText(post.getTitle_en());
        }

        // The post timestamp is passed unchanged to the shared default time formatter.
        mTvTime.setText(SystemUtils.getDefaultTimeFormat(post.getTimestamp()));

        // Type 2 shows only a video icon on a transparent background with no text. Type 5 shows
        // the photo count, for example "3", next to a group icon on a grey background. Every other
        // type hides the badge.
        switch (post.getType()) {
            case 2:
                mTvType.setVisibility(VISIBLE);
                mTvType.setBackgroundResource(R.color.transparent);
                // The text and background are reset as well, because a reused view may still carry
                // the count and grey background of an earlier type 5 post.
                mTvType.setText("");

                Drawable drawableVideo = mContext.getResources().getDrawable(R.mipmap.ic_video);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size here; without bounds the icon would not show.
                drawableVideo.setBounds(0, 0, drawableVideo.getMinimumWidth(), drawableVideo.getMinimumHeight());
                mTvType.setCompoundDrawables(drawableVideo, null, null, null);
                break;
            case 5:
                mTvType.setVisibility(VISIBLE);
                mTvType.setBackgroundResource(R.drawable.rectangle_grey);
                mTvType.setText(String.valueOf(post.getPhotoCount()));

                Drawable drawablePhoto = mContext.getResources().getDrawable(R.mipmap.activity_ic_typetogether);
                drawablePhoto.setBounds(0, 0, drawablePhoto.getMinimumWidth(), drawablePhoto.getMinimumHeight());
                mTvType.setCompoundDrawables(drawablePhoto, null, null, null);
                break;
            default:
                mTvType.setVisibility(GONE);
                break;
        }

        // A new listener replaces the old one on each setPost, so a reused row opens the page of
        // the latest post.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebPageActivity.class);
                // The page title extra always uses getTitle, whatever language the row label
                // chose.
                intent.putExtra("title", post.getTitle());
                intent.putExtra("url", post.getShareUrl());
                mContext.startActivity(intent);
            }
        });
    }
}
