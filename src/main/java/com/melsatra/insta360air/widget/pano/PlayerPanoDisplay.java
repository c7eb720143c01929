/*
 * Sets up a panorama view for playing recorded media. It forwards player state changes to the
 * event bus as resume or pause events, and sends playback progress and single taps to an optional
 * listener. For each source it picks a spherical model, stitched or plain depending on the
 * source's offset flag, and points the gesture controller and head tracker at that model. VR mode
 * switches the double screen to a two-view layout and forces head tracking on, then restores the
 * earlier tracking state when VR ends. Gyro and manual-fix corrections come from the source's
 * extra data, and anti-shake works only after initAntiShake has created its controller.
 */
package com.melsatra.insta360air.widget.pano;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.PlayerPauseEvent;
import com.melsatra.insta360air.event.PlayerResumeEvent;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;
import com.melsatra.insta360air.ui.base.LayoutId;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

@LayoutId(R.layout.widget_pano_full_display)
public class PlayerPanoDisplay extends PanoDisplay {

    /**
     * Callbacks to the hosting screen. Each call site checks for null first, so with no listener
     * set, taps and progress updates are simply dropped.
     */
    public interface PlayerPanoDisplayListener {

        void onTapUp();

        void onVideoProgressChanged(long cur, long total);

    }

    // region [Var] model
    private boolean savedHeadTrackerControllerEnabledState;
    // endregion ^

    private HeadTrackerController headTrackerController;
    /**
     * Created by initAntiShake and null until then, so setAntiShakeEnabled depends on that call
     * having run first.
     */
    private VideoAntiShakeController videoAntiShakeController;

    /**
     * Set through setPanoDisplayListener and read from the player and gesture callbacks.
     */
    private PlayerPanoDisplayListener panoDisplayListener;

    public PlayerPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPanorama() {
        super.initPanorama();

        // onStopped posts the same PlayerPauseEvent as onPaused, so subscribers see a stop as a
        // pause. Position updates bypass the event bus and go only to the listener.
        mPlayerDelegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                EventBus.getDefault().post(new PlayerResumeEvent());
            }

            @Override
            public void onPaused() {
                EventBus.getDefault().post(new PlayerPauseEvent());
            }

            @Override
            public void onStopped() {
                EventBus.getDefault().post(new PlayerPauseEvent());
            }

