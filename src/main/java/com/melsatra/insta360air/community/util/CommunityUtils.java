package com.melsatra.insta360air.community.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.AppConstants;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the community screens: the signed-in user, counts and times as shown, avatars,
 * error toasts, the Wi-Fi check before playing, the post lists handed between screens, and the
 * community file cache.
 */
public class CommunityUtils {

    private static final String DIALOG_TAG_WIFI_CONFIRM = "community_wifi_confirm";

    /**
     * Post lists handed from a screen to the list screen it opens, by list id.
     */
    private static final Map<Integer, PostCache> sPostCaches = new HashMap<>();

    /**
     * Always false when signed out, for every user id.
     */
    public static boolean isMySelf(int userId) {
        LoginUser loginUser = LoginUser.getInstance();
        return loginUser != null && loginUser.getUid() == userId;
    }

    /**
     * True when a user is signed in; otherwise opens the sign-in screen and returns false.
     */
    public static boolean checkLogin(Activity activity) {
        if (LoginUser.getInstance() != null) {
            return true;
        }
        if (activity != null) {
            // With a null activity nothing is opened, but the result is still false.
            activity.startActivity(new Intent(activity, AccountSigninIndexActivity.class));
        }
        return false;
    }

    /**
     * Shows the failure of a network request below the header bar. A result read from the cache
     * shows nothing: the network result that follows tells the real outcome.
     */
    public static void showErrorToast(BaseActivity activity, AirCommunityEvent event) {
        if (activity == null || event.getResultType() == AirCommunityEvent.ResultType.CACHE) {
            return;
        }
        // the detail code (the server's own code, where the request reached it) before the event's
        int error = event.getError() != AppConstants.ErrorCode.ERROR ? event.getError() : event.getErrorCode();
        AirToast toast = new AirToast().setErrorCode(error);
        // A network failure gets the generic text; any other code gets its community message.
        if (error == AppConstants.ErrorCode.NETWORK_ERROR) {
            toast.setInfoText(R.string.network_error);
        } else {
            toast.setInfoText(ErrorMsg.getCommunityMsgId(error));
        }
        activity.showToastBelowHeadbar(toast);
    }

