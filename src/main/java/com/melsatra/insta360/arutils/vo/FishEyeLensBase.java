/*
 * Holds one fisheye lens's calibration: a circle center and radius, yaw, pitch and roll, source
 * image size, version codes, field of view, blend width and a quartic mapping. Subclasses pass a
 * fixed field of view and blend width to the constructor, and they must fill mapParams before map
 * or getMapParams is used. Position and angle fields start at defaults and change only through the
 * setters, as parseOffset does for each lens.
 */
package com.melsatra.insta360.arutils.vo;

public abstract class FishEyeLensBase implements IFishEyeLens {
    /**
     * Defaults of 575 stay in effect until setCenterX, setCenterY or setCenterR is called.
     */
    private float centerX = 575;
    private float centerY = 575;
    private float centerR = 575;
    private float yawAngle = 0;
    private float pitchAngle = 0;
    private float rollAngle = 0;
    private int originWidth = 1440;
    private int originHeight = 2880;
    /**
     * The constructor always overwrites this default, so it never survives construction.
     */
    private int lenVersion = LENSTYPE.B_HUAKE.getType();
    private int offsetVersion = 1;
    /**
     * Five coefficients, highest power first; the base never assigns it, so it is null until a
     * subclass constructor sets it.
     */
    protected double mapParams[];
    private int fieldOfView;
    private int horizontalAngleUsed;
    private float blendWidth;

    public FishEyeLensBase(int lenVersion, int offsetVersion, int fieldOfView, float blendWidth) {
        this.lenVersion = lenVersion;
        this.offsetVersion = offsetVersion;
        this.fieldOfView = fieldOfView;
        this.blendWidth = blendWidth;
    }


    @Override
    public double map(double x) {
        // Quartic in x with mapParams[0] on x^4 down to mapParams[4] as the constant; for example,
        // params {0,0,0,2,1} give map(3) = 7. Throws if the array is null or has fewer than five
        // entries.
        return mapParams[0] * Math.pow(x, 4) + mapParams[1] * Math.pow(x, 3) + mapParams[2] * Math.pow(x, 2) + mapParams[3] * x + mapParams[4];
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public float getCenterR() {
        return centerR;
    }

    @Override
    public float getYawAngle() {
        return yawAngle;
    }

    @Override
    public float getPitchAngle() {
        return pitchAngle;
    }

    @Override
    public float getRollAngle() {
        return rollAngle;
    }

    @Override
    public int getOriginWidth() {
        return originWidth;
    }

    @Override
    public int getOriginHeight() {
        return originHeight;
    }

    @Override
    public int getLenVersion() {
        return lenVersion;
    }

    @Override
    public int getOffsetVersion() {
        return offsetVersion;
    }

    @Override
    public int getFieldOfView() {
        return fieldOfView;
    }

    @Override
    public float getBlendWidth() {
        return blendWidth;
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void setCenterR(float centerR) {
        this.centerR = centerR;
    }

    @Override
    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    @Override
    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    @Override
    public void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    @Override
    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    @Override
    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    @Override
    public double[] getMapParams() {
        // Returns the stored array itself, so changing its entries changes what map computes.
        return mapParams;
    }

    @Override
    public String toString() {
        // Reports every field except mapParams.
        return "FishEyeLens{" +
                "centerX=" + centerX +
                ", centerY=" + centerY +
                ", centerR=" + centerR +
                ", yawAngle=" + yawAngle +
                ", pitchAngle=" + pitchAngle +
                ", rollAngle=" + rollAngle +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", fieldOfView=" + fieldOfView +
                ", horizontalAngleUsed=" + horizontalAngleUsed +
                ", blendWidth=" + blendWidth +
                ", lenVersion=" + lenVersion +
                ", offsetVersion=" + offsetVersion +
                '}';
    }

}
