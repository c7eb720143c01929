package com.melsatra.insta360.arutils.vo;

/**
 * One fisheye lens: its calibration read from the offset string (circle centre and radius,
 * rotation, size of the original picture) and its fixed optics (field of view, blend width, and
 * the polynomial that maps an angle to a radius).
 */
public interface IFishEyeLens {

    double map(double x);

    float getCenterX();

    float getCenterY();

    float getCenterR();

    float getYawAngle();

    float getPitchAngle();

    float getRollAngle();

    int getOriginWidth();

    int getOriginHeight();

    int getLenVersion();

    int getOffsetVersion();

    int getFieldOfView();

    float getBlendWidth();

    /**
     * Only the calibration values read from the offset string can be set. The field of view, blend
     * width and map parameters are fixed, so they have getters alone.
     */
    void setCenterX(float centerX);

    void setCenterY(float centerY);

    void setCenterR(float centerR);

    void setYawAngle(float yawAngle);

    void setPitchAngle(float pitchAngle);

    void setRollAngle(float rollAngle);

    void setOriginWidth(int originWidth);

    void setOriginHeight(int originHeight);

    double[] getMapParams();
}
