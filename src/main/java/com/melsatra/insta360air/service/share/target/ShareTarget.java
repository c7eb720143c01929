package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareResourceUtils;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for one share destination. The defaults support no link and no resource share and do
 * nothing on shareAsLink, so a subclass must override these to be offered for anything. It
 * implements Serializable, so every field and inner listener must stay serializable.
 */
public class ShareTarget implements Serializable {
    protected static Logger sLogger = Logger.getLogger(ShareTarget.class);

    private String id;
    private Integer nameResId;
    private int iconRes;
    private String packagename;
    private String installTip;
    private int platform;
    /**
     * Boxed so that null can mean "not checked yet". isInstalled fills it once and never refreshes
     * it, so an app installed or removed later is not noticed by this instance.
     */
    protected Boolean mIsInstalled;

    public ShareTarget(String id, Integer nameResId, int iconRes, String packagename, String installTip, int platform) {
        this.id = id;
        this.nameResId = nameResId;
        this.iconRes = iconRes;
        this.packagename = packagename;
        this.installTip = installTip;
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return StrKit.getString(nameResId);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getAppPackageName() {
        return packagename;
    }

    public String getInstallTip() {
        return installTip;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isSupportLink() {
        return false;
    }

    public boolean isSupportResource(boolean is_photo, boolean isHasSpatialTime) {
        return false;
    }

    public boolean isSupportAutoShareSource(boolean is_photo, boolean isHasSpatialTime) {
        return false;
    }

    public boolean useBallThumb() {
        return false;
    }

    /**
     * With spatial time the thumb is the ball or the little star, chosen by useBallThumb. Without
     * it, the thumb is always the flat 2D one, whatever useBallThumb returns.
     */
    public ThumbType getThumbType(boolean isHasSpatialTime) {
        return isHasSpatialTime ? (useBallThumb() ? ThumbType.MAGIC_BALL : ThumbType.LITTLE_STAR) : ThumbType.THUMB_2D;
    }

    public boolean isInstalled() {
        if (mIsInstalled == null) {
            // The package lookup runs once per instance. A null package name from a subclass is
            // passed through as is, which is why subclasses without an app override isInstalled.
            mIsInstalled = Utils.isPackageAvailable(AirApplication.getInstance(), getAppPackageName());
        }
        return mIsInstalled;
    }

    public String getWebsiteShareTitle(ShareParamsLink sharePramaLinks) {
        // Only the exact language name given here selects mTitle_cn. Every other language falls
        // back to mTitle_en.
        String title = AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587") ? sharePramaLinks.mTitle_cn : sharePramaLinks.mTitle_en;
        return title;
    }

    /**
     * Posts a login event at once with error code 0 and no real sign-in. Subclasses that need a
     * real login override this.
     */
    public void login(int eventId, Activity activity) {
        // 预留接口
        int errorCode = 0;
        AirLoginEvent event = new AirLoginEvent(eventId);
        event.setErrorCode(errorCode);
        event.setPlatform(getName());
        EventBus.getDefault().post(event);
    }

    public void share(int eventId, Activity activity, ShareType shareType, ShareParams shareParams) {
        // The share way comes from ShareUtils for this target, type and path. Any way other than
        // LINK or RESOURCE is silently ignored, and no result event is posted for it.
        switch (ShareUtils.getShareWay(this, shareType, shareParams.mSourcePath)) {
            case LINK:
                sLogger.d(getClass().getSimpleName() + " share as link");
                shareAsLink(eventId, shareParams, activity);
                break;
            case RESOURCE:
                sLogger.d(getClass().getSimpleName() + " share as resources");
                shareAsResources(eventId, activity, shareParams, shareType);
                break;
            default:
                break;
        }
    }

    public void stopShare() {
    }

    /**
     * Copies only titles, url, thumbnail path and url and the activity into the link params. Any
     * other ShareParams field is not seen by shareAsLink overrides.
     */
    private void shareAsLink(int eventId, ShareParams shareParams, Activity activity) {
        ShareParamsLink shareParamsLink = new ShareParamsLink();
        shareParamsLink.mTitle_cn = shareParams.mTitle_cn;
        shareParamsLink.mTitle_en = shareParams.mTitle_en;
        shareParamsLink.mUrl = shareParams.mUrl;
        shareParamsLink.mThumbnailPath = shareParams.mThumbnailPath;
        shareParamsLink.mThumbnailUrl = shareParams.mThumbnailUrl;
        shareParamsLink.mActivity = activity;
        shareAsLink(eventId, shareParamsLink);
    }

    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
    }

    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        // 不分享360原片到终端
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // A PANORAMA360 share matches neither branch, so nothing is shared and no result event is
        // posted. Any non-JPEG/PNG path is treated as video.
        if (SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else if (!SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareVideoAsResources(eventId, activity, shareItem.mTargetPath);
        }
    }

    protected void shareImageAsResources(int eventId, Activity activity, String filePath) {
        sLogger.d("shareImageAsResources");
        // The scan must finish before sharing, because the content Uri handed to the target app
        // comes from the scan callback. The callback may run off the main thread.
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                ShareResourceUtils.exeShare(activity, "", getAppPackageName(), uri, ShareResourceUtils.Type.Image);
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                // The result is posted as success right after launching the share intent. It does
                // not wait for the target app's outcome.
                event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(event);
            }
        });
    }

    protected void shareVideoAsResources(int eventId, Activity activity, String filePath) {
        sLogger.d("shareVideoAsResources");
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                ShareResourceUtils.exeShare(activity, "", getAppPackageName(), uri, ShareResourceUtils.Type.Video);
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Shows the shared library dialog only when it exists and is not already showing, so repeated
     * calls do not stack it.
     */
    protected void showUmengDialog() {
        if (Config.dialog != null && !Config.dialog.isShowing()) {
            SocializeUtils.safeShowDialog(Config.dialog);
        }
    }

    protected void hideUmengDialog() {
        if (Config.dialog != null && Config.dialog.isShowing()) {
            SocializeUtils.safeCloseDialog(Config.dialog);
        }
    }

    /**
     * Inner, not static, so it holds this target, and that is why the outer class must be
     * serializable. Each callback posts exactly one result event and then closes the dialog.
     */
    public class UmengListener implements UMShareListener, Serializable {
        private int mEventId;

        public UmengListener(int eventId) {
            mEventId = eventId;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            sLogger.d("shareLink", "onResult:" + share_media);

            postUmengShareResultEvent(mEventId, 0);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            sLogger.d("shareLink", "onError:" + share_media);
            // The error and cancel codes are the values listeners of AirShareResultEvent must
            // compare against. Changing them breaks those checks.
            postUmengShareResultEvent(mEventId, -9999);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            sLogger.d("shareLink", "onCancel:" + share_media);
            postUmengShareResultEvent(mEventId, -12005);
        }

        private void postUmengShareResultEvent(int eventId, int errorCode) {
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(errorCode);
            // The share result is set only on success. Error and cancel events carry just the
            // code.
            if (errorCode == 0) {
                event.setShareResult(ShareUtils.ShareResult.SHARE_LINK_WITH_CALLBACK);
            }

            EventBus.getDefault().post(event);
            hideUmengDialog();
        }
    }

    /**
     * Equality is by id alone, and this.id must not be null. hashCode is not overridden to match,
     * so hash-based collections do not treat equal targets as the same.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && (o instanceof ShareTarget)) {
            ShareTarget target = (ShareTarget) o;
            result = this.id.equals(target.id);
        }
        return result;
    }

    public void onShareResult(int requestCode, int resultCode, Intent data) {

    }

    public void onLoginResult(int requestCode, int resultCode, Intent data) {

    }

    protected void systemShareText(Activity activity, String title, String url) {
        Intent shareText = new Intent(Intent.ACTION_SEND);
        // The text is the title, a newline, then the url. A null title or url is appended as the
        // text "null".
        shareText.setType("text/*");
        StringBuilder sb = new StringBuilder();
        sb.append(title).append("\n");
        sb.append(url);
        shareText.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // Bound to this target's package. If that app is missing, startActivity throws
        // ActivityNotFoundException.
        shareText.setPackage(getAppPackageName());
        // Each setFlags replaces the previous flags, so only FLAG_GRANT_WRITE_URI_PERMISSION
        // remains on the intent.
        shareText.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareText.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareText.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        activity.startActivity(shareText);
    }

    public enum ThumbType {
        MAGIC_BALL, LITTLE_STAR, THUMB_2D
    }

    public interface ID {
        String facebook = "facebook";
        String qq = "qq";
        String weibo = "weibo";
        String line = "line";
        String youtube = "youtube";
        String snapchat = "snapchat";
        String twitter = "twitter";
        String wechat = "wechat";
        String moments = "moments";
        String messenger = "messenger";
        String copy_link = "copy_link";
        String insta_community = "insta_community";
        String instagram = "instagram";
        String neoshare = "neoshare";
        String open_link = "open_link";
        String kakaoStory = "kakaoStory";
        String kakaoTalk = "kakaoTalk";
        String qzone = "qzone";
        String whatsapp = "whatsapp";
        String local = "local";
        String link = "link";
        String veer = "veer";
    }

    public interface PACKAGE_NAME {
        String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
        String PACKAGE_NAME_TWITTER = "com.twitter.android";
        String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
        String PACKAGE_NAME_MESSENGER = "com.facebook.orca";
        String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
        String PACKAGE_NAME_SINA = "com.sina.weibo";
        String PACKAGE_NAME_LINE = "jp.naver.line.android";
        String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
        String PACKAGE_NAME_SNAPCHAT = "com.snapchat.android";
        String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
        String PACKAGE_NAME_NEOSHARE = "cn.nubia.neoshare";
        String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
        String PACKAGE_NAME_KAKAOTALK = "com.kakao.talk";
        String PACKAGE_NAME_KAKAOSTORY = "com.kakao.story";

        String PACKAGE_NAME_QZONE = "com.qzone";
        String PACKAGE_NAME_VEER = "com.velotech.veer";
    }

    /**
     * These are read once, when the interface is first loaded, so they keep the strings of the
     * language active at that moment.
     */
    public interface INSTALL_TIP {
        String FACEBOOK = StrKit.getString(R.string.facebook);
        String TWITTER = StrKit.getString(R.string.twitter);
        String WEIXIN = StrKit.getString(R.string.weixin);
        String MESSENGER = StrKit.getString(R.string.messenger);
        String QQ = StrKit.getString(R.string.qq);
        String SINA = StrKit.getString(R.string.weibo);
        String LINE = StrKit.getString(R.string.line);
        String YOUTUBE = StrKit.getString(R.string.youtube);
        String SNAPCHAT = "";
        String WHATSAPP = StrKit.getString(R.string.whatsapp);
        String NEOSHARE = StrKit.getString(R.string.neoshare);
        String INSTAGRAM = StrKit.getString(R.string.instagram);
        String KAKAOTALK = StrKit.getString(R.string.kakaotalk);
        String KAKAOSTORY = StrKit.getString(R.string.kakaostory);
        String QZONE = StrKit.getString(R.string.qzone);
    }

    public interface PLATFORM {
        // facebook
        int SHARE_TO_FACEBOOK = 1;
        // twitter
        int SHARE_TO_TWITTER = 2;
        // 微信
        int SHARE_TO_WEIXIN = 3;
        // 微信朋友圈
        int SHARE_TO_CIRCLE = 4;
        // 新浪微博
        int SHARE_TO_SINA = 5;
        // QQ好友
        int SHARE_TO_QQ = 6;
        // QQ空间
        int SHARE_TO_QZONE = 7;
        // WhatsApp应用
        int SHARE_TO_WHATSAPP = 8;
        // Messenger应用
        int SHARE_TO_MESSENGER = 9;
        // Line应用
        int SHARE_TO_LINE = 10;
        // youtube
        int SHARE_TO_YOUTUBE = 11;
        // KakaoTalk应用
        int SHARE_TO_KAKAOTALK = 12;
        // KakaoStory应用
        int SHARE_TO_KAKAOSTORY = 13;
        // Instagram应用
        int SHARE_TO_INSTAGRAM = 14;

        //----------------------社区应用
        // NEOSHARE
        int SHARE_TO_NEOSHARE = 15;
        // 影石社区
        int SHARE_TO_INSTA_COMMUNITY = 16;
        //VEER
        int SHARE_TO_VEER = 17;
    }

}
