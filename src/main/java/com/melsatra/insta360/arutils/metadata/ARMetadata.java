/*
 * Holds metadata read for one image or video: offset and comment strings, frame size, bitrate,
 * duration, an error code, projection and stereo types, and device make, model and creation time.
 * It is a Serializable bean whose fields are package-private, so classes in the same package can
 * set them directly as well as through the setters.
 */
package com.melsatra.insta360.arutils.metadata;

import java.io.Serializable;

public class ARMetadata implements Serializable {
    /**
     * Fixed so that serialised instances stay readable while the class shape is compatible;
     * changing it makes existing serialised data fail to deserialise.
     */
    private static final long serialVersionUID = -4941405884277131535L;
    String mOffset;
    String mComment;
    int mWidth;
    int mHeight;
    int mBitrate;
    long mDurtation;
    /**
     * Zero, the default, means a successful read; there is no setter, and ARMetadataRetriever
     * caches an instance only while this is 0.
     */
    int mError = 0;
    String mProjectionType;
    String mStereoType;
    /**
     * 设备厂商
     */
    String mMake;

    /**
     * 设备类型
     */
    String mModel;
    /**
     * 文件创建时间
     */
    String mCreateTime;

    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String mOffset) {
        this.mOffset = mOffset;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public String getComment() {
        return mComment;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * Returns the int field widened to long, although the setter takes an int.
     */
    public long getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }

    public void setDurtation(long mDurtation) {
        this.mDurtation = mDurtation;
    }

    public long getDurtation() {
        return mDurtation;
    }

    public int getError() {
        return mError;
    }

    public String getStereoType() {
        return mStereoType;
    }

    public void setStereoType(String mStereoType) {
        this.mStereoType = mStereoType;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String mProjectionType) {
        this.mProjectionType = mProjectionType;
    }

    public String getMake() {
        return mMake;
    }

    public void setMake(String mMake) {
        this.mMake = mMake;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    @Override
    public String toString() {
        // Lists the size, bitrate, duration, error and type fields but leaves out make, model and
        // creation time.
        return "ARMetadata{" +
                "mOffset='" + mOffset + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mBitrate=" + mBitrate +
                ", mDurtation=" + mDurtation +
                ", mError=" + mError +
                ", mProjectionType=" + mProjectionType +
                ", mStereoType=" + mStereoType +
                '}';
    }
}
