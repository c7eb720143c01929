/*
 * Builds the cover image that goes with a share: the constructor chooses a source image path, an
 * output size, a view (field of view, distance, extra matrix) and a type code, then fills in the
 * export, upload and metadata fields that every path shares. The choice is a decision tree on
 * three inputs: whether the share uploads to the server, whether mShareCoverParams is present, and
 * how ShareUtils classifies the output type and the source as panorama or photo. When cover params
 * are given, most branches read the view and aspect ratio from them. Otherwise they come from
 * shareParams itself or from the template animation's first state. The constructor is the only
 * method, and the fields it sets are inherited from ShareItem.
 */
package com.melsatra.insta360air.service.share.item;

import android.os.Environment;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.util.SystemUtils;

public class ShareItemSingleCover extends ShareItem {

    public static Logger sLogger = Logger.getLogger(ShareItemSingleCover.class);

    /**
     * The branches only assign fields. Any output/input combination with no matching inner branch
     * leaves size, view and type as the base item has them, while the common block at the end
     * still runs.
     */
    public ShareItemSingleCover(final ShareTarget shareTarget, final ShareType shareType, ShareParams shareParams) {

        // Looked up once and read only in the non-panorama photo output branches, which copy its
        // height and type. Those branches rely on mShareItems holding a ShareItemSingleOriginal.
        ShareItem originalItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        if (shareParams.mUploadToInstaServer) {

            if (shareParams.mShareCoverParams == null) {

                // Set before the branching, so every combination without cover params renders from
                // the shared source, including those whose inner test fails.
                mSourcePath = shareParams.mSourcePath;

                if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 720;
                        // Width follows the share's aspect ratio in integer math, multiplying
                        // first. A 16:9 ratio gives 720 * 16 / 9 = 1280, and 4:3 gives 960. A
                        // ratio that does not divide evenly truncates, and an mRatioHeight of zero
                        // throws ArithmeticException.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    // A panorama video shared as panorama video gets the same size, quality and
                    // shareParams view as the panorama photo case.
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        // A panorama photo exported as a non-panorama photo keeps the original
                        // item's height and type, so the cover's height and type equal the
                        // original export's. Width comes from the same ratio formula.
                        mHeight = originalItem.mHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = originalItem.mType;
                    } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                } else if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    // For non-panorama, non-photo output of a panorama photo, the view comes from
                    // the template animation instead of shareParams.
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;

                        // The cover uses the view of the template animation's first state
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        // The state's angles are treated as degrees and converted to radians, with
                        // roll fixed at 0. The resulting quaternion is turned into the UV matrix
                        // form that the item stores.
                        mExtraMatrix = ShareUtils.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0.0));

                        mQuality = 100;
                        mType = 110;
                    } else if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 110;
                    } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            } else {

                // With cover params, the ratio and view come from mShareCoverParams. Each branch
                // sets mSourcePath itself, so unmatched combinations leave it unset.
                if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mSourcePath = shareParams.mSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        // Panorama video input takes its cover from the fixed coverSource.jpg file
                        // in the app cache on external storage, not from the video path.
                        mSourcePath = Environment.getExternalStorageDirectory() + "/Insta360Air/cache/sharecover/coverSource.jpg";
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        mType = 110;
                    }
                } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    // This branch alone ignores mShareCoverParams and reads the ratio and view
                    // from shareParams, matching the same branch used when cover params are
                    // absent.
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mSourcePath = shareParams.mSourcePath;
                        mHeight = originalItem.mHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = originalItem.mType;
                    } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                } else if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mSourcePath = shareParams.mSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        mQuality = 100;
                        mType = 110;
                    } else if (ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        // As in the panorama output case, video input renders from the cached
                        // coverSource.jpg.
                        mSourcePath = Environment.getExternalStorageDirectory() + "/Insta360Air/cache/sharecover/coverSource.jpg";
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;

                        mType = 110;
                    } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {

                    }
                }
            }
        } else {
            // Without upload, only the source path changes here, and size, view and type stay as
            // on the base item.
            mSourcePath = Environment.getExternalStorageDirectory() + "/Insta360Air/cache/sharecover/coverSource.jpg";
        }
        // Cleared for the cover even though the animation branch above reads the template type
        // from shareParams; the output is a single .jpg.
        mTemplateAnimationType = null;
        needUpload = shareParams.mUploadToInstaServer;
        mUseSeamless = shareParams.mUseSeamless;
        // GPS and capture time are read from the original source path even when mSourcePath points
        // at the cached cover file.
        mGpsInfo = new LocalWork(shareParams.mSourcePath).getGps();
        mCaptureTime = new LocalWork(shareParams.mSourcePath).getCreateTime();
        // Assigned after the tree, so every path, including the one without upload, ends with
        // quality 100.
        mQuality = 100;
        // A fixed size estimate of 1024 * 1024 = 1,048,576 bytes, independent of the chosen
        // dimensions.
        mEstimatedSize = 1024 * 1024;
        // The file name is an MD5-based string from ShareUtils, given the share type, this item
        // with the fields above already assigned, and the source's image cache key. The file sits
        // in a cover/ folder under the export cache path.
        mTargetPath = ShareUtils.getExportCachePath(shareType, shareParams.mSourcePath) + "cover/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath)) + ".jpg";
        // Whether an export runs depends only on the upload flag, through
        // ShareUtils.needExportThumb.
        needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        // Reset so the item starts as not exported and uploads from offset 0.
        mIsExportFinish = false;
        mUploadNextPosition = 0;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        // Read again from a fresh LocalWork on the same source path that mGpsInfo used above.
        mGps = new LocalWork(shareParams.mSourcePath).getGps();
        // Make and model tag the output as a cover, and mCreateTime holds the date at construction
        // rather than the capture time.
        mModel = "Air.Cover";
    }

}
