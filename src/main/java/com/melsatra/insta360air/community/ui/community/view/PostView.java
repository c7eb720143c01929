/*
 * Renders one community post as a list row. The row shows an author header, a cover image sized by
 * the post's shape, a title with clickable hashtags, like and comment counts, up to two embedded
 * comments and an optional campaign tag link. Callers bind data through setPost or setFeed and
 * pick a Mode, and both paths lead into updateUI, whose payload decides which of the download,
 * image, data and media-badge refreshes run. The view registers itself on the default EventBus
 * when it is built and filters download-result and post-delete events by event id or URL to update
 * cache badges, finish a pending share and report failed deletes. Media taps and title expand
 * changes go to an IOnPostViewListener, while like, follow, share, report, delete and publish
 * actions call AirCommunityController or launch activities directly; these cast the Context to
 * Activity or BaseActivity.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.analytics.UmengProfilePageAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360air.community.model.struct.Comment;
import com.melsatra.insta360air.community.model.struct.Feed;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.AirCommunitySingleSelectDialog;
import com.melsatra.insta360air.community.ui.community.CommentActivity;
import com.melsatra.insta360air.community.ui.community.TagActivity;
import com.melsatra.insta360air.community.ui.community.bean.MenuItem;
import com.melsatra.insta360air.community.ui.community.listener.SpannableClickListener;
import com.melsatra.insta360air.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360air.community.util.CommunityDiskLruCache;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.DownloadParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A RelativeLayout that inflates its own row layout. Instances are rebound to different posts, so
 * every update method resets each view it touches instead of assuming the layout defaults are
 * still in place.
 */
public class PostView extends RelativeLayout {

    public static final String PAYLOAD_ALL = "all"; // downloadCache, updateImages, updateDatas and updateMediaTypeAndLoading
    public static final String PAYLOAD_DATA = "data"; // only updateDatas
    public static final String PAYLOAD_RELOAD_RESOURCES = "reload_resources"; // downloadCache and updateMediaTypeAndLoading
    public static final String PAYLOAD_MEDIATYPE_AND_LOADING = "mediatype_and_loading"; // only updateMediaTypeAndLoading

    /**
     * Decides which header parts show: updateFollow, updateTimestamp, updateLock, updateDevice,
     * updateVisit, updateUserName and updateAvatar each switch on it. In FOLLOW mode updateUI also
     * requires mFeed to be set before it does anything.
     */
    public enum Mode {
        DEFAULT,
        FOLLOW,
        FAVOURITE, // dont show follow button
        USER_MINE,
        USER_CUSTOM,
    }

    private static final Logger sLogger = Logger.getLogger(PostView.class);
    /**
     * Fragment tags for the confirmation and selection dialogs, which are shown through the
     * hosting BaseActivity's support FragmentManager.
     */
    private static final String DIALOG_TAG_COMMUNITY_DELETE = "community_delete";
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    private static final String DIALOG_TAG_COMMUNITY_UNSUBMIT = "community_unsubmit";

    /**
     * Kept from construction and cast to Activity or BaseActivity by click handlers, dialogs and
     * sharing, so those paths only work when the view was created with such a context.
     */
    private Context mContext;
    /**
     * Passed to every analytics call and to the UserHomeActivity and CommentActivity launches. It
     * is set only through setAdapterName.
     */
    private String mAdapterName;
    private Post mPost;
    private Feed mFeed;
    private Mode mMode;
    /**
     * True from downloadCache until a matching download result arrives. It drives the progress
     * spinners in updateMediaTypeAndLoading.
     */
    private boolean mIsCacheDownloading;
    /**
     * Set once the resource for the current post is on disk, or when the post type has nothing to
     * download. It is exposed through isLoadCompleted and chooses the _n or _d media badge
     * drawable.
     */
    private boolean mIsCacheExist;
    /**
     * Event id of the latest cache request. stopDownload sets it to -2 so that the synthetic ready
     * event from an earlier binding no longer matches in onAirDownloadResultEvent.
     */
    private int mDownloadCacheEventId;
    /**
     * Title width in pixels, read from mTvTitle after layout and reused for the title and for both
     * comment rows. It is 0 until the posted measurement has run.
     */
    private int mExpandableTextViewWidth;
    /**
     * Cover size computed in updateImages from the screen width and the cover shape. It is also
     * the fallback video size in play2DVideo and the basis of the scroll-visibility math.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    private IOnPostViewListener mOnPostViewListener;
    /**
     * Passed to mTvTitle as 1 or 0 so that an expanded title stays expanded when the row is
     * rebound. It changes only through setTitleExpanded.
     */
    private boolean mIsTitleExpanded;
    /**
     * A single share payload reused across shares. showSharePopupWindow fills it, and the
     * thumbnail download handler adds the local thumbnail path.
     */
    private ShareParamsLink mShareParamsLink;
    /**
     * The share target from the latest successful share sign-in, kept so the thumbnail download
     * result can finish the share on that target.
     */
    private ShareTarget mShareTarget;
    /**
     * Event id of the pending share-thumbnail download, compared against each download result in
     * onAirDownloadResultEvent.
     */
    private int mDownloadThumbnailEventId;
    /**
     * Event id of the last delete request, used to pick out its result event.
     */
    private int mPostDeleteEventId;
    private Target mCoverTarget; // 保存此变量是为了对其调用clear

    /**
     * Reused buffer for getLocalVisibleRect, so scroll checks do not allocate a Rect on every
     * call.
     */
    private final Rect mCurrentViewRect = new Rect();

    /**
     * Child views are public so adapters and players can reach them directly. mIvMedia is replaced
     * on each full update, so outside holders must not cache it.
     */
    public FollowView mFollowView;
    public ImageView mIvAvatar;
    public TextView mTvUsername;
    public TextView mTvVisitor;
    public TextView mTvTimestamp;
    public ImageView mIvLock;
    public ImageView mIvDevice;
    public ImageView mIvMore;
    public FrameLayout mMedia;
    public TextView mTvLocation;
    public ExpandableTextView mTvTitle;
    public ImageView mIvMedia;
    public ImageView mIvMediaType;
    public ImageView mIvMediaTypeCenter;
    public ImageView mIvFlag;
    public CircularProgress mCpMediaProgress;
    public CircularProgress mCpMediaProgressCenter;
    public LinearLayout mBtnComment;
    public LinearLayout mBtnLike;
    public TextView mTvLike;
    public TextView mTvComment;
    public ImageView mIvBadge;
    public LinearLayout mLlBottom;
    public View mCommentDivider;
    public ExpandableTextView mTvCommentOne;
    public ExpandableTextView mTvCommentTwo;
    public TextView mTvCommentMore;
    public LinearLayout mLlHowToMakeTag;
    public TextView mTvTagTitle;

