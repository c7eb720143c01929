package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

/**
 * Java side of the native panorama renderer of libarcompose: draws camera frames kept as they
 * are (PlanarKeep) or stitched from the two fisheye circles with the pano offset
 * (DualFishEyeStitchingPlanar), rotated by the gyro matrix. GL calls run on the thread of the
 * current context.
 */
public class RendererBridge implements Renderer {
    private static final String TAG = "RendererBridge";

    static {
        // Runs on first use of the class; without the library every native call throws
        // UnsatisfiedLinkError.
        System.loadLibrary("arcompose");
    }

    private final RenderWay mRenderWay;
    private final String mOffset;
    private final boolean mOesTexture;
    private final int mWidth;
    private final int mHeight;
    private final boolean mMirror;
    private final GyroType mGyroType;
    private int mTargetFb;
    /**
     * 0 while no native renderer exists; render then returns -1 and setTargetFb only stores the
     * value.
     */
    private long mNativeHandle;

    private RendererBridge(RenderWay renderWay, String offset, boolean oesTexture, int width, int height, boolean mirror, GyroType gyroType) {
        mRenderWay = renderWay;
        mOffset = offset;
        mOesTexture = oesTexture;
        mWidth = width;
        mHeight = height;
        mMirror = mirror;
        mGyroType = gyroType;
    }

    public static RendererBridge createRenderer(RenderWay renderWay, String offset, boolean oesTexture, int width, int height,
                                                boolean mirror, GyroType gyroType) {
        return new RendererBridge(renderWay, offset, oesTexture, width, height, mirror, gyroType);
    }

    /**
     * Output size for an input of inputWidth x inputHeight. A zero output width (or height)
     * is taken from the other side: 2:1 for a stitched picture, the input's aspect otherwise;
     * sizes are even.
     */
    public static Resolution getOutputSize(RenderWay renderWay, int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        if (renderWay == RenderWay.DirectDecoding || (outputWidth <= 0 && outputHeight <= 0)) {
            return new Resolution(inputWidth, inputHeight);
        }
        // When both output sizes are given, they are kept and only made even. Example: stitched
        // with output 0x1081 gives width round(1081 × 2) = 2162, then 2162x1080 after the even
        // mask.
        double aspect = renderWay == RenderWay.DualFishEyeStitchingPlanar ? 2.0 : (double) inputWidth / inputHeight;
        if (outputWidth <= 0) {
            outputWidth = (int) Math.round(outputHeight * aspect);
        } else if (outputHeight <= 0) {
            outputHeight = (int) Math.round(outputWidth / aspect);
        }
        return new Resolution(outputWidth & ~1, outputHeight & ~1);
    }

    @Override
    public int init() {
        if (mRenderWay == RenderWay.DirectDecoding) {
            Log.e(TAG, "direct decoding has no renderer");
            return -1;
        }
        // The enums cross as ordinals, so their order is shared with libarcompose.
        mNativeHandle = nativeCreate(mRenderWay.ordinal(), mOffset, mOesTexture, mWidth, mHeight, mMirror, mGyroType.ordinal());
        if (mNativeHandle == 0) {
            Log.e(TAG, "native renderer not created: " + mRenderWay + ", " + mWidth + "x" + mHeight);
            return -1;
        }
        // A target set before init was only stored; it reaches the native side here.
        nativeSetTargetFb(mNativeHandle, mTargetFb);
        return 0;
    }

    @Override
    public void deInit() {
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            // Zeroed so a second deInit, or a render after it, does not use the released handle.
            mNativeHandle = 0;
        }
    }

    @Override
    public void setTargetFb(int fbo) {
        mTargetFb = fbo;
        if (mNativeHandle != 0) {
            nativeSetTargetFb(mNativeHandle, fbo);
        }
    }

    @Override
    public int render(int textureId, float[] texMatrix, float[] gyroMatrix) {
        if (mNativeHandle == 0) {
            return -1;
        }
        return nativeRender(mNativeHandle, textureId, texMatrix, gyroMatrix);
    }

    private static native long nativeCreate(int renderWay, String offset, boolean oesTexture, int width, int height,
                                            boolean mirror, int gyroType);

    private static native void nativeSetTargetFb(long handle, int fbo);

    private static native int nativeRender(long handle, int textureId, float[] texMatrix, float[] gyroMatrix);

    private static native void nativeRelease(long handle);
}
