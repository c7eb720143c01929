/*
 * Serializable bundle of settings for one export: source and target paths, template animation
 * type, output width and height, type, projection values (mFov, mDistance, mExtraMatrix), bitrate,
 * duration, frame rate, quality, two crop areas, an upload flag and camera make, model, creation
 * time and GPS. It has no behavior besides toString, which lists every field for logging. For an
 * instance to serialize, every non-null field object must also be serializable, which includes the
 * Matrix4, CropRect and GPS values.
 */
package com.melsatra.insta360air.service;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public class ExportParams implements Serializable {
    public String mSourcePath;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public String mTargetPath;
    public int mHeight;
    public int mWidth;
    public int mType;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public int mBitrate;
    public int mDuration;
    public int mFps;
    public int mQuality;
    public CropRect mCropRect;
    public CropRect mWatermarkCropRect;
    public boolean mUploadToServer;

    public String mModel;
    public String mMake;
    public String mCreateTime;
    public ExtraDataOperator.Data.Info.Gps mGps;

    @Override
    public String toString() {
        return "ExportParams{" +
                "mSourcePath='" + mSourcePath + '\'' +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mType=" + mType +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mBitrate=" + mBitrate +
                ", mDuration=" + mDuration +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", mCropRect=" + mCropRect +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                ", mUploadToServer=" + mUploadToServer +
                ", mModel='" + mModel + '\'' +
                ", mMake='" + mMake + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mGps=" + mGps +
                '}';
    }
}
