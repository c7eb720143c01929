/*
 * Builds the share item for a 512x512 little-star thumbnail of a panorama. When uploading to the
 * server, the constructor checks the output share type and the kind of source file, and sets size,
 * quality 100, fov 135 and distance 750 for the pano combinations it accepts. It then sets type
 * 101, source, GPS, capture time, a cache path under thumbnail_little_star/ and the export and
 * upload flags.
 */
package com.melsatra.insta360air.service.share.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.util.SystemUtils;

public class ShareItemSingleThumbnailLittleStar extends ShareItem {

    public ShareItemSingleThumbnailLittleStar(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // Every matching branch writes the same size and camera values. The branches differ only
        // in which output and input combinations reach them. If upload is off or no combination
        // matches, this constructor leaves size, quality, fov and distance unset.
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 135;
                        mDistance = 750;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 135;
                        mDistance = 750;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                // With neither pano nor photo output, any pano input qualifies, whether it is a
                // photo or a video.
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = 135;
                    mDistance = 750;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 135;
                        mDistance = 750;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            }
        }
        mSourcePath = shareParams.mSourcePath;
        // The type is 101 whichever branch ran, including when upload is off.
        mType = 101;
        mTemplateAnimationType = null;
        // This replaces whatever a branch assigned, so the extra matrix always ends up as
        // shareParams.mExtraMatrix, with or without upload.
        mExtraMatrix = shareParams.mExtraMatrix;
        mUseSeamless = shareParams.mUseSeamless;
        // GPS is read from a new LocalWork for the source path, and the same call fills mGps
        // further down.
        mGpsInfo = new LocalWork(shareParams.mSourcePath).getGps();
        mCaptureTime = new LocalWork(shareParams.mSourcePath).getCreateTime();

        // 1048576 bytes is 1024 × 1024, one MiB.
        mEstimatedSize = 1048576L;
        // The thumbnail_little_star/ subfolder keeps this file apart from the other thumbnail
        // kinds made from the same source. The name is derived from the share type, this item as
        // set up so far, and the image-cache key.
        mTargetPath = ShareUtils.getExportCachePath(shareType, shareParams.mSourcePath) + "thumbnail_little_star/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath)) + ".jpg";
        // Whether to export is decided by ShareUtils.needExportThumb from the upload flag, while
        // needUpload is the flag itself. Export starts unfinished and upload starts at position 0.
        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;
        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = new LocalWork(shareParams.mSourcePath).getGps();
        this.mModel = "Air.ThumbLittleStar.Photo";
    }
}