    /**
     * Every constructor ends in initView, so each instance registers on EventBus and needs a later
     * unregister() call.
     */
    public PostView(Context context) {
        super(context);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the row, looks up the child views and installs listeners. The listeners read mPost
     * when they are clicked, so a post must be bound before the user can tap them.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        mContext = context;
        mMode = Mode.DEFAULT;
        mIsTitleExpanded = false;
        mShareParamsLink = new ShareParamsLink();
        // Registration happens once per instance. The owner must call unregister(), or the bus
        // keeps this view reachable and keeps delivering events to it.
        EventBus.getDefault().register(this);
        // Inflating with this view as the root attaches the layout's children directly under the
        // PostView.
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_post, this);
        ((TextView) findViewById(R.id.community_post_view_tv_comment_more)).setText(AirApplication.getInstance().getString(R.string.comment_more));
        ((TextView) findViewById(R.id.community_post_view_tv_tag)).setText(AirApplication.getInstance().getString(R.string.how_to_make_tag));
        mIvAvatar = findViewById(R.id.community_post_view_iv_avatar);
        mFollowView = findViewById(R.id.community_post_view_follow);
        mTvTagTitle = findViewById(R.id.community_post_view_tv_tag);
        mLlBottom = findViewById(R.id.community_post_view_bottom);
        mTvCommentOne = findViewById(R.id.community_post_view_tv_comment_two);
        mLlHowToMakeTag = findViewById(R.id.community_post_view_ll_how_to_make_tag);
        mIvDevice = findViewById(R.id.community_post_view_iv_device);
        mIvMore = findViewById(R.id.community_post_view_iv_more);
        mTvTimestamp = findViewById(R.id.community_post_view_tv_timestamp);
        mTvLike = findViewById(R.id.community_post_view_tv_like);
        mCommentDivider = findViewById(R.id.community_post_view_divider);
        mIvBadge = findViewById(R.id.community_post_view_iv_badge);
        mTvCommentMore = findViewById(R.id.community_post_view_tv_comment_more);
        mTvVisitor = findViewById(R.id.community_post_view_tv_visitor);
        mTvUsername = findViewById(R.id.community_post_view_tv_username);
        mTvComment = findViewById(R.id.community_post_view_tv_comment);
        mCpMediaProgress = findViewById(R.id.community_post_view_cp_media_progress);
        mCpMediaProgressCenter = findViewById(R.id.community_post_view_cp_media_progress_center);
        mTvCommentTwo = findViewById(R.id.community_post_view_tv_comment_one);
        mTvTitle = findViewById(R.id.community_post_view_tv_title);
        mIvMediaType = findViewById(R.id.community_post_view_iv_media_type);
        mIvMediaTypeCenter = findViewById(R.id.community_post_view_iv_media_type_center);
        mIvMedia = findViewById(R.id.community_post_view_iv_media);
        mMedia = findViewById(R.id.community_post_view_media);
        mBtnLike = findViewById(R.id.community_post_view_btn_like);
        mIvLock = findViewById(R.id.community_post_view_iv_lock);
        mTvLocation = findViewById(R.id.community_post_view_tv_location);
        mBtnComment = findViewById(R.id.community_post_view_btn_comment);
        mIvFlag = findViewById(R.id.community_post_view_iv_flag);

