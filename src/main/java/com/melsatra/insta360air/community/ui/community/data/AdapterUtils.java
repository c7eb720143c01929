/*
 * Static helpers that update one section of a BaseCommunityAdapter's AdapterData and then refresh
 * the list. Each helper looks the section up by key, casts it to the concrete data type it
 * expects, and changes its contents or state. It then calls notifyDataSetChangedWithPayload with a
 * payload string naming that kind of row. The KEY_ strings are the section keys these calls use.
 * Only the footer helper checks the lookup; elsewhere a missing key gives a NullPointerException
 * and a section of another type gives a ClassCastException.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.model.struct.Banner;
import com.melsatra.insta360air.community.model.struct.Comment;
import com.melsatra.insta360air.community.model.struct.Feed;
import com.melsatra.insta360air.community.model.struct.Notification;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.ui.community.view.EmptyView;
import com.melsatra.insta360air.community.ui.community.view.FooterView;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.List;

public class AdapterUtils {

    public static final String KEY_BANNER = "banner";
    public static final String KEY_EMPTY = "empty";
    public static final String KEY_EMPTY_SYNC = "empty_sync";
    public static final String KEY_GROUP_HEADER1 = "group_header1";
    public static final String KEY_GROUP_HEADER2 = "group_header2";
    public static final String KEY_GROUP_POPULAR = "popular";
    public static final String KEY_GROUP_RECENT = "recent";
    public static final String KEY_FOOTER = "footer";
    public static final String KEY_USER = "user";
    public static final String KEY_FEED = "feed";
    public static final String KEY_FOLLOW = "follow";
    public static final String KEY_POST = "post";
    public static final String KEY_POST_IMAGE = "post_image";
    public static final String KEY_TAG_INFO = "tag_info";
    public static final String KEY_FADE_LINE = "fade_line";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_SEARCH = "search";
    public static final String KEY_TIP = "tip";
    public static final String KEY_RECOMMEND_USER = "recommend_user";
    public static final String KEY_CONTENT_PUBLISHED = "content_published";
    public static final String KEY_CONTENT_PUBLISHED_ENTRY = "content_published_entry";

    /**
     * The caller chooses the payload here, unlike the typed helpers below, which each send a fixed
     * one.
     */
    public static void setVisible(BaseCommunityAdapter adapter, String key, boolean visible, String payload) {
        adapter.getData().get(key).setVisible(visible);
        adapter.notifyDataSetChangedWithPayload(payload);
    }

    /**
     * set replaces the section's posts and add appends to them; neither reports removed rows, only
     * a payload refresh.
     */
    public static void setPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostData postData = (PostData) adapter.getData().get(key);
        postData.set(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST");
    }

    public static void addPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostData postData = (PostData) adapter.getData().get(key);
        postData.add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST");
    }

    /**
     * Sizes are read before set so the shrink can be measured. For example, 12 rows replaced by 5
     * reports 7 rows removed, starting 5 rows into the section.
     */
    public static void setPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostImageData postImageData = (PostImageData) adapter.getData().get(key);
        int totalCount = postImageData.size();
        int currentCount = posts.size();
        postImageData.set(posts);
        notifyRowsPastSizeRemoved(adapter, postImageData, totalCount, currentCount);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
    }

    /**
     * This runs after the change. A section's start depends only on the sections before it, so
     * this section shrinking does not move it. Nothing is reported when the size stayed the same
     * or grew.
     */
    private static void notifyRowsPastSizeRemoved(BaseCommunityAdapter adapter, ICommunityData data, int totalCount, int currentCount) {
        if (totalCount > currentCount) {
            int startPosition = adapter.getData().getStartPosition(data) + currentCount;
            adapter.notifyItemRangeRemoved(startPosition, totalCount - currentCount);
        }
    }

    public static void addPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostImageData postImageData = (PostImageData) adapter.getData().get(key);
        postImageData.add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_POST_IMAGE");
    }

    public static void setFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        FeedData feedData = (FeedData) adapter.getData().get(key);
        feedData.set(feeds);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FEED");
    }

    public static void addFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        FeedData feedData = (FeedData) adapter.getData().get(key);
        feedData.add(feeds);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FEED");
    }

    public static void setCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        CommentData commentData = (CommentData) adapter.getData().get(key);
        commentData.set(comments);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    public static void addCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        CommentData commentData = (CommentData) adapter.getData().get(key);
        commentData.add(comments);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    /**
     * The comment goes to the front of the section, and only a payload refresh follows, with no
     * insert notice.
     */
    public static void addCommentDataAtFirst(BaseCommunityAdapter adapter, String key, Comment comment) {
        CommentData commentData = (CommentData) adapter.getData().get(key);
        commentData.addAtFirst(comment);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    /**
     * Rows past the new size are reported as removed before the payload refresh.
     */
    public static void removeCommentData(BaseCommunityAdapter adapter, String key, Comment comment) {
        CommentData commentData = (CommentData) adapter.getData().get(key);
        // The size is read before removal so that the difference counts the rows that went away.
        int totalCount = commentData.size();
        commentData.removeComment(comment);
        notifyRowsPastSizeRemoved(adapter, commentData, totalCount, commentData.size());
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_COMMENT");
    }

    /**
     * Notifications, follows and content-published posts use the same replace-or-append pair as
     * posts, each with its own payload.
     */
    public static void setNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        NotificationData notificationData = (NotificationData) adapter.getData().get(key);
        notificationData.set(notifications);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_NOTIFICATION");
    }

    public static void addNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        NotificationData notificationData = (NotificationData) adapter.getData().get(key);
        notificationData.add(notifications);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_NOTIFICATION");
    }

    public static void setFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        FollowData followData = (FollowData) adapter.getData().get(key);
        followData.set(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOLLOW");
    }

    public static void addFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        FollowData followData = (FollowData) adapter.getData().get(key);
        followData.add(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOLLOW");
    }

    /**
     * The banner section's first item holds the whole banner list, so the section must contain at
     * least one item.
     */
    public static void setBannerData(BaseCommunityAdapter adapter, String key, List<Banner> banners) {
        BannerData bannerData = (BannerData) adapter.getData().get(key);
        bannerData.get(0).setBanners(banners);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_BANNER");
    }

    public static void setRecommendUsers(BaseCommunityAdapter adapter, String key, List<User> users) {
        RecommendUserData data = (RecommendUserData) adapter.getData().get(key);
        data.setUsers(users);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_RECOMMEND_USERS");
    }

    /**
     * This is the only lookup that tolerates a missing section: with no footer section or a null
     * status, nothing changes and no refresh is sent.
     */
    public static void setFooterStatus(BaseCommunityAdapter adapter, FooterView.Status status) {
        if (status != null) {
            FooterData footer = (FooterData) adapter.getData().get(KEY_FOOTER);
            if (footer != null) {
                footer.get(0).setStatus(status);
                adapter.notifyDataSetChangedWithPayload("PAYLOAD_FOOTER");
            }
        }
    }

    /**
     * On success, the footer shows NO_MORE only for short network results: a load-more that got 0
     * items or a refresh that got fewer than 20. For example, a network refresh with 12 items
     * gives NO_MORE, one with 20 gives LOADING, and any cached result gives LOADING. On failure,
     * only network results switch the footer to ERROR; other failures leave it unchanged.
     */
    public static void setFooterStatus(BaseCommunityAdapter adapter, int dataSize, AirCommunityEvent event, boolean refresh) {
        if (event.getErrorCode() == 0) {
            if (((!refresh && dataSize == 0) || (refresh && dataSize < 20)) && event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                setFooterStatus(adapter, FooterView.Status.NO_MORE);
            } else {
                setFooterStatus(adapter, FooterView.Status.LOADING);
            }
        } else {
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                setFooterStatus(adapter, FooterView.Status.ERROR);
            }
        }
    }

    /**
     * Tag info is set only when the campaign tag and its content are both present; otherwise it is
     * cleared to null. The refresh is sent either way.
     */
    public static void setTagInfoData(BaseCommunityAdapter adapter, String KEY, TagInfoBean tagInfoBean) {
        TagData data = (TagData) adapter.getData().get(KEY);
        if (tagInfoBean.getCampaignTag() != null && tagInfoBean.getCampaignTag().getContent() != null){
            data.setTagDataInfo(new TagData.TagDataInfo(tagInfoBean));
        }else{
            data.setTagDataInfo(null);
        }
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_TAG_INFO");
    }

    public static void setContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ContentPublishedData contentPublishedData = (ContentPublishedData) adapter.getData().get(key);
        contentPublishedData.set(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_CONTENT_PUBLISHED");
    }

    public static void addContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ContentPublishedData contentPublishedData = (ContentPublishedData) adapter.getData().get(key);
        contentPublishedData.add(posts);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_CONTENT_PUBLISHED");
    }

    /**
     * Returns false as soon as any entry whose key is among keys has rows, and every entry sharing
     * a listed key is checked. With no keys, or keys that match nothing, it returns true.
     */
    public static boolean isDataEmpty(BaseCommunityAdapter adapter, String... keys) {
        for (AdapterData.CommunityDataEntry entry : adapter.getData().getDataList()) {
            for (String key : keys) {
                if (entry.mKey.equals(key) && entry.mCommunityData.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Visibility always follows isEmpty, but the status is written only when the view is shown:
     * error code 0 gives EMPTY and any other value gives ERROR.
     */
    public static void setEmptyData(boolean isEmpty, BaseCommunityAdapter adapter, int errorCode) {
        EmptyData data = (EmptyData) adapter.getData().get(KEY_EMPTY);
        data.setVisible(isEmpty);
        if (isEmpty) {
            data.get(0).setStatus(errorCode == 0 ? EmptyView.Status.EMPTY : EmptyView.Status.ERROR);
        }
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_EMPTY");
    }

    /**
     * Only the visibility changes; this section carries no status.
     */
    public static void setEmptySyncData(boolean isEmpty, BaseCommunityAdapter adapter) {
        EmptySyncData data = (EmptySyncData) adapter.getData().get(KEY_EMPTY_SYNC);
        data.setVisible(isEmpty);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_EMPTY_SYNC");
    }

    /**
     * The user section's first item holds the home info, so the section needs at least one item.
     */
    public static void setUserData(BaseCommunityAdapter adapter, String key, UserHomeInfoBean userHomeInfoBeans) {
        UserData userData = (UserData) adapter.getData().get(key);
        userData.get(0).setUserHomeInfoBean(userHomeInfoBeans);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_USER");
    }

    /**
     * The title is written to the first item of the header section found by key.
     */
    public static void setGroupHeaderTitle(BaseCommunityAdapter adapter, String key, String title) {
        GroupHeaderData groupPostData = (GroupHeaderData) adapter.getData().get(key);
        groupPostData.get(0).setTitle(title);
        adapter.notifyDataSetChangedWithPayload("PAYLOAD_GROUP_HEADER");
    }

    /**
     * Screen height, taken as index 1 of getScreenSize, less the status bar and header bar
     * heights; for example, 1920 - 72 - 144 = 1704.
     */
    public static int getDefaultEmptyHeight() {
        int screenHeight = CommunityUtils.getScreenSize()[1];
        int statusBarHeight = SystemUtils.getStatusBarHeight();
        int headerBarHeight = SystemUtils.getHeaderBarHeight();
        int emptyHeight = screenHeight - statusBarHeight - headerBarHeight;
        return emptyHeight;
    }

}
