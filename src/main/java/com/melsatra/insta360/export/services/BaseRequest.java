/*
 * Holds the settings of one export job: input and output paths, bitrate, output size, crop
 * rectangle, transform matrices, metadata, filter, sticker, notification text and free-form
 * options. It is Serializable, so a whole request can be passed on as one object. Callers fill it
 * through setters. Package code then calls generateId to give it an MD5-derived id, and
 * calculateWidthAndHeight to fill in any output size or crop left at zero from the metadata and
 * the input's model type.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.io.Serializable;
import java.util.HashMap;

import org.rajawali3d.math.Matrix4;

public abstract class BaseRequest implements IRequest, Serializable {

    /**
     * Kept fixed so that serialized requests still deserialize across builds, as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -5368536007121250301L;

    protected String mId;

    protected String mInput;
    protected String mOutput;
    protected int mType;
    protected int mBitrate;

    protected int mWidth;
    protected int mHeight;
    protected int mColor;
    protected CropRect mCropRect;
    /**
     * Both matrices start as fresh non-null Matrix4 objects, so the getters return a matrix even
     * when no setter was called.
     */
    protected Matrix4 mPostMatrix = new Matrix4();
    protected Matrix4 mPreMatrix = new Matrix4();

    protected ARMetadata mMetadata;
    protected ExtraDataOperator.Data mData;
    protected boolean mUseSeamless;

    /**
     * Starts non-null; setExtraGPUImageFilter replaces the object rather than changing it in
     * place.
     */
    protected FilterParam mFilterParam = new FilterParam();
    protected StickerInfo mStickerInfo;

    protected boolean mIsFragmentFormat;

    protected boolean mIsForegroundTask;
    protected String mNotificationTitle;
    protected String mNotificationContent;

    protected HashMap<String, Object> mOptions = new HashMap<>();

    /**
     * Set to true by calculateWidthAndHeight for planar exports of spherical top-bottom or
     * left-right sources. That method never clears it, so an earlier true stays true.
     */
    protected boolean mNeedPanoInfo;

    BaseRequest() {
    }

    /**
     * Hashes toString plus the current time in milliseconds, so two requests with identical fields
     * still get different ids unless both are generated in the same millisecond. On the first call
     * mId is still null inside that string.
     */
    void generateId() {
        mId = new Md5FileNameGenerator().generate(this.toString() + "_" + System.currentTimeMillis());
    }

    /**
     * mMetadata must already be set whenever width or height is zero, because both are then copied
     * from it. Afterwards the output size is non-zero as long as the metadata's size is.
     */
    void calculateWidthAndHeight() {
        if (0 == mWidth || 0 == mHeight) {
            mWidth = mMetadata.getWidth();
            mHeight = mMetadata.getHeight();
        }

        if (null == mCropRect) {
            mCropRect = new CropRect();
        }
        // An empty crop rectangle becomes the whole output frame, for example 0,0 to 3840,1920 for
        // a 3840x1920 output.
        if (0 == mCropRect.getWidth() || 0 == mCropRect.getHeight()) {
            mCropRect.left = 0;
            mCropRect.top = 0;
            mCropRect.right = mWidth;
            mCropRect.bottom = mHeight;

            // For planar outputs the crop is cut to a 2:1 panorama based on the input's layout.
            // Top-bottom keeps the width, so a 3840x3840 output crops to 3840x1920 (an odd width
            // truncates when halved). Left-right keeps the height, so a 7680x1920 output crops to
            // 3840x1920.
            if (ARComposerConfig.isPlanarType(mType)) {
                ISource source = SourceFactory.create(mInput);
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mWidth;
                    mCropRect.bottom = mWidth / 2;

                    mNeedPanoInfo = true;
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    mCropRect.left = 0;
                    mCropRect.top = 0;
                    mCropRect.right = mHeight * 2;
                    mCropRect.bottom = mHeight;

                    mNeedPanoInfo = true;
                }
            }
        }
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isForegroundTask() {
        return mIsForegroundTask;
    }

    @Override
    public String notificationTitle() {
        return mNotificationTitle;
    }

    @Override
    public String notificationContent() {
        return mNotificationContent;
    }

    public void setForegroundTask(boolean foregroundTask) {
        mIsForegroundTask = foregroundTask;
    }

    public void setNotificationTitle(String notificationTitle) {
        mNotificationTitle = notificationTitle;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public String getInput() {
        return mInput;
    }

    public String getOutput() {
        return mOutput;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setNotificationContent(String notificationContent) {
        mNotificationContent = notificationContent;
    }

    public void setNeedPanoInfo(boolean needPanoInfo) {
        mNeedPanoInfo = needPanoInfo;
    }

    public boolean needPanoInfo() {
        return mNeedPanoInfo;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Replaces the metadata that calculateWidthAndHeight reads its default size from.
     */
    public void updateMetadata(ARMetadata metadata) {
        mMetadata = metadata;
    }

    public void updateExtraData(ExtraDataOperator.Data data) {
        mData = data;
    }

    public ARMetadata getMetadata() {
        return mMetadata;
    }

    public ExtraDataOperator.Data getExtraData() {
        return mData;
    }

    public void setExtraGPUImageFilter(GPUImageFilter gpuImageFilter) {
        mFilterParam = FilterParam.create(gpuImageFilter);
    }

    public FilterParam getFilterParam() {
        return mFilterParam;
    }

    public void setSticker(StickerInfo sticker) {
        mStickerInfo = sticker;
    }

    public StickerInfo getSticker() {
        return mStickerInfo;
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setFragmentFormat(boolean fragmentFormat) {
        mIsFragmentFormat = fragmentFormat;
    }

    public boolean isFragmentFormat() {
        return mIsFragmentFormat;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public boolean useSeamless() {
        return mUseSeamless;
    }

    public void setCropRect(CropRect cropRect) {
        mCropRect = cropRect;
    }

    public CropRect getCropRect() {
        return mCropRect;
    }

    /**
     * Overwrites any value already stored under the same key.
     */
    public void setOption(String key, Object value) {
        mOptions.put(key, value);
    }

    /**
     * Returns the live map, so changes the caller makes to it change this request.
     */
    public HashMap<String, Object> getOptions() {
        return mOptions;
    }

    /**
     * Used by generateId as its hash input; mType, mColor, mOptions and mNeedPanoInfo are not part
     * of this string.
     */
    @Override
    public String toString() {
        return "mId='" + mId + '\'' +
                ", mInput='" + mInput + '\'' +
                ", mOutput='" + mOutput + '\'' +
                ", mBitrate=" + mBitrate +

                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mCropRect=" + mCropRect +
                ", mPostMatrix=" + mPostMatrix +
                ", mPreMatrix=" + mPreMatrix +

                ", mMetadata=" + mMetadata +
                ", mData=" + mData +
                ", mUseSeamless=" + mUseSeamless +

                ", mFilterParam='" + mFilterParam + '\'' +
                ", mStickerInfo=" + mStickerInfo +

                ", mIsFragmentFormat=" + mIsFragmentFormat +

                ", mIsForegroundTask=" + mIsForegroundTask +
                ", mNotificationTitle='" + mNotificationTitle + '\'' +
                ", mNotificationContent='" + mNotificationContent + '\'';
    }
}
