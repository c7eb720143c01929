/*
 * Turns gyro and accelerometer samples stored in a file's extra data into rotation matrices for
 * video timestamps. Samples are fed in order to a GyroStabilizer, and getMatrix finds the sample
 * for a pts by binary search or by walking forward from mDecIndex. A backward seek or a jump of
 * over 400 ms rebuilds the stabilizer from about 100 ms of history. The last result is cached by
 * pts.
 */
package com.melsatra.arplayer;

import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.insta360.arutils.protobuf.GyroInfo;
import com.melsatra.insta360.arutils.protobuf.PBExtraData;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.protobuf.PBGyroDataType;
import com.melsatra.insta360.arutils.protobuf.PBUtils;

import java.io.IOException;
import java.util.List;

/**
 * 陀螺仪信息解码器（陀螺仪防抖）
 */
public class GyroStabilizerDecoder {
    private static final String TAG = GyroStabilizerDecoder.class.getSimpleName();

    private GyroStabilizer mStabilizer;
    private List<GyroInfo> mGyroInfos;
    private boolean mIsDefaultApplyed;
    private boolean mApply;
    private PBGyroDataType mGyroDataType;
    private long mTimeOffsetMs;

    private boolean mReleased;

    private float [] mAccels = new float[3];
    private float [] mGyro = new float[3];
    private double [] mMatrix = new double[9];
    /**
     * Long.MAX_VALUE makes the first getMatrix call take the flush path, because every real pts is
     * smaller.
     */
    private long mPreviousRequestPtsUs = Long.MAX_VALUE;
    private final float [] mPreviousResultMatrix = new float[16];
    /**
     * Index of the next sample not yet fed to the stabilizer; set to endIdx+1 after each flush.
     */
    private int mDecIndex = -1;

    public GyroStabilizerDecoder(String uriString) {
        PBExtraDataOperator extraDataOperator = new PBExtraDataOperator(uriString);
        try {
            PBExtraData pbExtraData = extraDataOperator.getPBExtraData();
            // With no extra data, mGyroInfos stays null and mApply stays false, so getMatrix
            // returns null and forceApply refuses.
            if (pbExtraData == null) {
                Log.i(TAG, "no gyro data");
            } else {
                mGyroInfos = PBUtils.toList(pbExtraData.gyrodata.gyroData);
                mIsDefaultApplyed = pbExtraData.gyrodata.isApply;
                mTimeOffsetMs = pbExtraData.gyrodata.timeoffset;
                mGyroDataType = pbExtraData.gyrodata.type;
                mApply = mIsDefaultApplyed;
                if (mGyroInfos.isEmpty()) {
                    mApply = false;
                    Log.i(TAG, "gyro infos empty");
                } else {
                    Log.i(TAG, "gyro item count: " + mGyroInfos.size()
                            + ", default apply: " + mIsDefaultApplyed
                            + ", time offset: " + mTimeOffsetMs
                            + ", type: " + mGyroDataType
                            + ", first: " + mGyroInfos.get(0).getTimestamp());
                }
            }
        } catch (IOException e) {
            mApply = false;
            Log.i(TAG, "gyro data read parse io error");
        }
    }

