/*
 * Carries the whole state of one share run: source and view settings, upload and post options, the
 * list of ShareItem files, the current ShareStep and how far export and upload have got, plus a
 * group of fields for the multi-target share flow. clone gives a shallow copy, and Serializable
 * lets the whole state be passed on or restored as one object.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.api.airresult.struct.ApiCover;
import com.melsatra.insta360air.model.fb.FbShareInfo;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;

import java.io.Serializable;
import java.util.Arrays;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * 分享参数，用于管理整个分享流程
 */
public class ShareParams implements Serializable, Cloneable {

    public String mSourcePath; // 原始视频或图片路径
    public int mRatioWidth; // 输出比例左侧值（例如16:9，本值就为16）
    public int mRatioHeight; // 输出比例右侧值（例如16:9，本值就为9）
    public double mFov; // 当前fov
    public double mDistance; // 当前距离
    public Matrix4 mExtraMatrix; // 视角修正矩阵
    public boolean mUseSeamless; // 是否修复接缝

    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType; // 当前生效的动效

    public boolean mUploadToInstaServer; // 是否上传到Insta服务器
    public boolean mUploadToInstaServerOptionalAndFail; // 是否开启了可选择上传到Insta服务器的开关，且上传失败了
    public ShareCoverParams mShareCoverParams; // 封面参数，用于生成封面
    public boolean mIsPublic; // 是否分享到公共圈
    public String mTitle; // 标题
    public FbShareInfo mFbShareInfo; // FB分享数据
    public Quaternion mQuaternion;

    public int mWeiboSharePublish;

    public UploadStorage mUploadStorage; // 上传参数，用于管理上传功能
    public UploadItem mUploadItem; // 上传参数，用于管理上传功能
    public ApiCover mCover; // 封面
    /**
     * clone shares this array with the original rather than copying it, so changing an item
     * through a clone changes the original's item.
     */
    public ShareItem[] mShareItems; // 分享列表
    public ShareStep mShareStep; // 当前执行步骤

    /**
     * mExportIndex and mUploadIndex record how far each pass has got. They are plain ints copied
     * by clone, so a clone starts at the same positions but then advances on its own.
     */
    public int mExportIndex; // 当前生成到第几项
    public int mUploadIndex; // 当前上传到第几项

    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;

    // the multi-target share flow (ui.share.ShareEditActivity)
    public ShareType mShareType;
    public boolean mIsPhoto; // the output is a photo (a template animation is a video)
    /**
     * Being an int, it cannot hold sizes above Integer.MAX_VALUE bytes, about 2 GB.
     */
    public int mFileSize; // estimated export size in bytes
    public long mFileDuration;
    public int mFileWidth;
    public int mFileHeight;
    public String mFileSourcePath; // the work shared
    public String mFilePath; // the main exported file
    public String[] mThumbnailPaths; // exported beside the main file for the link
    /**
     * Parallel to mThumbnailPaths: entry i gives the export type of path i, so both arrays must
     * have the same length.
     */
    public int[] mThumbnailTypes; // export types, in the order of mThumbnailPaths
    public boolean isAllowUseAsRecommended;
    public ExtraDataOperator.Data.Info.Gps mGps;

    @Override
    public ShareParams clone()  {
        // The catch cannot fire while the class implements Cloneable, so in practice null is not
        // returned.
        ShareParams params = null;
        try {
            // Object.clone copies fields one by one, so arrays and objects are shared with the
            // original.
            params = (ShareParams) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return params;
    }

    @Override
    public String toString() {
        // Covers the fields up to mThumbnailUrl; mShareType and the fields after it do not appear.
        return "ShareParams{" +
                "mSourcePath='" + mSourcePath + '\'' +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mUseSeamless=" + mUseSeamless +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mUploadToInstaServer=" + mUploadToInstaServer +
                ", mUploadToInstaServerOptionalAndFail=" + mUploadToInstaServerOptionalAndFail +
                ", mShareCoverParams=" + mShareCoverParams +
                ", mIsPublic=" + mIsPublic +
                ", mTitle='" + mTitle + '\'' +
                ", mFbShareInfo=" + mFbShareInfo +
                ", mQuaternion=" + mQuaternion +
                ", mWeiboSharePublish=" + mWeiboSharePublish +
                ", mUploadStorage=" + mUploadStorage +
                ", mUploadItem=" + mUploadItem +
                ", mCover=" + mCover +
                ", mShareItems=" + Arrays.toString(mShareItems) +
                ", mShareStep=" + mShareStep +
                ", mExportIndex=" + mExportIndex +
                ", mUploadIndex=" + mUploadIndex +
                ", mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                '}';
    }

    public enum ShareStep {
        TO_REQUEST_UPLOAD_KEY, // 请求上传安全串
        TO_CHECK_ALIYUN_SERVER, // 测试与阿里云的网络情况
        TO_EXPORT, // 导出视频
        TO_UPLOAD, // 上传Aliyun服务器
        TO_CREATE_POST, // 生成帖子
        TO_CONVERT_FORMAT, // 转换格式
        TO_SHARE, // 分享给其他平台
    }
}
