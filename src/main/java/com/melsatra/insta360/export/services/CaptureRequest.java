/*
 * Carries the settings for composing video clips into one export: background music source, its
 * offset and mix weight, the list of clip time ranges and the animation states, on top of the
 * shared BaseRequest fields. The class only stores and prints these values, and consumers read
 * them through the getters.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;

import java.io.Serializable;
import java.util.List;

/**
 * 视频切片合成请求
 */
public class CaptureRequest extends BaseRequest {

    private String mBgmUrl;
    private long mBgmOffset;
    private float mBgmWeight;

    private List<CaptureItem> mCaptureItems;
    private List<AnimationState> mAnimationStates;

    public String getBgmUrl() {
        return mBgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        mBgmUrl = bgmUrl;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    public List<CaptureItem> getCaptureItems() {
        return mCaptureItems;
    }

    public List<AnimationState> getAnimationStates() {
        return mAnimationStates;
    }

    public void setAnimationStates(List<AnimationState> animationStates) {
        mAnimationStates = animationStates;
    }

    public void setCaptureItems(List<CaptureItem> captureItems) {
        mCaptureItems = captureItems;
    }

    /**
     * Prints paths, size, crop and every list entry over several lines for logging.
     */
    @Override
    public String toString() {
        return "CaptureRequest{mInput=" + mInput + ", mOutput=" + mOutput + ", mWidth=" + mWidth + ", mHeight="
                + mHeight + "\n, mCropRect=" + mCropRect + ", mBgmUrl=" + mBgmUrl + ", mBgmOffset=" + mBgmOffset
                + ", mBgmWeight=" + mBgmWeight + "\n, mCaptureItems=" + mCaptureItems + "\n, mAnimationStates="
                + mAnimationStates + "\n}";
    }

    /**
     * One clip: a start and end time, both 0 by default, the speed it plays at and whether OST is
     * enabled.
     */
    public static class CaptureItem implements Serializable {

        /**
         * Fixed so serialized items stay readable across builds of this class.
         */
        private static final long serialVersionUID = -4210829136154186634L;

        public long startTime = 0;
        public long endTime = 0;
        public double playbackSpeed;
        public boolean enableOST;

        @Override
        public String toString() {
            return "CaptureItem{startTime=" + startTime + ", endTime=" + endTime + ", playbackSpeed=" + playbackSpeed
                    + ", enableOST=" + enableOST + "}";
        }
    }

}