    /**
     * On Wi-Fi the listener goes on at once; on a mobile network the user confirms first.
     */
    public static void showWifiConfirmDialog(FragmentManager fragmentManager, AirConfirmDialog.AirConfirmDialogButtonClickListener listener) {
        if (Utils.isWifiNetWorkAvailable()) {
            // Called at once with no dialog; onCancelClicked is never called on this path.
            listener.onConfirmClicked();
            return;
        }
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.non_wifi)
                .setAirConfirmDialogButtonClickListener(listener)
                .show(fragmentManager, DIALOG_TAG_WIFI_CONFIRM);
    }

    /**
     * Up to 9999 as is, then in thousands ("12.3k") and millions ("1.2m"), one decimal cut off.
     */
    public static String getCommunityCountFormat(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            // Counts in tenths of a thousand, cut off rather than rounded. 12345 gives 123, so
            // "12.3k"; 19999 gives "19.9k"; 10000 gives "10k".
            return formatTenths(count / 100) + "k";
        } else {
            // 1250000 gives 12 tenths, so "1.2m". 999999 still goes to the branch above, as
            // "999.9k".
            return formatTenths(count / 100000) + "m";
        }
    }

    private static String formatTenths(long tenths) {
        // A whole number drops the ".0": 120 tenths gives "12", 123 gives "12.3".
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    public static String getCommunityLikesCountFormat(int likeCount) {
        return SystemUtils.getLikeCountFormatted(likeCount);
    }

    /**
     * No comments yet shows the word "Comment" instead of 0.
     */
    public static String getCommunityCommentsCountFormat(int commentCount) {
        return commentCount == 0 ? StrKit.getString(R.string.comment) : getCommunityCountFormat(commentCount);
    }

    /**
     * The unread count in the red badge, at most "99+".
     */
    public static String getCommunityMessageCountFormat(int count) {
        // 100 or more shows as "99+".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static String getDefaultTimeFormat(long time) {
        return SystemUtils.getDefaultTimeFormat(time);
    }

    /**
     * {width, height} of the screen.
     */
    public static int[] getScreenSize() {
        return SystemUtils.getScreenSize();
    }

    /**
     * Loads the avatar round into imageView, with the default avatar of the nearest size (24, 32
     * or 64 dp) while loading and when there is none.
     */
    public static void setAvatar(Context context, String avatarUrl, ImageView imageView, int size) {
        // Up to 24 takes the 24 dp default, 25 to 32 takes the 32 dp one, and anything larger
        // takes the 64 dp one.
        int defaultAvatar = size <= 24 ? R.mipmap.ic_avatar_default_24 : size <= 32 ? R.mipmap.ic_avatar_default_32 : R.mipmap.ic_avatar_default_64;
        if (TextUtils.isEmpty(avatarUrl)) {
            // With no url the default is loaded as is, without the circle crop.
            Glide.with(context).load(defaultAvatar).into(imageView);
        } else {
            Glide.with(context).load(avatarUrl)
                    .apply(new RequestOptions().placeholder(defaultAvatar).error(defaultAvatar).circleCrop())
                    .into(imageView);
        }
    }

    /**
     * The badge icon of the camera a post was shot with, or 0 for a source with no icon.
     */
    public static int getDeviceMipmap(String shareSource) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (shareSource == null) {
            return 0;
        }
        switch (shareSource) {
            case AppConstants.ShareSource.AIR_NET:
                return R.mipmap.ic_device_air;
            case AppConstants.ShareSource.AIR_HUAWEI_NET:
                return R.mipmap.ic_device_air_huawei;
            case AppConstants.ShareSource.AIR_NUBIA_NET:
                return R.mipmap.ic_device_air_nubia;
            case AppConstants.ShareSource.NANO_NET:
                return R.mipmap.ic_device_nano;
            default:
                return 0;
        }
    }

    /**
     * Adds the app's language, and the user id when signed in, to a campaign tag page link.
     */
    public static String appendParamsForTagUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("lang", AirLanguageManager.getInstance().getCurrentLanguageAbbreviation());
        LoginUser loginUser = LoginUser.getInstance();
        if (loginUser != null) {
            // Signed out, only lang is added.
            builder.appendQueryParameter("user_id", String.valueOf(loginUser.getUid()));
        }
        return builder.build().toString();
    }

    /**
     * The file path of a picked file or media store item, or null when it has none.
     */
    public static String getPathFormUri(Context context, Uri uri) {
        // A file uri already holds the path; only content uris are queried.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Guards against a cursor that lacks the column.
                return index < 0 ? null : cursor.getString(index);
            }
            return null;
        } finally {
            // Runs on every path, including the returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setPostCache(int listId, PostCache postCache) {
        // HashMap is not thread-safe, so every access locks on the map.
        synchronized (sPostCaches) {
            // Replaces any cache already held under this id.
            sPostCaches.put(listId, postCache);
        }
    }

    public static PostCache getPostCache(int listId) {
        synchronized (sPostCaches) {
            // Null when nothing has been stored under this id.
            return sPostCaches.get(listId);
        }
    }

    public static void removePostCache(int listId) {
        synchronized (sPostCaches) {
            sPostCaches.remove(listId);
        }
    }

    /**
     * Size in bytes of the community files kept on disk.
     */
    public static long getCacheSize() {
        return SystemUtils.getFileSize(new File(AirFileManager.getInstance().getCommunityResourceDownloadFolder()));
    }

    public static void clearCache() {
        CommunityDiskLruCache.getInstance().clear();
    }

    /**
     * A post list with the page it has reached, shared by a screen and the list screen it opens.
     */
    public static class PostCache {
        /**
         * The list is stored as given, not copied, so both screens work on the same list.
         */
        public List<Post> mPostList;
        public int mPage;

        public PostCache(List<Post> postList, int page) {
            mPostList = postList;
            mPage = page;
        }

        /**
         * Id of the last post, the cursor for the next page; null for an empty list.
         */
        public String getLastId() {
            // For posts with ids "a", "b" and "c" this is "c".
            return mPostList == null || mPostList.isEmpty() ? null : mPostList.get(mPostList.size() - 1).getId();
        }
    }
}
