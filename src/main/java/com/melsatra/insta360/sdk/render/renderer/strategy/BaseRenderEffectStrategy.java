/*
 * Holds the camera settings for one render effect: field of view and camera distance, each with a
 * current value and inclusive bounds, kept separately for render mode 0 and for every other mode.
 * It also holds an X-axis angle with bounds and an optional Y angle. Subclasses supply the values
 * in initParams, which the constructor calls. Setters quietly drop out-of-range values, and
 * changeDefaultOrientation combines the stored angles with an incoming orientation.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public abstract class BaseRenderEffectStrategy implements IRenderEffectStrategy, Serializable {

    private static final long serialVersionUID = 7479048298019459433L;

    /**
     * 镜头视角
     */
    protected double mNormalFov;
    /**
     * Inclusive bounds that setFov checks for render mode 0.
     */
    protected double mNormalMinFov;
    protected double mNormalMaxFov;

    /**
     * VR values are used for every renderMode other than 0, not only for one specific code.
     */
    protected double mVRFov;
    protected double mVRMinFov;
    protected double mVRMaxFov;

    /**
     * 镜头距离
     */
    protected double mNormalDistance;
    /**
     * Inclusive bounds that setCameraDistance checks for render mode 0.
     */
    protected double mNormalMinDistance;
    protected double mNormalMaxDistance;

    protected double mVRDistance;
    protected double mVRMinDistance;
    protected double mVRMaxDistance;

    /**
     * 镜头旋转角度
     */
    protected double mDegreeX;

    /**
     * 绕着x轴旋转角度最小值
     */
    protected double mMinDegreeX = -90;
    /**
     * 绕着x轴旋转角度最大值
     */
    protected double mMaxDegreeX = 90;
    /**
     * 绕着y轴旋转角度
     */
    protected double mDegreeY = Double.MAX_VALUE;

    /**
     * Base field initializers such as the -90 and 90 X limits run before this body, so values
     * assigned in initParams override them. Subclass field initializers, however, run after
     * initParams and would overwrite what it set.
     */
    public BaseRenderEffectStrategy() {
        initParams();
    }

    protected abstract void initParams();

    @Override
    public double getFov(int renderMode) {
        return renderMode == 0 ? mNormalFov : mVRFov;
    }

    @Override
    public void setFov(int renderMode, double fov) {
        // An out-of-range value is ignored and the old one is kept. For example, with bounds 30 to
        // 120, setFov(0, 150) leaves mNormalFov unchanged, while setFov(0, 120) is accepted.
        if (renderMode == 0) {
            if (mNormalMinFov <= fov && mNormalMaxFov >= fov) {
                this.mNormalFov = fov;
            }
        } else {
            if (mVRMinFov <= fov && mVRMaxFov >= fov) {
                this.mVRFov = fov;
            }
        }
    }

    @Override
    public double getMaxFov(int renderMode) {
        return renderMode == 0 ? mNormalMaxFov : mVRMaxFov;
    }

    @Override
    public double getMinFov(int renderMode) {
        return renderMode == 0 ? mNormalMinFov : mVRMinFov;
    }

    @Override
    public double getCameraDistance(int renderMode) {
        return renderMode == 0 ? mNormalDistance : mVRDistance;
    }

    @Override
    public void setCameraDistance(int renderMode, double distance) {
        // Same inclusive check as setFov. A rejected distance changes nothing and raises no error.
        if (renderMode == 0) {
            if (mNormalMinDistance <= distance && mNormalMaxDistance >= distance) {
                this.mNormalDistance = distance;
            }
        } else {
            if (mVRMinDistance <= distance && mVRMaxDistance >= distance) {
                this.mVRDistance = distance;
            }
        }
    }

    @Override
    public double getMaxCameraDistance(int renderMode) {
        return renderMode == 0 ? mNormalMaxDistance : mVRMaxDistance;
    }

    @Override
    public double getMinCameraDistance(int renderMode) {
        return renderMode == 0 ? mNormalMinDistance : mVRMinDistance;
    }

    @Override
    public double getDegreeX() {
        return mDegreeX;
    }

    @Override
    public void setDegreeX(double degreeX) {
        // Accepts values from mMinDegreeX to mMaxDegreeX inclusive. With the defaults, 90 is kept
        // and 91 is ignored.
        if (mMinDegreeX <= degreeX && mMaxDegreeX >= degreeX) {
            this.mDegreeX = degreeX;
        }
    }

    @Override
    public double getMaxDegreeX() {
        return mMaxDegreeX;
    }

    @Override
    public double getMinDegreeX() {
        return mMinDegreeX;
    }

    /**
     * Builds a new orientation from the stored X angle (in degrees, converted to radians) and
     * angles taken from the given quaternion.
     */
    @Override
    public Quaternion changeDefaultOrientation(Quaternion quaternion) {

        double[] eulerAngle = QuaternionUtils.quaternion2euler(quaternion);

        // mDegreeY left at Double.MAX_VALUE means "not set", so the first Euler angle of the input
        // is kept. The second Euler angle always passes through unchanged as the third argument.
        Quaternion newQuaternion = QuaternionUtils.angleQuaternion(Math.toRadians(getDegreeX()),
                mDegreeY != Double.MAX_VALUE ? Math.toRadians(mDegreeY) : eulerAngle[0],
                eulerAngle[1]);

        return newQuaternion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mNormalFov=" + mNormalFov +
                ", mNormalMinFov=" + mNormalMinFov +
                ", mNormalMaxFov=" + mNormalMaxFov +
                ", mVRFov=" + mVRFov +
                ", mVRMinFov=" + mVRMinFov +
                ", mVRMaxFov=" + mVRMaxFov +
                ", mNormalDistance=" + mNormalDistance +
                ", mNormalMinDistance=" + mNormalMinDistance +
                ", mNormalMaxDistance=" + mNormalMaxDistance +
                ", mVRDistance=" + mVRDistance +
                ", mVRMinDistance=" + mVRMinDistance +
                ", mVRMaxDistance=" + mVRMaxDistance +
                ", mDegreeX=" + mDegreeX +
                ", mMinDegreeX=" + mMinDegreeX +
                ", mMaxDegreeX=" + mMaxDegreeX +
                '}';
    }

}