            @Override
            public void onPositionChanged(long cur, long total) {
                if (panoDisplayListener != null) {
                    panoDisplayListener.onVideoProgressChanged(cur, total);
                }
            }
        });
    }

    @Override
    protected IRenderEffectStrategy initPanoEffectStrategy() {
        return new FishEyeStrategy(-1, -1, 130, -1);
    }

    @Override
    public void playSource(ISource source) {
        super.playSource(source);
    }

    @Override
    protected void initPanoController() {
        // The gesture controller moves the current model's camera and rotates its layer 0. It is
        // registered under its class's simple name, and the head tracker is registered the same
        // way.
        mPanoGestureController = new GestureController(context, mPanoRenderModel.getCamera());
        mPanoGestureController.setHolders(mPanoRenderModel.getLayerAt(0));
        mPanoGestureController.setEnabled(true);

        mPanoRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mPanoGestureController);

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
                if (panoDisplayListener != null) {
                    panoDisplayListener.onTapUp();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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

        // The context must be an Activity or the cast throws ClassCastException. The tracker
        // starts disabled and holds the whole model rather than one layer.
        headTrackerController = new HeadTrackerController((Activity) getContext());;
        headTrackerController.setEnabled(false);
        mPanoRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), headTrackerController);
        headTrackerController.setHolders(mPanoRenderModel);
    }

    @Override
    protected BaseScreen initPanoScreen() {
        return new DoubleScreen(true);
    }

    @Override
    protected boolean needAppendLogo() {
        return false;
    }

    @Override
    protected RenderModel changeProperModel(ISource source, ACallback callback) {
        // Sources with an offset get a SphericalStitchModel and all others a plain SphericalModel.
        // Once the model is replaced, both controllers are pointed at the new model's layer 0 and
        // camera; otherwise they would keep driving the model that was swapped out.
        logger.d("changeProperModel", callback);

        RenderModel renderModel;
        if (source.hasOffset()) {
            renderModel = new SphericalStitchModel(mPanoRenderer.getId());
        } else {
            renderModel = new SphericalModel(mPanoRenderer.getId());
        }

        mPanoRenderer.replaceRenderModel(renderModel, callback);

        mPanoGestureController.setHolders(renderModel.getLayerAt(0));
        mPanoGestureController.setCamera(renderModel.getCamera());

        headTrackerController.setHolders(renderModel);

        return renderModel;
    }

    public void switchVR(boolean isVR) {
        // mScreen must be a DoubleScreen or the cast throws.
        DoubleScreen screen = (DoubleScreen) mScreen;
        if (isVR) {
            // Entering VR resets layer 0 to the identity orientation, switches to the two-view
            // layout, saves the tracker state and then forces tracking on. Leaving VR restores
            // that saved state. For example, tracking off, enter VR, leave VR ends with tracking
            // off again. Calling switchVR(true) twice saves true the second time, so leaving VR
            // after that keeps tracking on.
            mPanoRenderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
            screen.setSingleOnGLThread(false, mPanoRenderer);
            savedHeadTrackerControllerEnabledState = headTrackerController.isEnabled();
            setHeadTrackerControllerEnabled(true);
        } else {
            screen.setSingleOnGLThread(true, mPanoRenderer);
            setHeadTrackerControllerEnabled(savedHeadTrackerControllerEnabledState);
        }
    }

    public boolean toggleHeadTrackerController() {
        // Flips the tracker state and returns the new value, for example false to true.
        final boolean enabled = !headTrackerController.isEnabled();
        setHeadTrackerControllerEnabled(enabled);
        return enabled;
    }

    private void setHeadTrackerControllerEnabled(boolean enabled) {
        // While the head tracker is on, vertical drags are turned off and the gesture holders are
        // reset, so only horizontal dragging mixes with the sensor orientation. Turning the
        // tracker off gives vertical dragging back and resets the tracker's holders instead.
        if (enabled) {
            mPanoGestureController.setVerticalEnabled(false);
            headTrackerController.setEnabled(true);
            mPanoGestureController.resetHolders();
        } else {
            mPanoGestureController.setVerticalEnabled(true);
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    public void updateManualFixInfo() {
        // Reapplies the manual correction from the current source's extra data.
        ExtraDataOperator.Data extraData = getExtraData();
        useManualFix(extraData);
    }

    public void updateFilters(BeautifyFilter beautyFilter, StyleFilter styleFilter) {
        // Both filters are turned into GPU filters with this view's context and set together in
        // one call.
        filterRenderingHelper.setBeautyAndFilter(beautyFilter.getGPUFilter(context), styleFilter.getGPUFilter(context));
    }

    public void setPanoDisplayListener(PlayerPanoDisplayListener panoDisplayListener) {
        this.panoDisplayListener = panoDisplayListener;
    }

    public void setGyroEnabled(boolean isApply) {
        // Disabling sets the model's post matrix to identity. Enabling builds a rotation matrix
        // from the gyro data in the source's extra data, and that data must hold gyro info or the
        // call chain fails.
        if (!isApply) {
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, new Matrix4());
        } else {
            ExtraDataOperator.Data data = getExtraData();
            CImageGyroController mCImageGyroController = new CImageGyroController(data.getInfo().getGyro().getGyro());
            Matrix4 reverseMatrix = mCImageGyroController.getGyroQuaternion().toRotationMatrix();
            mPanoRenderModel.setPostMatrixOnGLThread(mPanoRenderer, reverseMatrix);
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        // Only passes the orientation on to the head tracker.
        headTrackerController.setScreenOrientation(screenOrientation);
    }

    public void attachLogo() {
        // Adds the logo to the current model on demand.
        appendLogo2(mPanoRenderModel);
    }

    public void initAntiShake(boolean isApply) {
        // The source path is the string form of the current source's data. The controller acts on
        // layer 1, not on the layer 0 that gestures rotate. Calling this again builds a new
        // controller and registers it under the same key.
        String path = mPanoRenderer.getSourceManager().getCurrentSource().getData().toString();
        videoAntiShakeController = new VideoAntiShakeController(path, mPlayerDelegate.getPlayer());
        videoAntiShakeController.setHolders(mPanoRenderModel.getLayerAt(1));
        videoAntiShakeController.setEnabled(isApply);
        mPanoRenderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
    }

    public void setAntiShakeEnabled(boolean isApply) {
        // Throws NullPointerException if initAntiShake has not been called yet.
        videoAntiShakeController.setEnabled(isApply);
    }

}
