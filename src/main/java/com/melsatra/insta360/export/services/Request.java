package com.melsatra.insta360.export.services;

import org.rajawali3d.math.Quaternion;

/**
 * An export of one photo or video into one output file. The type (see ARComposerConfig) decides
 * the projection of the output and whether it is encoded as a video.
 */
public class Request extends BaseRequest {

    private static final long serialVersionUID = 2786470129934457331L;

    protected double mFov;
    protected double mDistance;
    /**
     * Quality is 100 unless it is set. No range is enforced here.
     */
    protected int mQuality = 100;
    protected boolean mBatchProcesses;

    protected String mOffset;
    /**
     * The default 0.5 takes the middle frame: for a 10 s video, the frame at 5 s.
     */
    protected float mSeekPosition = 0.5f;
    /**
     * Hardware encoding and decoding are both on unless turned off.
     */
    protected boolean mUseHardwareEncoder = true;
    protected boolean mUseHardwareDecoder = true;
    protected Quaternion mInitOrientation;

    protected float mAngle;
    protected float mRadius;
    protected float mOffsetY;

    public Request(int type) {
        // The type is fixed at construction. mType is declared in BaseRequest.
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public double getFov() {
        return mFov;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public int getQuality() {
        return mQuality;
    }

    /**
     * Still images marked this way are handed to the service's batch processor, which renders
     * compatible requests together; video always goes through a single ExportTask.
     */
    public void setBatchProcesses(boolean batchProcesses) {
        mBatchProcesses = batchProcesses;
    }

    public boolean isBatchProcesses() {
        return mBatchProcesses;
    }

    /**
     * Stitching offset to use instead of the one stored in the input; null keeps the stored one.
     */
    public String getOffset() {
        return mOffset;
    }

    /**
     * Position of the frame taken from a video input when the output is an image, as a fraction of
     * the duration.
     */
    public float getSeekPosition() {
        return mSeekPosition;
    }

    public boolean useHardwareEncoder() {
        return mUseHardwareEncoder;
    }

    public boolean useHardwareDecoder() {
        return mUseHardwareDecoder;
    }

    public Quaternion getInitOrientation() {
        return mInitOrientation;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getRadius() {
        return mRadius;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    public String toString() {
        // Only the type, the view and batch fields, and the base part are listed. The other fields
        // of this class are left out.
        return "Request{mType=" + mType +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mQuality=" + mQuality +
                ", mBatchProcesses=" + mBatchProcesses +
                ", " + super.toString() + "}";
    }
}
