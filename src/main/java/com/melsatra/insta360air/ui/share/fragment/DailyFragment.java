/*
 * Shows a spherical fisheye preview on a two-pane screen, loads image or remote video sources into
 * a pano renderer, and plays a camera animation once each load completes. playVideoSource and
 * playImageSource stop any running animation and hand the source to playSource along with a load
 * listener. That listener then builds and starts either the looping thumbnail spin or the
 * three-second origin zoom. While an animation runs, the renderer's controllers are off, and they
 * come back only when it ends on its own. The loading and animating flags and the video player's
 * state changes all reach the single DailyPlayerListener.
 */
package com.melsatra.insta360air.ui.share.fragment;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertyAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseOut;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.app.AppValue;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;

public class DailyFragment extends BasicPreviewFragment {

    /**
     * Receives status, tap and video callbacks; every notification is skipped while it is null.
     */
    private DailyPlayerListener mDailyPlayerListener;
    private PlayerDelegate mPlayerDelegate;
    /**
     * Turns layer 0 through a full turn around one axis; it is rebuilt for each thumbnail play, so
     * its start angle matches the orientation at that moment.
     */
    private Animator mThumbnailAnimator;
    /**
     * Eases the camera from a close, narrow view out to the resting view; it is rebuilt after each
     * load.
     */
    private Animator mOriginAnimator;
    /**
     * Set when a source starts loading, cleared when the load listener reports finish or error.
     */
    private boolean mIsLoadingSource = false;
    private boolean mIsAnimating = false;
    /**
     * The animator whose start callback fired last; onResume restarts it.
     */
    private Animator mRunningAnimator;
    /**
     * Remembered so the end of the origin animation can reapply head tracking and VR.
     */
    private boolean isHeadTrackerEnabled;
    private boolean isVREnabled;

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here leaves mIsAnimating true, and onResume relies on that flag to restart the
        // interrupted animation.
        stopAllAnimators();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An animation stopped on pause starts again so its end restores the controls.
        if (mIsAnimating && !mIsLoadingSource && mRunningAnimator != null) {
            if (mRunningAnimator == mThumbnailAnimator) {
                // Uses the same start(-1) form as every other thumbnail start.
                mRunningAnimator.start(-1);
            } else {
                mRunningAnimator.start();
            }
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        return new DoubleScreen(true);
    }

    @Override
    protected boolean needSpherical() {
        return true;
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new FishEyeStrategy();
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getActivity().getApplicationContext());
        renderer.init(getRenderEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        // The first source comes from mUrl; if SourceFactory cannot build one, the placeholder
        // image stays visible and nothing is loaded.
        ISource source = SourceFactory.create(mUrl);
        if (source != null) {
            mImageView.setVisibility(View.GONE);
            renderer.getSourceManager().start(source);
        }
        return renderer;
    }

    @Override
    protected void onBeforeApplyRenderer() {
        super.onBeforeApplyRenderer();
        initPlayerDelegate();

        // Only single taps are handled, and they are forwarded as onTapUp; every other gesture
        // returns false here.
        mGestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mDailyPlayerListener != null) {
                    mDailyPlayerListener.onTapUp();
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
    }

