/*
 * Lets the user straighten a panorama by hand. Drags and rotate() turn layer 0 through a
 * trace-mode gesture controller, and each change copies the controller's trace matrix into a
 * planar model shown in a ThumbnailScreen thumb layer. getRenderModel creates that planar model,
 * so resetEuler, rotate and the gyro defaults need it built first. After every render model
 * replacement, saved euler angles from ExtraDataOperator are applied again. When a source loads,
 * playback seeks to 0 and pauses.
 */
package com.melsatra.insta360air.ui.fragment;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class ManualFixFragment extends BasicPreviewFragment {

    /**
     * Built in getRenderModel and shown as the thumb layer; receives the trace matrix through
     * setPreMatrix.
     */
    private PlanarRenderModel mPlanarRenderModel;
    // 上次旋转的角度
    private int mAngle;

    private ManualFixFragmentListener mManualFixFragmentListener;

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setCamera(null);
        // Trace mode is what gives getTraceMatrix a value for the scroll handler and rotate to
        // copy.
        gestureController.setTraceMode(true);
        gestureController.setZoomEnabled(true);
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll itself is handled by the controller; this only mirrors the result
                // into the planar model.
                if (mGestureController.getTraceMode()) {
                    Matrix4 matrix4 = mGestureController.getTraceMatrix();
                    mPlanarRenderModel.setPreMatrix(matrix4);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureController.setOnTraceChangeListener(new GestureController.OnTraceChangeListener() {
            @Override
            public void onChange(Vector3.Axis axis, double degree) {
                // onDegreeChanged fires for every axis; onZDegreeChanged fires only for Z, with
                // the reported degree.
                if (mManualFixFragmentListener != null) {
                    mManualFixFragmentListener.onDegreeChanged();
                    if (axis == Vector3.Axis.Z) {
                        mManualFixFragmentListener.onZDegreeChanged(degree);
                    }
                }
            }
        });
        return gestureController;
    }

    /**
     * The cast holds because getRenderScreen returns a ThumbnailScreen; mPlanarRenderModel must
     * already be built.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
    }

    @Override
    protected void applyLoadSourceListener() {
        // Replaces the base load listener: each loaded source seeks to 0 and is paused when the
        // seek completes.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                mRenderer.getTextureHolder().getPlayerDelegate().seekTo(0);
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISurfacePlayer core) {
                        // The flag is set before pausing, so the pause counts as the user's.
                        mIsUserPaused = true;
                        core.pause();
                    }
                });
            }

            @Override
            public void loadSourceError(SourceException e) {

            }
        });
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new MagicBallStrategy(-1, 1500);
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // The offset check uses mUrl while the models are built for url. A source with an offset
        // gets the stitching planar model.
        ISource source = SourceFactory.create(mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new PlanarStitchLoopModel(url, 1.34f, 40, 20);
        } else {
            mPlanarRenderModel = new PlanarLoopModel(url, 1.34f, 40, 20);
        }
        // The base model is still the one rendered; the planar model is kept only for the thumb.
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        ThumbnailScreen baseScreen = new ThumbnailScreen();
        baseScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int width, int height) {
                // Spans the full width and a third of it in height; for example, 1080 wide gives a
                // 1080×360 layer.
                return new BaseScreen.RenderLayer(0, 0,
                        width, width / 3);
            }
        });
        return baseScreen;
    }

    @Override
    protected int getPanoramaViewBackgroundColor() {
        // Six-digit parseColor gives opaque white.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected int getRenderBackgroundColor() {
        // 白色，alpha 为 0
        return 16777215;
    }

    public void resetEuler() {
        // Clears both views to no rotation: an identity matrix for the planar model and an
        // identity quaternion for layer 0.
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
    }

    public void rotate(int angle) {
        // rotate takes an absolute angle and turns by the difference from the last one. For
        // example, with mAngle 10 and angle 25, it turns 15° about Z and stores 25.
        mGestureController.rotate(Vector3.Axis.Z, angle - mAngle);
        mAngle = angle;

        if (mGestureController.getTraceMode()) {
            Matrix4 matrix4 = mGestureController.getTraceMatrix();
            mPlanarRenderModel.setPreMatrix(matrix4);
        }
    }

    public double[] getTraceMatrixValues() {
        return mGestureController.getTraceMatrixValues();
    }

    public double[] getOrientationValues() {
        return mGestureController.getOrientationValues();
    }

    @Override
    public void setGyroAutoDefault() {
        super.setGyroAutoDefault();
        // The gyro setting read from the file is applied to the planar model as well.
        ApplyAttributeUtils.setGyroAutoEnabled(ApplyAttributeUtils.isGyroAutoEnabledByFile(mUrl), mPlanarRenderModel, mUrl);
    }

    @Override
    public void setGyroManualDefault() {
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        // With no saved data, both views keep their current rotation.
        if (data != null) {
            // 根据保存的欧拉角恢复矩阵和朝向
            ExtraDataOperator.Data.ExtraData.Euler euler = data.getExtraData().getEuler();
            Matrix4 matrix4 =  GestureController.getMatrixFromEuler(euler);
            Quaternion gestureQ = GestureController.getQuaternionFromEuler(data.getExtraData().getEuler());
            // The orientation is set on the GL thread, while the planar matrix is set directly.
            mRenderModel.setOrientationOnGLThread(mRenderer, mRenderModel.getLayerAt(0), gestureQ);
            mPlanarRenderModel.setPreMatrix(matrix4);
        }
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        // Restores the saved correction after every model swap.
        setGyroManualDefault();
    }

    /**
     * Empty overrides: these defaults do nothing in this fragment.
     */
    @Override
    public void setLogoDefault() {

    }

    @Override
    public void setStyleFilterDefault() {

    }

    @Override
    public void setBeautyFilterDefault() {

    }

    @Override
    public void setRemovePurpleDefault() {

    }

    @Override
    public void setAntishakeDefault() {

    }

    public void setManualFixFragmentListener(ManualFixFragmentListener manualFixFragmentListener) {
        mManualFixFragmentListener = manualFixFragmentListener;
    }

    public interface ManualFixFragmentListener {
        void onDegreeChanged();
        void onZDegreeChanged(double degree);
    }
}
