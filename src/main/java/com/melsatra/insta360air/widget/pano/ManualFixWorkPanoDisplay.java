/*
 * Shows a panorama next to a flat stitched view for manual orientation fixing, where dragging in
 * trace mode turns the sphere's first layer. Every scroll or rotate copies the gesture
 * controller's trace matrix into a planar stitch model as its pre-matrix, so both views stay
 * matched. playSource must run before scrolling, rotate or resetEuler, because planarStitchModel
 * is only assigned in initPlanarModel. Saved Euler angles from the source's extra data set the
 * starting orientation, and rotate keeps the last absolute Z angle so it can turn absolute
 * requests into deltas.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.layer.RenderLayer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchLoopModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.ManualFixActivity;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Display pano image/video
 */
@LayoutId(R.layout.widget_pano_full_display)
public class ManualFixWorkPanoDisplay extends PanoDisplay {

    /**
     * Flat view of the current source, rebuilt on every playSource; it takes the trace matrix as
     * its pre-matrix and, when gyro is enabled, the gyro rotation as its post-matrix.
     */
    private PlanarStitchLoopModel planarStitchModel;
    /**
     * Absolute Z angle in degrees last passed to rotate; it starts at 0 and lets rotate send the
     * controller only the change.
     */
    private int mPreDegress;
    /**
     * May be null, in which case trace changes are not reported.
     */
    private OnDegreeChangedListener onDegreeChangedListener;

    public ManualFixWorkPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPanoController() {
        super.initPanoController();


        // updatePlanarModel copies the trace matrix only while trace mode is on, so this call is
        // what keeps the planar view in step with gestures.
        mPanoGestureController.setTraceMode(true);
        // Gestures drive the first layer of the panorama model.
        mPanoGestureController.setHolders(mPanoRenderModel.getLayerAt(0));
        mPanoGestureController.setVerticalEnabled(true);
        mPanoGestureController.setHorizontalEnabled(true);
        // Only scroll does work here; every callback returns false.
        mPanoGestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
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
                mPanoGestureController.getTraceMatrixValues();
                // Each scroll step pushes the current trace matrix to the planar model, so it
                // follows the drag live.
                updatePlanarModel();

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

        mPanoGestureController.setOnTraceChangeListener(new GestureController.OnTraceChangeListener() {
            @Override
            public void onChange(Vector3.Axis axis, double degree) {
                // Any axis change fires onDegreeChanged; a change on Z also reports its degree
                // value.
                if (onDegreeChangedListener != null) {
                    onDegreeChangedListener.onDegreeChanged();
                }
                if (axis == Vector3.Axis.Z && onDegreeChangedListener != null) {
                    onDegreeChangedListener.onZDegreeChanged(degree);
                }
            }
        });
    }

    @Override
    public void onPrepared(ISurfacePlayer player) {

        player.setLooping(false);
        player.start();

        ManualFixActivity activity = (ManualFixActivity) context;

    }

    @Override
    protected IRenderEffectStrategy initPanoEffectStrategy() {
        MagicBallStrategy effectStrategy = new MagicBallStrategy(1588);

        return effectStrategy;
    }