    private void initPlayerDelegate() {
        // Needs mRenderer, so it runs from onBeforeApplyRenderer and not earlier; until then
        // switchVideoState does nothing.
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                // Looping is set before start, so a prepared video replays without a further call.
                iSurfacePlayer.setLooping(true);
                iSurfacePlayer.start();
            }
        });
        // Each player state change is forwarded one-to-one to the DailyPlayerListener.
        mPlayerDelegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mDailyPlayerListener != null) {
                    mDailyPlayerListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mDailyPlayerListener != null) {
                    mDailyPlayerListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mDailyPlayerListener != null) {
                    mDailyPlayerListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long position, long length) {
                if (mDailyPlayerListener != null) {
                    mDailyPlayerListener.onVideoProgressChanged(position, length);
                }
            }
        });
    }

    @Override
    protected GestureController createGestureController() {
        // No camera is passed here; playSource binds the current model's camera before each load,
        // and drags move layer 0.
        GestureController gestureController = new GestureController(getActivity(), null);
        gestureController.setEnabled(true);
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        return gestureController;
    }

    @Override
    public void applyLogo() {

    }

    /**
     * Does nothing when the mp4 path is empty. Otherwise the thumbnail spin starts at once while
     * the video loads, and on finish VideoAnimatorOnLoadSourceListener replaces it with the origin
     * animation.
     */
    public void playVideoSource(String videoPath, String mp4VideoPath) {
        if (!TextUtils.isEmpty(mp4VideoPath)) {
            ISource source = new RemoteVideoSource(mp4VideoPath, videoPath);
            mUrl = videoPath;
            // The path is stored in the arguments under the same key that playImageSource uses.
            getArguments().putString("pano_fragment_source_file_path", videoPath);
            stopAllAnimators();
            playSource(source, new VideoAnimatorOnLoadSourceListener());
            // Reset before createThumbnailAnimator, because the spin captures the layer
            // orientation at the moment it is created.
            resetViewAngle();
            createThumbnailAnimator();
            mHeadTrackerController.setEnabled(false);
            mThumbnailAnimator.start(-1);
            setAnimating(true);
        }
    }

    public void playImageSource(String imagePath, boolean showThumbnail, boolean resetViewAngle) {
        // A path that SourceFactory cannot turn into a source is ignored, and mUrl and the
        // arguments stay unchanged.
        ISource source = SourceFactory.create(imagePath);
        if (source != null) {
            mUrl = imagePath;
            getArguments().putString("pano_fragment_source_file_path", imagePath);
            stopAllAnimators();
            // showThumbnail and resetViewAngle only take effect once loading finishes, inside the
            // listener.
            playSource(source, new ImageAnimatorOnLoadSourceListener(showThumbnail, resetViewAngle));
        }
    }

    public void setDailyPlayerListener(DailyPlayerListener dailyPlayerListener) {
        mDailyPlayerListener = dailyPlayerListener;
    }

    public void setFishEyeEffectStrategy() {
        // Swaps the projection on the live renderer without reloading the source.
        ApplyAttributeUtils.setEffectStrategy(mRenderer, new FishEyeStrategy());
    }

    public void setLittleStarEffectStrategy() {
        ApplyAttributeUtils.setEffectStrategy(mRenderer, new LittleStarStrategy());
    }

    public void setPerspectiveEffectStrategy() {
        ApplyAttributeUtils.setEffectStrategy(mRenderer, new PerspectiveStrategy());
    }

    public void setVREnabled(boolean enable) {
        // The flag is stored before it is applied, so a later origin animation end can turn VR
        // back on.
        isVREnabled = enable;
        ApplyAttributeUtils.enableVRMode(enable, getActivity(), isHeadTrackerEnabled, mRenderer, mGestureController, mHeadTrackerController);
    }

    public void setHeadTrackerEnabled(boolean enable) {
        // Stored so the origin animation end restores head tracking; that end can also set it to
        // true when the DAILY_RORATION setting is on.
        isHeadTrackerEnabled = enable;
        ApplyAttributeUtils.enableHeadTracker(enable, mGestureController, mHeadTrackerController);
    }

    public void switchVideoState() {
        if (mPlayerDelegate != null) {
            if (mPlayerDelegate.isPlaying()) {
                mPlayerDelegate.pause();
            } else {
                mPlayerDelegate.resume();
            }
        }
    }

    public PlayerDelegate getPlayerDelegate() {
        return mPlayerDelegate;
    }

    /**
     * Each change calls onStatusChanged, which gives the UI the moment to read isLoadingSource.
     */
    private void setLoadingSource(boolean loadingSource) {
        mIsLoadingSource = loadingSource;
        if (mDailyPlayerListener != null) {
            mDailyPlayerListener.onStatusChanged();
        }
    }

    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    private void setAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
        if (mDailyPlayerListener != null) {
            mDailyPlayerListener.onStatusChanged();
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Stops whichever animators exist but leaves mIsAnimating as it was; callers set it again when
     * they start the next animation.
     */
    private void stopAllAnimators() {
        if (mThumbnailAnimator != null) {
            mThumbnailAnimator.stop();
        }
        if (mOriginAnimator != null) {
            mOriginAnimator.stop();
        }
    }

    private void resetViewAngle() {
        // Sets the same resting values that the origin animation ends on: a field of view of 148
        // and a camera Z of 750.
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(-90), Math.toRadians(180), 0));
        mRenderer.getRenderModel().getCamera().setFieldOfView(148);
        mRenderer.getRenderModel().getCamera().setZ(750);
    }

    private void playSource(final ISource source, OnLoadSourceListener listener) {
        // Gestures stay off while loading; in this class only the natural end of the origin
        // animation turns them back on.
        mGestureController.setEnabled(false);
        mRenderer.getSourceManager().setOnLoadSourceListener(listener);
        final RenderModel newRenderModel = getRenderModel(mRenderer.getId());
        // The render model is replaced only when its class differs. Loading then starts inside the
        // replacement callback, after the gesture controller has been bound to the new model's
        // camera.
        if (!newRenderModel.getClass().equals(mRenderer.getRenderModel().getClass())) {
            mRenderer.replaceRenderModel(newRenderModel, new ACallback() {
                @Override
                public void callback() {
                    mGestureController.setCamera(mRenderer.getRenderModel().getCamera());
                    mRenderer.getSourceManager().start(source);
                    // The loading flag is set after start in both branches, so listeners see it
                    // only once loading has begun.
                    setLoadingSource(true);
                }
            });
        } else {
            mGestureController.setCamera(mRenderer.getRenderModel().getCamera());
            mRenderer.getSourceManager().start(source);
            setLoadingSource(true);
        }
    }

    private void createThumbnailAnimator() {
        double[] eulers = QuaternionUtils.quaternion2euler(mRenderer.getRenderModel().getLayerAt(0).getOrientation());
        // The Euler components are picked out in the order that angleQuaternion takes them below:
        // X, Y, Z.
        final double tempOriginalX = eulers[2];
        final double tempOriginalY = eulers[0];
        final double tempOriginalZ = eulers[1];

        // Runs one full turn that ends back at the start angle; with a captured Y of 30°, the
        // value goes from -330° to 30° over 18000 ms.
        FramePropertyAnimation axisYAnimation = new FramePropertyAnimation(Math.toDegrees(tempOriginalY) - 360, Math.toDegrees(tempOriginalY)) {
            @Override
            public void applyTransformation(double animation) {
                super.applyTransformation(animation);
                // The model orientation is reset to identity on every frame, so only the layer
                // rotation shows.
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                Quaternion quaternion = QuaternionUtils.angleQuaternion(tempOriginalX, Math.toRadians(getCurrentValue()), tempOriginalZ);
                mRenderer.getRenderModel().getLayerAt(0).setOrientation(quaternion);
            }
        };
        mThumbnailAnimator = new Animator(18000);
        mThumbnailAnimator.addFrameAnimation(axisYAnimation);
        mThumbnailAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRunningAnimator = animator;
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(Animator animator, double v) {

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isUserStop) {
                // Only a natural end restores the controllers; after stop() they stay off until
                // the next animation ends on its own.
                if (!isUserStop) {
                    mRenderer.getControllerManager().setEnabled(true);
                    setAnimating(false);
                }
            }
        });
    }

    private void createOriginAnimator() {
        double[] eulers = QuaternionUtils.quaternion2euler(mGestureController.getHolder(0).getOrientation());
        final double tempOriginalX = eulers[2];
        final double tempOriginalY = eulers[0];
        final double tempOriginalZ = eulers[1];

        // Yaw and pitch ease from 0 up to the captured angles, camera distance goes from 650 to
        // 750 and field of view from 100 to 148, all over 3000 ms.
        final FramePropertyAnimation axisYAnimation = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalY));
        axisYAnimation.setInterpolator(new QuadraticEaseOut());

        final FramePropertyAnimation axisXAnimation = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalX));
        axisXAnimation.setInterpolator(new QuadraticEaseOut());

        final FramePropertyAnimation distanceAnimation = new FramePropertyAnimation(650, 750);
        distanceAnimation.setInterpolator(new QuadraticEaseOut());

        // This is the only animation that applies values; on each frame it also reads the current
        // values of the distance, X and Y animations.
        final FramePropertyAnimation fovAnimation = new FramePropertyAnimation(100, 148) {
            @Override
            public void applyTransformation(double animation) {
                super.applyTransformation(animation);
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getRenderModel().getCamera().setFieldOfView(getCurrentValue());
                mRenderer.getRenderModel().getCamera().setZ(distanceAnimation.getCurrentValue());
                Quaternion quaternion = QuaternionUtils.angleQuaternion(Math.toRadians(axisXAnimation.getCurrentValue()), Math.toRadians(axisYAnimation.getCurrentValue()), tempOriginalZ);
                mGestureController.getHolder(0).setOrientation(quaternion);
            }
        };
        fovAnimation.setInterpolator(new QuadraticEaseOut());

        mOriginAnimator = new Animator(3000);
        mOriginAnimator.addFrameAnimation(axisYAnimation);
        mOriginAnimator.addFrameAnimation(axisXAnimation);
        mOriginAnimator.addFrameAnimation(distanceAnimation);
        mOriginAnimator.addFrameAnimation(fovAnimation);

        mOriginAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Recorded here, when the animator actually starts, so onResume restarts the
                // animation that was running.
                mRunningAnimator = animator;
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(Animator animator, double v) {
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isUserStop) {
                if (!isUserStop) {
                    // Head tracking returns to the last requested state, and gestures are bound
                    // again to layer 0 of the current model.
                    mHeadTrackerController.setEnabled(isHeadTrackerEnabled);
                    mGestureController.setEnabled(true);
                    mGestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
                    mRenderer.getControllerManager().setEnabled(true);
                    // VR takes priority; head tracking is switched on from the DAILY_RORATION
                    // setting only when VR is off.
                    if (isVREnabled) {
                        setVREnabled(true);
                    } else if (AppValue.getAsBoolean("DAILY_RORATION")) {
                        setHeadTrackerEnabled(true);
                    }
                    // The animating flag is cleared last, after all controls have been restored.
                    setAnimating(false);
                }
            }
        });
    }

    /**
     * Picks the animation to play after an image loads: the looping spin for thumbnails, otherwise
     * the origin zoom.
     */
    private class ImageAnimatorOnLoadSourceListener implements OnLoadSourceListener {

        private boolean isThumbnail;
        private boolean resetViewAngle;

        public ImageAnimatorOnLoadSourceListener(boolean isThumbnail, boolean resetViewAngle) {
            this.isThumbnail = isThumbnail;
            this.resetViewAngle = resetViewAngle;
        }

        @Override
        public void loadSourceFinish(ISource iSource) {
            setLoadingSource(false);
            if (resetViewAngle) {
                // Runs before either animator is built, because both capture the current
                // orientation when they are created.
                resetViewAngle();
            }
            if (isThumbnail) {
                createThumbnailAnimator();
                mHeadTrackerController.setEnabled(false);
                mThumbnailAnimator.start(-1);
                setAnimating(true);
            } else {
                createOriginAnimator();
                mHeadTrackerController.setEnabled(false);
                mOriginAnimator.start();
                setAnimating(true);
            }
        }

        @Override
        public void loadSourceError(SourceException e) {
            // On error only the loading flag is cleared; gestures stay off and no animation
            // starts.
            setLoadingSource(false);
        }
    }

    private class VideoAnimatorOnLoadSourceListener implements OnLoadSourceListener {

        @Override
        public void loadSourceFinish(ISource iSource) {
            setLoadingSource(false);
            // Stops the thumbnail spin that playVideoSource started before the origin animation
            // takes over.
            stopAllAnimators();
            createOriginAnimator();
            mOriginAnimator.start();
            setAnimating(true);
        }

        @Override
        public void loadSourceError(SourceException e) {
            setLoadingSource(false);
        }
    }

    public interface DailyPlayerListener {

        /**
         * Called on every change of the loading or animating flag; read the new values through
         * isLoadingSource and isAnimating.
         */
        void onStatusChanged();

        void onTapUp();

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long position, long length);

    }

}
