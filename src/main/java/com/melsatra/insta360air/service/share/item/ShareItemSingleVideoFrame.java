/*
 * Builds the share item for a single 1080-pixel-high frame saved as JPEG under video_frame/ in the
 * export cache. When uploading to the server, the constructor picks the width and camera from the
 * output share type and the source kind. A pano video kept as pano becomes a 2:1 frame. A flat
 * output from pano input takes its width from the requested aspect ratio, and its camera from the
 * first template animation state for photos or from the viewer for videos. The remaining fields,
 * type 100, metadata, path and flags, are set whatever branch ran.
 */
package com.melsatra.insta360air.service.share.item;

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

public class ShareItemSingleVideoFrame extends ShareItem {

    public ShareItemSingleVideoFrame(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        // A 2:1 equirectangular-shaped frame, so 1080 high gives 2160 wide.
                        mHeight = 1080;
                        mWidth = 2 * mHeight;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mQuality = 100;
                    }
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    // For pano photo input, the camera comes from the first template animation
                    // state. The X and Y angles are converted from degrees to radians, and the
                    // quaternion's own rotation matrix is used directly, not passed through
                    // ShareUtils.toUVMatrix as in the 2D thumbnail.
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = 1080;
                        // Multiplying before dividing keeps integer precision: 16:9 gives 1080 ×
                        // 16 / 9 = 1920, and 4:3 gives 1440. If mRatioHeight is 0, this throws
                        // ArithmeticException.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        AnimationState state = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = state.getFov();
                        mDistance = state.getZDistance();
                        mExtraMatrix = QuaternionUtils.angleQuaternion(Math.toRadians(state.getXAxisAngle()), Math.toRadians(state.getYAxisAngle()), 0).toRotationMatrix();
                    } else {
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        // Pano video input shown flat keeps the viewer's current fov, distance and
                        // extra matrix from shareParams.
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {}
                }
            }
        }
        mSourcePath = shareParams.mSourcePath;
        // The type is 100 whichever branch ran, including when upload is off.
        mType = 100;
        mTemplateAnimationType = null;
        mUseSeamless = shareParams.mUseSeamless;
        mGpsInfo = new LocalWork(shareParams.mSourcePath).getGps();
        mCaptureTime = new LocalWork(shareParams.mSourcePath).getCreateTime();
        // 1048576 bytes is 1024 × 1024, one MiB.
        mEstimatedSize = 1048576L;
        // The video_frame/ subfolder keeps frames apart from thumbnails of the same source. The
        // name is derived from the share type, this item as set up so far, and the image-cache
        // key.
        mTargetPath = ShareUtils.getExportCachePath(shareType, shareParams.mSourcePath) + "video_frame/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath)) + ".jpg";
        // Whether to export is decided by ShareUtils.needExportThumb from the upload flag, while
        // needUpload is the flag itself. Export starts unfinished and upload starts at position 0.
        this.needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        this.mIsExportFinish = false;
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;
        this.mMake = "Insta360";
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = new LocalWork(shareParams.mSourcePath).getGps();
        this.mModel = "Air.Frame.Video";
    }
}
