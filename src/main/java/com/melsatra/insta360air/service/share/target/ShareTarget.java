/*
 * Base type for one place a work can be sent. It holds the target's id, label, icon, package and
 * platform code, and its capability checks all return false here, so each subclass turns on what
 * its platform accepts. There are two share paths. The older one, share(eventId, activity,
 * shareType, params), asks ShareUtils.getShareWay whether to send a link or a resource and hands
 * off to shareAsLink or shareAsResources. The multi-target flow calls getShareFileInfo,
 * startExport, startUpload and share(eventId, activity, params) in that order; the last call
 * rewrites the params and falls into the older path. Results go out as EventBus events keyed by
 * the caller's eventId, and the export, upload and share jobs in flight are kept per target in
 * transient fields.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.event.AirShareTargetUploadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.share.ShareFileInfo;
import com.melsatra.insta360air.service.AirExportManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_fb_youtube_share_quality;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_image_share_quality;
import com.melsatra.insta360air.service.share.ExportParams;
import com.melsatra.insta360air.service.share.ExtraParam;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareResourceUtils;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.ShareWay;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.export.WorkExportManager;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.MD5Util;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

public class ShareTarget implements Serializable {
    /**
     * One logger for the whole class family, so log lines that must name the subclass add
     * getClass().getSimpleName() themselves, as share does.
     */
    protected static Logger sLogger = Logger.getLogger(ShareTarget.class);

    private String id;
    /**
     * A string resource id that getName resolves on every call, so the label follows the app's
     * current strings.
     */
    private Integer nameResId;
    private int iconRes;
    /**
     * The Android package of the target app. It is checked by isInstalled and set as the only
     * receiver of the intents built here; ShareTarget_CopyLink passes null because it has no app.
     */
    private String packagename;
    private String installTip;
    /**
     * One of the PLATFORM codes, or 0 when the target has none.
     */
    private int platform;
    /**
     * Null until isInstalled first checks the package; after that it holds the answer for the life
     * of this object.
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

    /**
     * Capability hooks. All of them return false here and subclasses override the ones they
     * support; getShareWay, getExtraParamTypes and the size and bitrate helpers all branch on
     * them.
     */
    public boolean isSupportLink() {
        return false;
    }

    /**
     * isHasSpatialTime marks panoramic content: the helpers below pass true for a PANORAMA360
     * share.
     */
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
     * With spatial time, useBallThumb chooses between the ball and the star, so a target that
     * keeps useBallThumb false gets LITTLE_STAR; without spatial time the thumb is a flat
     * THUMB_2D.
     */
    public ThumbType getThumbType(boolean isHasSpatialTime) {
        return isHasSpatialTime ? (useBallThumb() ? ThumbType.MAGIC_BALL : ThumbType.LITTLE_STAR) : ThumbType.THUMB_2D;
    }

    public boolean isInstalled() {
        // The package lookup runs once; later calls return the cached answer without asking the
        // system again.
        if (mIsInstalled == null) {
            mIsInstalled = Utils.isPackageAvailable(AirApplication.getInstance(), getAppPackageName());
        }
        return mIsInstalled;
    }

    public String getWebsiteShareTitle(ShareParamsLink sharePramaLinks) {
        // Uses mTitle_cn only while the language manager reports the named language as current;
        // every other language gets mTitle_en.
        String title = AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587") ? sharePramaLinks.mTitle_cn : sharePramaLinks.mTitle_en;
        return title;
    }

    /**
     * Default for targets that need no sign-in: it posts a login event right away with error code
     * 0 and the target's display name, so callers wait on the event the same way for every target.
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
        // ShareUtils picks the way from this target, the type and the source path. Any way other
        // than LINK or RESOURCE falls to default, and this method then posts no result event.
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
     * Copies the link fields and the activity into a ShareParamsLink and passes it to the public
     * overload. That overload does nothing here and is overridden by link-capable targets such as
     * ShareTarget_CopyLink.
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

    /**
     * Needs a ShareItemSingleOriginal among mShareItems; share(eventId, activity, params) sets
     * exactly one before it reaches this method.
     */
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        // 不分享360原片到终端
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // A PANORAMA360 share matches neither branch, so this base class posts no event for it.
        // Otherwise a JPEG or PNG target file goes out as an image and any other file as a video.
        if (SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else if (!SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareVideoAsResources(eventId, activity, shareItem.mTargetPath);
        }
    }

    protected void shareImageAsResources(int eventId, Activity activity, String filePath) {
        sLogger.d("shareImageAsResources");
        // The file is scanned first so the media store returns a content Uri. The intent to the
        // target package is built only in the callback, and the success event (error 0,
        // SHARE_RESOURCE) is posted once exeShare returns, not when the user finishes posting.
        MediaScannerConnection.scanFile(activity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                ShareResourceUtils.exeShare(activity, "", getAppPackageName(), uri, ShareResourceUtils.Type.Image);
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(event);
            }
        });
    }

    protected void shareVideoAsResources(int eventId, Activity activity, String filePath) {
        sLogger.d("shareVideoAsResources");
        // Same steps as the image path, except the intent uses the Video type.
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
     * Shows the library's shared dialog only if one is set and not already visible.
     * hideUmengDialog is the matching close, and every UmengListener callback calls it.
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
     * Bound to this target and to one eventId. Each of its three callbacks turns the library's
     * result into an AirShareResultEvent.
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
            // onError posts -9999 and onCancel posts -12005; only code 0, from onResult, also sets
            // the SHARE_LINK_WITH_CALLBACK result.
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
            if (errorCode == 0) {
                event.setShareResult(ShareUtils.ShareResult.SHARE_LINK_WITH_CALLBACK);
            }

            EventBus.getDefault().post(event);
            // The dialog is closed after the event is posted, whether the share succeeded, failed
            // or was cancelled.
            hideUmengDialog();
        }
    }

    /**
     * Two targets are equal when their ids match, whatever their subclass or other fields; null or
     * an object that is not a ShareTarget is never equal.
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

    /**
     * Hooks for activity results from a target's own share or login screens; both are empty by
     * default.
     */
    public void onShareResult(int requestCode, int resultCode, Intent data) {

    }

    public void onLoginResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Sends the title, a line break and the url as one text (a title Trip and a url u give Trip,
     * newline, u), and only to this target's package.
     */
    protected void systemShareText(Activity activity, String title, String url) {
        Intent shareText = new Intent(Intent.ACTION_SEND);
        shareText.setType("text/*");
        StringBuilder sb = new StringBuilder();
        sb.append(title).append("\n");
        sb.append(url);
        shareText.putExtra(Intent.EXTRA_TEXT, sb.toString());
        shareText.setPackage(getAppPackageName());
        shareText.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareText.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareText.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        activity.startActivity(shareText);
    }

    // the multi-target share flow (ui.share.ShareEditActivity and ShareExportActivity)

    private transient ShareTargetRelay mExportRelay;
    /**
     * Jobs of the multi-target flow, at most one of each per target, because starting a new one
     * stops the old one. They are transient, so a serialized target carries none of them across.
     */
    private transient ShareTargetUpload mUpload;
    private transient ShareTargetRelay mShareRelay;

    /**
     * The share types offered for a photo or a video, the default first.
     */
    public List<ShareType> getShareTypeTypes(boolean isPhoto) {
        // Types are added in a fixed order (template, then panorama, then little star), each
        // unless the subclass is excluded. A photo on ShareTarget_Instagram gives
        // TEMPLATE_ANIMATION and LITTLE_STAR, a photo on ShareTarget_Youtube gives only
        // TEMPLATE_ANIMATION, a video on ShareTarget_VeeR gives only PANORAMA360, and a photo on
        // ShareTarget_VeeR gives an empty list.
        List<ShareType> list = new ArrayList<>();
        if (isPhoto) {
            if (!(this instanceof ShareTarget_VeeR)) {
                list.add(ShareType.TEMPLATE_ANIMATION);
            }
            if (!(this instanceof ShareTarget_Instagram
                    || this instanceof ShareTarget_SnapChat
                    || this instanceof ShareTarget_Youtube
                    || this instanceof ShareTarget_VeeR)) {
                list.add(ShareType.PANORAMA360);
            }
            if (!(this instanceof ShareTarget_Youtube
                    || this instanceof ShareTarget_VeeR)) {
                list.add(ShareType.LITTLE_STAR);
            }
        } else {
            if (!(this instanceof ShareTarget_Instagram
                    || this instanceof ShareTarget_SnapChat)) {
                list.add(ShareType.PANORAMA360);
            }
            if (!(this instanceof ShareTarget_VeeR)) {
                list.add(ShareType.LITTLE_STAR);
            }
        }
        return list;
    }

    /**
     * The extra options of a share: a text for a link and for a post the platform publishes itself,
     * the animation of a template, the audience of a Facebook or Weibo post.
     */
    public List<ExtraParam> getExtraParamTypes(ShareType shareType, boolean isPhoto) {
        List<ExtraParam> list = new ArrayList<>();
        boolean isPano = shareType == ShareType.PANORAMA360;
        // A panorama of either kind on ShareTarget_Facebook, or a panorama photo on
        // ShareTarget_Weibo, counts as an upload to the platform's own server.
        boolean isUploadToThirdServer = isPano && (this instanceof ShareTarget_Facebook || (this instanceof ShareTarget_Weibo && isPhoto));
        // The photo flag passed on is false for a template animation, which is checked as a video.
        // For example, a Facebook panorama photo gets DESCRIPTION and SHARE_TO even when the
        // target accepts the file, while an export target never gets DESCRIPTION.
        if (!ShareUtils.isExportBehavior(this)
                && (!isSupportResource(shareType != ShareType.TEMPLATE_ANIMATION && isPhoto, isPano) || isUploadToThirdServer)) {
            list.add(ExtraParam.DESCRIPTION);
        }
        if (shareType == ShareType.TEMPLATE_ANIMATION) {
            list.add(ExtraParam.TEMPLATE_ANIMATION);
        }
        if (isUploadToThirdServer) {
            list.add(ExtraParam.SHARE_TO);
        }
        return list;
    }

    /**
     * INSTA360: the work goes to the vendor cloud and the target gets its link. CUSTOM: export,
     * Facebook and Weibo, which the share screen ends in its own way. THIRD_PART_API: the file is
     * handed to the target app. LOCAL_TO_SHARE: the file is saved to the gallery for the user to
     * post from the target app.
     */
    public ShareWay getShareWay(ShareParams shareParams) {
        boolean isPano = shareParams.mShareType == ShareType.PANORAMA360;
        // The checks run in this order. A target that cannot take the resource gets INSTA360
        // before the export, Facebook and Weibo check is reached. Among the rest, auto-share
        // support decides between THIRD_PART_API and LOCAL_TO_SHARE.
        if (!isSupportResource(shareParams.mIsPhoto, isPano)) {
            return ShareWay.INSTA360;
        }
        if (ShareUtils.isExportBehavior(this) || this instanceof ShareTarget_Facebook || this instanceof ShareTarget_Weibo) {
            return ShareWay.CUSTOM;
        }
        return isSupportAutoShareSource(shareParams.mIsPhoto, isPano) ? ShareWay.THIRD_PART_API : ShareWay.LOCAL_TO_SHARE;
    }

    public boolean isShareNeedUploadToInstaServer(ShareParams shareParams) {
        return getShareWay(shareParams) == ShareWay.INSTA360;
    }

    /**
     * Same rule as ShareUtils.isShareNeedNetwork: a link needs the cloud, a file handed to a target
     * app needs the app's network unless it is over the target's limit.
     */
    public boolean isShareNeedNetwork(ShareParams shareParams) {
        // A file over the target's limit is not handed to the app, so it needs no network here;
        // neither does any export.
        if (isShareNeedUploadToInstaServer(shareParams)) {
            return true;
        }
        return !ShareUtils.isExportBehavior(this)
                && !isOverLimit(shareParams.mFileSize, shareParams.mFileDuration)
                && isSupportAutoShareSource(shareParams.mIsPhoto, shareParams.mShareType == ShareType.PANORAMA360);
    }

    /**
     * fileSize in bytes; the duration as the metadata gives it, like the other callers of
     * ShareUtils.isShareOverLimit.
     */
    public boolean isOverLimit(int fileSize, long fileDuration) {
        // The byte count is converted to MB and cast to int, which drops the fraction, before
        // ShareUtils compares it with this target's limits.
        return ShareUtils.isShareOverLimit(this, (int) SystemUtils.convertStorageUnit(fileSize, SystemUtils.StorageUnit.MB), fileDuration);
    }

    /**
     * A panorama of some kind is taken by the target itself.
     */
    public boolean isSupportPano() {
        // True when the target accepts either a panorama photo or a panorama video.
        return isSupportResource(true, true) || isSupportResource(false, true);
    }

    /**
     * A plain (non-panorama) photo or video handed straight to the target app.
     */
    public boolean isSupportPlainPhotoAppShare() {
        return isSupportAutoShareSource(true, false);
    }

    public boolean isSupportPlainVideoAppShare() {
        return isSupportAutoShareSource(false, false);
    }

    /**
     * Frame rate of exported video: a fixed 30 unless a subclass overrides it.
     */
    public int getFps() {
        return 30;
    }

    /**
     * Output height: the source's for an export; for a panorama photo the source's (Weibo's
     * fixed 2048), for a panorama video handed to the target the chosen share quality capped at
     * the source's; 720 otherwise.
     */
    public int getHeight(LocalWork work, ShareType shareType) {
        // The source height is read from metadata first, on every path. A panorama video with a
        // chosen quality of 2160 and a source 1920 high gives 1920; any non-panorama share from a
        // non-export target gives 720.
        int maxHeight = SystemUtils.getARMetadata(work.getUrl()).getHeight();
        if (ShareUtils.isExportBehavior(this)) {
            return maxHeight;
        }
        if (shareType != ShareType.PANORAMA360) {
            return 720;
        }
        if (work.isPhoto()) {
            return this instanceof ShareTarget_Weibo ? 2048 : maxHeight;
        }
        if (isSupportResource(false, true)) {
            // The cast assumes the selection item registered under this id is of this type.
            SelectionItem_fb_youtube_share_quality quality = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(SelectionItem.Ids.fb_youtube_share_quality);
            return Math.min(quality.getSelectedHeight(), maxHeight);
        }
        return 720;
    }

    /**
     * Video bitrate in bits per second (0 for a photo): an export keeps the source's for a
     * panorama and takes 5 bits per pixel otherwise; a panorama video handed to the target the
     * chosen share quality capped at the source's, one for a link 2 MiB; other videos 3 MiB.
     */
    public int getBitrate(LocalWork work, ShareType shareType, int height, int ratioWidth, int ratioHeight) {
        // A photo gives 0 unless it becomes a template animation, which is exported as a video.
        if (work.isPhoto() && shareType != ShareType.TEMPLATE_ANIMATION) {
            return 0;
        }
        int sourceBitrate = (int) SystemUtils.getARMetadata(work.getUrl()).getBitrate();
        if (ShareUtils.isExportBehavior(this)) {
            // Width is height times ratioWidth divided by ratioHeight in integer math. For
            // example, 720 at 16:9 gives 1280, and 1280 × 720 = 921,600 pixels, which is then
            // multiplied by LOCAL_BITRATE_SCALE.
            return shareType == ShareType.PANORAMA360 ? sourceBitrate
                    : (height * ratioWidth / ratioHeight) * height * ShareUtils.LOCAL_BITRATE_SCALE;
        }
        if (shareType != ShareType.PANORAMA360) {
            // 3 × 1024 × 1024 = 3,145,728 bps for every non-panorama share from a non-export
            // target.
            return 3 * 1024 * 1024;
        }
        if (isSupportResource(false, true)) {
            SelectionItem_fb_youtube_share_quality quality = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(SelectionItem.Ids.fb_youtube_share_quality);
            return Math.min(quality.getSelectedBitrate(), sourceBitrate);
        }
        // A panorama video the target does not take itself: 2 × 1024 × 1024 = 2,097,152 bps.
        return 2 * 1024 * 1024;
    }

    /**
     * JPEG quality: a shared panorama photo takes the chosen image share quality, all else 100.
     */
    public int getQuality(LocalWork work, ShareType shareType) {
        // An export keeps quality 100, even for a panorama photo.
        if (work.isPhoto() && shareType == ShareType.PANORAMA360 && !ShareUtils.isExportBehavior(this)) {
            return ((SelectionItem_image_share_quality) SelectionItem.getInstanceForId(SelectionItem.Ids.image_share_quality)).getSelectedQuality();
        }
        return 100;
    }

    /**
     * This target's folder of exported photos; the share edit screen empties it before a new one.
     */
    public String getExportPhotoPath() {
        // The facebook target, for example, writes under photo_share/facebook in the export base
        // directory; one folder per id keeps each target's files apart.
        return new File(WorkExportManager.getInstance().getExportBaseDir(), "photo_share/" + getId()).getAbsolutePath();
    }

    /**
     * This target's folder of exported videos, under video_origin, which the share edit screen's
     * cache clean-up keeps.
     */
    public String getExportVideoPath() {
        return new File(WorkExportManager.getInstance().getExportBaseDir(), "video_origin/" + getId()).getAbsolutePath();
    }

    /**
     * The files a share exports, in the slot order of the share edit screen's sizes: the main
     * file, then for a link the little star and magic ball thumbnails and, for a video, a frame
     * of the main view. Named by source and framing, so an export already made is found again.
     */
    public ShareFileInfo getShareFileInfo(ShareParams shareParams) {
        // The MD5 key mixes the source path, the source's current size in bytes, the type, the
        // output size, fov, distance, the string form of the matrix, the template type and the
        // JPEG quality. Changing any of them names a new file, while an identical request gets the
        // same name again.
        String key = MD5Util.getMD5String(shareParams.mFileSourcePath + new File(shareParams.mFileSourcePath).length()
                + shareParams.mShareType + shareParams.mFileWidth + "x" + shareParams.mFileHeight + shareParams.mFov
                + shareParams.mDistance + shareParams.mExtraMatrix + shareParams.mTemplateAnimationType + getQuality(new LocalWork(shareParams.mFileSourcePath), shareParams.mShareType));
        File dir = new File(shareParams.mIsPhoto ? getExportPhotoPath() : getExportVideoPath());
        // One file when nothing is uploaded. An upload adds two thumbnails for a photo, giving 3,
        // and for a video also a frame, giving 4.
        int count = !isShareNeedUploadToInstaServer(shareParams) ? 1 : shareParams.mIsPhoto ? 3 : 4;
        ShareFileInfo info = new ShareFileInfo();
        info.mFilePaths = new String[count];
        info.mFileTypes = new int[count];
        info.mFovs = new double[count];
        info.mDistances = new double[count];
        info.mMatrix4s = new Matrix4[count];
        // A template animation matches neither branch below and keeps type -1.
        int type = -1;
        if (shareParams.mShareType == ShareType.PANORAMA360) {
            type = shareParams.mIsPhoto ? 100 : 102;
        } else if (shareParams.mShareType == ShareType.LITTLE_STAR) {
            type = shareParams.mIsPhoto ? 101 : 104;
        }
        // Slot 0 is the main output: .jpg for a photo and .mp4 for a video, with the user's
        // framing.
        setShareFile(info, 0, new File(dir, key + (shareParams.mIsPhoto ? ".jpg" : ".mp4")), type,
                shareParams.mFov, shareParams.mDistance, shareParams.mExtraMatrix);
        if (count > 1) {
            // The thumbnail slots use the fixed FOV and distance from ShareUtils but keep the
            // user's rotation matrix.
            setShareFile(info, 1, new File(dir, key + "_little_star.jpg"), 101, ShareUtils.SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV,
                    ShareUtils.SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE, shareParams.mExtraMatrix);
            setShareFile(info, 2, new File(dir, key + "_magic_ball.jpg"), 103, ShareUtils.SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV,
                    ShareUtils.SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE, shareParams.mExtraMatrix);
        }
        if (count > 3) {
            // Without a template, the frame reuses the user's framing.
            if (shareParams.mTemplateAnimationType == null) {
                setShareFile(info, 3, new File(dir, key + "_frame.jpg"), 100, shareParams.mFov, shareParams.mDistance, shareParams.mExtraMatrix);
            } else {
                // a template's frame shows its first state
                AnimationState state = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                // The first state's X and Y angles are in degrees. They are converted to radians
                // for a quaternion with no Z rotation, then turned into a rotation matrix.
                setShareFile(info, 3, new File(dir, key + "_frame.jpg"), 100, state.getFov(), state.getZDistance(),
                        QuaternionUtils.angleQuaternion(Math.toRadians(state.getXAxisAngle()), Math.toRadians(state.getYAxisAngle()), 0).toRotationMatrix());
            }
        }
        return info;
    }

    /**
     * Writes one slot across the five parallel arrays; index must be below the count they were
     * sized with.
     */
    private void setShareFile(ShareFileInfo info, int index, File file, int type, double fov, double distance, Matrix4 matrix) {
        info.mFilePaths[index] = file.getAbsolutePath();
        info.mFileTypes[index] = type;
        info.mFovs[index] = fov;
        info.mDistances[index] = distance;
        info.mMatrix4s[index] = matrix;
    }

    /**
     * Exports the files of getShareFileInfo one after another; the first 80% of the bar (40% when
     * an upload follows), then AirShareTargetExportResultEvent.
     */
    public void startExport(int eventId, ExportParams exportParams) {
        // One export item per file path, so the parallel arrays in exportParams must be at least
        // as long as mFilePaths. Every item starts at quality 100.
        com.melsatra.insta360air.service.ExportParams[] items = new com.melsatra.insta360air.service.ExportParams[exportParams.mFilePaths.length];
        for (int i = 0; i < items.length; i++) {
            com.melsatra.insta360air.service.ExportParams item = new com.melsatra.insta360air.service.ExportParams();
            item.mSourcePath = exportParams.mSourcePath;
            item.mTargetPath = exportParams.mFilePaths[i];
            item.mType = exportParams.mFileTypes[i];
            item.mWidth = exportParams.mFileWidths[i];
            item.mHeight = exportParams.mFileHeights[i];
            item.mFov = exportParams.mFovs[i];
            item.mDistance = exportParams.mDistances[i];
            item.mExtraMatrix = exportParams.mExtraMatrixs[i];
            item.mQuality = 100;
            items[i] = item;
        }
        // Only the main file carries the template, bitrate, fps, chosen quality, duration,
        // watermark and metadata; the thumbnails and the frame keep their defaults.
        com.melsatra.insta360air.service.ExportParams main = items[0];
        main.mTemplateAnimationType = exportParams.mTemplateAnimationType;
        main.mBitrate = exportParams.mBitrate;
        main.mFps = exportParams.mFps;
        main.mQuality = exportParams.mQuality;
        main.mDuration = exportParams.mDuration;
        if (ShareUtils.isNeedWatermark(exportParams.mShareType, exportParams.mSourcePath)) {
            int[] size = SystemUtils.getResourceWidthAndHeight(R.mipmap.insta360_air_video_logo);
            // The crop rectangle is sized from the logo bitmap's width and height against the main
            // output size.
            main.mWatermarkCropRect = SystemUtils.getWatermarkRect(main.mWidth, main.mHeight, size[0], size[1]);
        }
        main.mMake = "Panocam";
        main.mCreateTime = SystemUtils.getDate();
        // The GPS comes from the source work.
        main.mGps = new LocalWork(exportParams.mSourcePath).getGps();

        // Any earlier export relay of this target is stopped before the new one replaces it.
        if (mExportRelay != null) {
            mExportRelay.stop();
        }
        int progressLimit = ShareUtils.getExportAndUploadProgressLimit();
        // With more than one file, the relay gets half of the export-and-upload limit, leaving the
        // rest of the bar to the upload; a single file can use the full limit.
        mExportRelay = new ShareTargetRelay(eventId, 1, items.length > 1 ? progressLimit / 2 : progressLimit, exportParams);
        mExportRelay.start();
        AirExportManager.getInstance().startExport(eventId, items, 0);
    }

    public void stopExport(int eventId) {
        AirExportManager.getInstance().stopExport(eventId);
        // The export manager is always told to stop. The relay is stopped only if it belongs to
        // this eventId, so a stop for an old share cannot end a newer share's progress.
        if (mExportRelay != null && mExportRelay.getEventId() == eventId) {
            mExportRelay.stop();
        }
    }

    /**
     * For a link, puts the exported files on the vendor cloud and creates the post whose link the
     * target shares; other ways have nothing to upload before their share.
     */
    public void startUpload(int eventId, Activity activity, ShareParams shareParams) {
        if (!isShareNeedUploadToInstaServer(shareParams)) {
            // Non-link ways succeed at once with error 0, so the caller goes on to share the same
            // way for every target.
            AirShareTargetUploadResultEvent event = new AirShareTargetUploadResultEvent(eventId);
            event.setErrorCode(0);
            EventBus.getDefault().post(event);
            return;
        }
        if (mUpload != null) {
            mUpload.stop();
        }
        // The upload gets this target and the params, and reports under eventId.
        mUpload = new ShareTargetUpload(this, eventId, activity, shareParams);
        mUpload.start();
    }

    public void stopUpload(int eventId) {
        if (mUpload != null && mUpload.getEventId() == eventId) {
            mUpload.stop();
        }
    }

    /**
     * Shares the exported file, or the link made by startUpload, through this target's own share
     * code, and reports it as AirShareTargetShareResultEvent. A file the target app is not handed
     * (and an export) is first moved to the gallery, where the user finds it.
     */
    public void share(int eventId, Activity activity, ShareParams shareParams) {
        boolean isPano = shareParams.mShareType == ShareType.PANORAMA360;
        // Files the target app will not receive itself, because it cannot take them or they are
        // over its limit, are moved into DCIM/Camera on external storage. The new name is a
        // date-format name plus the original extension, unless the file is already there, and
        // mFilePath then points at the new place.
        if (getShareWay(shareParams) != ShareWay.INSTA360
                && (!isSupportAutoShareSource(shareParams.mIsPhoto, isPano) || isOverLimit(shareParams.mFileSize, shareParams.mFileDuration))) {
            File file = new File(shareParams.mFilePath);
            File mediaDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            if (!mediaDir.equals(file.getParentFile())) {
                File destFile = new File(mediaDir, ShareUtils.getFileNameDateFormat() + "." + FileKit.getFileExtension(file));
                FileKit.moveFile(file, destFile);
                shareParams.mFilePath = destFile.getAbsolutePath();
            }
        }
        // The older share path reads mSourcePath and finds the file through a single
        // ShareItemSingleOriginal, so both are rebuilt here from the exported file.
        shareParams.mSourcePath = shareParams.mFileSourcePath;
        shareParams.mShareItems = new ShareItem[]{new ShareItemSingleOriginal(shareParams.mFileSourcePath, shareParams.mFilePath)};
        // the targets' share code reads the recommend choice under this name
        shareParams.mUploadToInstaServer = shareParams.isAllowUseAsRecommended;
        if (mShareRelay != null) {
            mShareRelay.stop();
        }
        // The share relay covers the bar from the export-and-upload limit up to 99.
        mShareRelay = new ShareTargetRelay(eventId, ShareUtils.getExportAndUploadProgressLimit(), 99, null);
        mShareRelay.start();
        // Hands off to the older path, which picks link or resource through ShareUtils.
        share(eventId, activity, shareParams.mShareType, shareParams);
    }

    /**
     * Values returned by getThumbType.
     */
    public enum ThumbType {
        MAGIC_BALL, LITTLE_STAR, THUMB_2D
    }

    /**
     * Target ids, the values equals compares. Each subclass passes one to the constructor, as
     * ShareTarget_CopyLink passes copy_link.
     */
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

    /**
     * App packages passed to the constructor; isInstalled checks them, and the share intents use
     * them as their only receiver.
     */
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
     * These strings are resolved once, when this interface is first initialized, so they stay in
     * the language active at that moment.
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

    /**
     * Platform codes for the constructor; ShareTarget_CopyLink passes 0, which none of them uses.
     */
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
