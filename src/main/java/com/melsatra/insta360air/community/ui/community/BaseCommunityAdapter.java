/*
 * Renders a mixed community list kept in an AdapterData, where each item carries an integer type
 * code, a content object, a header id, a sub-position and a group key. onCreateViewHolder turns
 * each type code into a view holder. All binding happens in the payload overload of
 * onBindViewHolder. There, a row is bound in full when no payload is given, and otherwise only
 * when the payload list names that row's kind, so callers can refresh one kind of row with
 * notifyDataSetChangedWithPayload. The adapter registers on the default EventBus when it is built
 * and stays registered until unregister is called. Its main-thread event handlers either patch
 * rows in place and refresh them by payload, or remove rows and run a full notify; some handlers
 * first send controller requests tagged with event ids, and a reply is applied only if its id is
 * still listed. The adapter also supplies sticky header ids and a three-column span scheme in
 * which post-image cells take one span and every other row takes all three.
 */
package com.melsatra.insta360air.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityCommentDeleteEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostUpdateEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.model.struct.Banner;
import com.melsatra.insta360air.community.model.struct.Comment;
import com.melsatra.insta360air.community.model.struct.Notification;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360air.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.BannerData;
import com.melsatra.insta360air.community.ui.community.data.CommentData;
import com.melsatra.insta360air.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360air.community.ui.community.data.FeedData;
import com.melsatra.insta360air.community.ui.community.data.FollowData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360air.community.ui.community.data.NotificationData;
import com.melsatra.insta360air.community.ui.community.data.PostData;
import com.melsatra.insta360air.community.ui.community.data.PostImageData;
import com.melsatra.insta360air.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360air.community.ui.community.data.SearchData;
import com.melsatra.insta360air.community.ui.community.data.TagData;
import com.melsatra.insta360air.community.ui.community.data.TipData;
import com.melsatra.insta360air.community.ui.community.data.UserData;
import com.melsatra.insta360air.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360air.community.ui.community.view.ContentPublishedView;
import com.melsatra.insta360air.community.ui.community.view.EmptyView;
import com.melsatra.insta360air.community.ui.community.view.FooterView;
import com.melsatra.insta360air.community.ui.community.view.NotificationView;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;
import com.melsatra.insta360air.community.ui.community.view.PostView;
import com.melsatra.insta360air.community.ui.community.view.UserView;
import com.melsatra.insta360air.community.ui.community.viewholder.BannerViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.CommentViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.CommunityHeaderViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.ContentPublishedEntryViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.ContentPublishedViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.EmptySyncViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.FollowViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.FooterViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.NotificationViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.RecommendUsersRecyclerViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.TipViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.UserViewHolder;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The sticky-headers library asks this adapter for a header id per position through getHeaderId,
 * and builds and binds that header with onCreateHeaderViewHolder and onBindHeaderViewHolder.
 */
