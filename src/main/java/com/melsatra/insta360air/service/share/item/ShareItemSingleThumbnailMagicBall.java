/*
 * Builds the share item for a 512x512 magic-ball thumbnail of a panorama. When uploading to the
 * server, the constructor checks the output share type and the kind of source file, and sets size,
 * quality 100, fov 100, distance 1044 and the caller's extra matrix for the pano combinations it
 * accepts. It then sets type 103, source, GPS, capture time, a cache path under
 * thumbnail_magic_ball/ and the export and upload flags.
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

public class ShareItemSingleThumbnailMagicBall extends ShareItem {

    public ShareItemSingleThumbnailMagicBall(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // The branch structure matches the little-star thumbnail, and only fov and distance
        // differ. If upload is off or no combination matches, size, quality, camera and extra
        // matrix are all left unset by this constructor, because nothing after the branches
        // assigns mExtraMatrix.
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 100;
                        mDistance = 1044;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 100;
                        mDistance = 1044;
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
                    mFov = 100;
                    mDistance = 1044;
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
                        mFov = 100;
                        mDistance = 1044;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            }
        }
        mSourcePath = shareParams.mSourcePath;
        // The type is 103 whichever branch ran, including when upload is off.
        mType = 103;
        mTemplateAnimationType = null;
        mUseSeamless = shareParams.mUseSeamless;
        // GPS is read from a new LocalWork for the source path, and the same call fills mGps
        // further down.
        mGpsInfo = new LocalWork(shareParams.mSourcePath).getGps();
        mCaptureTime = new LocalWork(shareParams.mSourcePath).getCreateTime();

        // 1048576 bytes is 1024 × 1024, one MiB.
        mEstimatedSize = 1048576L;
        // The thumbnail_magic_ball/ subfolder keeps this file apart from the other thumbnail kinds
        // made from the same source. The name is derived from the share type, this item as set up
        // so far, and the image-cache key.
        mTargetPath = ShareUtils.getExportCachePath(shareType, shareParams.mSourcePath) + "thumbnail_magic_ball/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath)) + ".jpg";
        // Whether to export is decided by ShareUtils.needExportThumb from the upload flag, while
        // needUpload is the flag itself. Export starts unfinished and upload starts at position 0.
        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;
        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = new LocalWork(shareParams.mSourcePath).getGps();
        this.mModel = "Air.ThumbMagicBall.Photo";
    }
}
