/*
 * Renders each exported frame through a panorama renderer into the editor's target frame buffer.
 * init gets a renderer from the callback, sets it up on the current EGL context with the viewport
 * size, wraps the input texture as a source sized from the file's metadata, and renders once.
 * filter then swaps in each frame's texture id, applies the frame's gyro matrix when the decoder
 * has it enabled, sets camera and orientation from interpolated keyframe states, and renders
 * again. deinit tears the renderer down only if init finished, and init must run before filter or
 * calculate because both use the renderer it creates.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;

public class CaptureTextureProcessor implements TextureFilter {
    private static final String TAG = "FCTextureProcessor";
    private CaptureRequest mCaptureRequest;
    private Callback mCallback;
    private Insta360PanoRenderer mRenderer;

    private boolean mInited;

    /**
     * Keyframes from the request. applyTransformation reads the first and last of them, so the
     * list must hold at least one.
     */
    private List<FrameAnimation.AnimationState> mAnimationStates;

    public CaptureTextureProcessor(Context context, CaptureRequest captureRequest, Callback callback) {
        this.mCaptureRequest = captureRequest;
        mContext = context;
        this.mCallback = callback;
        mAnimationStates = mCaptureRequest.getAnimationStates();
        mSource = SourceFactory.create(mCaptureRequest.getInput());

        // Only video sources get a gyro decoder; for any other type it stays null, and frames keep
        // the post matrix from the request.
        if(mSource.getType() == SOURCE_TYPE.VIDEO){
            mGyroDecoder = new GyroStabilizerDecoder(captureRequest.getInput());
            Log.i("gyro", "apply:" + mGyroDecoder.isDefaultApplyed());
        }
    }

    private Context mContext;
    private GyroStabilizerDecoder mGyroDecoder;
    private ISource mSource;

    @Override
    public int init(int width, int height, boolean isOESTexture, int target, boolean yRotated) {

        // Uses whatever EGL context is current on the calling thread, and its GL object is passed
        // to the renderer's surface callbacks.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();

        boolean useGyroVideo = false;
        if(mGyroDecoder != null){
            useGyroVideo = mGyroDecoder.isDefaultApplyed();
        }

        mRenderer = mCallback.getRenderer(mSource, useGyroVideo);
        // The renderer draws into the editor's frame buffer rather than to a screen.
        mRenderer.getPostProcessingManager().setTargetFb(target);
        mRenderer.onResume();
        // The -1 sizes are followed at once by a size change to the callback's viewport width and
        // height.
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mCallback.getViewportWidth(), mCallback.getViewportHeight());

        com.melsatra.nativeutils.Log.i(TAG, " target:" + target);

        // The input texture's dimensions come from the source file's metadata, not from the width
        // and height passed to init.
        int textureWidth = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getWidth();
        int textureHeight = ARMetadataRetriever.getInstance().getARMetadata(mSource.getData().toString(), mSource.getType()).getHeight();

        TextureSource inputSource = (TextureSource) SourceFactory.createSourceFromTexture(textureWidth, textureHeight);

        // The file's offset string is copied onto the texture source, which then becomes the
        // renderer's texture.
        String offset = ARMetadataRetriever.getInstance().getOffset(mSource.getData().toString(), mSource.getType());
        inputSource.updateOffset(offset);
        inputSource.setIsOESTexture(isOESTexture);
        mRenderer.setTextureDirty(inputSource);



        List<IPostProcessingComponent> components = mRenderer.getPostProcessingManager().getComponents();
        // The last post-processing component gets the yRotated flag, and when that component is a
        // render pass the model is also drawn back-sided.
        IPostProcessingComponent last = components.get(components.size() - 1);
        ((IManagedComponent) last).setRotated(yRotated);

        if (last instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(yRotated);
        }

        com.melsatra.nativeutils.Log.i(TAG, " yRotated:" + yRotated);

        int offsetX = mCallback.getViewportOffsetX();
        int offsetY = mCallback.getViewportOffsetY();

        mRenderer.getPostProcessingManager().setTargetFbOffsetX(offsetX);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(offsetY);

        // A first frame is rendered here, before mInited is set.
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        mInited = true;
        // Face culling and depth testing are left disabled after every render, both here and in
        // filter.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public int filter(Frame frame) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl.eglGetCurrentContext();
        // Points the renderer's existing texture object at this frame's texture id.
        mRenderer.getTextureHolder().getTexture().setTextureId(frame.textureId);

        if(mGyroDecoder != null && mGyroDecoder.isDefaultApplyed()) {
            // 更新陀螺仪
            float[] matrix = mGyroDecoder.getMatrix(frame.rawPtsMs, true);
            if(matrix != null){
                Matrix4 matrix3 = getMatrix(matrix);
                Log.i("xym", "matrix4:" + matrix3 + " framePtsUs:" + frame.rawPtsMs);
                mRenderer.getRenderModel().setPostMatrix(matrix3);
            }

        }

        // Animation is keyed on ptsUs divided by 1000; for example, 2,500,000 gives 2500, which is
        // compared against keyframe times.
        calculate(frame.ptsUs / 1000);
        mRenderer.onRenderFrame((GL10) eglContext.getGL());

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    private static Matrix4 getMatrix(float[] matrix1) {
        if(matrix1 == null) new Matrix4();
        // The decoder's array is loaded and transposed, and then each of its double values is
        // multiplied by the matching sign in the pattern below. That pattern negates the four
        // entries pairing the third axis with the first two.
        Matrix4 matrix3 = new Matrix4(matrix1);
        matrix3.transpose();

        // 这里记得乘一个修正矩阵
        double[] values = matrix3.getDoubleValues();
        double[] factors = (new Matrix4(new float[]{1f, 1f, -1f, 1f,
                1f, 1f, -1f, 1f,
                -1f, -1f, 1f, 1f,
                1f, 1f, 1f, 1f})).getDoubleValues();
        for (int k = 0; k < values.length; k++) values[k] *= factors[k];
        return matrix3;
    }

    @Override
    public void deinit() {
        // Teardown runs only after a completed init, and mInited is cleared either way, so a
        // second call does nothing.
        if (mInited) {

            if (mRenderer != null) {
                mRenderer.onPause();
                mRenderer.onDestroy();
                mRenderer.onRenderSurfaceDestroyed(null);
                mRenderer = null;
            }
        }
        mInited = false;
    }

    /**
     * Synchronized, so one position's fov, camera z, model orientation and both layer orientations
     * are set together; layers 0 and 1 must exist on the model.
     */
    public synchronized void calculate(long curPosition) {

        RenderModel model = mRenderer.getRenderModel();
        FrameAnimation.AnimationState result = applyTransformation(curPosition);
        model.getCamera().setFieldOfView(result.getFov());
        model.getCamera().setZ(result.getZDistance());
        model.setOrientation(result.getOrientation());
        model.getLayerAt(0).setOrientation(result.getLayer0Quaternion());
        model.getLayerAt(1).setOrientation(result.getLayer1Quaternion());
    }

    private FrameAnimation.AnimationState applyTransformation(long curPosition) {
        FrameAnimation.AnimationState from = null;
        FrameAnimation.AnimationState to = null;
        // A position before the first keyframe, or at or after the last, is clamped to that
        // keyframe, which serves as both ends.
        if (curPosition < mAnimationStates.get(0).getTime()) {
            from = mAnimationStates.get(0);
            to = mAnimationStates.get(0);
        } else if (curPosition >= mAnimationStates.get(mAnimationStates.size() - 1).getTime()) {
            from = mAnimationStates.get(mAnimationStates.size() - 1);
            to = mAnimationStates.get(mAnimationStates.size() - 1);
        } else {
            // Otherwise the loop finds the adjacent pair with from time <= position < to time. For
            // example, keyframes at 0, 1000 and 2000 with position 1500 pick 1000 and 2000.
            for (int i = 0; i < mAnimationStates.size() - 1; i++) {
                if (curPosition >= mAnimationStates.get(i).getTime() && curPosition < mAnimationStates.get(i + 1).getTime()) {
                    from = mAnimationStates.get(i);
                    to = mAnimationStates.get(i + 1);
                }
            }
        }

        if (from == null || to == null) {
            throw new RuntimeException();
        }

        // Equal times, as in the clamped cases, give a zero interval and take the later state
        // outright. Otherwise percent runs from 0 toward 1; for example, (1500 - 1000) / 1000 =
        // 0.5.
        double interval = to.getTime() - from.getTime();
        FrameAnimation.AnimationState result;
        if (interval == 0) {
            result = mixAnimationState(from, to, 1.0);
        } else {
            double percent = (curPosition - from.getTime()) / interval;
            result = mixAnimationState(from, to, percent);
        }
        return result;
    }

    public FrameAnimation.AnimationState mixAnimationState(FrameAnimation.AnimationState l, FrameAnimation.AnimationState r, double percent) {
        FrameAnimation.AnimationState result;


        // With orientations on both sides, the quaternions are spherically interpolated and fov
        // and z distance are interpolated linearly; for example, fov 60 to 90 at 0.5 gives 75.
        // Layer quaternions are mixed only when the left state has them. Without both
        // orientations, the x and y axis angles are interpolated linearly instead.
        if (l.getOrientation() != null && r.getOrientation() != null) {

            double fov = l.getFov() + (r.getFov() - l.getFov()) * percent;
            double zDistance = l.getZDistance() + (r.getZDistance() - l.getZDistance()) * percent;
            Quaternion orientaion = Quaternion.slerpAndCreate(l.getOrientation(), r.getOrientation(), percent);
            if (l.getLayer0Quaternion() != null) {
                Quaternion orientaion0 = Quaternion.slerpAndCreate(l.getLayer0Quaternion(), r.getLayer0Quaternion(), percent);
                Quaternion orientaion1 = Quaternion.slerpAndCreate(l.getLayer1Quaternion(), r.getLayer1Quaternion(), percent);
                result = new FrameAnimation.AnimationState(fov, zDistance, orientaion, orientaion0, orientaion1, 0);

            } else
                result = new FrameAnimation.AnimationState(fov, zDistance, orientaion, 0);
        } else {


            double fov = l.getFov() + (r.getFov() - l.getFov()) * percent;
            double zDistance = l.getZDistance() + (r.getZDistance() - l.getZDistance()) * percent;
            double xAngle = l.getXAxisAngle() + (r.getXAxisAngle() - l.getXAxisAngle()) * percent;
            double yAngle = l.getYAxisAngle() + (r.getYAxisAngle() - l.getYAxisAngle()) * percent;
            result = new FrameAnimation.AnimationState(fov, zDistance, xAngle, yAngle, 0);
        }
        return result;
    }

    /**
     * Implemented by the task that owns the request, which provides the renderer to draw with and
     * the viewport size and offsets that init uses.
     */
    public interface Callback {
        Insta360PanoRenderer getRenderer(ISource source, boolean useGyroVideo);

        int getFboWidth();

        int getFboHeight();

        int getViewportWidth();

        int getViewportHeight();

        int getViewportOffsetX();

        int getViewportOffsetY();
    }
}