public class BaseCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Each payload constant belongs to one row kind in onBindViewHolder. When one is sent through
     * notifyItemRangeChanged, only rows whose case checks for that constant are rebound, and every
     * other row skips its binding block.
     */
    public static final String PAYLOAD_FOOTER = "PAYLOAD_FOOTER";
    public static final String PAYLOAD_EMPTY = "PAYLOAD_EMPTY";
    public static final String PAYLOAD_EMPTY_SYNC = "PAYLOAD_EMPTY_SYNC";
    public static final String PAYLOAD_SEARCH = "PAYLOAD_SEARCH";
    public static final String PAYLOAD_FOLLOW = "PAYLOAD_FOLLOW";
    public static final String PAYLOAD_POST = "PAYLOAD_POST";
    public static final String PAYLOAD_POST_IMAGE = "PAYLOAD_POST_IMAGE";
    public static final String PAYLOAD_USER = "PAYLOAD_USER";
    public static final String PAYLOAD_TAG_INFO = "PAYLOAD_TAG_INFO";
    public static final String PAYLOAD_GROUP_HEADER = "PAYLOAD_GROUP_HEADER";
    public static final String PAYLOAD_BANNER = "PAYLOAD_BANNER";
    public static final String PAYLOAD_TIP = "PAYLOAD_TIP";
    public static final String PAYLOAD_COMMENT = "PAYLOAD_COMMENT";
    public static final String PAYLOAD_NOTIFICATION = "PAYLOAD_NOTIFICATION";
    public static final String PAYLOAD_FEED = "PAYLOAD_FEED";
    public static final String PAYLOAD_CONTENT_PUBLISHED = "PAYLOAD_CONTENT_PUBLISHED";
    public static final String PAYLOAD_CONTENT_PUBLISHED_ENTRY = "PAYLOAD_CONTENT_PUBLISHED_ENTRY";
    public static final String PAYLOAD_RECOMMEND_USERS = "PAYLOAD_RECOMMEND_USERS";
    /**
     * Used only for the per-row bind timing lines written in onBindViewHolder.
     */
    private static final Logger sLogger = Logger.getLogger(BaseCommunityAdapter.class);

    /**
     * Host callbacks. onBeforeDataSetChanged and onAfterDataSetChanged bracket every full notify,
     * onItemDeleted fires once for each row removed by a delete event, and
     * onEmptyViewClickListener fires when the error area of an empty row is tapped.
     */
    public interface IBaseCommunityAdapterListener {
        void onBeforeDataSetChanged();

        void onAfterDataSetChanged();

        void onItemDeleted();

        void onEmptyViewClickListener();
    }

    /**
     * Optional and null until set; every call site checks it for null first.
     */
    private IBaseCommunityAdapterListener mBaseCommunityAdapterListener;

    /**
     * Ids of getPost requests sent by this adapter. onAirCommunityPostBeanEvent handles a reply
     * only if its id is listed, and removes the id when it does, so replies to requests made
     * elsewhere are ignored.
     */
    private List<Integer> mGetPostEventIdList = new ArrayList<>();
    /**
     * Ids of getUserInfo requests sent from onAirCommunityUserUpdateEvent;
     * onAirCommunityGetUserInfoEvent consumes them in the same way as the post id list.
     */
    private List<Integer> mGetUserInfoEventIdList = new ArrayList<>();
    /**
     * Ids of getUser requests sent for notification rows; onAirCommunityGetUserEvent consumes
     * them.
     */
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    /**
     * Used to start activities, to load images with Glide and to read colors for comment spans.
     */
    protected Context mContext;
    /**
     * The backing store. Every position-based lookup here goes through getItem, and getItemCount
     * is its totalSize.
     */
    protected AdapterData mData;
    /**
     * Passed to each PostView when it is created, used as the source when opening a user's home
     * from a tag row, and written into each bind log line.
     */
    protected String mAdapterName;

    /**
     * Registration happens here, at once. The default bus keeps a reference to this adapter and
     * keeps delivering events to it until unregister is called.
     */
    public BaseCommunityAdapter(Context context, String adapterName) {
        mContext = context;
        mData = new AdapterData();
        mAdapterName = adapterName;
        EventBus.getDefault().register(this);
    }

    public AdapterData getData() {
        return mData;
    }

    /**
     * Ignores null and the AdapterData already held. If the caller changes the current AdapterData
     * in place and passes the same instance back, no notify happens and the caller must notify
     * itself.
     */
    public void setData(AdapterData data) {
        if (data != null && mData != data) {
            mData = data;
            notifyDataSetChangedWithCallback();
        }
    }

    /**
     * Returns the item's mType, or -1 when getItem gives null for the position.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.getItem(position) == null ? -1 : mData.getItem(position).mType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: // empty
                EmptyView emptyView = new EmptyView(parent.getContext());
                holder = new EmptyViewHolder(emptyView);
                break;
            case 1: // footer
                FooterView footerView = new FooterView(parent.getContext());
                holder = new FooterViewHolder(footerView);
                break;
            case 14: // notification
                NotificationView notificationView = new NotificationView(parent.getContext());
                holder = new NotificationViewHolder(notificationView);
                break;
            case 15: // follow
                // Inflating with parent and attachToRoot set to false gives the root RecyclerView
                // layout params taken from the XML without adding the view to the list.
                View followView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_follow, parent, false);
                holder = new FollowViewHolder(followView);
                break;
            case 5: // search
                View searchEntryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_search, parent, false);
                holder = new SearchViewHolder(searchEntryView);
                break;
            case 2: // post
            case 6: // feed
                PostView postView = new PostView(parent.getContext());
                // The name is set only once, when the view is created, so a later setAdapterName
                // call does not reach PostViews that already exist.
                postView.setAdapterName(mAdapterName);
                holder = new PostViewHolder(postView);
                break;
            case 3: // post image
                PostImageView postImageView = new PostImageView(parent.getContext());
                holder = new PostImageViewHolder(postImageView);
                break;
            case 7: // user
                UserView userView = new UserView(parent.getContext());
                holder = new UserViewHolder(userView);
                break;
            case 8: // group header
                View groupHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_list_sticky_header, parent, false);
                holder = new GroupHeaderViewHolder(groupHeaderView);
                break;
            case 4: // banner
                View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_banner, parent, false);
                holder = new BannerViewHolder(bannerView);
                break;
            case 9: // empty sync
                View emptySyncView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_empty_sync, parent, false);
                holder = new EmptySyncViewHolder(emptySyncView);
                break;
            case 10: // tip
                View tipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_tip, parent, false);
                holder = new TipViewHolder(tipView);
                break;
            case 11: // tag info
                View tagInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_tag_info, parent, false);
                holder = new TagInfoViewHolder(tagInfoView);
                break;
            case 13: // comment
                View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_comment, parent, false);
                holder = new CommentViewHolder(commentView);
                break;
            case 12: // divider
                // A divider is an empty row one pixel high and as wide as its parent. The
                // anonymous subclass is needed because RecyclerView.ViewHolder is abstract, and
                // bind does nothing for this type.
                LinearLayout dividerLayout = new LinearLayout(parent.getContext());
                dividerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                holder = new RecyclerView.ViewHolder(dividerLayout) {
                };
                break;
            case 16: // content published
                ContentPublishedView contentPublishedView = new ContentPublishedView(parent.getContext());
                holder = new ContentPublishedViewHolder(contentPublishedView);
                break;
            case 17: // content published entry
                View contentPublishedEntryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_content_published_entry, parent, false);
                holder = new ContentPublishedEntryViewHolder(contentPublishedEntryView);
                break;
            case 18: // recommend users
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_recommend_recycler_users, parent, false);
                RecommendUsersRecyclerViewHolder recommendUsersRecyclerViewHolder = new RecommendUsersRecyclerViewHolder(view);
                holder = recommendUsersRecyclerViewHolder;

                // Each recommend-users holder gets its own horizontal nested list and its own
                // RecommendUserAdapter, built once here. Binding later only swaps that adapter's
                // users.
                recommendUsersRecyclerViewHolder.mRecyclerView.setLayoutManager(
                        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recommendUsersRecyclerViewHolder.mAdapter = new RecommendUserAdapter(mContext);
                recommendUsersRecyclerViewHolder.mRecyclerView.setAdapter(recommendUsersRecyclerViewHolder.mAdapter);
                break;
        }

        return holder;
    }

    /**
     * RecyclerView calls the payload overload below for every bind, passing an empty payload list
     * for a full bind. Since that overload is overridden, this two-argument version is left with
     * no work.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        long startTime = System.currentTimeMillis();
        long endTime;
        switch (getItemViewType(position)) {
            case 0: // empty
                // Example: notifyDataSetChangedWithPayload(PAYLOAD_POST) gives payloads
                // ["PAYLOAD_POST"], so an empty row fails this check and is left as it was.
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_EMPTY)) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    EmptyData.EmptyInfo info = (EmptyData.EmptyInfo) mData.getItem(position).mContent;
                    if (!TextUtils.isEmpty(info.getExtraBtnText())) {
                        emptyViewHolder.mEmptyView.mBottomBtn.setVisibility(View.VISIBLE);
                        emptyViewHolder.mEmptyView.mBottomBtn.setText(info.getExtraBtnText());
                        // A new listener is attached on each bind. It reads
                        // mOnClickEmptyViewExtraListener when clicked, so a listener set after
                        // binding still gets the click.
                        emptyViewHolder.mEmptyView.mBottomBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnClickEmptyViewExtraListener != null) {
                                    mOnClickEmptyViewExtraListener.onClickExtraBtn();
                                }
                            }
                        });
                    } else {
                        // Set in both branches because a recycled holder may still show the button
                        // from an earlier row.
                        emptyViewHolder.mEmptyView.mBottomBtn.setVisibility(View.GONE);
                    }
                    emptyViewHolder.mEmptyView.setHeight(info.getHeight());
                    emptyViewHolder.mEmptyView.setStatus(info.getStatus());
                    // The status is reset to EMPTY only when a host listener exists. With no
                    // listener the tap changes nothing.
                    emptyViewHolder.mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mBaseCommunityAdapterListener != null) {
                                mBaseCommunityAdapterListener.onEmptyViewClickListener();
                                emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_EMPTY:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 1: // footer
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FOOTER)) {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    // The footer's status and background color come from the item each time, so a
                    // footer refresh by payload only needs to change the stored FooterInfo.
                    FooterData.FooterInfo info = (FooterData.FooterInfo) mData.getItem(position).mContent;
                    footerViewHolder.mFooterView.setStatus(info.getStatus());
                    footerViewHolder.mFooterView.setFooterBackgroundColor(info.getBackgroundColor());
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FOOTER:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 14: // notification
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_NOTIFICATION)) {
                    NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                    NotificationData.NotificationInfo info = (NotificationData.NotificationInfo) mData.getItem(position).mContent;
                    notificationViewHolder.mNotificationView.setNotification(info.getNotification());
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_NOTIFICATION:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 15: // follow
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FOLLOW)) {
                    FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                    FollowData.FollowInfo info = (FollowData.FollowInfo) mData.getItem(position).mContent;
                    // The name and a 32-size avatar come from the same user object that the row's
                    // click reports.
                    followViewHolder.tvUserName.setText(info.getUser().getUsername());
                    CommunityUtils.setAvatar(mContext, info.getUser().getAvatarUrl(), followViewHolder.ivAvatar, 32);
                    // The listener holds the info from this bind, so a click reports that user
                    // until the row is bound again.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickFollowViewListener != null) {
                                mOnClickFollowViewListener.onUserClick(info.getUser());
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FOLLOW:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 5: // search
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_SEARCH)) {
                    SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
                    SearchData.SearchInfo info = (SearchData.SearchInfo) mData.getItem(position).mContent;
                    searchViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The search row always opens SearchActivity straight from mContext;
                            // no host listener is involved.
                            Intent intent = new Intent(mContext, SearchActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_SEARCH:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 2: // post
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_POST)) {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    PostData.PostInfo info = (PostData.PostInfo) mData.getItem(position).mContent;
                    // The post is set first, then its mode and title expansion, all read from the
                    // stored PostInfo.
                    postViewHolder.mPostView.setPost(info.getPost());
                    postViewHolder.mPostView.setMode(info.getMode());
                    postViewHolder.mPostView.setTitleExpanded(info.isTitleExpanded());
                    // getPosition and onTitleExpandChanged read getAdapterPosition when called
                    // rather than the bind-time position, so they follow the row after items above
                    // it are inserted or removed.
                    postViewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                        @Override
                        public int getPosition() {
                            return postViewHolder.getAdapterPosition();
                        }

                        @Override
                        public void onTitleExpandChanged(boolean isExpanded) {
                            // The expansion state is written back into the stored PostInfo so that
                            // a later rebind, which calls
                            // setTitleExpanded(info.isTitleExpanded()), keeps what the user chose
                            // after the holder is recycled.
                            PostData.PostInfo postInfo = (PostData.PostInfo) mData.getItem(postViewHolder.getAdapterPosition()).mContent;
                            postInfo.setTitleExpanded(isExpanded);
                            postViewHolder.mPostView.setTitleExpanded(isExpanded);
                        }

                        @Override
                        public void onMediaClick(PostView postView) {
                            if (mOnClickPostViewListener != null) {
                                mOnClickPostViewListener.onPostViewClick(postView);
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_POST:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 3: // post image
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_POST_IMAGE)) {
                    PostImageViewHolder postViewHolder = (PostImageViewHolder) holder;
                    // The whole AdapterItem is kept because click callbacks pass it on, and
                    // calculatePostImageLayout needs its sub-position, key and header id.
                    AdapterData.AdapterItem adapterItem = mData.getItem(position);
                    PostImageData.PostImageInfo info = (PostImageData.PostImageInfo) adapterItem.mContent;
                    postViewHolder.mPostImageView.setSelectMode(info.getSelectMode());
                    postViewHolder.mPostImageView.setMode(info.getMode());
                    postViewHolder.mPostImageView.setSelected(info.isSelected());
                    postViewHolder.mPostImageView.setPost(info.getPost());
                    postViewHolder.mPostImageView.setOnPostImageViewListener(new PostImageView.IOnPostImageViewListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickPostImageViewListener != null) {
                                // Passes the live adapter position with the item captured at bind
                                // time.
                                mOnClickPostImageViewListener.onPostImageViewClick(postViewHolder.getAdapterPosition(), adapterItem);
                            }
                        }

                        @Override
                        public boolean onLongClick(View v) {
                            // Returns true, which consumes the long press, only when a host
                            // listener exists. Otherwise it returns false and the view's normal
                            // handling goes on.
                            boolean result = false;
                            if (mOnClickPostImageViewListener != null) {
                                result = true;
                                mOnClickPostImageViewListener.onPostImageViewLongClick(postViewHolder.getAdapterPosition(), adapterItem);
                            }
                            return result;
                        }
                    });
                    // Runs on every full or PAYLOAD_POST_IMAGE bind, because a cell's size and
                    // margins depend on its row and column inside its group.
                    calculatePostImageLayout(adapterItem, postViewHolder);
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_POST_IMAGE:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 7: // user
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_USER)) {
                    UserViewHolder userViewHolder = (UserViewHolder) holder;
                    UserData.UserInfo info = (UserData.UserInfo) mData.getItem(position).mContent;
                    // A user row shows the UserHomeInfoBean stored in its item;
                    // onAirCommunityGetUserInfoEvent replaces that bean and then refreshes with
                    // PAYLOAD_USER.
                    userViewHolder.mUserView.setUserHomeInfoBean(info.getUserHomeInfoBean());
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_USER:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 8: // group header
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_GROUP_HEADER)) {
                    GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                    GroupHeaderData.GroupHeaderInfo info = (GroupHeaderData.GroupHeaderInfo) mData.getItem(position).mContent;
                    groupHeaderViewHolder.mTvTitle.setText(info.getTitle());
                    // INVISIBLE rather than GONE, so the button's space stays reserved and the
                    // title does not shift between headers.
                    groupHeaderViewHolder.mIvExtraBtn.setVisibility(info.isExtraBtnVisible() ? View.VISIBLE : View.INVISIBLE);
                    groupHeaderViewHolder.mIvExtraBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickGroupTitleExtraBtnListener != null) {
                                mOnClickGroupTitleExtraBtnListener.onGroupHeaderExtraBtnClick();
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_GROUP_HEADER:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 4: // banner
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_BANNER)) {
                    BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    BannerData.BannerInfo info = (BannerData.BannerInfo) mData.getItem(position).mContent;
                    // The cast to RecyclerView.LayoutParams holds only while mBgaBanner is the
                    // item's root view, whose params RecyclerView supplies. Width and height come
                    // straight from the stored BannerInfo.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) bannerViewHolder.mBgaBanner.getLayoutParams();
                    params.width = info.getBannerWidth();
                    params.height = info.getBannerHeight();
                    bannerViewHolder.mBgaBanner.setLayoutParams(params);
                    // A new page adapter is set on every bind. An empty cover URL skips the load,
                    // so that page keeps whatever its ImageView already shows; otherwise Glide
                    // center-crops with the same drawable as placeholder and error image.
                    bannerViewHolder.mBgaBanner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                            String coverUrl = model.getCover();
                            if (!TextUtils.isEmpty(coverUrl)) {
                                Glide.with(mContext).load(coverUrl).apply(
                                        new RequestOptions().centerCrop().dontAnimate()
                                                .placeholder(R.mipmap.daily_recommend_shape_3_1)
                                                .error(R.mipmap.daily_recommend_shape_3_1)).into(itemView);
                            }
                        }
                    });
                    // One empty title per banner, so the two lists passed to setData have the same
                    // length.
                    List<String> titles = new ArrayList<>();
                    for (Banner banner : info.getBanners()) {
                        titles.add("");
                    }
                    bannerViewHolder.mBgaBanner.setData(info.getBanners(), titles);
                    // Pages turn every 3000 ms. Auto-play is off when there is exactly one banner
                    // and on for any other count.
                    bannerViewHolder.mBgaBanner.setAutoPlayInterval(3000);
                    if (info.getBanners().size() == 1) {
                        bannerViewHolder.mBgaBanner.setAutoPlayAble(false);
                    } else {
                        bannerViewHolder.mBgaBanner.setAutoPlayAble(true);
                    }
                    bannerViewHolder.mBgaBanner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                            if (mOnClickBannerListener != null) {
                                mOnClickBannerListener.onBannerClick(banner, itemView, model, position);
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_BANNER:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 9: // empty sync
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_EMPTY_SYNC)) {
                    EmptySyncViewHolder emptySyncViewHolder = (EmptySyncViewHolder) holder;
                    EmptySyncData.EmptySyncInfo info = (EmptySyncData.EmptySyncInfo) mData.getItem(position).mContent;
                    // The height comes from the stored EmptySyncInfo. The params object is the
                    // item view's own, so setting height on it changes the item view's params
                    // directly.
                    ViewGroup.LayoutParams params = emptySyncViewHolder.itemView.getLayoutParams();
                    params.height = info.getHeight();
                    emptySyncViewHolder.mEmptySyncView.setLayoutParams(params);
                    // The sync button only forwards to the host; this adapter takes no action of
                    // its own.
                    emptySyncViewHolder.mBtnSync.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickEmptySyncViewListener != null) {
                                mOnClickEmptySyncViewListener.onEmptySyncClick();
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_EMPTY_SYNC:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 10: // tip
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_TIP)) {
                    TipViewHolder tipViewHolder = (TipViewHolder) holder;
                    TipData.TipInfo info = (TipData.TipInfo) mData.getItem(position).mContent;
                    tipViewHolder.mTvTip.setText(info.getTip());
                    // The close button only notifies the host; hiding or removing the tip row is
                    // up to the host.
                    tipViewHolder.mTipClose.setOnClickListener(v -> {
                        if (mOnClickTipViewListener != null) {
                            mOnClickTipViewListener.onCloseClick();
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_TIP:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 13: // comment
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_COMMENT)) {
                    CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                    CommentData.CommentInfo info = (CommentData.CommentInfo) mData.getItem(position).mContent;
                    Comment comment = info.getComment();
                    // Content, avatar, time and the span title are all read from the one Comment
                    // stored in the item.
                    commentViewHolder.mTvContent.setText(comment.getContent());
                    CommunityUtils.setAvatar(mContext, comment.getUser().getAvatarUrl(), commentViewHolder.mIvAvatar, 32);
                    commentViewHolder.mTvTimeStamp.setText(CommunityUtils.getDefaultTimeFormat(comment.getCreateTime()));
                    // LinkMovementMethod is what lets the TextView pass taps to the clickable
                    // spans built in getCommentSpan; without it the names would not react to taps.
                    commentViewHolder.mTvTitle.setText(getCommentSpan(comment));
                    commentViewHolder.mTvTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    commentViewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onAvatarClick(comment);
                            }
                        }
                    });
                    // Visibility is set in both branches because a recycled holder may carry the
                    // previous comment's state.
                    if (comment.getUser().getUserId() == LoginUser.getInstance().getUid()) {
                        // 自己的评论不能回复
                        commentViewHolder.mTvReply.setVisibility(View.GONE);
                    } else {
                        commentViewHolder.mTvReply.setVisibility(View.VISIBLE);
                    }
                    commentViewHolder.mTvReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onReplyClick(comment);
                            }
                        }
                    });
                    // The more button is passed to the host so it has a view to anchor a menu or
                    // popup to.
                    commentViewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickCommentViewListener != null) {
                                mOnClickCommentViewListener.onMoreClick(comment, commentViewHolder.mIvMore);
                            }
                        }
                    });
                } else {
                    endTime = System.currentTimeMillis();
                    sLogger.i("onBind TYPE_COMMENT:" + mAdapterName + "," + position + "," + (endTime - startTime));
                }
                break;
            case 11: // tag info
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_TAG_INFO)) {
                    TagInfoViewHolder tagInfoViewHolder = (TagInfoViewHolder) holder;
                    TagData.TagDataInfo info = (TagData.TagDataInfo) mData.getItem(position).mContent;
                    TagInfoBean tagInfoBean = info.getTagInfoBean();

                    // The cover shows only when both the campaign tag and its content exist.
                    // Otherwise the cover is hidden and its old click listener stays attached but
                    // cannot be tapped.
                    if (tagInfoBean.getCampaignTag() != null && tagInfoBean.getCampaignTag().getContent() != null) {
                        tagInfoViewHolder.mIvTagCover.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(tagInfoBean.getCampaignTag().getContent().getCover())
                                .apply(new RequestOptions().centerCrop().placeholder(R.color.color_grey))
                                .into(tagInfoViewHolder.mIvTagCover);
                        // A null or empty description is passed as an empty string, so
                        // setDescription never receives null.
                        tagInfoViewHolder.setDescription(
                                TextUtils.isEmpty(tagInfoBean.getCampaignTag().getContent().getDescription()) ? ""
                                        : tagInfoBean.getCampaignTag().getContent().getDescription()
                        );

                        tagInfoViewHolder.mIvTagCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the web page with the campaign content's text as the title
                                // extra and its link as the url extra. The analytics call after it
                                // reports the campaign tag's own link and tag value, not the
                                // content's.
                                Intent intent = new Intent(mContext, WebPageActivity.class);
                                intent.putExtra("title", tagInfoBean.getCampaignTag().getContent().getText());
                                intent.putExtra("url", tagInfoBean.getCampaignTag().getContent().getLink());
                                mContext.startActivity(intent);

                                UmengCommunityAnalytics.Community_SearchPageClickBanner(tagInfoBean.getCampaignTag().getLink(),
                                        tagInfoBean.getCampaignTag().getTagValue());
                            }
                        });
                    } else {
                        tagInfoViewHolder.mIvTagCover.setVisibility(View.GONE);
                    }


                    // The initiator block shows only when an initiator is set; both the avatar and
                    // the nickname open that user's home, with this adapter's name as the source.
                    if (tagInfoBean.getInitiator() != null) { // 发起人信息
                        tagInfoViewHolder.mRlInitiator.setVisibility(View.VISIBLE);
                        CommunityUtils.setAvatar(mContext, tagInfoBean.getInitiator().getAvatarUrl(), tagInfoViewHolder.mIvAvatar, 24);
                        tagInfoViewHolder.mTvNickName.setText(tagInfoBean.getInitiator().getUsername());

                        tagInfoViewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserHomeActivity.launch(mContext, tagInfoBean.getInitiator().getUserId(),
                                        tagInfoBean.getInitiator().getUsername(), mAdapterName);
                            }
                        });

                        tagInfoViewHolder.mTvNickName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UserHomeActivity.launch(mContext, tagInfoBean.getInitiator().getUserId(),
                                        tagInfoBean.getInitiator().getUsername(), mAdapterName);
                            }
                        });
                    } else {
                        // Hidden in the else branch so a recycled holder does not show the
                        // previous tag's initiator.
                        tagInfoViewHolder.mRlInitiator.setVisibility(View.GONE);
                    }
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_TAG_INFO:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 12: // divider
                break;
            // Feed rows reuse PostView but are filled through setFeed, and their mode is always
            // FOLLOW rather than read from the item. Title expansion is stored in FeedInfo just as
            // post rows store it in PostInfo.
            case 6: // feed
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_FEED)) {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    FeedData.FeedInfo info = (FeedData.FeedInfo) mData.getItem(position).mContent;
                    postViewHolder.mPostView.setFeed(info.getFeed());
                    postViewHolder.mPostView.setMode(PostView.Mode.FOLLOW);
                    postViewHolder.mPostView.setTitleExpanded(info.isTitleExpanded());
                    postViewHolder.mPostView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                        @Override
                        public int getPosition() {
                            return postViewHolder.getAdapterPosition();
                        }

                        @Override
                        public void onTitleExpandChanged(boolean isExpanded) {
                            // Looked up by the live adapter position, so the expansion is recorded
                            // in the feed item the row shows now.
                            FeedData.FeedInfo feedInfo = (FeedData.FeedInfo) mData.getItem(postViewHolder.getAdapterPosition()).mContent;
                            feedInfo.setTitleExpanded(isExpanded);
                            postViewHolder.mPostView.setTitleExpanded(isExpanded);
                        }

                        @Override
                        public void onMediaClick(PostView postView) {
                            if (mOnClickPostViewListener != null) {
                                mOnClickPostViewListener.onPostViewClick(postView);
                            }
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_FEED:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 16: // content published
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_CONTENT_PUBLISHED)) {
                    ContentPublishedViewHolder contentPublishedViewHolder = (ContentPublishedViewHolder) holder;
                    ContentPublishedData.ContentPublishedInfo info = (ContentPublishedData.ContentPublishedInfo) mData.getItem(position).mContent;
                    // Only the post is handed to the view; whatever else the row shows is worked
                    // out inside ContentPublishedView.
                    contentPublishedViewHolder.mContentPublishedView.setPost(info.getPost());
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_CONTENT_PUBLISHED:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 17: // content published entry
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_CONTENT_PUBLISHED_ENTRY)) {
                    ContentPublishedEntryViewHolder contentPublishedEntryViewHolder = (ContentPublishedEntryViewHolder) holder;
                    contentPublishedEntryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The entry row always opens ContentPublishedActivity straight from
                            // mContext, and it reads no item content.
                            Intent intent = new Intent(mContext, ContentPublishedActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_CONTENT_PUBLISHED_ENTRY:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
            case 18: // recommend users
                if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_RECOMMEND_USERS)) {
                    RecommendUsersRecyclerViewHolder recommendUsersRecyclerViewHolder = (RecommendUsersRecyclerViewHolder) holder;
                    RecommendUserData.RecommendUser info = (RecommendUserData.RecommendUser) mData.getItem(position).mContent;
                    // With null content the nested adapter keeps its previous users, and it is
                    // still told to redraw in full.
                    if (info != null) {
                        recommendUsersRecyclerViewHolder.mAdapter.setUsers(info.getUsers());
                    }
                    recommendUsersRecyclerViewHolder.mAdapter.notifyDataSetChanged();
                }
                endTime = System.currentTimeMillis();
                sLogger.i("onBind TYPE_RECOMMEND_USERS:" + mAdapterName + "," + position + "," + (endTime - startTime));
                break;
        }
    }

    /**
     * Returns the item's mHeaderId as is. calculatePostImageLayout treats -1 as meaning the item
     * has no group header.
     */
    @Override
    public long getHeaderId(int position) {
        return mData.getItem(position).mHeaderId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_sticker_header, parent, false);
        return new CommunityHeaderViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only header ids 1 and 2 set a string resource for the label; for any other id the label
        // keeps whatever text the recycled header holder already had.
        CommunityHeaderViewHolder headerViewHolder = (CommunityHeaderViewHolder) holder;
        long headerId = getHeaderId(position);
        if (headerId == 1) {
            headerViewHolder.mTvTagHeader.setText(AirApplication.getInstance().getString(R.string.hot_topic));
        } else if (headerId == 2) {
            headerViewHolder.mTvTagHeader.setText(AirApplication.getInstance().getString(R.string.most_recent));
        }
    }

    /**
     * Gives the column (0 to 2) of a post-image cell inside its group, or 0 for every other row.
     * Example: sub-position 7 gives 7 % 3 = 1, the middle column.
     */
    public int getItemIndexInRow(int position) {
        int itemIndexInRow = 0;
        switch (getItemViewType(position)) {
            case 3: // post image
                itemIndexInRow = mData.getItem(position).mSubPosition % getSpanCount();
                break;
        }
        return itemIndexInRow;
    }

    @Override
    public int getItemCount() {
        // Counts every item in AdapterData, including headers, dividers, footers and empty rows.
        return mData.totalSize();
    }

    public int getSpanCount() {
        // The grid has three spans; getSpanByPosition and calculatePostImageLayout both work on
        // the same three-column scheme.
        return 3;
    }

    public int getSpanByPosition(int position) {
        // Every row spans the full width of 3 except post-image cells, which take 1, so three
        // images fit side by side.
        int span = 3;
        switch (getItemViewType(position)) {
            case 3: // post image
                span = 1;
                break;
        }
        return span;
    }

    /**
     * 按载荷局部刷新全部条目
     */
    public void notifyDataSetChangedWithPayload(String payload) {
        // Sends the payload to every position. Only rows whose bind case checks for this constant
        // rebind, so each row keeps its holder and its view state.
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    /**
     * 带回调通知UI更新
     */
    public void notifyDataSetChangedWithCallback() {
        // onBeforeDataSetChanged runs before the notify and onAfterDataSetChanged after it.
        // notifyDataSetChanged only schedules a relayout, so the after callback runs before the
        // rows are actually rebound.
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onBeforeDataSetChanged();
        }
        notifyDataSetChanged();
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onAfterDataSetChanged();
        }
    }

    public void unregister() {
        // Must be called when the adapter is discarded; after that none of the event handlers
        // below run.
        EventBus.getDefault().unregister(this);
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    public void setAdapterName(String adapterName) {
        // Affects later logs, tag-row user launches and PostViews created from now on; PostViews
        // that already exist keep the old name.
        mAdapterName = adapterName;
    }

    public Post getPost(int position) {
        // Positions out of range give null rather than throwing, which lets getPreLoadUrls probe
        // past the end of the list.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        // Post, post-image and feed rows all yield a Post, so the same post can be found at more
        // than one position. The event handlers rely on this to update every copy.
        switch (getItemViewType(position)) {
            case 2: // post
                PostData.PostInfo postInfo = (PostData.PostInfo) mData.getItem(position).mContent;
                return postInfo.getPost();
            case 3: // post image
                PostImageData.PostImageInfo postImageInfo = (PostImageData.PostImageInfo) mData.getItem(position).mContent;
                return postImageInfo.getPost();
            case 6: // feed
                FeedData.FeedInfo feedInfo = (FeedData.FeedInfo) mData.getItem(position).mContent;
                // The cast requires that a feed's target is a Post; any other target type would
                // throw ClassCastException here.
                return (Post) feedInfo.getFeed().getTarget();
            default:
                return null;
        }
    }

    /**
     * Returns the Comment for comment rows only, and null for any other row or an out-of-range
     * position.
     */
    public Comment getComment(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        switch (getItemViewType(position)) {
            case 13: // comment
                CommentData.CommentInfo commentInfo = (CommentData.CommentInfo) mData.getItem(position).mContent;
                return commentInfo.getComment();
            default:
                return null;
        }
    }

    /**
     * Returns the Notification for notification rows only; the user-update and get-user handlers
     * use it to find rows by user id.
     */
    public Notification getNotification(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        switch (getItemViewType(position)) {
            case 14: // notification
                NotificationData.NotificationInfo notificationInfo = (NotificationData.NotificationInfo) mData.getItem(position).mContent;
                return notificationInfo.getNotification();
            default:
                return null;
        }
    }

    /**
     * Returns the bean for user rows only; user-update and get-user-info handling match rows on
     * its mUserId.
     */
    public UserHomeInfoBean getUserHomeInfoBean(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        switch (getItemViewType(position)) {
            case 7: // user
                UserData.UserInfo info = (UserData.UserInfo) mData.getItem(position).mContent;
                return info.getUserHomeInfoBean();
            default:
                return null;
        }
    }

    /**
     * Collects covers of posts after medianIndex, from medianIndex + 1 up to medianIndex +
     * distance - 1, skipping rows with no post and positions past the end. Example: medianIndex 10
     * and distance 4 check positions 11, 12 and 13, giving at most three URLs; a distance of 1 or
     * less gives an empty list.
     */
    public List<String> getPreLoadUrls(int medianIndex, int distance) {
        List<String> coverUrlList = new ArrayList<>();
        for (int i = 1; i < distance; i++) {
            Post post = getPost(medianIndex + i);
            if (post != null) {
                coverUrlList.add(post.getCover());
            }
        }
        return coverUrlList;
    }

    /**
     * RecyclerView can merge several pending payloads into one list, so each entry is checked.
     * Only String entries equal to the constant count.
     */
    private boolean containsPayLoad(List<Object> payloads, String payload) {
        for (Object object : payloads) {
            if (object instanceof String && object.equals(payload)) {
                // 包含
                return true;
            }
        }
        return false;
    }

    private void calculatePostImageLayout(AdapterData.AdapterItem adapterItem, PostImageViewHolder postViewHolder) {
        // mSubPosition is the cell's index within its group's list (mData.get(mKey)). It gives the
        // column (index % 3) and the row (index / 3); for example, index 5 is row 1, column 2.
        int posInRow = adapterItem.mSubPosition % 3;
        int posInCol = adapterItem.mSubPosition / 3;
        // The cell's starting width and height are both one third of the first value from
        // getScreenSize, in pixels, using integer division.
        int width = CommunityUtils.getScreenSize()[0] / 3;
        int height = CommunityUtils.getScreenSize()[0] / 3;

        boolean isFirstLine = (posInCol == 0);
        // The last row index is (group size - 1) / 3. Example: a group of 7 has rows 0 to 2, so
        // index 6 is in the last row and index 3 is in a middle row.
        boolean isLastLine = (posInCol == (mData.get(adapterItem.mKey).size() - 1) / getSpanCount());
        int headDistance = 16;
        // -1: 没有分组头
        if (adapterItem.mHeaderId == -1) {
            if (isFirstLine && isLastLine) {
                height += SystemUtils.dp2px(16);
                headDistance = 16;
            } else if (isFirstLine) {
                height += SystemUtils.dp2px(4);
                headDistance = 16;
            } else if (isLastLine) {
                height += SystemUtils.dp2px(4);
                headDistance = 4;
            } else {
                height -= SystemUtils.dp2px(8);
                headDistance = 4;
            }
        } else {
            // Under a group header, the first row has no top inset and the image fills the cell
            // height exactly. Each later row is 8dp shorter than a third of the width and has an
            // 8dp top inset, so rows stay 8dp apart with nothing below the last one.
            if (isFirstLine) {
                height -= SystemUtils.dp2px(16);
                headDistance = 0;
            } else {
                height -= SystemUtils.dp2px(8);
                headDistance = 8;
            }
        }
        int topDistance = headDistance;
        int leftDistance = 0;

        // Left insets of 16, 8 and 0 dp, combined with an image 16dp narrower than its cell, leave
        // 0, 8 and 16 dp on the right. That gives 16dp outer edges and two 8dp gaps between the
        // three columns.
        switch (posInRow) {
            case 0:
                leftDistance = 16;
                break;
            case 1:
                leftDistance = 8;
                break;
            case 2:
                leftDistance = 0;
                break;
        }
        // The outer background takes the full cell size in pixels; the inner frame below holds the
        // square image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        postViewHolder.mPostImageView.mLlBackground.setLayoutParams(layoutParams);

        int imageWidth = (CommunityUtils.getScreenSize()[0] / 3) - SystemUtils.dp2px(16);
        int imageHeight = imageWidth;
        LinearLayout.LayoutParams flBgLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        // The inset values are in dp and are converted only here. Right and bottom margins stay 0,
        // so the space left over in the cell forms the gaps worked out above.
        flBgLayoutParams.setMargins(
                SystemUtils.dp2px(leftDistance),
                SystemUtils.dp2px(topDistance),
                0,
                0);
        postViewHolder.mPostImageView.mFlBackground.setLayoutParams(flBgLayoutParams);
    }

    /**
     * Builds the comment's title text: the author's name alone, or the author's name, a space, the
     * reply string resource, a space and the replied-to user's name. Each name is a clickable span
     * that opens that user's home with the source COMMENT_PAGE.
     */
    private SpannableString getCommentSpan(final Comment comment) {
        View.OnClickListener spanClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), "COMMENT_PAGE");
            }
        };
        final View.OnClickListener spanClick2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks for null again even though this span is attached only when a replied-to
                // user exists.
                if (comment.getToUser() != null)
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(),
                            comment.getToUser().getUsername(), "COMMENT_PAGE");
            }
        };
        SpannableString spanableInfo;
        if (comment.getToUser() == null) {
            // 用户评论文章
            spanableInfo = new SpannableString(comment.getUser().getUsername());
        } else {
            // 用户评论某条评论
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + AirApplication.getInstance().getString(R.string.reply)
                    + " " + comment.getToUser().getUsername());
        }
        String replyName = AirApplication.getInstance().getString(R.string.reply);
        // The span offsets follow the text layout. Example with author "amy", the reply string of
        // length r and target "bo": the author span covers [0,3), the reply word [4, 4+r) and the
        // target span [5+r, 7+r), each start skipping one space.
        int start = 0;
        int end = start + comment.getUser().getUsername().length();
        spanableInfo.setSpan(new TextClickableSpan(spanClick,
                        mContext.getResources().getColor(R.color.username_text_dark)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (comment.getToUser() != null) {
            start = end + 1;
            end = start + replyName.length();
            spanableInfo.setSpan(null, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spanableInfo.setSpan(new TextClickableSpan(spanClick2,
                            mContext.getResources().getColor(R.color.username_text_dark)),
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * The id check comes before the error check, so a failed reply still clears its id from the
     * list. The cast to Integer makes remove treat the id as a value to drop rather than as a list
     * index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        if (mGetPostEventIdList.contains(event.getEventId())) {
            mGetPostEventIdList.remove((Integer) event.getEventId());
        } else {
            return;
        }
        // On success, every row whose post has the same id gets the fetched like state, counts,
        // comments, visibility and author copied onto its existing Post object. Then the three row
        // kinds that show posts are refreshed by payload; on error nothing changes.
        if (event.getErrorCode() == 0) {
            int count = getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                Post post = getPost(i);
                // The fetched post is read again on each pass; it does not depend on the row.
                Post newPost = event.getPostBean().getPost();
                if (post != null && post.getId().equals(event.getPostBean().getPost().getId())) {
                    post.setLiking(newPost.isLiking());
                    post.setLikeCount(newPost.getLikeCount());
                    post.setCommentCount(newPost.getCommentCount());
                    post.setComments(newPost.getComments());
                    post.setPublic(newPost.isPublic());
                    post.setUser(newPost.getUser());
                }
            }
            notifyDataSetChangedWithPayload(PAYLOAD_POST);
            notifyDataSetChangedWithPayload(PAYLOAD_POST_IMAGE);
            notifyDataSetChangedWithPayload(PAYLOAD_FEED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // As with post replies, the id is removed before the result is checked, and the cast
        // selects remove by value.
        if (mGetUserInfoEventIdList.contains(event.getEventId())) {
            mGetUserInfoEventIdList.remove((Integer) event.getEventId());
        } else {
            return;
        }
        // Each user row with a matching mUserId gets the new bean put into its stored UserInfo,
        // and then only user rows are rebound.
        if (event.getErrorCode() == 0) {
            int count = getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                UserHomeInfoBean userHomeInfoBean = getUserHomeInfoBean(i);
                UserHomeInfoBean newUserHomeInfoBean = event.getUserHomeInfoBean();
                if (userHomeInfoBean != null && userHomeInfoBean.mUserId == newUserHomeInfoBean.mUserId) {
                    UserData.UserInfo userInfo = (UserData.UserInfo) mData.getItem(i).mContent;
                    userInfo.setUserHomeInfoBean(newUserHomeInfoBean);
                }
            }
            notifyDataSetChangedWithPayload(PAYLOAD_USER);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostUpdateEvent(AirCommunityPostUpdateEvent event) {
        // Does not change any rows itself. For each row that shows the updated post it sends a
        // getPost request with a new event id and records that id, so a post shown in two rows
        // leads to two requests. The replies arrive in onAirCommunityPostBeanEvent.
        if (event.getErrorCode() == 0) {
            int count = getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                Post post = getPost(i);
                if (post != null && post.getId().equals(event.getPostId())) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    AirCommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (event.getErrorCode() == 0) {
            // The event's post id can hold several ids separated by commas; a row is removed if
            // its post matches any of them.
            String[] deleteItems = event.getPostId().split(",");
            int count = getItemCount();
            // The scan runs from the end so that removing position i does not shift the positions
            // still to be visited, which are all lower.
            for (int i = count - 1; i >= 0; i--) {
                Post post = getPost(i);
                if (post != null) {
                    for (String deleteItem : deleteItems) {
                        if (post.getId().equals(deleteItem)) {
                            mData.removeItem(i);
                            if (mBaseCommunityAdapterListener != null) {
                                mBaseCommunityAdapterListener.onItemDeleted();
                            }
                            // Stops comparing ids for this row once it has been removed; the outer
                            // loop goes on to lower positions.
                            break;
                        }
                    }
                }
            }
            // A full notify with callbacks runs after any successful delete event, even if no row
            // matched.
            notifyDataSetChangedWithCallback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // For each row, a matching post author leads to a getPost request, a matching user card to
        // a getUserInfo request and a matching notification user to a getUser request. Each
        // request's new event id is recorded in its own list so the matching reply handler will
        // accept it.
        if (event.getErrorCode() == 0) {
            int count = getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                Post post = getPost(i);
                if (post != null && post.getUser() != null && post.getUser().getUserId() == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    AirCommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                }

                UserHomeInfoBean userHomeInfoBean = getUserHomeInfoBean(i);
                if (userHomeInfoBean != null && userHomeInfoBean.mUserId == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetUserInfoEventIdList.add(eventId);
                    AirCommunityController.getInstance().getUserInfo(eventId, userHomeInfoBean.mUserId, true, false);
                }

                Notification notification = getNotification(i);
                if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    mGetUserEventIdList.add(eventId);
                    AirCommunityController.getInstance().getUser(eventId, notification.getUser().getUserId());
                    // The break ends the whole scan at the first notification match, so rows at
                    // lower positions are not checked at all. The single getUser reply then
                    // updates every matching notification in onAirCommunityGetUserEvent.
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentDeleteEvent(AirCommunityCommentDeleteEvent event) {
        if (event.getErrorCode() == 0) {
            // Comment ids are compared as ints, unlike post ids, which are compared as Strings
            // with equals.
            int commentId = event.getCommentId();
            int count = getItemCount();
            // Scans from the end and removes only the first match found, that is, the one at the
            // highest position; the break leaves any other row with the same comment id in place.
            for (int i = count - 1; i >= 0; i--) {
                Comment comment = getComment(i);
                if (comment != null && comment.getId() == commentId) {
                    mData.removeItem(i);
                    if (mBaseCommunityAdapterListener != null) {
                        mBaseCommunityAdapterListener.onItemDeleted();
                    }
                    break;
                }
            }
            notifyDataSetChangedWithCallback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        // Accepts only replies to getUser requests made by onAirCommunityUserUpdateEvent; the cast
        // makes remove drop the id by value.
        if (mGetUserEventIdList.contains(event.getEventId())) {
            mGetUserEventIdList.remove((Integer) event.getEventId());
        } else {
            return;
        }
        if (event.getErrorCode() == 0) {
            int count = getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                Notification notification = getNotification(i);
                User newUser = event.getUser();
                // Every notification whose user id matches has its existing User object updated in
                // place with the id, name, avatar and follow state, and then only notification
                // rows are rebound.
                if (notification != null && notification.getUser() != null && notification.getUser().getUserId() == newUser.getUserId()) {
                    notification.getUser().setUserId(newUser.getUserId());
                    notification.getUser().setUsername(newUser.getUsername());
                    notification.getUser().setAvatarUrl(newUser.getAvatarUrl());
                    notification.getUser().setFollowState(newUser.getFollowState());
                }
            }
            notifyDataSetChangedWithPayload(PAYLOAD_NOTIFICATION);
        }
    }

    /**
     * Both post and feed rows forward media clicks through this interface and pass the PostView
     * that was tapped.
     */
    public interface IOnClickPostViewListener {
        void onPostViewClick(PostView postView);
    }

    private IOnClickPostViewListener mOnClickPostViewListener;

    /**
     * Each setter below fills a single slot and replaces any listener set before; passing null
     * turns off the matching callback, because every call site checks for null.
     */
    public void setBaseCommunityAdapterListener(IBaseCommunityAdapterListener baseCommunityAdapterListener) {
        mBaseCommunityAdapterListener = baseCommunityAdapterListener;
    }

    public void setOnClickPostViewListener(IOnClickPostViewListener onClickPostViewListener) {
        mOnClickPostViewListener = onClickPostViewListener;
    }

    /**
     * Receives the banner click with the banner view, the tapped page's ImageView, its Banner
     * model and its page index.
     */
    public interface IOnClickBannerListener {
        void onBannerClick(BGABanner banner, ImageView itemView, Banner model, int position);
    }

    private IOnClickBannerListener mOnClickBannerListener;

    public void setOnClickBannerListener(IOnClickBannerListener onClickBannerListener) {
        mOnClickBannerListener = onClickBannerListener;
    }

    /**
     * Click and long click both get the cell's live adapter position and the AdapterItem captured
     * when the cell was bound.
     */
    public interface IOnClickPostImageViewListener {
        void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem);

        void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem);
    }

    private IOnClickPostImageViewListener mOnClickPostImageViewListener;

    public void setOnClickPostImageViewListener(IOnClickPostImageViewListener onClickPostImageViewListener) {
        mOnClickPostImageViewListener = onClickPostImageViewListener;
    }

    /**
     * Fired by the extra button on a group header row. It is sent even when the button is
     * INVISIBLE, though an invisible view does not get taps.
     */
    public interface IOnClickGroupTitleExtraBtnListener {
        void onGroupHeaderExtraBtnClick();
    }

    private IOnClickGroupTitleExtraBtnListener mOnClickGroupTitleExtraBtnListener;

    public void setOnClickGroupTitleExtraBtnListener(IOnClickGroupTitleExtraBtnListener onClickGroupTitleExtraBtnListener) {
        mOnClickGroupTitleExtraBtnListener = onClickGroupTitleExtraBtnListener;
    }

    /**
     * Fired only by the sync button inside an empty-sync row.
     */
    public interface IOnClickEmptySyncViewListener {
        void onEmptySyncClick();
    }

    private IOnClickEmptySyncViewListener mOnClickEmptySyncViewListener;

    public void setOnClickEmptySyncListener(IOnClickEmptySyncViewListener onClickEmptySyncListener) {
        mOnClickEmptySyncViewListener = onClickEmptySyncListener;
    }

    /**
     * Fired by the tip row's close button; the adapter does not remove the tip itself.
     */
    public interface IOnClickTipViewListener {
        void onCloseClick();
    }

    private IOnClickTipViewListener mOnClickTipViewListener;

    public void setOnClickTipViewListener(IOnClickTipViewListener onClickTipViewListener) {
        mOnClickTipViewListener = onClickTipViewListener;
    }

    /**
     * Avatar, reply and more clicks on a comment row all pass the Comment bound to that row; the
     * more click also passes the button as an anchor view.
     */
    public interface IOnClickCommentViewListener {
        void onAvatarClick(Comment comment);

        void onReplyClick(Comment comment);

        void onMoreClick(Comment comment, View view);
    }

    private IOnClickCommentViewListener mOnClickCommentViewListener;

    public void setOnClickCommentViewListener(IOnClickCommentViewListener onClickCommentViewListener) {
        mOnClickCommentViewListener = onClickCommentViewListener;
    }

    /**
     * Fired when a whole follow row is tapped, with the user captured at bind time.
     */
    public interface IOnClickFollowViewListener {
        void onUserClick(User user);
    }

    private IOnClickFollowViewListener mOnClickFollowViewListener;

    public void setOnClickFollowViewListener(IOnClickFollowViewListener onClickFollowViewListener) {
        mOnClickFollowViewListener = onClickFollowViewListener;
    }

    /**
     * Fired by the extra bottom button of an empty row, which shows only when its info supplies
     * button text.
     */
    public interface IOnClickEmptyViewExtraListener {
        void onClickExtraBtn();
    }

    private IOnClickEmptyViewExtraListener mOnClickEmptyViewExtraListener;

    public void setOnClickEmptyViewExtraListener(IOnClickEmptyViewExtraListener onClickEmptyViewExtraListener) {
        mOnClickEmptyViewExtraListener = onClickEmptyViewExtraListener;
    }

}
