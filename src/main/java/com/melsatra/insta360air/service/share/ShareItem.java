/*
 * Describes one file in a share: its source and exported target paths, render settings, encoding
 * figures, metadata, and flags saying whether it still needs export or upload. buildExportParams
 * turns the item into the request that produces mTargetPath. buildUploadParams pairs that same
 * target path with storage credentials, so the upload sends the file the export writes. Because
 * the class is Serializable, an item carries its progress fields, such as mIsExportFinish and
 * mUploadNextPosition, with it.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.ExportParams;
import com.melsatra.insta360air.service.UploadParams;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public abstract class ShareItem implements Serializable {

    public String mSourcePath; // 源文件路径
    public String mTargetPath; // 目标文件路径
    public int mType; // 导出类型
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType; // 当前生效的动效
    public int mWidth;
    public int mHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix; // 视角修正矩阵
    public boolean mUseSeamless; // 是否修复接缝
    /**
     * Kept apart from mGps below; only mGps is passed on to export.
     */
    public ExtraDataOperator.Data.Info.Gps mGpsInfo;
    public long mCaptureTime; // 拍摄时间

    /**
     * Not copied to the export request; buildUploadParams passes it on as the upload's expected
     * size.
     */
    public long mEstimatedSize; // 导出文件大小
    public int mDuration; // 导出视频时长
    public int mBitrate;
    public int mFps;
    public int mQuality; // 导出质量

    /**
     * Neither builder reads needExport or mIsExportFinish; only needUpload reaches the export
     * request, as mUploadToServer.
     */
    public boolean needExport; // 是否需要生成
    public boolean mIsExportFinish;
    public boolean needUpload; // 是否需要上传
    /**
     * Saved upload progress, handed to the upload as its starting mNextPosition.
     */
    public long mUploadNextPosition; // 文件上传进度
    public CropRect mCropRect; // 视频裁剪参数
    public CropRect mWatermarkCropRect; // 水印裁剪参数

    public String mModel; // 相机型号
    public String mMake; // 生产厂商
    public String mCreateTime; // 拍摄时间
    public ExtraDataOperator.Data.Info.Gps mGps; // 拍摄位置

    /**
     * 生成导出参数
     */
    public ExportParams buildExportParams() {
        // Copies field by field; mUseSeamless, mGpsInfo, mCaptureTime, mEstimatedSize,
        // mUploadNextPosition and the two export flags are left out. Objects such as mExtraMatrix
        // and the crop rects are passed by reference, so later changes to them also show in the
        // request.
        ExportParams exportParams = new ExportParams();
        exportParams.mSourcePath = mSourcePath;
        exportParams.mTargetPath = mTargetPath;
        exportParams.mTemplateAnimationType = mTemplateAnimationType;
        exportParams.mType = mType;
        exportParams.mWidth = mWidth;
        exportParams.mHeight = mHeight;
        exportParams.mFov = mFov;
        exportParams.mDistance = mDistance;
        exportParams.mExtraMatrix = mExtraMatrix;
        exportParams.mBitrate = mBitrate;
        exportParams.mDuration = mDuration;
        exportParams.mFps = mFps;
        exportParams.mQuality = mQuality;
        exportParams.mCropRect = mCropRect;
        exportParams.mWatermarkCropRect = mWatermarkCropRect;
        // The only place where the upload choice reaches export, under a different name.
        exportParams.mUploadToServer = needUpload;
        exportParams.mModel = mModel;
        exportParams.mMake = mMake;
        exportParams.mCreateTime = mCreateTime;
        exportParams.mGps = mGps;
        return exportParams;
    }

    /**
     * 生成上传参数
     */
    public UploadParams buildUploadParams(UploadStorage storage) {
        // storage must be non-null, because every credential field is read from it directly.
        UploadParams uploadParams = new UploadParams();
        // Sends the target rather than mSourcePath, so the upload points at the exported file.
        uploadParams.mFilePath = mTargetPath;
        uploadParams.mRegion = storage.region;
        uploadParams.mAppKey = storage.appKey;
        uploadParams.mSecretKey = storage.secretKey;
        uploadParams.mBucket = storage.bucket;
        uploadParams.mSecurityToken = storage.securityToken;
        uploadParams.mNextPosition = mUploadNextPosition;
        uploadParams.mEstimatedSize = mEstimatedSize;
        return uploadParams;
    }

    @Override
    public String toString() {
        return "ShareItem{" +
                "mSourcePath='" + mSourcePath + '\'' +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mType=" + mType +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mGpsInfo=" + mGpsInfo +
                ", mCaptureTime=" + mCaptureTime +
                ", mEstimatedSize=" + mEstimatedSize +
                ", mDuration=" + mDuration +
                ", mBitrate=" + mBitrate +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", needExport=" + needExport +
                ", mIsExportFinish=" + mIsExportFinish +
                ", needUpload=" + needUpload +
                ", mUploadNextPosition=" + mUploadNextPosition +
                ", mCropRect=" + mCropRect +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                ", mModel='" + mModel + '\'' +
                ", mMake='" + mMake + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mGps=" + mGps +
                '}';
    }
}