        // updateAvatar replaces this listener with one bound to the user it displays. This one
        // only applies until the first data update, or while the avatar has no URL and is hidden.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                }
            }
        });
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    // Follow states 1 and 3 trigger unFollow, states 0 and 2 trigger follow, and
                    // any other value does nothing.
                    switch (mPost.getUser().getFollowState()) {
                        case 1:
                        case 3:
                            unFollow();
                            break;
                        case 0:
                        case 2:
                            follow();
                            break;
                    }
                }
            }
        });
        // Only reports the change to the listener. mIsTitleExpanded itself changes only through
        // setTitleExpanded, so the owner has to feed the new state back for it to survive a
        // rebind.
        mTvTitle.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(true);
                }
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(false);
                }
            }
        });
        mBtnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current like state picks the request. Nothing on screen changes here; only
                // the request and the analytics event are sent.
                if (mPost.isLiking()) {
                    unLike();
                } else {
                    like();
                }
            }
        });
        mBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button passes true as the last launch argument, while the view-more
                // link, comment text and comment row ends pass false.
                CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, true);
                UmengCommunityAnalytics.Community_ClickCommentButton(mAdapterName, getUserId());
            }
        });
        mTvCommentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded only when CommentActivity.launch returns true.
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickViewMoreCommentButton(mAdapterName, getUserId());
                }
            }
        });
        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        mLlHowToMakeTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A handle type of exactly "share_tag" records a tag entry and opens the in-app
                // tag page. Any other value, including null, opens the tag's link with appended
                // parameters in WebPageActivity. Both paths dereference getCampaignTag(), and this
                // row is made visible only when that tag is non-null.
                if (mPost.getCampaignTag().getHandle_type() != null && mPost.getCampaignTag().getHandle_type().equals("share_tag")) {
                    AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), mPost.getCampaignTag().getTagValue(), "post_campaign_button", mPost.getId());
                    TagActivity.launch(mContext, mPost.getCampaignTag().getTagValue(), mPost.getCampaignTag().getTitle());
                } else {
                    Intent intent = new Intent(mContext, WebPageActivity.class);
                    intent.putExtra("title", mPost.getCampaignTag().getTitle());
                    intent.putExtra("url", CommunityUtils.appendParamsForTagUrl(mPost.getCampaignTag().getLink()));
                    mContext.startActivity(intent);
                }
                UmengCommunityAnalytics.Community_ClickHowtomake(mPost.getCampaignTag().getTitle(), mPost.getCampaignTag().getTagValue());
            }
        });
        // The media frame and both badge icons forward to the same listener call, so a tap
        // anywhere on the cover is reported the same way.
        mMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaTypeCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
    }

    /**
     * Cancels the cache download started by downloadCache and invalidates its id. setPost calls it
     * before switching to another post.
     */
    public void stopDownload() {
        AirDownloadManager.getInstance().stopDownload(mDownloadCacheEventId);
        mDownloadCacheEventId = -2;
    }

    /**
     * Undoes the registration made in initView. Call it when the view is discarded.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The guard depends on the mode. FOLLOW requires a feed and a post, all other modes require a post.
     * Payloads not listed in the switch do nothing.
     */
    public void updateUI(String payLoad) {
        // Nothing refreshes until the data the mode needs is present. This makes setMode,
        // notifyDataChanged and notifyReloadResources harmless before binding.
        switch (mMode) {
            case FOLLOW:
                if (mFeed == null || mPost == null) {
                    return;
                }
                break;
            default:
                if (mPost == null) {
                    return;
                }
                break;
        }
        // A switch on a String compares with equals, so the payload should be one of the four
        // constants; a null payload throws, and any other value does nothing.
        switch (payLoad) {
            case PAYLOAD_ALL:
                // downloadCache runs first so that the cache flags are reset before
                // updateMediaTypeAndLoading reads them. For types 3 to 5 the synthetic ready event
                // is posted on the calling thread, and EventBus delivers MAIN subscribers at once
                // when posted from the main thread, so the badge can already show the ready state.
                downloadCache();
                updateImages();
                updateDatas();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_DATA:
                updateDatas();
                break;
            case PAYLOAD_RELOAD_RESOURCES:
                downloadCache();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_MEDIATYPE_AND_LOADING:
                updateMediaTypeAndLoading();
                break;
        }
    }

    /**
     * Marks the view as downloading and starts fetching the post's full resource into the
     * community download path, over Wi-Fi only. A post type outside 1 to 5 makes no request and
     * leaves the downloading flag set.
     */
    private void downloadCache() {
        mIsCacheDownloading = true;
        mIsCacheExist = false;
        // Each call takes a fresh id, so the result handler can ignore results meant for earlier
        // bindings of this row.
        mDownloadCacheEventId = AirApplication.getInstance().getEventId();
        switch (mPost.getType()) {
            case 1:
            case 2:
                String url = getUrl();
                sLogger.d("download url is " + url);
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(url);
                downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(url);
                downloadParams.mOnlyDownloadWithWifi = true;
                AirDownloadManager.getInstance().startDownload(mDownloadCacheEventId, downloadParams);
                break;
            // getUrl returns null for these types. Posting a success result carrying this view's
            // id sends onAirDownloadResultEvent down its null-URL branch, which marks the cache as
            // present and clears the spinner.
            case 3:
            case 4:
            case 5:
                // nothing to download, report the cache as ready right away
                AirDownloadResultEvent event = new AirDownloadResultEvent(mDownloadCacheEventId);
                event.setDownloadParams(DownloadParams.getNullDownloadParams());
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
                break;
        }
    }

    /**
     * Type 1 resolves to the original file and type 2 to the video preview. Every other type gives
     * null, which the download handler uses to spot posts that have no resource to fetch.
     */
    private String getUrl() {
        String url = null;
        switch (mPost.getType()) {
            case 1:
                url = mPost.getOriginUrl();
                break;
            case 2:
                url = mPost.getVideoPreviewUrl();
                break;
        }
        return url;
    }

    /**
     * Sizes the media frame from the cover shape, rebuilds the cover ImageView, loads the cover
     * and the location flag.
     */
    private void updateImages() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMedia.getLayoutParams();
        // The cover width is the full screen width, and the height follows the shape. For a width
        // of 1080, SHAPE_16_9 gives 1080*9/16 = 607, SHAPE_3_1 gives 360, SHAPE_4_3 gives 810,
        // SHAPE_9_16 gives 1440 and SHAPE_1_1 gives 1080.
        mCoverWidth = CommunityUtils.getScreenSize()[0];
        int placeHolderId;
        // A missing shape is written back to the post as square, so the switch and later binds see
        // a non-null value.
        if (mPost.getCover_shape() == null) {
            mPost.setCover_shape("SHAPE_1_1");
        }
        switch (mPost.getCover_shape()) {
            // An unknown shape logs an error and then falls through to the square case, because
            // default has no break.
            default:
                sLogger.e("post cover shape is invalid!!!");
            case "SHAPE_1_1":
                placeHolderId = R.mipmap.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1;
                break;
            case "SHAPE_16_9":
                placeHolderId = R.mipmap.daily_recommend_shape_16_9;
                mCoverHeight = mCoverWidth * 9 / 16;
                break;
            case "SHAPE_3_1":
                placeHolderId = R.mipmap.daily_recommend_shape_3_1;
                mCoverHeight = mCoverWidth / 3;
                break;
            case "SHAPE_9_16":
                placeHolderId = R.mipmap.daily_recommend_shape_3_4;
                mCoverHeight = mCoverWidth * 4 / 3;
                break;
            case "SHAPE_4_3":
                placeHolderId = R.mipmap.daily_recommend_shape_4_3;
                mCoverHeight = mCoverWidth * 3 / 4;
                break;
        }
        params.width = mCoverWidth;
        params.height = mCoverHeight;
        mMedia.setLayoutParams(params);
        // The image view is replaced on every full update and inserted at index 0, below the badge
        // and progress views that the layout stacks over it.
        mMedia.removeView(mIvMedia);
        mIvMedia = new ImageView(mContext);
        mIvMedia.setLayoutParams(new ViewGroup.LayoutParams(CommunityUtils.getScreenSize()[0], ViewGroup.LayoutParams.MATCH_PARENT));
        mIvMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMedia.addView(mIvMedia, 0);

        // With no cover URL there is no Glide request to clear, so the target is dropped and the
        // shape placeholder is set as the background. Otherwise the same placeholder covers
        // loading and errors.
        if(!TextUtils.isEmpty(mPost.getCover())){
            mCoverTarget = Glide.with(mContext).load(mPost.getCover())
                    .apply(new RequestOptions().placeholder(placeHolderId).error(placeHolderId))
                    .into(mIvMedia);
        }else {
            mCoverTarget = null;
            mIvMedia.setBackgroundResource(placeHolderId);
        }

        // The flag icon shows the add icon when the post has no location flag URL.
        if (!TextUtils.isEmpty(mPost.getLocation_flag())) {
            Glide.with(mContext).load(mPost.getLocation_flag())
                    .apply(new RequestOptions().placeholder(R.color.white).error(R.color.white)
                    .dontAnimate()).into(mIvFlag);
        } else {
            mIvFlag.setImageResource(R.mipmap.community_ic_add);
        }
    }

    /**
     * Refreshes every text and header element for the current mode. Each helper fully resets the
     * views it owns, because a rebound row would otherwise keep state from its previous post.
     */
    private void updateDatas() {
        updateGeneral();
        updateAvatar();
        updateUserName();
        updateFollow();
        updateTimestamp();
        updateLock();
        updateDevice();
        updateVisit();
        updateTitle();
    }

    private void updateGeneral() {
        mTvComment.setText(CommunityUtils.getCommunityCommentsCountFormat(mPost.getCommentCount()));
        // The bottom block is hidden only when the post uses its default title and its embedded
        // comment list exists but is empty. A null list keeps the block visible.
        if(mPost.isUsingDefaultTitle() && (mPost.getComments() != null && mPost.getComments().size() == 0)){
            mLlBottom.setVisibility(GONE);
        }else {
            mLlBottom.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(mPost.getLocation())) {
            mTvLocation.setText("");
        } else {
            // When the current language is Chinese, the original location text is shown; any other
            // language shows the English location field.
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals("中文")) {
                mTvLocation.setText(mPost.getLocation());
            } else {
                mTvLocation.setText(mPost.getLocationEn());
            }
        }
        // A liked post that reports zero likes is corrected to 1 on the model itself, so the count
        // agrees with the highlighted like button.
        if (mPost.isLiking() && mPost.getLikeCount() == 0) {
            mPost.setLikeCount(1);
        }
        mTvLike.setText(CommunityUtils.getCommunityLikesCountFormat(mPost.getLikeCount()));
        if (mPost.isHasBadge()) {
            mIvBadge.setVisibility(View.VISIBLE);
        } else {
            mIvBadge.setVisibility(View.GONE);
        }
        setCommentList();
        if (mPost.isLiking()) {
            mBtnLike.setBackgroundResource(R.drawable.btn_community_yellow);
        } else {
            mBtnLike.setBackgroundResource(R.drawable.btn_communtiy_background);
        }
        // The campaign row appears only when the post has a tag. The label falls back to the
        // generic how-to string when the tag's text is empty.
        if(mPost.getCampaignTag() != null){
            mLlHowToMakeTag.setVisibility(VISIBLE);
            if(TextUtils.isEmpty(mPost.getCampaignTag().getText())){
                mTvTagTitle.setText(AirApplication.getInstance().getString(R.string.how_to_make_tag));
            }else {
                mTvTagTitle.setText(mPost.getCampaignTag().getTitle());
            }
        }else {
            mLlHowToMakeTag.setVisibility(GONE);
        }
    }

    /**
     * In FOLLOW mode the avatar belongs to the first feed subject, the user who acted, rather than
     * to the post author. Other modes use the author. A missing user or avatar URL hides the
     * avatar.
     */
    private void updateAvatar() {
        User user = null;
        switch (mMode) {
            case FOLLOW:
                if (mFeed.getSubjects() != null && mFeed.getSubjects().size() > 0) {
                    user = mFeed.getSubjects().get(0);
                }
                break;
            default:
                user = mPost.getUser();
                break;
        }

        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            mIvAvatar.setVisibility(View.VISIBLE);
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), mIvAvatar, 24);
            // Copied into an effectively final local so that the listener opens this user's page
            // even if mPost changes later.
            User finalUser = user;
            mIvAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, finalUser.getUserId(), finalUser.getUsername(), mAdapterName);
                }
            });
        } else {
            mIvAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * FOLLOW mode shows the feed sentence from getFeedSpannable, with a touch listener routing
     * taps to its spans. Other modes show the author's name with a plain click listener. Each
     * branch clears the other branch's listener because a reused row may have been in either mode.
     */
    private void updateUserName() {
        switch (mMode) {
            case FOLLOW:
                SpannableString spannableString = getFeedSpannable(mFeed);
                mTvUsername.setOnClickListener(null);
                mTvUsername.setText(spannableString);
                mTvUsername.setTextColor(getResources().getColor(R.color.replay_text_gray));
                mTvUsername.setOnTouchListener(new SpannableClickListener(spannableString));
                break;
            default:
                mTvUsername.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPost.getUser() != null) {
                            UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                        }
                    }
                });
                // A post without an author shows the unknown-people string and keeps the click
                // listener, which checks for a null user.
                if (mPost.getUser() == null) {
                    mTvUsername.setText(AirApplication.getInstance().getString(R.string.unknown_people));
                } else {
                    mTvUsername.setText(mPost.getUser().getUsername());
                }
                mTvUsername.setTextColor(getResources().getColor(R.color.community_black_dark));
                mTvUsername.setOnTouchListener(null);
                break;
        }
    }

    /**
     * The follow button appears only in DEFAULT mode, and only for a known author who is not the
     * signed-in user. Its state comes from the author's follow state.
     */
    private void updateFollow() {
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mFollowView.setVisibility(View.GONE);
                break;
            default:
                if (mPost.getUser() == null || CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                    mFollowView.setVisibility(View.GONE);
                } else {
                    mFollowView.setVisibility(View.VISIBLE);
                    mFollowView.setState(mPost.getUser().getFollowState());
                }
                break;
        }
    }

    /**
     * Timestamps show in every mode except DEFAULT. FOLLOW uses the feed's creation time and the
     * other modes use the post's timestamp.
     */
    private void updateTimestamp() {
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mTvTimestamp.setVisibility(View.VISIBLE);
                if (mMode == Mode.FOLLOW) {
                    mTvTimestamp.setText(CommunityUtils.getDefaultTimeFormat(mFeed.getCreateTime()));
                } else {
                    mTvTimestamp.setText(CommunityUtils.getDefaultTimeFormat(mPost.getTimestamp()));
                }
                break;
            default:
                mTvTimestamp.setVisibility(View.GONE);
                mTvTimestamp.setText("");
                break;
        }
    }

    /**
     * The lock icon appears only in USER_MINE, and only for posts that are not public.
     */
    private void updateLock() {
        switch (mMode) {
            case USER_MINE:
                if (mPost.isPublic()) {
                    mIvLock.setVisibility(View.GONE);
                } else {
                    mIvLock.setVisibility(View.VISIBLE);
                    mIvLock.setImageResource(R.mipmap.ic_public_lock);
                }
                break;
            default:
                mIvLock.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Outside USER_MINE, a share-source icon URL is loaded first. Without one, the share source
     * maps to a local mipmap, and a result of 0 hides the device icon.
     */
    private void updateDevice() {
        switch (mMode) {
            case USER_MINE:
                mIvDevice.setVisibility(View.GONE);
                break;
            default:
                if (!TextUtils.isEmpty(mPost.getShareSourceIcon())) {
                    Glide.with(mContext).load(mPost.getShareSourceIcon())
                            .apply(new RequestOptions().placeholder(R.color.white).error(R.color.white)
                            .dontAnimate()).into(mIvDevice);
                } else {
                    int drawableResource = CommunityUtils.getDeviceMipmap(mPost.getShareSource());
                    if (drawableResource == 0) {
                        mIvDevice.setVisibility(View.GONE);
                    } else {
                        mIvDevice.setVisibility(View.VISIBLE);
                        mIvDevice.setBackgroundResource(drawableResource);
                    }
                }
                break;
        }
    }

    /**
     * The visit count appears only in USER_MINE, formatted into the view_accounts string. Other
     * modes blank the text.
     */
    private void updateVisit() {
        switch (mMode) {
            case USER_MINE:
                mTvVisitor.setText(AirApplication.getInstance().getString(R.string.view_accounts, CommunityUtils.getCommunityCountFormat(mPost.getVisit_count())));
                break;
            default:
                mTvVisitor.setText("");
                break;
        }
    }

    /**
     * Posts using their default title hide the title view. Other posts show the title in the
     * current language with hashtag spans, expanded or collapsed according to mIsTitleExpanded.
     */
    private void updateTitle() {
        if (mPost.isUsingDefaultTitle()) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            SpannableString title;
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals("中文")) {
                title = getTitleSpan(mPost.getTitle());
            } else {
                title = getTitleSpan(mPost.getTitle_en());
            }
            // The width is unknown before layout, so it is read in a posted runnable. This call
            // still passes 0, and only later binds receive the measured width.
            if (mExpandableTextViewWidth == 0) {
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableTextViewWidth = mTvTitle.getWidth();
                    }
                });
            }
            mTvTitle.updateForRecyclerView(title, mExpandableTextViewWidth, mIsTitleExpanded ? 1 : 0);
        }
    }

    /**
     * Types 1 and 5 use the corner badge, types 2 and 4 the centered badge, and type 3 shows none.
     * For types 1 and 2 the badge switches from the _d to the _n drawable once the resource is
     * cached, and the spinner next to it follows mIsCacheDownloading.
     */
    private void updateMediaTypeAndLoading() {
        switch (mPost.getType()) {
            case 1:
                if (mIsCacheExist) {
                    mIvMediaType.setImageResource(R.mipmap.community_ic_360photo_n);
                } else {
                    mIvMediaType.setImageResource(R.mipmap.community_ic_360photo_d);
                }
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 2:
                if (mIsCacheExist) {
                    mIvMediaTypeCenter.setImageResource(R.mipmap.community_ic_panovideo_n);
                } else {
                    mIvMediaTypeCenter.setImageResource(R.mipmap.community_ic_panovideo_d);
                }
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                break;
            case 3:
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 4:
                mIvMediaTypeCenter.setImageResource(R.mipmap.community_ic_videoplay_n);
                mIvMediaTypeCenter.setVisibility(View.VISIBLE);
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
            case 5:
                mIvMediaType.setImageResource(R.mipmap.community_ic_albums_n);
                mIvMediaType.setVisibility(View.VISIBLE);
                mIvMediaTypeCenter.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                mCpMediaProgressCenter.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows up to two embedded comments plus a view-more link, using the server's comment total to
     * decide whether the link is needed.
     */
    private void setCommentList() {
        List<Comment> comments = mPost.getComments();
        int size = mPost.getCommentCount();
        // A null getComments() counts as no embedded comments. The displayed count comes from
        // the server total, and the shown rows come from the embedded list.
        int realSize = comments != null ? comments.size() : 0;
        // The view-more link appears only when the server count is at least 3 and both embedded
        // slots are filled. Count 5 with 2 embedded shows both rows and the link, count 2 with 2
        // embedded shows both rows without the link, 1 embedded shows one row, and 0 hides the
        // rows and the divider.
        if (size >= 3 && realSize == 2) {
            mCommentDivider.setVisibility(View.VISIBLE);
            mTvCommentTwo.setVisibility(View.VISIBLE);
            mTvCommentOne.setVisibility(View.VISIBLE);
            mTvCommentMore.setVisibility(View.VISIBLE);
            // The second embedded comment goes into mTvCommentTwo and the first into
            // mTvCommentOne, the same as in the branch below.
            updateCommentUI(mTvCommentTwo, comments.get(1));
            updateCommentUI(mTvCommentOne, comments.get(0));
        } else {
            mCommentDivider.setVisibility(View.VISIBLE);
            mTvCommentMore.setVisibility(View.GONE);
            if (realSize == 2) {
                mTvCommentTwo.setVisibility(View.VISIBLE);
                mTvCommentOne.setVisibility(View.VISIBLE);
                updateCommentUI(mTvCommentTwo, comments.get(1));
                updateCommentUI(mTvCommentOne, comments.get(0));
            } else {
                mTvCommentTwo.setVisibility(View.GONE);
                if (realSize == 1) {
                    mTvCommentOne.setVisibility(View.VISIBLE);
                    updateCommentUI(mTvCommentOne, comments.get(0));
                } else {
                    mCommentDivider.setVisibility(View.GONE);
                    mTvCommentOne.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds one comment row collapsed (0) at the measured title width. A null comment hides the
     * row, and a click reported at the end of the text opens the comment page.
     */
    private void updateCommentUI(ExpandableTextView textView, final Comment comment) {
        if (comment != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickEndListener(new ExpandableTextView.IOnClickEndListener() {
                @Override
                public void onClickEnd(int position) {
                    CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                }
            });
            SpannableString commentSpan = getCommentSpan(comment);
            textView.updateForRecyclerView(commentSpan, mExpandableTextViewWidth, 0);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "user content", or "user reply toUser content", and puts a colored clickable span on
     * each part. Offsets come from the lengths of the pieces plus one space between each. The
     * comment's user and content must be non-null, since both are dereferenced.
     */
    private SpannableString getCommentSpan(final Comment comment) {
        OnClickListener contentClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickCommetText(mAdapterName, getUserId());
                }
            }
        };
        OnClickListener usernameClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), mAdapterName);
            }
        };
        OnClickListener toUsernameClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(), comment.getToUser().getUsername(), mAdapterName);
                }
            }
        };
        SpannableString spanableInfo;
        if (comment.getToUser() == null) {
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + comment.getContent());
        } else {
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + AirApplication.getInstance().getString(R.string.reply) + " " + comment.getToUser().getUsername() + " " + comment.getContent());
        }
        String reply = AirApplication.getInstance().getString(R.string.reply);
        int start = 0;
        // Without a reply target, user "ann" and content "hi" give "ann hi", with the name span at
        // 0..3 and the content span at 4..6. With target "bob" and a reply string "reply", the
        // text is "ann reply bob hi": reply 4..9, bob 10..13, content 14..16.
        int end = comment.getUser().getUsername().length();
        spanableInfo.setSpan(new TextClickableSpan(usernameClick, mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (comment.getToUser() != null) {
            start = end + 1;
            end = start + reply.length();
            spanableInfo.setSpan(null, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spanableInfo.setSpan(new TextClickableSpan(toUsernameClick, mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        start = end + 1;
        end = start + comment.getContent().length();
        spanableInfo.setSpan(new TextClickableSpan(contentClick, mContext.getResources().getColor(R.color.replay_text_gray)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Turns each #tag in the title into a clickable span that records a tag entry and opens that
     * tag's page. An empty or null title gives empty text.
     */
    private SpannableString getTitleSpan(final String title) {
        SpannableString spanableInfo;
        if (TextUtils.isEmpty(title)) {
            spanableInfo = new SpannableString("");
        } else {
            // A comma is appended only to the copy being matched, so a tag at the very end still
            // has the terminator character the pattern needs. Spans are set on the original title.
            String tempTitle = title + ",";
            spanableInfo = new SpannableString(title);
            // A match is a '#', then one or more characters that are not '#', '|' or whitespace,
            // taken lazily, then one whitespace or punctuation character. For example, "Trip
            // #sea," matches "#sea," from 5 to 10.
            String regex = "#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tempTitle);
            while (m.find()) {
                final int start = m.start();
                final int end = m.end();
                TextClickableSpan titleClick = new TextClickableSpan(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // end - 1 drops the terminator, so both the tag and its span are "#sea" at
                        // 5..9, including the '#'. These indices fit inside title because only the
                        // appended comma lies beyond it.
                        final String tag = title.substring(start, end - 1);
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag, "post_title", mPost.getId());
                        TagActivity.launch(mContext, tag, null);
                    }
                }, mContext.getResources().getColor(R.color.follow));
                spanableInfo.setSpan(titleClick, start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanableInfo;
    }

    /**
     * Prefers the bound post's author, then the author of a Post feed target, and returns -1 when
     * neither is known. The result feeds analytics and comment launches.
     */
    public int getUserId() {
        if (mPost != null && mPost.getUser() != null) {
            return mPost.getUser().getUserId();
        } else if (mFeed != null && mFeed.getTarget() != null && mFeed.getTarget() instanceof Post && ((Post) mFeed.getTarget()).getUser() != null) {
            return ((Post) mFeed.getTarget()).getUser().getUserId();
        } else {
            return -1;
        }
    }

    /**
     * Needs a non-null feed whose target is a Post or null; any other target makes the cast throw.
     * mFeed is stored before setPost so that the FOLLOW guard in updateUI passes.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        setPost((Post) mFeed.getTarget());
    }

    /**
     * Cancels the previous post's cache download and cover request before switching, so neither
     * finishes on this row for the new post, then runs a full refresh.
     */
    public void setPost(Post post) {
        stopDownload();
        if(mCoverTarget != null){
            Glide.with(mContext).clear(mCoverTarget);
        }
        mPost = post;
        updateUI(PAYLOAD_ALL);
    }

    public void setAdapterName(String value) {
        mAdapterName = value;
    }

    /**
     * A mode change refreshes only the text and header data; the cover, badges and download state
     * keep their current values.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Refreshes just the title. Unlike updateUI it has no null guard, so a post must already be
     * bound.
     */
    public void setTitleExpanded(boolean expanded) {
        this.mIsTitleExpanded = expanded;
        updateTitle();
    }

    /**
     * Refreshes texts and header only, for example after counts or follow state change on the
     * bound post.
     */
    public void notifyDataChanged() {
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Requests the resource again and refreshes only the badge and spinner, leaving the cover and
     * texts as they are.
     */
    public void notifyReloadResources() {
        sLogger.d("notifyReloadResources() in " + mAdapterName);
        updateUI(PAYLOAD_RELOAD_RESOURCES);
    }

    public Post getPost() {
        return mPost;
    }

    /**
     * Returns -1 when no listener is attached.
     */
    public int getPosition() {
        return mOnPostViewListener != null ? mOnPostViewListener.getPosition() : -1;
    }

    /**
     * Reports whether the full resource for this post is cached, not whether the cover image has
     * loaded.
     */
    public boolean isLoadCompleted() {
        return mIsCacheExist;
    }

    /**
     * The signed-in author always gets Share, plus a publish or unpublish toggle and Delete, but
     * only in USER_MINE. Everyone else gets Share and Report.
     */
    private void showPopupMenu(View v) {
        final List<MenuItem> menuItems = new ArrayList<>();
        final PopupMenuWindow popupWindow = new PopupMenuWindow(mContext);
        if (mPost.getUser() != null && CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.share), R.mipmap.ic_share_n));
            if (mMode == Mode.USER_MINE) {
                if (!mPost.isPublic()) {
                    menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.post_submit), R.mipmap.ic_unlock_n));
                } else {
                    menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.post_un_submit), R.mipmap.ic_lock_n));
                }
                menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.delete), R.mipmap.ic_delete_n));
            }
            popupWindow.setItems(menuItems);
        } else {
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.share), R.mipmap.ic_share_n));
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.report), R.mipmap.ic_report_n));
            popupWindow.setItems(menuItems);
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int index, MenuItem menuItem) {
                popupWindow.dismiss();
                // Items are dispatched by their icon resource id, so each menu entry must use a
                // distinct icon.
                if (menuItem.getResourceId() == R.mipmap.ic_share_n) {
                    showSharePopupWindow();
                } else if (menuItem.getResourceId() == R.mipmap.ic_delete_n) {
                    delete();
                } else if (menuItem.getResourceId() == R.mipmap.ic_report_n) {
                    report();
                } else if (menuItem.getResourceId() == R.mipmap.ic_lock_n) {
                    unSubmit();
                } else if (menuItem.getResourceId() == R.mipmap.ic_unlock_n) {
                    submit();
                }
            }
        });
        // The estimated menu height is 48dp per item plus 24dp. For 3 items at a density of 3 that
        // is 3*144 + 72 = 504px. If the anchor's top on screen is below 504px, the menu is offset
        // up by 504px; otherwise it drops down under the anchor.
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        // show the menu above the anchor when there is enough room
        if (menuItems.size() * SystemUtils.dp2px(48) + SystemUtils.dp2px(24) < r.top) {
            popupWindow.showAsDropDown(v, 0, -menuItems.size() * SystemUtils.dp2px(48) - SystemUtils.dp2px(24));
        } else {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * Opens the share sheet. Once a target has signed in, it fills the link payload and either
     * shares right away or first downloads a thumbnail, whose result completes the share in
     * onAirDownloadResultEvent.
     */
    private void showSharePopupWindow() {
        ((BaseActivity) mContext).showSharePopupWindow(SharePopupWindow.Type.RECOMMEND, new BaseActivity.IOnShareTargetLoginResultListener() {
            @Override
            public void onShareTargetLoginResult(ShareTarget shareTarget, int errorCode, String platform) {
                // The share click is recorded for every sign-in result, failures included.
                UmengCommunityAnalytics.Community_ClickShare(mAdapterName, getUserId(), platform);
                switch (errorCode) {
                    case 0:
                        mShareTarget = shareTarget;
                        mShareParamsLink.mActivity = (Activity) mContext;
                        mShareParamsLink.mUrl = mPost.getShareUrl();
                        // The target chooses a thumbnail style, given whether the post is type 1
                        // or 2, and each listed style reads a different image URL from the post.
                        ShareTarget.ThumbType thumbType = shareTarget.getThumbType(mPost.getType() == 2 || mPost.getType() == 1);
                        switch (thumbType) {
                            case MAGIC_BALL:
                                mShareParamsLink.mThumbnailUrl = mPost.getBall_image();
                                break;
                            case LITTLE_STAR:
                                mShareParamsLink.mThumbnailUrl = mPost.getStar_image();
                                break;
                            case THUMB_2D:
                                mShareParamsLink.mThumbnailUrl = mPost.getThumb_2d_image();
                                break;
                        }
                        mShareParamsLink.mTitle_cn = "Insta360Air " + mPost.getTitle();
                        mShareParamsLink.mTitle_en = "Insta360Air " + mPost.getTitle_en();
                        // The thumbnail is cached as the share thumbnail path plus the post id
                        // plus ".jpg". If that file exists, the share starts immediately without a
                        // download.
                        File file = new File(SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg");
                        if (file.exists()) {
                            shareTarget.shareAsLink(AirApplication.getInstance().getEventId(), mShareParamsLink);
                        } else {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }
                            // A new id ties the thumbnail download result back to this share.
                            mDownloadThumbnailEventId = AirApplication.getInstance().getEventId();
                            DownloadParams downloadParams = new DownloadParams();
                            downloadParams.mUri = Uri.parse(mShareParamsLink.mThumbnailUrl);
                            downloadParams.mFilePath = SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg";
                            AirDownloadManager.getInstance().startDownload(mDownloadThumbnailEventId, downloadParams);
                        }
                        // The share-out record is sent as soon as the share starts or its
                        // thumbnail download is queued, without waiting for the share to finish.
                        AirCommunityController.getInstance().addRecordShareOut(AirApplication.getInstance().getEventId(), mPost.getId(), platform);
                        break;
                    // Error code -12011 ends silently. Any other non-zero code shows a login hint
                    // naming the platform.
                    case -12011:
                        break;
                    default:
                        ((BaseActivity) mContext).showToastBelowHeadbar(new AirToast().setInfoText(AirApplication.getInstance().getString(R.string.login_tip, platform)));
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation, then sends the delete request under a new event id stored for
     * onAirCommunityPostDeleteEvent. Cancel does nothing.
     */
    private void delete() {
        new AirConfirmDialog().
                setIcon(R.mipmap.all_ic_problem).
                setTitle(R.string.delete_post).
                setDescription(R.string.delete_post_desc).
                setButtonCancel(R.string.cancel).
                setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {

                    }

                    @Override
                    public void onConfirmClicked() {
                        mPostDeleteEventId = AirApplication.getInstance().getEventId();
                        AirCommunityController.getInstance().deletePost(mPostDeleteEventId, mPost.getId());
                    }
                }).
                show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_DELETE);
    }

    /**
     * Offers four localized reasons. The chosen reason's text, not its index, goes into the
     * report, and the success toast appears without waiting for a response.
     */
    private void report() {
        final String reason1 = AirApplication.getInstance().getString(R.string.report_reason1);
        final String reason2 = AirApplication.getInstance().getString(R.string.report_reason2);
        final String reason3 = AirApplication.getInstance().getString(R.string.report_reason3);
        final String reason4 = AirApplication.getInstance().getString(R.string.report_reason4);
        final String[] titles = new String[]{reason1, reason2, reason3, reason4};
        new AirCommunitySingleSelectDialog().
                setTitles(titles).
                setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int index) {
                        sLogger.i("ldh" + index);
                        // titles[index] expects the dialog to report an index between 0 and 3.
                        AirCommunityController.getInstance().report(AirApplication.getInstance().getEventId(), "post", mPost.getId(), titles[index]);
                        ((BaseActivity) mContext).showToastBelowHeadbar(new AirToast().setInfoText(R.string.report_success));
                        UmengCommunityAnalytics.Community_ClickReport(mAdapterName, titles[index]);
                    }
                }).
                show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Makes a private post public with no confirmation, while unSubmit asks first. Both record
     * analytics before acting, so unSubmit also counts attempts that are then cancelled.
     */
    private void submit() {
        UmengProfilePageAnalytics.ProfilePage_ClickPublicPostToCommunity(mAdapterName);
        AirCommunityController.getInstance().setPublic(AirApplication.getInstance().getEventId(), mPost.getId(), true);
    }

    private void unSubmit() {
        UmengProfilePageAnalytics.ProfilePage_ClickCancelPublicPost(mAdapterName);
        new AirConfirmDialog().setIcon(R.mipmap.all_ic_problem).setTitle(R.string.un_submit_title).
                setButtonCancel(R.string.cancel).
                setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {

                    }

                    @Override
                    public void onConfirmClicked() {
                        AirCommunityController.getInstance().setPublic(AirApplication.getInstance().getEventId(), mPost.getId(), false);
                    }
                }).show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_UNSUBMIT);
    }

    /**
     * Sends the like request and records analytics with the post type. Nothing on screen changes
     * here.
     */
    private void like() {
        AirCommunityController.getInstance().doLike(AirApplication.getInstance().getEventId(), mPost.getId());
        UmengCommunityAnalytics.Community_ClickLike(mAdapterName, getUserId(), mPost.getType());
    }

    private void unLike() {
        AirCommunityController.getInstance().unLike(AirApplication.getInstance().getEventId(), mPost.getId());
        UmengCommunityAnalytics.Community_CancelLike(mAdapterName, getUserId(), mPost.getType());
    }

    /**
     * The request is sent only when CommunityUtils.checkLogin passes, but the analytics event is
     * recorded either way. unFollow follows the same pattern.
     */
    private void follow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        UmengCommunityAnalytics.Community_ClickFollowButton(mAdapterName, getUserId());
    }

    private void unFollow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        UmengCommunityAnalytics.Community_ClickCancelFollowButton(mAdapterName, getUserId());
    }

    /**
     * Returns the first video player found in the media frame, or null when none is attached.
     */
    public Community2DVideoPlayerView getCommunity2DVideoPlayerView() {
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View childView = mMedia.getChildAt(i);
            if (childView instanceof Community2DVideoPlayerView) {
                return (Community2DVideoPlayerView) childView;
            }
        }
        return null;
    }

    /**
     * Adds a player beneath the cover image, starts the post's original URL at the given volume
     * and shows the center spinner. The player is brought to the front, and the spinner hidden,
     * only when loading completes, so the cover stays visible until then.
     */
    public void play2DVideo(final float volume) {
        final Community2DVideoPlayerView community2DVideoPlayerView = new Community2DVideoPlayerView(mContext);
        mMedia.addView(community2DVideoPlayerView, 0);
        // Zero video dimensions fall back to the cover size. For example, a 16:9 cover on a
        // 1080px-wide screen gives 1080x607.
        int width = mPost.getVideoWidth() != 0 ? mPost.getVideoWidth() : mCoverWidth;
        int height = mPost.getVideoHeight() != 0 ? mPost.getVideoHeight() : mCoverHeight;
        sLogger.d("play2DVideo " + this + width + "," + height);
        community2DVideoPlayerView.play(mPost.getOriginUrl(), width, height, volume, new Community2DVideoPlayerView.INormalVideoPlayerListener() {
            @Override
            public void onPlay() {
                UmengCommunityAnalytics.Community_ClickNormalVideoPlay(mAdapterName, getUserId());
            }

            @Override
            public void onPause() {
                UmengCommunityAnalytics.Community_ClickNormalVideoPause(mAdapterName, getUserId());
            }

            @Override
            public void onLoadingComplete() {
                community2DVideoPlayerView.bringToFront();
                mCpMediaProgressCenter.setVisibility(View.GONE);
            }

            @Override
            public void onClickSoundBtn(float volume) {
                // The sound analytics flag is true only at full volume, exactly 1.
                UmengCommunityAnalytics.Community_ClickNormalSound(mAdapterName, getUserId(), volume == 1f);
            }
        });
        UmengCommunityAnalytics.Community_ClickPlayNormalVideo(mAdapterName, getUserId());
        mCpMediaProgressCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and removes attached players from the media frame and hides the corner spinner.
     */
    public void stop2DVideo() {
        sLogger.d("stop2DVideo " + this);
        mCpMediaProgress.setVisibility(View.GONE);
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View childView = mMedia.getChildAt(i);
            if (childView instanceof Community2DVideoPlayerView) {
                Community2DVideoPlayerView community2DVideoPlayerView = (Community2DVideoPlayerView) childView;
                community2DVideoPlayerView.stop();
                mMedia.removeView(community2DVideoPlayerView);
            }
        }
    }

    /**
     * Receives every download result on the bus, on the main thread, so each branch filters by
     * event id or URL before touching the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        if (mPost != null) {
            // Posts with no URL (types other than 1 and 2) only react to the synthetic event that
            // downloadCache posted with this view's current id.
            if (getUrl() == null) {
                if (mDownloadCacheEventId == event.getEventId()) {
                    mIsCacheExist = true;
                    mIsCacheDownloading = false;
                    updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
                }
            } else if (event.getDownloadParams() != null && getUrl().equals(event.getDownloadParams().mUri.toString())) {
                // Posts with a URL match by URL, so a download of the same resource started by
                // another row also updates this view. Error codes 0 and -13002 both count as
                // cached, and the file is then added to the disk LRU cache under a key derived
                // from the URL.
                mIsCacheDownloading = false;
                if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                    mIsCacheExist = true;
                    CommunityDiskLruCache.getInstance().add(SystemUtils.generateKeyByUrl(event.getDownloadParams().mUri.toString()), new File(event.getDownloadParams().mFilePath));
                } else {
                    mIsCacheExist = false;
                }
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
            // The thumbnail check runs regardless of the branches above. On a failed download the
            // share still goes ahead, just without a local thumbnail path.
            if (mDownloadThumbnailEventId == event.getEventId()) {
                if (event.getErrorCode() == 0) {
                    DownloadParams downloadParams = event.getDownloadParams();
                    mShareParamsLink.mThumbnailPath = downloadParams.mFilePath;
                }
                mShareTarget.shareAsLink(AirApplication.getInstance().getEventId(), mShareParamsLink);
            }
        }
    }

    /**
     * Acts only on the result of this view's own delete request for the same post, and only to
     * report a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (mPostDeleteEventId == event.getEventId() && mPost.getId().equals(event.getPostId())) {
            if (event.getErrorCode() != 0) {
                ((BaseActivity) mContext).showToastBelowHeadbar(new AirToast().setInfoText(R.string.delete_fail));
            }
        }
    }

    /**
     * Builds the FOLLOW-mode header sentence from the feed action. An invalid feed, a target that
     * is not a Post, or an unrecognized action gives empty text.
     */
    private SpannableString getFeedSpannable(Feed feed) {
        SpannableString spanableInfo = new SpannableString("");
        if (feed == null || feed.getSubjects() == null || feed.getSubjects().size() <= 0 || feed.getTarget() == null || !(feed.getTarget() instanceof Post)) {

        } else {
            Post post = (Post) feed.getTarget();
            List<User> users = feed.getSubjects();
            User toUser = post.getUser();
            switch (feed.getAction()) {
                case "publish_post":
                    String posted = "";
                    // Types 1, 3 and 5 are worded as photos and every other type as a video, here
                    // and in the two cases below.
                    switch (post.getType()) {
                        case 1:
                        case 3:
                        case 5:
                            posted = AirApplication.getInstance().getString(R.string.post_photo);
                            break;
                        default:
                            posted = AirApplication.getInstance().getString(R.string.post_video);
                            break;
                    }
                    spanableInfo = new SpannableString(users.get(0).getUsername() + " " + posted);
                    int start = 0;
                    int end = users.get(0).getUsername().length();
                    // With subject "amy" and a post-photo string of length 6, the text is "amy "
                    // plus that string. The name span covers 0..3, and a gray span with no click
                    // action covers 4..10.
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(users.get(0)), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    start = end + 1;
                    end = start + posted.length();
                    spanableInfo.setSpan(new TextClickableSpan(null, mContext.getResources().getColor(R.color.replay_text_gray)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
                case "comment_post":
                    int commentUserCount = users.size();
                    User commentUser1 = users.get(0);
                    User commentUser2 = users.size() >= 2 ? users.get(1) : null;
                    int commentOtherSize = commentUserCount - 2;
                    // Up to two names are listed, separated by a comma, plus an "and N others"
                    // string when more users acted. Subjects A, B, C and D give "A,B" followed by
                    // that string with 2.
                    String strCommentingUsers = (commentUser1 != null ? commentUser1.getUsername() : "") + (commentUser2 != null ? ("," + commentUser2.getUsername()) : "") + (commentOtherSize > 0 ? AirApplication.getInstance().getString(R.string.and_num_other_people, commentOtherSize) : "");
                    int commentResId = 0;
                    switch (post.getType()) {
                        case 1:
                        case 3:
                        case 5:
                            commentResId = R.string.commented_photo;
                            break;
                        default:
                            commentResId = R.string.commented_video;
                            break;
                    }
                    // The action string is formatted with the post author's name, or "Unknown"
                    // when there is no author.
                    String strComment = AirApplication.getInstance().getString(commentResId, toUser != null ? toUser.getUsername() : "Unknown");
                    String strCommentingAndCommented = strCommentingUsers + strComment;
                    spanableInfo = new SpannableString(strCommentingAndCommented);
                    start = 0;
                    // Spans go on the first name from 0, on the second name just after its comma,
                    // and on the post author. The author is found by searching for that name after
                    // the last span, so a match inside the actors' names is skipped.
                    end = commentUser1 != null ? commentUser1.getUsername().length() : 0;
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(commentUser1), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (commentUser2 != null) {
                        start = end + 1;
                        end = start + commentUser2.getUsername().length();
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(commentUser2), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (toUser != null) {
                        start = strCommentingAndCommented.indexOf(toUser.getUsername(), end);
                        end = start + toUser.getUsername().length();
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(toUser), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                // Builds the same layout as comment_post, using the like strings instead.
                case "like_post":
                    int likeUserCount = users.size();
                    User likeUser1 = users.get(0);
                    User likeUser2 = users.size() >= 2 ? users.get(1) : null;
                    int likeOtherSize = likeUserCount - 2;
                    String strLikingUsers = (likeUser1 != null ? likeUser1.getUsername() : "") + (likeUser2 != null ? ("," + likeUser2.getUsername()) : "") + (likeOtherSize > 0 ? AirApplication.getInstance().getString(R.string.and_num_other_people, likeOtherSize) : "");
                    int likeResId = 0;
                    switch (post.getType()) {
                        case 1:
                        case 3:
                        case 5:
                            likeResId = R.string.like_photo;
                            break;
                        default:
                            likeResId = R.string.like_video;
                            break;
                    }
                    String strLike = AirApplication.getInstance().getString(likeResId, toUser != null ? toUser.getUsername() : "Unknown");
                    String strLikingAndLiked = strLikingUsers + strLike;
                    spanableInfo = new SpannableString(strLikingAndLiked);
                    start = 0;
                    end = likeUser1 != null ? likeUser1.getUsername().length() : 0;
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(likeUser1), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (likeUser2 != null) {
                        start = end + 1;
                        end = start + likeUser2.getUsername().length();
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(likeUser2), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (toUser != null) {
                        start = strLikingAndLiked.indexOf(toUser.getUsername(), end);
                        end = start + toUser.getUsername().length();
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(toUser), mContext.getResources().getColor(R.color.username_text_dark)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
            }
        }
        return spanableInfo;
    }

    /**
     * 返回当前View在Window中的可见比例，未隐藏是100，完全隐藏是0
     * 计算图片在列表中的移动过程，这里以操作栏顶部作为分界线，分为两个阶段：
     * 0~50% 在技术栏顶部之上
     * 50%~100%在技术栏顶部之下
     */
    public int getVisibilityPercents() {
        int percents = 100;
        // Fills the reused rect with the row's visible part in its own coordinates. A top above 0
        // means the top is cut off; a bottom below the height means the bottom is cut off.
        this.getLocalVisibleRect(mCurrentViewRect);

        int height = getHeight();
        // button_on_height is a 56dp bar plus half the cover, and button_off_height is the rest of
        // the row. At density 3, with a 1080px cover and a 1000px row, on = 168 + 540 = 708 and
        // off = 292.
        int button_on_height = SystemUtils.dp2px(56) + (mCoverHeight / 2);
        int button_off_height = height - button_on_height;
        // With the top cut off, the visible height maps to 0..50 while it is below off and to
        // 50..100 beyond it. With top 200, the visible 800px gives 50 + 508*50/708 = 85 in integer
        // math.
        if (mCurrentViewRect.top > 0) {
            int visibleHeight = height - mCurrentViewRect.top;
            if (visibleHeight < button_off_height) {
                percents = (visibleHeight) * 50 / (button_off_height);
            } else {
                percents = 50 + (visibleHeight - button_off_height) * 50 / (button_on_height);
            }
        } else if (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height) {
            // With the bottom cut off, the hidden height maps the other way. With bottom 600, the
            // hidden 400px (at most 708) gives 100 - 400*50/708 = 72. A fully shown row keeps 100.
            int invisibleHeight = height - mCurrentViewRect.bottom;
            if (invisibleHeight > button_on_height) {
                percents = 100 - (50 + (invisibleHeight - button_on_height) * 50 / button_off_height);
            } else {
                percents = 100 - invisibleHeight * 50 / button_on_height;
            }
        }
        return percents;
    }

    /**
     * 因为操作栏高度固定。当图片高度为宽度一半以上
     * 次方法仅适用于RecyclerView中的PostView
     */
    public boolean isCoverCenterVisible() {
        sLogger.i("top:" + mCurrentViewRect.top + ", bottom:" + mCurrentViewRect.bottom);
        // If the top is not cut off, the cover center counts as visible when the shown part
        // reaches past button_on_height; otherwise the shown height must exceed button_off_height.
        // With the numbers above, top 0 and bottom 750 gives true, and a 250px slice with its top
        // cut off gives false.
        this.getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        int button_on_height = SystemUtils.dp2px(56) + (mCoverHeight / 2);
        int button_off_height = height - button_on_height;
        if (mCurrentViewRect.top == 0) {
            return mCurrentViewRect.bottom > button_on_height;
        } else {
            return mCurrentViewRect.bottom - mCurrentViewRect.top > button_off_height;
        }
    }

    public void setOnPostViewListener(IOnPostViewListener listener) {
        mOnPostViewListener = listener;
    }

    /**
     * Implemented by the owner of the row. It receives title expand changes and media taps, and
     * supplies the row's position, which getPosition returns.
     */
    public interface IOnPostViewListener {
        void onTitleExpandChanged(boolean isExpanded);

        void onMediaClick(PostView postView);

        int getPosition();
    }

    /**
     * Opens the given user's home page. The user passed in must be non-null by the time its span
     * is clicked.
     */
    private class UserClickListener implements OnClickListener {

        private User mUser;

        UserClickListener(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View v) {
            UserHomeActivity.launch(mContext, mUser.getUserId(), mUser.getUsername(), mAdapterName);
        }
    }

}