    private void release() {
        if (!mReleased) {
            mReleased = true;
            if (mStabilizer != null) {
                mStabilizer.release();
                mStabilizer = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Removes the file's time offset and converts ms to us; for example, a timestamp of 1500 ms
     * with an offset of 500 ms gives 1,000,000 us.
     */
    private long gyroTimestampToPtsUs(long timestampMs) {
        return (timestampMs - mTimeOffsetMs) * 1000;
    }

    private void gyroFlush() {
        Log.i(TAG, "flush");
        if (mStabilizer != null) {
            mStabilizer.release();
            mStabilizer = null;
        }
    }

    /**
     * Creates the stabilizer lazily after a flush, using device type 2 for air data and 1
     * otherwise. The air axes x and z are negated for both sensors, and the raw ms timestamp is
     * given in seconds, so 1500 ms becomes 1.5 s.
     */
    private void feedGyro(GyroInfo oddGyroInfo) {
        if (mStabilizer == null) {
            int deviceType = 1;
            if (mGyroDataType == PBGyroDataType.PBGyroDataType_air) {
                deviceType = 2;
            } else if (mGyroDataType == PBGyroDataType.PBGyroDataType_nano) {
                deviceType = 1;
            }
            mStabilizer = new GyroStabilizer(deviceType, 4);
        }

        mAccels[0] = (float)oddGyroInfo.getGravity_x();
        mAccels[1] = (float)oddGyroInfo.getGravity_y();
        mAccels[2] = (float)oddGyroInfo.getGravity_z();
        mGyro[0] = (float)oddGyroInfo.getRotation_x();
        mGyro[1] = (float)oddGyroInfo.getRotation_y();
        mGyro[2] = (float)oddGyroInfo.getRotation_z();

        if (mGyroDataType == PBGyroDataType.PBGyroDataType_air) {
            // air的重力感应方向为负方向
            mAccels[0] = -mAccels[0];
            mAccels[2] = -mAccels[2];
            // air的陀螺仪感应方向为负方向
            mGyro[0] = -mGyro[0];
            mGyro[2] = -mGyro[2];
        }

        double timestampS = oddGyroInfo.getTimestamp() / 1000d;
        mStabilizer.inputGyroData(mAccels, mGyro, timestampS);
    }

    /**
     * 根据当前已经处理的陀螺仪信息计算旋转矩阵
     * @param withoutYawRotation true时使用不含偏航旋转的矩阵
     * @return 3x3的旋转矩阵，为了方便OpenGL接口传参放进float [16]里
     */
    private float [] fetchGyroMatrix(boolean withoutYawRotation) {
        if (!withoutYawRotation) {
            mStabilizer.getPredictedMatrix(mMatrix, 0);
        } else {
            mStabilizer.getPredictedMatrixWithoutYawRoation(mMatrix, 0);
        }
        float [] matrix = new float[16];
        matrix3x3To4x4(mMatrix, matrix);
        return matrix;
    }

    /**
     * Returns the last index whose pts is at or below ptsUs, or 0 if every sample is later. For
     * samples at 0, 10000 and 20000 us, search(15000) tests mid 1 and moves left to 1, then tests
     * mid 2 and moves right to 1, returning 1. Rounding mid up keeps the loop moving when left =
     * mid.
     */
    private int search(long ptsUs) {
        int left = 0;
        int right = mGyroInfos.size() - 1;
        while (left != right) {
            int mid = (left + right + 1) / 2;
            long midPtsUs = gyroTimestampToPtsUs(mGyroInfos.get(mid).getTimestamp());
            if (midPtsUs > ptsUs) {
                right = mid - 1;
            } else {
                left = mid;
            }
        }
        return left;
    }

    public float [] getMatrix(long ptsUs, boolean withoutYawRotation) {
        if (!mApply) {
            return null;
        }

        // Returns a copy so callers cannot change the cached matrix.
        if (ptsUs == mPreviousRequestPtsUs) {
            return mPreviousResultMatrix.clone();
        }

        // 只在陀螺仪数据的时间范围内返回陀螺仪矩阵
        long gyroTimestampMin = gyroTimestampToPtsUs(mGyroInfos.get(0).getTimestamp());
        if (ptsUs < gyroTimestampMin) {
            return null;
        }
        long gyroTimestampMax = gyroTimestampToPtsUs(mGyroInfos.get(mGyroInfos.size()-1).getTimestamp());
        if (ptsUs > gyroTimestampMax) {
            return null;
        }
        float [] resultMatrix = null;
        // A backward seek, or a jump of more than 400 ms past the last request, resets the
        // stabilizer. It is then fed from the sample at or before ptsUs-100 ms up to the one at or
        // before ptsUs, and the matrix is read after the last of these.
        if (ptsUs < mPreviousRequestPtsUs || ptsUs > mPreviousRequestPtsUs + 400*1000) {
            Log.i(TAG, "flush... previous ptsUs: " + mPreviousRequestPtsUs + ", cur: " + ptsUs);
            gyroFlush();
            int beginIdx = search(ptsUs - 100*1000);
            int endIdx = search(ptsUs);
            for (int i = beginIdx; i < endIdx; i++) {
                GyroInfo info = mGyroInfos.get(i);
                feedGyro(info);
            }
            GyroInfo info = mGyroInfos.get(endIdx);
            feedGyro(info);
            resultMatrix = fetchGyroMatrix(withoutYawRotation);
            // 将mDecIndex直接调整为endIdx+1
            mDecIndex = endIdx + 1;
        } else { // 向后穿越gyroData，期间的旋转全部累积到下一张默认矩阵
            // Feeds samples from mDecIndex until reaching one whose successor lies past ptsUs, or
            // the last sample, and reads the matrix after it. At least one sample is fed per call
            // while any remain; once all are fed, the result is null.
            while (mDecIndex < mGyroInfos.size()) {
                if (mDecIndex == mGyroInfos.size() - 1
                    || gyroTimestampToPtsUs(mGyroInfos.get(mDecIndex + 1).getTimestamp()) > ptsUs) {
                    GyroInfo info = mGyroInfos.get(mDecIndex);
                    mDecIndex++;
                    feedGyro(info);
                    resultMatrix = fetchGyroMatrix(withoutYawRotation);
                    break;
                } else {
                    GyroInfo info = mGyroInfos.get(mDecIndex);
                    mDecIndex++;
                    feedGyro(info);
                }
            }
        }
        // Only non-null results update the cache, so a failed lookup leaves the previous pts and
        // matrix in place.
        if (resultMatrix == null) {
            Log.w(TAG, "no matrix at ptsUs: " + ptsUs);
        } else {
            mPreviousRequestPtsUs = ptsUs;
            System.arraycopy(resultMatrix, 0, mPreviousResultMatrix, 0, resultMatrix.length);
        }
        return resultMatrix;
    }

    public boolean isDefaultApplyed() {
        return mIsDefaultApplyed;
    }

    public void forceApply(boolean apply) {
        if (mGyroInfos == null || mGyroInfos.isEmpty()) {
            Log.w(TAG, "no gyro data");
        } else {
            mApply = apply;
        }
    }

    private static void await(Object waiter) {
        try {
            waiter.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each row of the 3x3 into the first three slots of a 4-float group and sets only
     * dst[15] to 1 in the last group, so src[3..5] land in dst[4..6].
     */
    private static void matrix3x3To4x4(double [] src, float [] dst) {
        dst[0] = (float)src[0];
        dst[1] = (float)src[1];
        dst[2] = (float)src[2];
        dst[3] = 0;
        dst[4] = (float)src[3];
        dst[5] = (float)src[4];
        dst[6] = (float)src[5];
        dst[7] = 0;
        dst[8] = (float)src[6];
        dst[9] = (float)src[7];
        dst[10] = (float)src[8];
        dst[11] = 0;
        dst[12] = 0;
        dst[13] = 0;
        dst[14] = 0;
        dst[15] = 1;
    }
}
