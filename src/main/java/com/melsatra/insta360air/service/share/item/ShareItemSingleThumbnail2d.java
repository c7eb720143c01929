/*
 * Builds the share item for a 512x512 flat thumbnail that is cut from the middle of an image
 * already described by the original share item. The constructor first picks the target size,
 * quality, camera (fov, distance, extra matrix) and type from the output share type and the kind
 * of source file, and does so only when uploading to the server. It then copies the original
 * item's dimensions and centers a target-sized crop rectangle inside them. Last, it fills in the
 * source, GPS and capture time, the cache path and the export and upload flags. An item of class
 * ShareItemSingleOriginal must already be in shareParams.mShareItems.
 */
package com.melsatra.insta360air.service.share.item;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.util.SystemUtils;

public class ShareItemSingleThumbnail2d extends ShareItem {

    public ShareItemSingleThumbnail2d(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // The original item's width and height are read later without a check, so if this lookup
        // yields null, construction fails with a NullPointerException.
        ShareItem main = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // Both stay 0 when upload is off or no branch below matches; the crop then collapses to a
        // zero-area rectangle at the image center.
        int targetWidth = 0;
        int targetHeight = 0;
        if (shareParams.mUploadToInstaServer) {
            if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        targetWidth = 512;
                        targetHeight = 512;
                        mQuality = 100;
                        // The camera comes from the first state of the template animation: its fov
                        // and z distance, plus X and Y axis angles in degrees. Those angles are
                        // converted to radians for a quaternion with no Z rotation, which
                        // ShareUtils.toUVMatrix turns into the extra matrix.
                        AnimationState state = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = state.getFov();
                        mDistance = state.getZDistance();
                        mExtraMatrix = ShareUtils.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(state.getXAxisAngle()), Math.toRadians(state.getYAxisAngle()), 0));
                        mType = 110;
                    } else {
                        targetWidth = 512;
                        targetHeight = 512;
                        mQuality = 100;
                        // For pano video input the viewer's current fov, distance and extra matrix
                        // are taken from shareParams instead of an animation state, and the type
                        // is 100 instead of 110.
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 100;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                // Photo output from pano photo input uses the same viewer-driven settings and type
                // as the pano video case above.
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                    targetWidth = 512;
                    targetHeight = 512;
                    mQuality = 100;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                    mType = 100;
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            }
        }
        // The item keeps the original's full size, and the crop rectangle marks the target region
        // within it.
        mHeight = main.mHeight;
        mWidth = main.mWidth;
        // Center the target-sized crop inside the original image
        mCropRect = new CropRect();
        // Integer division drops half a pixel on odd margins. Example: a 2048x1024 original with a
        // 512 target gives left 768, right 1280, top 256 and bottom 768.
        mCropRect.left = (mWidth - targetWidth) / 2;
        mCropRect.right = mCropRect.left + targetWidth;
        mCropRect.top = (mHeight - targetHeight) / 2;
        mCropRect.bottom = mCropRect.top + targetHeight;
        mSourcePath = shareParams.mSourcePath;
        mTemplateAnimationType = null;
        mUseSeamless = shareParams.mUseSeamless;
        mGpsInfo = new LocalWork(shareParams.mSourcePath).getGps();
        mCaptureTime = new LocalWork(shareParams.mSourcePath).getCreateTime();

        mEstimatedSize = 1048576L;
        // The file name is computed after the fields above are assigned, because this item is
        // passed to getFileNameMd5 together with the share type and the image-cache key of the
        // source.
        mTargetPath = ShareUtils.getExportCachePath(shareType, shareParams.mSourcePath) + "thumbnail_normal/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath)) + ".jpg";
        // Whether to export is decided by ShareUtils.needExportThumb from the upload flag, while
        // needUpload is the flag itself. Export starts unfinished and upload starts at position 0.
        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;
        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = new LocalWork(shareParams.mSourcePath).getGps();
        this.mModel = "Air.Thumb2d.Photo";
    }
}
