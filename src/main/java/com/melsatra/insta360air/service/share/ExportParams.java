/*
 * Carries every setting needed for one export or share job in public fields that callers fill
 * directly. This covers the source path, view angle and distance (single or per item), extra
 * transform matrices, file lists and encoding values. toString prints all of these for logging.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.service.share.export.TemplateAnimation;

import java.io.Serializable;
import java.util.Arrays;

import org.rajawali3d.math.Matrix4;

/**
 * Serializable, so an instance can travel between components in one piece.
 */
public class ExportParams implements Serializable {

    public ShareType mShareType;

    public String mSourcePath;
    public double mFov;
    /**
     * Per-item counterparts of mFov and mDistance, for jobs that need a different value for each
     * item.
     */
    public double[] mFovs;
    public double[] mDistances;
    public double mDistance;

    public Matrix4 mExtraMatrix;
    public Matrix4[] mExtraMatrixs;

    /**
     * One array for each file attribute (path, height, width, type). They are read separately, so
     * callers must fill each array for the same files.
     */
    public String[] mFilePaths;
    public int[] mFileHeights;
    public int[] mFileWidths;
    public int[] mFileTypes;

    /**
     * Stays null when the job uses no template animation.
     */
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType = null;
    public int mBitrate;
    /**
     * Defaults to 9800 unless the caller sets another value.
     */
    public int mDuration = 9800;
    public int mFps;
    public int mFileSize;
    public long mFileDuration;
    public int mQuality;

    @Override
    public String toString() {
        // Arrays are printed with Arrays.toString so their contents show, and a null array prints
        // as "null" instead of throwing.
        return "ExportParams{" +
                "mShareType=" + mShareType +
                ", mSourcePath='" + mSourcePath + '\'' +
                ", mFov=" + mFov +
                ", mFovs=" + Arrays.toString(mFovs) +
                ", mDistances=" + Arrays.toString(mDistances) +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mExtraMatrixs=" + Arrays.toString(mExtraMatrixs) +
                ", mFilePaths=" + Arrays.toString(mFilePaths) +
                ", mFileHeights=" + Arrays.toString(mFileHeights) +
                ", mFileWidths=" + Arrays.toString(mFileWidths) +
                ", mFileTypes=" + Arrays.toString(mFileTypes) +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mBitrate=" + mBitrate +
                ", mDuration=" + mDuration +
                ", mFps=" + mFps +
                ", mFileSize=" + mFileSize +
                ", mFileDuration=" + mFileDuration +
                '}';
    }
}