    @Override
    protected BaseScreen initPanoScreen() {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public RenderLayer createRenderLayers(String tag, double viewPortWidth, double viewPortHeight) {
                // Only tags starting with "thumbnail" get a layer, and any other tag returns null.
                // The layer is passed the viewport width and a third of it, so a 1080 wide
                // viewport gives 360, followed by the full viewport size.
                if (tag.startsWith("thumbnail")) {
                    RenderLayer renderLayer = new RenderLayer(
                            mPanoRenderer.getId(),
                            tag,
                            0,
                            0,
                            viewPortWidth,
                            viewPortWidth / 3,
                            viewPortWidth,
                            viewPortHeight);
                    renderLayer.setVisible(true);
                    return renderLayer;
                }

                return null;
            }
        });
        return screen;
    }

    /**
     * Adds a quarter turn to the last angle, so calls from 0 request 90, 180, 270, 360 and onward,
     * with no wrap.
     */
    public void rotate90() {
        rotate(mPreDegress + 90);
    }

    public void rotate(int degress) {
        // The controller gets only the difference: going from 90 to 45 rotates Z by -45. The new
        // angle is then stored and the planar model is synced.
        mPanoGestureController.rotate(Vector3.Axis.Z, degress - mPreDegress);
        mPreDegress = degress;
        updatePlanarModel();
    }

    public double[] getTraceMatrixValues() {
        return mPanoGestureController.getTraceMatrixValues();
    }

    public double[] getOrientationValues() {
        return mPanoGestureController.getOrientationValues();
    }


    @Override
    protected void useManualFix(ExtraDataOperator.Data extraData) {
        // Applies the stored Euler angles to the first layer as its orientation.
        Quaternion gestureQ = GestureController.getQuaternionFromEuler(extraData.getExtraData().getEuler());
        mPanoRenderer.getRenderModel().getLayerAt(0).setOrientation(gestureQ);
    }

    @Override
    protected boolean needResumeFilters() {
        return false;
    }

    @Override
    public void playSource(ISource source) {
        // The planar model is built after super.playSource because initPlanarModel reads the
        // current source from the renderer's source manager.
        super.playSource(source);

        initPlanarModel();
    }

    private void initPlanarModel() {
        // The source data string is the key for the extra-data lookup, and the queued task reuses
        // it.
        String url = mPanoRenderer.getSourceManager().getCurrentSource().getData().toString();
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(url);
        Quaternion gyroQ = new CImageGyroController(extraData.getInfo().getGyro().getGyro()).getGyroQuaternion();

        planarStitchModel = new PlanarStitchLoopModel(
                mPanoRenderer.getId(),
                1.34f,
                40,
                20);


        // The gyro rotation is set as the post-matrix only when the extra data says gyro is
        // enabled.
        if (extraData.getExtraData().isGyroEnabled()) {
            planarStitchModel.setPostMatrixOnGLThread(mPanoRenderer, gyroQ.toRotationMatrix().clone());
        }


        // The saved Euler angles become the starting pre-matrix, so the flat view opens with the
        // stored fix.
        Matrix4 traceMatrix = GestureController.getMatrixFromEuler(extraData.getExtraData().getEuler());

        planarStitchModel.setPreMatrixOnGLThread(mPanoRenderer, traceMatrix.clone());

        mPanoRenderer.addRenderModel(planarStitchModel);

        // The cast relies on initPanoScreen having created a ThumbnailScreen. setHolders pairs the
        // panorama model with the new planar model.
        ThumbnailScreen screen = (ThumbnailScreen) mScreen;
        screen.setHolders(mPanoRenderModel, planarStitchModel);


        // This is queued on the renderer, so the background colour and first-layer orientation are
        // set there, with the extra data looked up again by url.
        mPanoRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {

                mPanoRenderer.getRenderModelScene().setBackgroundColor(0xFFFFFF);
                ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(url);

                Quaternion gestureQ = GestureController.getQuaternionFromEuler(extraData.getExtraData().getEuler());
                mPanoRenderer.getRenderModel().getLayerAt(0).setOrientation(gestureQ);


            }
        });
    }

    private void updatePlanarModel() {
        // With trace mode off, the planar model keeps its last pre-matrix.
        if (mPanoGestureController.getTraceMode()) {
            Matrix4 traceMatrix = mPanoGestureController.getTraceMatrix();
            planarStitchModel.setPreMatrixOnGLThread(mPanoRenderer, traceMatrix);
        }
    }

    /**
     * An identity matrix and identity quaternion clear both the planar pre-matrix and the layer
     * orientation. mPreDegress is left as it is, so the next rotate still computes its delta from
     * the old angle.
     */
    public void resetEuler() {
        planarStitchModel.setPreMatrixOnGLThread(mPanoRenderer, new Matrix4());
        mPanoRenderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
    }

    /**
     * Called from the trace-change listener set up in initPanoController.
     */
    public interface OnDegreeChangedListener {
        void onDegreeChanged();

        void onZDegreeChanged(double degree);
    }

    public void setOnDegreeChangedListener(OnDegreeChangedListener onDegreeChangedListener) {
        this.onDegreeChangedListener = onDegreeChangedListener;
    }
}
