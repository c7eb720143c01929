/*
 * Builds the export and share settings for one original source file: output size, bitrate or JPEG
 * quality, frame rate, view parameters, render model and the path of the file to write. The main
 * constructor reads the source's metadata, then picks a branch by target (local save, or the share
 * way of a remote target), by whether the output is a pano and/or a photo, and by whether the
 * input is a pano and/or a photo. Each branch also picks an export folder, which the private
 * helpers turn into a storage root, a sub-folder and a file name. The constructor then fills
 * fields common to every case: type code, duration, estimated size, GPS, times, export and upload
 * flags and an optional watermark rectangle. Several helpers read mSourcePath, mDuration or
 * mBitrate, so those fields must be set before the helpers that use them run.
 */
package com.melsatra.insta360air.service.share.item;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_image_share_quality;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.ShareUtils.ExportFolder;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.util.SystemUtils;

public class ShareItemSingleOriginal extends ShareItem {

    public ShareItemSingleOriginal(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // Stays null when no branch below matches, for example a flat input shared by LINK or a
        // combination no branch handles; the path helpers then use internal storage and the export
        // folder, and the file name comes back null.
        ExportFolder exportFolder = null;
        // The source's metadata is read once; its height is the output height in most branches.
        ARMetadata metadata = SystemUtils.getARMetadata(shareParams.mSourcePath);
        int maxHeight = metadata.getHeight();
        if (shareTarget instanceof ShareTarget_Local) {
            // Local save of an animated output (neither pano nor photo): a pano photo becomes an
            // animation with no view settings, a pano video keeps the caller's view settings, and
            // a flat video keeps its own dimensions.
            if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = maxHeight;
                        // Width follows the chosen aspect ratio with integer division, e.g. height
                        // 1504 at 16:9 gives 1504 * 16 / 9 = 2673.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        // Bitrate scales with the pixel count, e.g. 2673 * 1504 * 5 = 20,100,960.
                        mBitrate = mWidth * mHeight * 5;
                        mFps = 30;
                        exportFolder = ExportFolder.DCIM;
                        // The -1 values and the null matrix replace the caller's view settings,
                        // unlike the pano video branch below, which passes them on.
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mModel = "Air.Animation.Photo";
                    } else {
                        mHeight = maxHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mBitrate = mWidth * mHeight * 5;
                        mFps = 30;
                        exportFolder = ShareUtils.ExportFolder.DCIM;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mModel = "Air.Animation.Video";
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                    // A flat video keeps its own size and bitrate (the compose engine keeps its
                    // frame rate).
                    mHeight = maxHeight;
                    mWidth = metadata.getWidth();
                    mBitrate = (int) metadata.getBitrate();
                    exportFolder = ExportFolder.NON360;
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = maxHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        exportFolder = ExportFolder.DCIM;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mQuality = 100;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mModel = "Air.LittleStar.Photo";
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                    // A flat photo keeps its own size.
                    mHeight = maxHeight;
                    mWidth = metadata.getWidth();
                    exportFolder = ExportFolder.NON360;
                    mQuality = 100;
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = maxHeight;
                        mWidth = mHeight * 2;
                        exportFolder = ExportFolder.DCIM;
                        mFov = -1;
                        mDistance = -1;
                        mQuality = 100;
                        mExtraMatrix = null;
                        mModel = "Air.Panorama.Photo";
                    }
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                    if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        mHeight = maxHeight;
                        mWidth = mHeight * 2;
                        mBitrate = (int) SystemUtils.getARMetadata(shareParams.mSourcePath).getBitrate();
                        mFps = 30;
                        exportFolder = ExportFolder.DCIM;
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mModel = "Air.Panorama.Video";
                    }
                }
            }
        } else {
            // Remote targets are sized by share way; only LINK and RESOURCE set anything, so any
            // other share way leaves the size and folder unset.
            switch (ShareUtils.getShareWay(shareTarget, shareType, shareParams.mSourcePath)) {
                case LINK:
                    if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // A 9:16 ratio is fixed at 720x1280; any other ratio fixes the
                                // height at 720, e.g. 4:3 gives 960x720 and 16:9 gives 1280x720.
                                if (shareParams.mRatioWidth == 9 && shareParams.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                }
                                // A fixed 3 MiB (3,145,728) bitrate, unlike the pixel-based rate
                                // of the local branches.
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                exportFolder = ExportFolder.DCIM;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "Air.Animation.Photo";
                            } else {
                                if (shareParams.mRatioWidth == 9 && shareParams.mRatioHeight == 16) {
                                    mWidth = 720;
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                    mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                }
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                exportFolder = ShareUtils.ExportFolder.DCIM;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mModel = "Air.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        }
                    } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // 0.5625 equals 9/16, so a ratio that tall or taller gets height
                                // 1280 and any wider one 720, e.g. 9:16 gives 720x1280, 1:2 gives
                                // 640x1280 and 1:1 gives 720x720.
                                float ratio = (float) shareParams.mRatioWidth / shareParams.mRatioHeight;
                                if (ratio <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mQuality = 100;
                                exportFolder = ExportFolder.DCIM;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mModel = "Air.LittleStar.Photo";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // Only the quality values 80 and 100 are handled; any other value
                                // leaves the size, quality and folder unset. Both cases write a
                                // full-height 2:1 pano to CACHE and differ only in quality.
                                SelectionItem_image_share_quality selectionItem_image_share_quality = (SelectionItem_image_share_quality) SelectionItem.getInstanceForId(18);
                                switch (selectionItem_image_share_quality.getSelectedQuality()) {
                                    case 80:
                                        mHeight = maxHeight;
                                        mWidth = mHeight * 2;
                                        mQuality = 80;
                                        exportFolder = ExportFolder.CACHE;
                                        mFov = -1;
                                        mDistance = -1;
                                        mExtraMatrix = null;
                                        mModel = "Air.Panorama.Photo";
                                        break;
                                    case 100:
                                        mHeight = maxHeight;
                                        mWidth = mHeight * 2;
                                        mQuality = 100;
                                        exportFolder = ExportFolder.CACHE;
                                        mFov = -1;
                                        mDistance = -1;
                                        mExtraMatrix = null;
                                        mModel = "Air.Panorama.Photo";
                                        break;
                                }

                            }
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // A fixed 1440x720 at 2 MiB regardless of the source's size,
                                // written to CACHE.
                                mHeight = 720;
                                mWidth = 1440;
                                exportFolder = ExportFolder.CACHE;
                                mBitrate = 2 * 1024 * 1024;
                                mFps = 30;
                                mDistance = -1;
                                mFov = -1;
                                mExtraMatrix = null;
                                mModel = "Air.Panorama.Video";
                            }
                        }
                    }
                    break;
                case RESOURCE:
                    if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // Same height rule as the LINK little-star photo (e.g. 9:16 gives
                                // 720x1280), with the fixed 3 MiB animation bitrate.
                                float ratio = (float) shareParams.mRatioWidth / shareParams.mRatioHeight;
                                if (ratio <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                exportFolder = ExportFolder.DCIM;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "Air.Animation.Photo";
                            } else {
                                float ratio = (float) shareParams.mRatioWidth / shareParams.mRatioHeight;
                                if (ratio <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;

                                exportFolder = ExportFolder.DCIM;
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mModel = "Air.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && !ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        }
                    } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                float ratio = (float) shareParams.mRatioWidth / shareParams.mRatioHeight;
                                if (ratio <= 0.5625f) {
                                    mHeight = 1280;
                                } else {
                                    mHeight = 720;
                                }
                                // Same ratio rule as above, e.g. 3:4 is wider than 9/16, so 720
                                // high and 540 wide.
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                exportFolder = ExportFolder.DCIM;
                                mQuality = 100;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mModel = "Air.LittleStar.Photo";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mSourcePath) && ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                SelectionItem_image_share_quality selectionItem_image_share_quality = (SelectionItem_image_share_quality) SelectionItem.getInstanceForId(18);
                                switch (selectionItem_image_share_quality.getSelectedQuality()) {
                                    case 80:
                                        // A Weibo target gets a fixed 4096x2048; any other target
                                        // keeps the source height, e.g. 1504 gives 3008x1504.
                                        if (shareTarget instanceof ShareTarget_Weibo) {
                                            mHeight = 2048;
                                            mWidth = 2 * 2048;
                                        } else {
                                            mHeight = maxHeight;
                                            mWidth = mHeight * 2;
                                        }
                                        mQuality = 80;
                                        // When the target reports support for this call with both
                                        // flags true, the file goes to CACHE; otherwise it is
                                        // saved to DCIM.
                                        if (shareTarget.isSupportAutoShareSource(true, true)) {
                                            exportFolder = ExportFolder.CACHE;
                                        } else {
                                            exportFolder = ExportFolder.DCIM;
                                        }
                                        mFov = -1;
                                        mDistance = -1;
                                        mExtraMatrix = null;
                                        mModel = "Air.Panorama.Photo";
                                        break;
                                    case 100:
                                        if (shareTarget instanceof ShareTarget_Weibo) {
                                            mHeight = 2048;
                                            mWidth = 2 * 2048;
                                        } else {
                                            mHeight = maxHeight;
                                            mWidth = mHeight * 2;
                                        }
                                        mQuality = 100;
                                        if (shareTarget.isSupportAutoShareSource(true, true)) {
                                            exportFolder = ExportFolder.CACHE;
                                        } else {
                                            exportFolder = ExportFolder.DCIM;
                                        }
                                        mFov = -1;
                                        mDistance = -1;
                                        mExtraMatrix = null;
                                        mModel = "Air.Panorama.Photo";
                                        break;
                                }
                            }
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
                            if (!ShareUtils.isInputAsPhoto(shareParams.mSourcePath)) {
                                // The starting size and bitrate match setting 2, so a setting
                                // value outside 0 to 2 keeps 1504 and 15 MiB.
                                int size = 1504;
                                int originalBitrate = (int) SystemUtils.getARMetadata(shareParams.mSourcePath).getBitrate();
                                int bitrate = 15 * 1024 * 1024;
                                // The setting falls back to 2 when no value is stored.
                                switch (AppValue.getAsInt("SETTING_FB_YOUTUBE_SHARE_QUALITY", 2)) {
                                    case 0:
                                        size = 960;
                                        bitrate = 6 * 1024 * 1024;
                                        break;
                                    case 1:
                                        size = 1280;
                                        bitrate = 10 * 1024 * 1024;
                                        break;
                                    case 2:
                                        size = 1504;
                                        bitrate = 15 * 1024 * 1024;
                                        break;
                                }
                                // Both are capped by the source, e.g. setting 0 on a 1504-high
                                // source with a 4 MiB bitrate gives 1920x960 at 4 MiB, not 6 MiB.
                                mHeight = Math.min(size, maxHeight);
                                mWidth = mHeight * 2;
                                mBitrate = Math.min(bitrate, originalBitrate);

                                // Set here because getDuration and getShareEstimatedSize read
                                // mSourcePath, and the estimate also reads mDuration and mBitrate,
                                // which must already hold this branch's values for the limit
                                // check.
                                mSourcePath = shareParams.mSourcePath;
                                mDuration = getDuration(shareType);
                                mEstimatedSize = getShareEstimatedSize(shareType);

                                if (shareTarget.isSupportAutoShareSource(true, true)) {
                                    // The estimate is converted to MB and the duration from
                                    // milliseconds to seconds; a share over the target's limit is
                                    // saved to DCIM instead of CACHE.
                                    if (ShareUtils.isShareOverLimit(shareTarget, ((int) SystemUtils.convertStorageUnit(mEstimatedSize, SystemUtils.StorageUnit.MB)), mDuration / 1000)) {
                                        exportFolder = ExportFolder.DCIM;
                                    } else {
                                        exportFolder = ExportFolder.CACHE;
                                    }
                                } else {
                                    exportFolder = ExportFolder.DCIM;
                                }
                                mFps = 30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mModel = "Air.Panorama.Video";
                            }
                        }
                    }
                    break;
            }
        }

        /** 源文件路径 */
        mSourcePath = shareParams.mSourcePath;
        /** 目标输出路径 */
        mTargetPath = getExportStorage(exportFolder)
                + getExportMainFolder(exportFolder, shareType)
                + getExportFileName(exportFolder, shareType)
                + (ShareUtils.isOutputAsPhoto(shareType, mSourcePath) ? ".jpg" : ".mp4");
        /** 素材类型 */
        this.mType = getType(shareType);
        // These and the fields below are assigned after mTargetPath is built, so the CACHE file
        // name, which is given this item, sees the size, quality and view values set above but not
        // these.
        this.mTemplateAnimationType = shareParams.mTemplateAnimationType;
        this.mUseSeamless = shareParams.mUseSeamless;
        // GPS and capture time come from the source file, each through its own LocalWork instance.
        this.mGpsInfo = new LocalWork(mSourcePath).getGps();
        this.mCaptureTime = new LocalWork(mSourcePath).getCreateTime();
        // Recomputed on every path; in the resource pano video branch the inputs are unchanged, so
        // the values match the ones used for the limit check.
        this.mDuration = getDuration(shareType);// 单位毫秒
        // Relies on mDuration from the line above and on the mBitrate chosen by the branch; a
        // photo always gives the fixed 1 MiB.
        this.mEstimatedSize = getShareEstimatedSize(shareType);// 单位字节
        /** 是否需要导出 */
        this.needExport = true;
        // The export starts unfinished and the upload position starts at zero.
        this.mIsExportFinish = false;
        /** 是否需要上传 */
        this.needUpload = shareParams.mUploadToInstaServer;
        this.mUploadNextPosition = 0;

        // Uses the final mWidth and mHeight, so it must follow the sizing branches; size[0] and
        // size[1] are the logo's width and height.
        if (ShareUtils.isNeedWatermark(shareType, shareParams.mSourcePath)) {
            int[] size = SystemUtils.getResourceWidthAndHeight(R.mipmap.insta360_air_video_logo);
            mWatermarkCropRect = SystemUtils.getWatermarkRect(mWidth, mHeight, size[0], size[1]);
        }

        // metadata
        this.mMake = "Panocam";
        // mCreateTime is the time of the share, while mCaptureTime above comes from the source
        // file.
        this.mCreateTime = SystemUtils.getDate();
        this.mGps = new LocalWork(shareParams.mSourcePath).getGps();
    }

    /**
     * An original already exported (by the multi-target share flow), handed to a target's share as
     * it is.
     */
    public ShareItemSingleOriginal(String sourcePath, String targetPath) {
        // Only the two paths are set; every other field keeps its default value.
        mSourcePath = sourcePath;
        mTargetPath = targetPath;
    }

    /**
     * Returns 100 for a pano or flat (NORMAL) photo, 102 for a pano or flat video (both drawn
     * planar, a flat input as it is), 101 for a little-star photo and 104 for a little-star video,
     * and -1 for any other share type.
     */
    private int getType(ShareType shareType) {
        int type = -1;
        switch (shareType) {
            case NORMAL:
            case PANORAMA360:
                type = ShareUtils.isOutputAsPhoto(shareType, mSourcePath) ? 100 : 102;
                break;
            case LITTLE_STAR:
                type = ShareUtils.isOutputAsPhoto(shareType, mSourcePath) ? 101 : 104;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * A photo gives 0, a template animation a fixed 9800 ms; any other output takes the metadata
     * duration, truncated to an int before scaling by 1000, e.g. 12.7 becomes 12000. mSourcePath
     * must be set before this is called.
     */
    private int getDuration(ShareType shareType) {
        return ShareUtils.isOutputAsPhoto(shareType, mSourcePath) ? 0
                : shareType == ShareType.TEMPLATE_ANIMATION ? 9800
                : ((int) SystemUtils.getARMetadata(mSourcePath).getDurtation()) * 1000;
    }

    /**
     * 估算分享之后的文件大小，单位字节
     */
    private long getShareEstimatedSize(ShareType shareType) {
        // Reads mDuration, so the duration must be assigned before this is called.
        long duration = mDuration;

        long estimatedSize = 0;
        if (ShareUtils.isOutputAsPhoto(shareType, mSourcePath)) {
            // A photo is always estimated at 1 MiB (1,048,576 bytes).
            estimatedSize = 1048576L;
        } else {
            // Duration in seconds times bytes per second, plus 64 KiB per second except for
            // template animations, e.g. 10,000 ms at 15 MiB gives 10 * (1,966,080 + 65,536) =
            // 20,316,160 bytes.
            estimatedSize = (long) (((duration / 1000f) * ((mBitrate / 8f + (shareType == ShareType.TEMPLATE_ANIMATION ? 0 : 64 * 1024)))));
        }
        return estimatedSize;
    }

    /**
     * Only NON360 uses the current storage path; every other folder, null included, uses the
     * internal root.
     */
    private String getExportStorage(ExportFolder exportFolder) {
        if (exportFolder == ExportFolder.NON360) {
            return SystemUtils.getCurrentStoragePath();
        } else {
            return SystemUtils.getInternalRootPath();
        }
    }

    private String getExportMainFolder(ExportFolder exportFolder, ShareType shareType) {
        String folderPath;
        // A null folder is treated as CACHE, giving the export photo/ or video/ sub-folder.
        switch (exportFolder == null ? ExportFolder.CACHE : exportFolder) {
            case DCIM:
                folderPath = "/DCIM/Camera/";
                break;
            case NON360:
                folderPath = "/Insta360Air/galleryProcessed/";
                break;
            default:
                folderPath = "/Insta360Air/export/" + (ShareUtils.isOutputAsPhoto(shareType, mSourcePath) ? "photo/" : "video/");
                break;
        }
        return folderPath;
    }

    /**
     * DCIM and NON360 names are date-based. CACHE names are an MD5 built from the share settings
     * and the source's cache key, so the same share maps to the same cached file.
     */
    private String getExportFileName(ExportFolder exportFolder, ShareType shareType) {
        String filePath;
        // A null folder has no file name.
        if (exportFolder == null) {
            return null;
        }
        switch (exportFolder) {
            case DCIM:
            case NON360:
                filePath = ShareUtils.getFileNameDateFormat();
                break;
            case CACHE:
                // The source's key comes from the ImageFetcher singleton, so the same source with
                // the same settings yields the same name.
                filePath = ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(mSourcePath));
                break;
            default:
                // Any other folder value has no file name.
                filePath = null;
                break;
        }
        return filePath;
    }
}
