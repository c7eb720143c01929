/*
 * Holds the values used to render a share cover: the source file, the output aspect ratio and the
 * view (fov, distance, correction matrix, rotation). Serializing an instance also writes the
 * referenced Matrix4 and Quaternion, so those types must themselves be serializable or the write
 * throws NotSerializableException.
 */
package com.melsatra.insta360air.service.share;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * 封面参数，用于生成封面
 */
public class ShareCoverParams implements Serializable {

    public String mCoverSourcePath; // 封面来源，视频或图片
    public int mRatioWidth;
    public int mRatioHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix; // 视角修正矩阵
    public Quaternion mQuaternion;

    @Override
    public String toString() {
        return "ShareCoverParams{" +
                "mCoverSourcePath='" + mCoverSourcePath + '\'' +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mQuaternion=" + mQuaternion +
                '}';
    }
}
