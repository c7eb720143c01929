/*
 * Shows a manual correction preview in which the main render model and a second planar loop model
 * are drawn together on a thumbnail screen. getRenderModel builds the planar model, and
 * onBeforeApplyRenderer then queues its addition to the renderer. The gesture controller works in
 * trace mode on layer 0 of the main model, and its trace matrix is copied into the planar model's
 * pre-matrix on each scroll and rotate. Gyro and Euler corrections are written to both models so
 * they stay aligned, and a listener is told of each angle change.
 */
package com.melsatra.insta360air.ui.share.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.layer.RenderLayer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchLoopModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360air.service.edit.ManualFixManager;
import com.melsatra.insta360air.util.SystemUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class ManualFixFragment extends BasicPreviewFragment {

    /**
     * Set in getRenderModel. The methods below read it, so that call must have run first.
     */
    protected PlanarRenderModel mPlanarRenderModel;
    protected ManualFixFragmentListener mManualFixFragmentListener;
    /**
     * The last absolute angle given to rotate, starting at 0. It is used to turn each new absolute
     * angle into a relative step.
     */
    private int mAngle;

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new MagicBallStrategy(-1d, 1500d);
    }

    @Override
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final ISurfacePlayer iSurfacePlayer) {
                // This branch runs only for sources that SystemUtils.isOriginImage rejects.
                // Playback starts without looping; after 200 ms it jumps to the position saved in
                // ManualFixManager and pauses once that seek completes, which leaves a still frame
                // at that point.
                if (!SystemUtils.isOriginImage(mUrl)) {
                    iSurfacePlayer.setLooping(false);
                    iSurfacePlayer.start();
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            int vp = ManualFixManager.getInstance().getVideoPlayPosition();
                            iSurfacePlayer.seekTo(vp);
                            iSurfacePlayer.setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(ISurfacePlayer iSurfacePlayer) {
                                    iSurfacePlayer.pause();
                                }
                            });
                        }
                    }, 200);
                }
            }
        };
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = new GestureController(getActivity(), null);
        controller.setEnabled(true);
        controller.setTraceMode(true);
        controller.setZoomEnabled(true);
        controller.setVerticalEnabled(true);
        controller.setHorizontalEnabled(true);
        // Gestures act on layer 0 of the main model. The planar model follows only through the
        // trace matrix copied in onScroll and rotate.
        controller.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        controller.setOnGestureListener(new GestureDetector.OnGestureListener() {

            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            public void onShowPress(MotionEvent motionEvent) {
            }

            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                // Reads the fragment's mGestureController field, not the local controller, and
                // pushes its trace matrix to the planar model on the GL thread.
                final GestureController g = mGestureController;
                if (g.getTraceMode()) {
                    Matrix4 m = g.getTraceMatrix();
                    mPlanarRenderModel.setPreMatrixOnGLThread(mRenderer, m);
                }
                return false;
            }

            public void onLongPress(MotionEvent motionEvent) {
            }

            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
        controller.setOnTraceChangeListener(new GestureController.OnTraceChangeListener() {
            @Override
            public void onChange(Vector3.Axis axis, double degrees) {
                // onDegreeChanged fires for a change on any axis. Only a Z change also reports its
                // degrees through onZDegreeChanged.
                if (mManualFixFragmentListener != null) {
                    mManualFixFragmentListener.onDegreeChanged();
                    if (axis == Vector3.Axis.Z) {
                        mManualFixFragmentListener.onZDegreeChanged(degrees);
                    }
                }
            }
        });
        return controller;
    }

    @Override
    protected void onBeforeApplyRenderer() {
        super.onBeforeApplyRenderer();
        // Handed to the renderer as a task through internalOfferTask rather than run inline. The
        // background, the extra model and the screen holders are set when that task runs.
        mRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                mRenderer.getRenderModelScene().setBackgroundColor(0xffffff);
                mRenderer.addRenderModel(mPlanarRenderModel);
                // The cast expects the ThumbnailScreen built by getRenderScreen. The main model is
                // passed first and the planar model second.
                ThumbnailScreen screen = (ThumbnailScreen) mRenderer.getRenderScreen();
                screen.setHolders(mRenderer.getRenderModel(), mPlanarRenderModel);
            }
        });
    }

    @Override
    public void applyAntishake() {
    }

    @Override
    public void applyGyroAuto() {
        final ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        // Acts only when extra data exists for mUrl and has gyro enabled. The same gyro rotation
        // becomes the post-matrix of both models, so they turn together.
        if (data != null && data.getExtraData().isGyroEnabled()) {
            Quaternion quaternion = new CImageGyroController(data.getInfo().getGyro().getGyro()).getGyroQuaternion();
            mRenderer.getRenderModel().setPostMatrixOnGLThread(mRenderer, quaternion.toRotationMatrix());
            mPlanarRenderModel.setPostMatrixOnGLThread(mRenderer, quaternion.toRotationMatrix());
        }
    }

    @Override
    public void applyGyroManual() {
        // Turns the stored Euler angles into a pre-matrix for the planar model and an orientation
        // for layer 0 of the main model. resetEuler undoes both.
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        mPlanarRenderModel.setPreMatrixOnGLThread(mRenderer, GestureController.getMatrixFromEuler(data.getExtraData().getEuler()));
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(GestureController.getQuaternionFromEuler(data.getExtraData().getEuler()));
    }

    @Override
    public void applyLogo() {
    }

    @Override
    protected RenderModel getRenderModel(String id) {
        // A source with an offset gets the stitch variant of the planar loop model.
        // mPlanarRenderModel is assigned before the superclass builds and returns the main model.
        ISource s = SourceFactory.create(mUrl);
        if (s.hasOffset()) {
            mPlanarRenderModel = new PlanarStitchLoopModel(id, 1.34f, 40, 20);
        } else {
            mPlanarRenderModel = new PlanarLoopModel(id, 1.34f, 40, 20);
        }
        return super.getRenderModel(id);
    }

    @Override
    protected BaseScreen getRenderScreen(final String id) {
        ThumbnailScreen s = new ThumbnailScreen();
        s.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public RenderLayer createRenderLayers(String tag, double viewPortWidth, double viewPortHeight) {
                // Only tags starting with "thumbnail" get a layer, which is made visible; any
                // other tag gets null. The layer is sized from the viewport width and a third of
                // it (a 1080-wide viewport gives 1080 and 360), followed by the full viewport
                // size.
                RenderLayer layer = null;
                if (tag.startsWith("thumbnail")) {
                    layer = new RenderLayer(id, tag, 0, 0, viewPortWidth, viewPortWidth / 3, viewPortWidth, viewPortHeight);
                    layer.setVisible(true);
                }
                return layer;
            }
        });
        return s;
    }

    /**
     * Puts both models back to identity: a fresh Matrix4 becomes the planar pre-matrix and a fresh
     * Quaternion becomes layer 0's orientation.
     */
    public void resetEuler() {
        mPlanarRenderModel.setPreMatrixOnGLThread(mRenderer, new Matrix4());
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
    }

    /**
     * Takes an absolute angle but rotates the controller only by the step from the last one.
     * Starting at 0, rotate(30) turns by 30, and rotate(45) then turns by 15, leaving mAngle at
     * 45. In trace mode the new trace matrix is copied to the planar model, as in onScroll.
     */
    public void rotate(int angle) {
        mGestureController.rotate(Vector3.Axis.Z, angle - mAngle);
        mAngle = angle;
        if (mGestureController.getTraceMode()) {
            Matrix4 m = mGestureController.getTraceMatrix();
            mPlanarRenderModel.setPreMatrixOnGLThread(mRenderer, m);
        }
    }

    public double[] getTraceMatrixValues() {
        return mGestureController.getTraceMatrixValues();
    }

    public double[] getOrientationValues() {
        return mGestureController.getOrientationValues();
    }

    public void setManualFixFragmentListener(ManualFixFragmentListener listener) {
        mManualFixFragmentListener = listener;
    }

    public interface ManualFixFragmentListener {
        void onDegreeChanged();

        void onZDegreeChanged(double v);
    }
}
