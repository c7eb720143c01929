/*
 * Decides, for one piece of media and one share target, how the media is shared or exported: which
 * edit options and extra fields the share screen offers, whether it goes to the Insta360 server, a
 * third-party app or local storage, and which progress phases apply. The media facts come from a
 * `LocalWork` built from the input path (photo or video, pano or non-pano folder). Most decisions
 * flow through `getShareWay`, which picks `RESOURCE` or `LINK` from what the target supports for
 * the output kind. Every method is static and keeps no mutable state of its own. A few helpers sit
 * alongside: an export cache key hashed with MD5, a Realm lookup of earlier shares, and a
 * quaternion-to-matrix conversion.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.airresult.struct.ApiCover;
import com.melsatra.insta360air.api.airresult.struct.ApiThumb;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.share.DBShareInfo;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.service.share.item.ShareItemSingleCover;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360air.service.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360air.service.share.target.ShareTarget_Line;
import com.melsatra.insta360air.service.share.target.ShareTarget_Link;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_NeoShare;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.util.AirDBHelper;
import com.melsatra.insta360air.util.MD5Util;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import io.realm.Realm;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareUtils {

    private static final Logger sLogger = Logger.getLogger(ShareUtils.class);
    /**
     * Field of view and camera distance for the little-star and magic-ball thumbnails. They are
     * written as float literals but are whole numbers, so they widen to double exactly.
     */
    public static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV = 135.0f;
    public static final double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE = 750.0f;
    public static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV = 100.0f;
    public static final double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE = 1044.0f;
    public static final int SHARE_SINGLE_TEMPLATE_ANIMATION_DURATION = 9800;
    public static final int SETTINGS_FILE_HEIGHT_HIGH = 1504;
    public static final int SETTINGS_FILE_HEIGHT_MIDDLE = 1280;
    public static final int SETTINGS_FILE_HEIGHT_LOW = 960;
    public static final int LOCAL_BITRATE_SCALE = 5;
    /**
     * Size limit in MB for Facebook; `isShareOverLimit` compares it against the original file's
     * estimated size after conversion to MB.
     */
    public static final int FACEBOOK_MAX_UPLOAD_SIZE = 1024;
    /**
     * Duration limit in seconds (20 * 60 = 1200); `isShareNeedNetwork` divides the item's duration
     * by 1000 before the comparison.
     */
    public static final long FACEBOOK_MAX_UPLOAD_DURATION = 20 * 60;

    /**
     * `getShareWay` yields `RESOURCE` when the target accepts the file itself for this photo/video
     * and pano combination, and `LINK` in every other case.
     */
    public enum ShareWay {
        LINK, // 分享链接
        RESOURCE // 分享源文件
    }

    public enum ExportFolder {
        CACHE,
        DCIM,
        NON360,
    }

    public enum ShareResult {
        SHARE_LINK_TO_INSTA_COMMUNITY,
        SHARE_LINK_WITH_CALLBACK,
        SHARE_LINK,
        SHARE_RESOURCE,
        LOCAL_EXPORT,
        LOCAL_SHARE_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_OPEN_APP,
        UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA,
    }

    /**
     * The phases of a share whose progress may be reported; `isApplyCurrentProgressType` decides
     * which of them count for a given target and share way.
     */
    public enum ProgressType {
        EXPORT,
        UPLOAD,
        SHARE,
    }

    /**
     * The local target gets the fixed export title; every other target gets the "share to" text, a
     * space and the target's own name.
     */
    public static String getTitleText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return StrKit.getString(R.string.export_to_local);
        } else {
            return StrKit.getString(R.string.share_to) + " " + shareTarget.getName();
        }
    }

    /**
     * Picks the action label: the export wording for the local target, the export-and-share
     * wording for all others.
     */
    public static String getExportText(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return StrKit.getString(R.string.export_title);
        } else {
            return StrKit.getString(R.string.export_share);
        }
    }

    /**
     * Returns a list of editing options associated with the sharing target
     * @param shareTarget ShareTarget_*
     */
    public static List<ShareType> getShareTypeList(ShareTarget shareTarget, String inputPath) {
        List<ShareType> list = new ArrayList<>();
        LocalWork localWork = new LocalWork(inputPath);
        // Media in the non-pano folder gets no edit options, so the list is empty for it (the
        // edit screen shares it as NORMAL).
        if (!localWork.isInUnPanoFolder()) {
            // The target returns its own options, which differ between photos and videos.
            list.addAll(shareTarget.getShareTypeTypes(localWork.isPhoto()));
        }
        return list;
    }

    /**
     * 获取分享编辑类型字符串列表
     */
    public static List<String> getShareTypeDatas(String inputPath, List<ShareType> shareTypes) {
        // Builds one label per type in the same order, so index i of the result matches index i of
        // `shareTypes`.
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < shareTypes.size(); i++) {
            int resId = getShareTypeResId(inputPath, shareTypes.get(i));
            datas.add(StrKit.getString(resId));
        }
        return datas;
    }

    /**
     * 获取分享编辑类型文本资源
     * @param inputPath 当前素材路径
     * @param shareType 当前分享编辑类型枚举
     */
    private static int getShareTypeResId(String inputPath, ShareType shareType) {
        LocalWork localWork = new LocalWork(inputPath);
        // A type not matched by the switch keeps the panorama label.
        int resId = R.string.panorama;
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                // 模板动画
                resId = R.string.template_animation;
                break;
            case PANORAMA360:
                // 全景
                resId = localWork.isPhoto() ? R.string.panorama : R.string.panorama_video;
                break;
            case LITTLE_STAR:
                // 小行星
                resId = localWork.isPhoto() ? R.string.little_star_cut : R.string.wide_angle_video;
                break;
        }
        return resId;
    }

    /**
     * 获取首次进入分享编辑时各分享选项的默认状态
     */
    public static ShareType getShareTypeDefault(ShareTarget shareTarget, String inputPath) {
        // Every listed target starts on `PANORAMA360`; any other target gets null, so callers must
        // handle a missing default.
        ShareType shareType = null;
        if (shareTarget instanceof ShareTarget_InstaCommunity ||
                shareTarget instanceof ShareTarget_Facebook ||
                shareTarget instanceof ShareTarget_Weibo ||
                shareTarget instanceof ShareTarget_Local ||
                shareTarget instanceof ShareTarget_Line ||
                shareTarget instanceof ShareTarget_Link ||
                shareTarget instanceof ShareTarget_NeoShare
                ) {
            shareType = ShareType.PANORAMA360;
        }
        return shareType;
    }

    /**
     * 获取分享编辑各分享选项的描述文本
     */
    public static int getDescriptionResId(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // The description depends on three things: share type, photo or video, and export (local
        // target) or share. For example, the local target with a video and `LITTLE_STAR` resolves
        // to `export_litle_star_video_desc`.
        int resId = R.string.panorama_share;
        LocalWork localWork = new LocalWork(inputPath);
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                if (localWork.isPhoto()) {
                    resId = isExportBehavior(shareTarget) ? R.string.export_template_animation_desc : R.string.share_template_animation_desc;
                    // The break sits inside the photo check, so a template animation on a video
                    // falls through into the `PANORAMA360` case.
                    break;
                }
                // 非图片时沿用全景的描述
            case PANORAMA360:
                resId = localWork.isPhoto() ?
                        (isExportBehavior(shareTarget) ? R.string.export_pano_photo_desc : R.string.share_pano_photo_desc) :
                        (isExportBehavior(shareTarget) ? R.string.export_pano_video_desc : R.string.share_pano_video_desc);
                break;
            case LITTLE_STAR:
                resId = localWork.isPhoto() ?
                        (isExportBehavior(shareTarget) ? R.string.export_litle_star_photo_desc : R.string.share_litle_star_photo_desc) :
                        (isExportBehavior(shareTarget) ? R.string.export_litle_star_video_desc : R.string.share_litle_star_video_desc);
                break;
        }
        return resId;
    }

    /**
     * 获取分享编辑各分享选项的提示文本
     */
    public static int getTipResId(ShareType shareType) {
        int resId = -1;
        return resId;
    }

    /**
     * 判断当前分享是否可用，用于控制分享按钮enable状态
     */
    public static boolean isEnableEmpty(ShareTarget shareTarget, ShareType shareType, String extraText) {
        // Only a Weibo panorama share needs text; then `extraText` must be non-null because
        // `isEmpty` is called on it. Every other combination is enabled whatever the text.
        boolean enable = true;
        if (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360) {
            // 微博全景需输入描述
            enable = !extraText.isEmpty();
        }
        return enable;
    }

    /**
     * 获取所有额外参数类型的列表
     */
    public static List<ShareExtraParam> getExtraParamList(ShareTarget shareTarget, ShareType shareType, String inputPath, boolean checked) {
        // The order is fixed: description first, then the template animation entry, then share-to.
        // For example, Facebook with `PANORAMA360` yields [DESCRIPTION, SHARE_TO] under either
        // share way, since both the text field and the third-party option apply.
        List<ShareExtraParam> datas = new ArrayList<>();
        // 描述
        if (hasExtraEdittText(shareTarget, shareType, inputPath, checked)) {
            datas.add(ShareExtraParam.DESCRIPTION);
        }
        // 其余
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                datas.add(ShareExtraParam.TEMPLATE_ANIMATION);
                break;
        }
        if (isUploadToThirdServer(shareTarget, shareType, inputPath)) {
            // 分享至第三方
            datas.add(ShareExtraParam.SHARE_TO);
        }
        return datas;
    }

    /**
     * 获取所有额外参数类型文本资源的列表
     */
    public static List<String> getExtraParamDatas(List<ShareExtraParam> shareExtraParamTypeList) {
        // Parameters other than these three add no label, so this list can be shorter than the
        // input and stop lining up with it by index.
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < shareExtraParamTypeList.size(); i++) {
            if (shareExtraParamTypeList.get(i) == ShareExtraParam.TEMPLATE_ANIMATION) {
                datas.add(StrKit.getString(R.string.template_animation));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.DESCRIPTION) {
                datas.add(StrKit.getString(R.string.describe));
            } else if (shareExtraParamTypeList.get(i) == ShareExtraParam.SHARE_TO) {
                datas.add(StrKit.getString(R.string.shareto));
            }
        }
        return datas;
    }

    /**
     * 获取本次分享是否上传至Insta360社区。
     */
    public static boolean isUploadToServer(ShareTarget shareTarget, ShareType shareType, String inputPath, boolean checked) {
        // Local export never uploads and the community target always does. A link share must
        // upload so that the link has something to point to, while a resource share uploads only
        // when the checkbox is ticked.
        boolean isUploadToServer = false;
        if (shareTarget instanceof ShareTarget_Local) {
            isUploadToServer = false;
        } else if (shareTarget instanceof ShareTarget_InstaCommunity) {
            isUploadToServer = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, inputPath);
            switch (shareWay) {
                case LINK:
                    isUploadToServer = true;
                    break;
                case RESOURCE:
                    isUploadToServer = checked;
                    break;
            }
        }
        return isUploadToServer;
    }

    /**
     * 根据分享目标和分享编辑类型，获取是否公开至社区。
     */
    public static boolean isPublic(ShareTarget shareTarget, ShareType shareType, String inputPath, boolean checked) {
        // Unlike `isUploadToServer`, this has no local-target shortcut: the local target also goes
        // through `getShareWay`. For `LINK` the checkbox decides, and a resource share is always
        // public.
        boolean isPublic = false;
        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            isPublic = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, inputPath);
            switch (shareWay) {
                case LINK:
                    isPublic = checked;
                    break;
                case RESOURCE:
                    isPublic = true;
                    break;
            }
        }
        return isPublic;
    }

    /**
     * 获取是否显示有"分享至Insta360社区"CheckBox。
     */
    public static boolean hasUploadToInstaServerCheckBox(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // Only the target class matters: the checkbox shows for every target except local and
        // community, and `shareType` and `inputPath` are not read.
        boolean hasUploadToCommunityCheckBox;
        if (shareTarget instanceof ShareTarget_Local) {
            hasUploadToCommunityCheckBox = false;
        } else if (shareTarget instanceof ShareTarget_InstaCommunity) {
            hasUploadToCommunityCheckBox = false;
        } else {
            hasUploadToCommunityCheckBox = true;
        }
        return hasUploadToCommunityCheckBox;
    }

    /**
     * 获取是否需要将第三方平台的post_id发送至Insta360
     */
    public static boolean isSendThirdPlatformPostIdToInsta(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // A link share never sends a post id. A resource share sends one only when the third-party
        // app returns one, as decided by `hasThirdPlatformPostId`.
        boolean isSendThirdPlatformPostIdToInsta = false;
        if (shareTarget instanceof ShareTarget_Local
                || shareTarget instanceof ShareTarget_InstaCommunity) {
            isSendThirdPlatformPostIdToInsta = false;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, inputPath);
            switch (shareWay) {
                case RESOURCE:
                    isSendThirdPlatformPostIdToInsta = hasThirdPlatformPostId(shareTarget, shareType, inputPath);
                    break;
            }
        }
        return isSendThirdPlatformPostIdToInsta;
    }

    /**
     * Upload to Insta360 platform ? It's :true   Not :false
     */
    public static boolean needExportThumb(boolean uploadToInstaServer) {
        // Thumbnails are exported exactly when the work is uploaded to the Insta360 server.
        return uploadToInstaServer;
    }

    /**
     * 是否需要接收来自分享第三方APP的post_id（Facebook全景、微博全景图片）
     */
    public static boolean hasThirdPlatformPostId(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // True for a Facebook panorama (photo or video), or a Weibo panorama that is a photo; a
        // Weibo panorama video is excluded.
        return (shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360 && new LocalWork(inputPath).isPhoto() && shareTarget instanceof ShareTarget_Weibo);
    }

    /**
     * 判断是否显示分享至第三方选项
     */
    public static boolean isUploadToThirdServer(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // The same condition as `hasThirdPlatformPostId`, so the share-to option appears exactly
        // for the shares that expect a post id back.
        return (shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360)
                || (shareType == ShareType.PANORAMA360 && new LocalWork(inputPath).isPhoto() && shareTarget instanceof ShareTarget_Weibo);
    }

    /**
     * 判断是否允许用户输入一段文本，分享至链接方式都需要有文本输入界面。
     */
    public static boolean hasExtraEdittText(ShareTarget shareTarget, ShareType shareType, String inputPath, boolean checked) {
        // Starts from the checkbox value. The local, community and `LINK` branches overwrite it,
        // and a `RESOURCE` share that doesn't meet the Facebook or Weibo panorama-photo condition
        // keeps the checkbox value.
        boolean hasExtraEdittText = checked;
        if (shareTarget instanceof ShareTarget_Local) {
            hasExtraEdittText = false;
        } else if (shareTarget instanceof ShareTarget_InstaCommunity) {
            hasExtraEdittText = true;
        } else {
            ShareWay shareWay = getShareWay(shareTarget, shareType, inputPath);
            switch (shareWay) {
                case LINK:
                    hasExtraEdittText = true;
                    break;
                case RESOURCE:
                    if (shareType == ShareType.PANORAMA360 && hasThirdPlatformPostId(shareTarget, shareType, inputPath)
                            && isEnableShareSourceWithExtraText(shareTarget, shareType, inputPath)) {
                        hasExtraEdittText = true;
                    }
                    break;
            }
        }
        return hasExtraEdittText;
    }

    /**
     * Accepts the same cases as `hasThirdPlatformPostId`: Facebook panorama, or Weibo panorama
     * photo.
     */
    private static boolean isEnableShareSourceWithExtraText(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        return (shareTarget instanceof ShareTarget_Facebook && shareType == ShareType.PANORAMA360)
                || (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360 && new LocalWork(inputPath).isPhoto());
    }

    /**
     * 获取分享至第三方编辑框文本
     */
    public static int getExtraParamShareTextResourceId(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // Returns -1 for anything but a Weibo panorama; a Weibo panorama picks the photo or video
        // sentence.
        int shareToResId = -1;
        if (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360) {
            shareToResId = new LocalWork(inputPath).isPhoto() ? R.string.weibo_share_desc_pano_photo : R.string.weibo_share_desc_pano_video;
        }
        return shareToResId;
    }

    /**
     * 获取额外参数编辑框提示文本
     */
    public static int getExtraParamShareHint() {
        return R.string.share_desc;
    }

    /**
     * 分享至Insta360社区开关文本
     */
    public static String getUploadToInstaServerText(ShareTarget shareTarget) {
        // The local target uses the "post to page" wording, all others the community wording.
        if (shareTarget instanceof ShareTarget_Local) {
            return StrKit.getString(R.string.post_to_page);
        }
        return StrKit.getString(R.string.post_to_insta_community);
    }

    /**
     * shareParams是否需要网络
     */
    public static boolean isShareNeedNetwork(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        // Uploading to the Insta360 server always needs the network. Otherwise a non-local target
        // needs it only when the original file is within the target's limits and the target shares
        // the source automatically. The share items must include a `ShareItemSingleOriginal`,
        // because `getShareItem` returns null when it is absent. For example, a 1500 MB original
        // for Facebook is over the 1024 MB limit, so the result stays false.
        boolean isNeedNetwork = false;
        if (shareParams.mUploadToInstaServer) {
            isNeedNetwork = true;
        } else if (!(shareTarget instanceof ShareTarget_Local)) {
            // 获取原片的分享项
            ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            shareTarget.isSupportAutoShareSource(new LocalWork(shareItem.mTargetPath).isPhoto(), (shareType == ShareType.PANORAMA360 ? true : false));
            if (!isShareOverLimit(shareTarget, (int) SystemUtils.convertStorageUnit(shareItem.mEstimatedSize, SystemUtils.StorageUnit.MB), shareItem.mDuration / 1000)) {
                // 未超额时，支持自动分享原片则需要网络
                isNeedNetwork = shareTarget.isSupportAutoShareSource(new LocalWork(shareItem.mTargetPath).isPhoto(), (shareType == ShareType.PANORAMA360 ? true : false));
            }
        }
        return isNeedNetwork;
    }

    public static int getExportAndUploadProgressLimit() {
        return 80;
    }

    /**
     * 第三方分享超额
     */
    public static boolean isShareOverLimit(ShareTarget shareTarget, int originFileSizeM, long duration) {
        // Only Facebook has limits: more than 1024 MB, or longer than FACEBOOK_MAX_UPLOAD_DURATION
        // (20 * 60 = 1200 s; the duration in seconds, as the metadata gives it). Every other target
        // is never over the limit.
        return shareTarget instanceof ShareTarget_Facebook ? originFileSizeM > FACEBOOK_MAX_UPLOAD_SIZE || duration > FACEBOOK_MAX_UPLOAD_DURATION : false;
    }

    /**
     * Output as pano? It's :true   Not :false
     */
    public static boolean isOutputAsPano(ShareType shareType) {
        // Only `PANORAMA360` keeps the output as a panorama; the little-star and template outputs
        // are flat.
        return shareType == ShareType.PANORAMA360;
    }

    /**
     * Output as photo? It's :true   Not :false
     */
    public static boolean isOutputAsPhoto(ShareType shareType, String inputPath) {
        // A template animation always renders as video. Any other type follows the input, so a
        // photo with `LITTLE_STAR` gives a photo, while the same photo with `TEMPLATE_ANIMATION`
        // does not.
        return shareType != ShareType.TEMPLATE_ANIMATION && new LocalWork(inputPath).isPhoto();
    }

    /**
     * Input as pano ?
     */
    public static boolean isInputAsPano(String inputPath) {
        // Media counts as panoramic unless it sits in the non-pano folder.
        return !new LocalWork(inputPath).isInUnPanoFolder();
    }

    /**
     * Input as photo ?
     */
    public static boolean isInputAsPhoto(String inputPath) {
        return new LocalWork(inputPath).isPhoto();
    }


    /**
     * Get shareItem from shareItems by clz
     */
    public static ShareItem getShareItem(Class clz, ShareItem[] shareItems) {
        // Matches on the exact class name, so a subclass of `clz` does not match. The first match
        // wins, and the result is null when no item has that class.
        for (int i = 0; i < shareItems.length; i++) {
            if (shareItems[i].getClass().getName().equals(clz.getName())) {
                return shareItems[i];
            }
        }
        return null;
    }

    /**
     * Export to local? It's :true   Not :false
     */
    public static boolean isExportBehavior(ShareTarget shareTarget) {
        if (shareTarget instanceof ShareTarget_Local) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNeedWatermark(ShareType shareType, String inputPath) {
        // The watermark setting defaults to on when never saved. While it is on, panorama output
        // never gets a watermark, a template animation always does, and little star does only for
        // video; a type outside these cases gets none.
        if (AppValue.getAsBoolean("setting_export_watermark", true)) {
            switch (shareType) {
                case PANORAMA360:
                    return false;
                case TEMPLATE_ANIMATION:
                    return true;
                case LITTLE_STAR:
                    return new LocalWork(inputPath).isPhoto() ? false : true;
            }
        }
        return false;
    }

    /**
     * Builds a cache key from every input that changes the rendered file, so a change to any one
     * of them gives a different MD5 and a fresh export.
     */
    public static String getFileNameMd5(ShareType shareType, ShareItem shareItem, String shareLogoPath) {
        String logoText = "";
        // The current logo id enters the key only for .insp and .insv sources, so a logo change
        // invalidates only exports of those files.
        if (shareItem.mSourcePath.endsWith(".insp") || shareItem.mSourcePath.endsWith(".insv")) {
            logoText = AirLogoManager.getInstance().getCurrentLogo().getLogoId();
        }
        String exportShare = shareItem.mSourcePath + shareLogoPath + logoText + shareType + shareItem.mWidth + shareItem.mHeight + shareItem.mFov + shareItem.mDistance;
        if (shareItem.mTemplateAnimationType != null) {
            exportShare += shareItem.mTemplateAnimationType.name();
        }
        if (shareItem.mExtraMatrix != null) {
            exportShare += shareItem.mExtraMatrix;
        }
        // 普通视图选项
        if (SystemUtils.isJpegOrPngOrInsp(shareItem.mSourcePath) && shareType != ShareType.TEMPLATE_ANIMATION) {
            exportShare += shareItem.mUseSeamless ? "1" : "0";
        }
        // 裁剪模式
        exportShare += (shareItem.mWatermarkCropRect != null ? "1" : "0");
        // 导出质量
        exportShare += shareItem.mQuality;
        return MD5Util.getMD5String(exportShare);
    }

    public static String getFileNameDateFormat() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // A new formatter is created on each call because `SimpleDateFormat` is not thread-safe.
        // Millisecond precision keeps two exports made in the same second from sharing a name.
        SimpleDateFormat exportFileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String fileName = exportFileNameFormat.format(ts);
        return fileName;
    }

    public static String getExportCachePath(ShareType shareType, String inputPath) {
        // The subfolder follows `isOutputAsPhoto`, so a template animation made from a photo is
        // cached under video/.
        return SystemUtils.getInternalRootPath() + "/Insta360Air/export/" + (isOutputAsPhoto(shareType, inputPath) ? "photo/" : "video/");
    }

    public static String getShareLinkThumbnailUrl(ShareTarget shareTarget, ShareType shareType, ApiThumb thumb) {
        String url = null;
        // The target picks the thumbnail style, depending on whether the share is a panorama, and
        // this returns the matching server URL. It is null when no case matches.
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case MAGIC_BALL:
                url = thumb.ball_image;
                break;
            case LITTLE_STAR:
                url = thumb.star_image;
                break;
            case THUMB_2D:
                url = thumb.thumb2d_image;
                break;
        }
        return url;
    }

    public static String getShareLinkThumbnailPath(ShareTarget shareTarget, ShareParams shareParams, ShareType shareType) {
        String path = null;
        // The same choice as `getShareLinkThumbnailUrl`, but it returns the local file. The share
        // items must contain the matching thumbnail item, or `getShareItem` returns null and
        // dereferencing it fails.
        switch (shareTarget.getThumbType(shareType == ShareType.PANORAMA360)) {
            case MAGIC_BALL:
                path = ShareUtils.getShareItem(ShareItemSingleThumbnailMagicBall.class, shareParams.mShareItems).mTargetPath;
                break;
            case LITTLE_STAR:
                path = ShareUtils.getShareItem(ShareItemSingleThumbnailLittleStar.class, shareParams.mShareItems).mTargetPath;
                break;
            case THUMB_2D:
                path = ShareUtils.getShareItem(ShareItemSingleThumbnail2d.class, shareParams.mShareItems).mTargetPath;
                break;
        }
        return path;
    }

    public static boolean isApplyCurrentProgressType(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType, ProgressType progressType) {
        // Community reports only `UPLOAD`, local only `EXPORT`, and `LINK` only `UPLOAD`.
        // `RESOURCE` depends on the rest: with an Insta360 upload it counts `UPLOAD` and `SHARE`,
        // for a photo only `SHARE`, and for a video not uploaded `EXPORT` and `SHARE`.
        boolean apply = false;
        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            if (progressType == ProgressType.UPLOAD) {
                return true;
            } else {
                return false;
            }
        } else if (shareTarget instanceof ShareTarget_Local) {
            if (progressType == ProgressType.EXPORT) {
                return true;
            } else {
                return false;
            }
        }
        switch (getShareWay(shareTarget, shareType, shareParams.mSourcePath)) {
            case LINK:
                if (progressType == ProgressType.UPLOAD) {
                    apply = true;
                }
                break;
            case RESOURCE:
                if (shareParams.mUploadToInstaServer) {
                    if (progressType == ProgressType.UPLOAD || progressType == ProgressType.SHARE) {
                        apply = true;
                    }
                } else if (isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (progressType == ProgressType.SHARE) {
                        apply = true;
                    }
                } else if (progressType == ProgressType.EXPORT || progressType == ProgressType.SHARE) {
                    apply = true;
                }
                break;
        }
        return apply;
    }

    public static boolean needUIExportToUpload(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        // Only third-party resource shares can need the screen to export first, and then only for
        // video output that is not uploaded to Insta360; photos and link shares never do.
        boolean needUIExport = false;
        if (!(shareTarget instanceof ShareTarget_InstaCommunity) && !(shareTarget instanceof ShareTarget_Local)) {
            switch (getShareWay(shareTarget, shareType, shareParams.mSourcePath)) {
                case LINK:
                    break;
                case RESOURCE:
                    // 不上传至社区的视频需要先在界面中导出
                    if (!shareParams.mUploadToInstaServer && !isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        needUIExport = true;
                    }
                    break;
                default:
                    needUIExport = true;
                    break;
            }
        }
        return needUIExport;
    }

    public static boolean showCustomizedCoverEntry(ShareTarget shareTarget, ShareType shareType, String inputPath, boolean uploadToInstaServer) {
        // The cover entry is tied to shares that produce an image and upload it. Export never
        // shows it, community shows it except for little-star photos, and a link share shows it
        // except for a plain non-pano photo sent to the Link target. A resource share shows it
        // only when uploading, and never for little-star photos.
        boolean showCustomizedCoverEntry = false;
        if (isExportBehavior(shareTarget)) {
            // 导出气泡始终不展示；
            return false;
        }
        if (shareTarget instanceof ShareTarget_InstaCommunity) {
            // Insta 社区始终为出图 + 上传的行为；
            if (shareType == ShareType.LITTLE_STAR && new LocalWork(inputPath).isPhoto()) {
                // 小行星图片功能，开关故不展示气泡；
                showCustomizedCoverEntry = false;
            } else {
                showCustomizedCoverEntry = true;
            }
        } else {
            switch (getShareWay(shareTarget, shareType, inputPath)) {
                case LINK:
                    if (shareTarget instanceof ShareTarget_Link
                            && isOutputAsPhoto(shareType, inputPath)
                            && !isOutputAsPano(shareType)) {
                        // 分享链接的第三方均为出图 + 上传的行为；其它端分享普通图片不展示气泡，其余均展示
                        showCustomizedCoverEntry = false;
                    } else {
                        showCustomizedCoverEntry = true;
                    }
                    break;
                case RESOURCE:
                    if (shareType == ShareType.LITTLE_STAR
                            && new LocalWork(inputPath).isPhoto()) {
                        // 小行星图片功能，开关故不展示气泡；
                        showCustomizedCoverEntry = false;
                    } else {
                        showCustomizedCoverEntry = uploadToInstaServer;
                    }
                    break;
            }
        }
        return showCustomizedCoverEntry;
    }

    public static ShareWay getShareWay(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        // The target is asked whether it takes the file for this photo/video and pano combination.
        // A target that doesn't is shared as `LINK`, whatever `isSupportLink` returns.
        return shareTarget.isSupportResource(isOutputAsPhoto(shareType, inputPath), isOutputAsPano(shareType)) ?
                ShareWay.RESOURCE : shareTarget.isSupportLink() ? ShareWay.LINK : ShareWay.LINK;
    }

    public static int getCoverViewportWidth(int coverViewportHeight, int videoHeight, int videoWidth) {
        // Keeps the video's aspect ratio at the given height; for example, height 720 with a
        // 1920x960 video gives 720 * 1920 / 960 = 1440. The math runs in float, so a zero
        // `videoHeight` divides to infinity or NaN instead of throwing.
        return (int) ((float) coverViewportHeight * videoWidth / videoHeight);
    }

    public static boolean isShowShareTargetCommunity() {
        // Beta flag for showing the community target; it is on when never saved.
        return AppValue.getAsBoolean("beta_show_community", true);
    }

    public static String getUploadUrl(UploadItem uploadItem, ApiCover apiCover, ShareItem shareItem) {
        // Each item kind maps to its own upload key. The original picks the image or video key by
        // file extension, a cover uses the key from `apiCover`, and any other item gives null.
        if (shareItem instanceof ShareItemSingleOriginal) {
            // Insta360
            String url = SystemUtils.isJpegOrPng(shareItem.mTargetPath) ? uploadItem.uploadKeys.origin_image : uploadItem.uploadKeys.origin_video;
            return url;
        } else if (shareItem instanceof ShareItemSingleThumbnailLittleStar) {
            return (uploadItem.uploadKeys.star_image);
        } else if (shareItem instanceof ShareItemSingleThumbnailMagicBall) {
            return (uploadItem.uploadKeys.ball_image);
        } else if (shareItem instanceof ShareItemSingleThumbnail2d) {
            return (uploadItem.uploadKeys.thumb2d_image);
        } else if (shareItem instanceof ShareItemSingleVideoFrame) {
            return (uploadItem.uploadKeys.video_preview);
        } else if (shareItem instanceof ShareItemSingleCover) {
            return apiCover.key;
        }
        return null;
    }

    public static boolean isUploadToTwoServer(ShareParams shareParams, ShareTarget shareTarget, ShareType shareType) {
        // Two destinations apply to Facebook when the Insta360 upload is on, and to every Weibo
        // panorama photo whether or not that upload is on.
        return (shareTarget instanceof ShareTarget_Facebook && shareParams.mUploadToInstaServer)
                || (shareTarget instanceof ShareTarget_Weibo && shareType == ShareType.PANORAMA360 && new LocalWork(shareParams.mSourcePath).isPhoto());
    }

    /**
     * 是否需要将客户端导出至手机的文件夹和上传至Insta360 都转换为分割格式
     */
    public static boolean isNeedFragmentFormat(String inputPath, boolean uploadToInstaServer) {
        // Only videos that are also uploaded to the Insta360 server use the fragmented format;
        // photos never do.
        boolean isVideo = !new LocalWork(inputPath).isPhoto();
        return isVideo && uploadToInstaServer;
    }

    public static boolean isUploadToInstaServerOptional(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // The upload is a free choice only for third-party resource shares, where the checkbox
        // decides. Export and link shares report false here.
        if (!isExportBehavior(shareTarget)
                && ShareUtils.getShareWay(shareTarget, shareType, shareParams.mSourcePath) == ShareUtils.ShareWay.RESOURCE) {
            return shareParams.mUploadToInstaServer;
        }
        return false;
    }

    /**
     * The checkbox starts ticked only for media with no stored share record, shot by the "air"
     * camera, and with the saved preference on (default true). A share already on record always
     * starts unticked.
     */
    public static boolean getCheckBoxDefaultState(ShareTarget shareTarget, ShareType shareType, String inputPath, String shareMd5) {
        boolean openState = false;
        // 判断是否本地存在shareMd5
        if (!isLocalExist(shareMd5)) {
            // 仅Air相机拍摄的素材读取保存的开关状态
            if ("air".equals(ExtraDataOperator.getInstace().getData(inputPath).getInfo().getCameraType())) {
                openState = AppValue.getAsBoolean("is_upload_checkbox_checked", true);
            }
        }
        return openState;
    }

    public static boolean isLocalExist(String shareMd5) {
        boolean isExist = false;
        // A share counts as existing when the default Realm holds a `DBShareInfo` for this MD5.
        Realm sharedRealm = Realm.getDefaultInstance();
        DBShareInfo item = AirDBHelper.dbQueryShareInfo(sharedRealm, shareMd5);
        isExist = (item != null);
        return isExist;
    }

    public static boolean isSaveCheckboxState(boolean checked, String shareMd5) {
        // With no stored record the state is always saved; otherwise it is saved only while the
        // checkbox is ticked.
        return !isLocalExist(shareMd5) ? true : checked;
    }

    public static boolean isEnableUncheckUploadToServer(ShareTarget shareTarget, ShareType shareType, String inputPath) {
        return true;
    }

    public static synchronized Matrix4 toUVMatrix(Quaternion rawQuaternion) {
        // The quaternion is cloned before conversion so the caller's value is not handed to
        // `quaternion2euler`.
        Quaternion q = rawQuaternion.clone();
        double[] eulerData = QuaternionUtils.quaternion2euler(q);
        // Euler slots are read as index 2 for yaw, 0 for pitch and 1 for roll, then converted from
        // radians to degrees.
        double yaw = Math.toDegrees(eulerData[2]);
        double pitch = Math.toDegrees(eulerData[0]);
        double roll = Math.toDegrees(eulerData[1]);
        // The negated angles are passed to `fromEuler` in the order yaw, roll, pitch, so roll and
        // pitch trade places as well as flipping sign.
        double[] mid = new double[]{
                -yaw,
                -roll,
                -pitch,
        };
        return new Quaternion()
                .fromEuler(mid[0], mid[1], mid[2])
                .toRotationMatrix();
    }

}
