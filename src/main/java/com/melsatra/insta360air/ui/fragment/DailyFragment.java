/*
 * Shows a panorama preview that, while a source loads, can spin layer 0 one full turn about its Y
 * angle per run, and after loading eases the camera and layer into their final view.
 * playVideoSource and playImageSource stop any animators and pass the source to playSource.
 * playSource swaps the render model only if its class differs, then starts loading. The load
 * listener then decides which animator to build and start. mRunningAnimator and mIsAnimating track
 * the current animation so onPause can stop it and onResume can restart it. Taps, animation and
 * loading state, and video events all go to one DailyPlayerListener.
 */
package com.melsatra.insta360air.ui.fragment;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertyAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseOut;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.app.AppValue;

import org.rajawali3d.math.Quaternion;

/**
 * Preview that spins a thumbnail slowly, then eases into the full view once the real source has
 * loaded. It reports taps, loading and animation state changes and video playback to a
 * DailyPlayerListener.
 */
public class DailyFragment extends BasicPreviewFragment {

    /**
     * Set true whenever an animator is started. It is set false only when the thumbnail or origin
     * animator ends without a user stop. onPause reads it to decide whether to remember the
     * running animator.
     */
    private boolean mIsAnimating = false;

    private DailyPlayerListener mDailyFragmentListener;
    /**
     * Rebuilt by each createThumbnailAnimator call from the layer's orientation at that moment.
     */
    private Animator mThumbnailAnimator;
    /**
     * Rebuilt by each createOriginAnimator call from gesture holder 0's orientation at that
     * moment.
     */
    private Animator mOriginAnimator;
    /**
     * Last animator created. stopAllAnimators nulls it, so it is non-null only if an animator was
     * built after the last stop.
     */
    private Animator mRunningAnimator;
    /**
     * Set only in onPause and cleared in onResume once restarted.
     */
    private Animator mPausedAnimator;

    @Override
    public void onPause() {
        super.onPause();
        // Animators drive the render model every frame, so they are stopped here so they don't
        // keep running while the fragment is paused. The running one is started again on resume.
        mPausedAnimator = mIsAnimating ? mRunningAnimator : null;
        // Must come after the capture above, because stopAllAnimators nulls mRunningAnimator.
        stopAllAnimators();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPausedAnimator != null) {
            mRunningAnimator = mPausedAnimator;
            // Each animator is restarted with the same start arguments it got when first started:
            // start(-1) for the spin, plain start() for the ease.
            if (mPausedAnimator == mThumbnailAnimator) {
                mPausedAnimator.start(-1);
            } else {
                mPausedAnimator.start();
            }
            mPausedAnimator = null;
        }
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        return new DoubleScreen(true);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = new GestureController(getActivity(), null);
        gestureController.setEnabled(true);
        // Gestures act on layer 0 of the render model current at creation; createOriginAnimator's
        // end handler rebinds this after a model swap.
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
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
                if (mDailyFragmentListener != null) {
                    mDailyFragmentListener.onTapUp();
                }
                // Only single taps are consumed here; every other gesture callback returns false
                // or does nothing.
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
        return gestureController;
    }

    /**
     * play video source
     */
    public void playVideoSource(String url, String remoteVideoUrl) {
        // A null or empty remote URL makes the whole call a no-op: mUrl, the arguments and the
        // animators stay untouched.
        if (!TextUtils.isEmpty(remoteVideoUrl)) {
            ISource<String> source = new RemoteVideoSource(remoteVideoUrl, url);
            mUrl = url;
            // The argument bundle, when the fragment has one, is kept in step with mUrl so the
            // path survives fragment recreation.
            if (getArguments() != null) {
                getArguments().putString("pano_fragment_source_file_path", mUrl);
            }
            // Order matters: resetViewAngle must run before createThumbnailAnimator, which reads
            // the layer's orientation to centre the spin. The spin then starts at once and keeps
            // running until loading finishes and VideoAnimatorOnLoadSourceListener replaces it
            // with the origin ease.
            stopAllAnimators();
            playSource(source, new VideoAnimatorOnLoadSourceListener());
            resetViewAngle();
            createThumbnailAnimator();
            // Kept off so head tracking doesn't fight the spin; createOriginAnimator's end handler
            // turns it back on.
            mHeadTrackerController.setEnabled(false);
            mThumbnailAnimator.start(-1);
            setAnimating(true);
        }
    }

    /**
     * play image source
     */
    public void playImageSource(String url, boolean isThumbnail, boolean resetViewAngle) {
        // If SourceFactory returns null for this URL, nothing changes, including the running
        // animation.
        ISource source = SourceFactory.create(url);
        if (source != null) {
            mUrl = url;
            if (getArguments() != null) {
                getArguments().putString("pano_fragment_source_file_path", mUrl);
            }
            stopAllAnimators();
            // The listener decides after loading whether to spin (thumbnail) or ease into the full
            // view.
            playSource(source, new ImageAnimatorOnLoadSourceListener(isThumbnail, resetViewAngle));
        }
    }

    /**
     * Passing null clears both this listener and the base fragment listener.
     */
    public void setDailyPlayerListener(final DailyPlayerListener dailyFragmentListener) {
        mDailyFragmentListener = dailyFragmentListener;
        // The loading and playback callbacks of the base fragment reach the same listener.
        setBasicPreviewFragmentListener(dailyFragmentListener == null ? null : new IBasicPreviewFragmentListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // setAnimating also calls onStatusChanged, so the listener gets no hint which
                // state changed and must re-read it. Load errors and surface size changes are not
                // forwarded.
                dailyFragmentListener.onStatusChanged();
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onVideoPlaying() {
                dailyFragmentListener.onVideoPlaying();
            }

            @Override
            public void onVideoPaused() {
                dailyFragmentListener.onVideoPaused();
            }

            @Override
            public void onVideoStopped() {
                dailyFragmentListener.onVideoStopped();
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
                dailyFragmentListener.onVideoProgressChanged(position, duration);
            }
        });
    }

    /**
     * Toggles between a user pause and resume; does nothing before the player exists.
     */
    public void switchVideoState() {
        if (isPlaying()) {
            // true flags this as the user's own pause, unlike pause() below.
            pause(true);
        } else {
            resume();
        }
    }

    /**
     * Pauses without marking it as the user's pause, e.g. while the progress bar is dragged.
     */
    public void pause() {
        pause(false);
    }

    public void setVREnabled(boolean isEnabled) {
        setVREnabled(isEnabled, false);
    }

    public void setHeadTrackerEnabled(boolean isEnabled) {
        setHeadTrackerEnabled(isEnabled, false);
    }

    public void setFishEyeEffectStrategy() {
        setRenderEffectStrategy(new FishEyeStrategy(), true, false);
    }

    public void setLittleStarEffectStrategy() {
        setRenderEffectStrategy(new LittleStarStrategy(), true, false);
    }

    public void setPerspectiveEffectStrategy() {
        setRenderEffectStrategy(new PerspectiveStrategy(), true, false);
    }

    /**
     * Notifies the listener on every call, even when the value doesn't change.
     */
    private void setAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
        if (mDailyFragmentListener != null) {
            mDailyFragmentListener.onStatusChanged();
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Stops both animators whether running or not. mIsAnimating is left as it is, so every caller
     * that starts a new animation sets it again itself.
     */
    private void stopAllAnimators() {
        mRunningAnimator = null;
        if (mThumbnailAnimator != null) {
            mThumbnailAnimator.stop();
        }
        if (mOriginAnimator != null) {
            mOriginAnimator.stop();
        }
    }

    /**
     * Puts layer 0 at angles -90°, 180° and 0, field of view 148 and camera Z 750. These are the
     * same camera values the origin animation ends at (fov 100→148, Z 650→750).
     */
    private void resetViewAngle() {
        // reset angle
        mRenderer.getRenderModel().getLayerAt(0).setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(-90), Math.toRadians(180), 0));
        mRenderer.getRenderModel().getCamera().setFieldOfView(148);
        mRenderer.getRenderModel().getCamera().setZ(750);
    }

    private void playSource(ISource source, OnLoadSourceListener listener) {
        // Gestures stay off during loading and are enabled again only when the origin animator
        // ends on its own.
        mGestureController.setEnabled(false);

        // The listener is set before loading starts so the finish or error of this load reaches
        // it.
        mRenderer.getSourceManager().setOnLoadSourceListener(listener);
        RenderModel newRenderModel = getRenderModel(mRenderer.getId());
        // The camera binding and source start run in the replace callback, so they act on the new
        // model. When the class is the same, they run at once on the current model.
        if (!newRenderModel.getClass().equals(mRenderer.getRenderModel().getClass())) {
            mRenderer.replaceRenderModel(newRenderModel, new ACallback() {
                @Override
                public void callback() {
                    // bind gestures to the current camera
                    mGestureController.setCamera(mRenderer.getRenderModel().getCamera());
                    // reload source
                    mRenderer.getSourceManager().start(source);
                    // The loading flag is cleared by the load listener's finish or error.
                    setLoadingSource(true);
                }
            });
        } else {
            // bind gestures to the current camera
            mGestureController.setCamera(mRenderer.getRenderModel().getCamera());
            // reload source
            mRenderer.getSourceManager().start(source);
            setLoadingSource(true);
        }
    }

    private void createThumbnailAnimator() {
        // quaternion2euler's result is read as index 2 for X, 0 for Y and 1 for Z, the order
        // angleQuaternion takes back.
        double[] eulers = QuaternionUtils.quaternion2euler(mRenderer.getRenderModel().getLayerAt(0).getOrientation());

        final double tempOriginalX = eulers[2];
        final double tempOriginalY = eulers[0];
        final double tempOriginalZ = eulers[1];

        // Runs from Y−360° to Y in degrees, ending where it began. For example, with Y at 30° it
        // goes −330° → 30°.
        FramePropertyAnimation axisYAnimation = new FramePropertyAnimation(Math.toDegrees(tempOriginalY) - 360, Math.toDegrees(tempOriginalY)) {
            @Override
            public void applyTransformation(double interpolatedValue) {
                super.applyTransformation(interpolatedValue);
                // The model-level orientation is reset to identity every frame so only layer 0's
                // rotation shows. X and Z stay as read, in radians; only Y changes.
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                Quaternion quaternion = QuaternionUtils.angleQuaternion(tempOriginalX, Math.toRadians(getCurrentValue()), tempOriginalZ);
                mRenderer.getRenderModel().getLayerAt(0).setOrientation(quaternion);
            }
        };

        mThumbnailAnimator = new Animator(18000);
        // Becomes the running animator so onPause can remember it.
        mRunningAnimator = mThumbnailAnimator;
        mThumbnailAnimator.addFrameAnimation(axisYAnimation);
        mThumbnailAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(final Animator animator, final double progress) {

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isUserStop) {
                // On a user stop, controllers stay disabled and mIsAnimating stays set until
                // another animation ends on its own.
                if (!isUserStop) {
                    mRenderer.getControllerManager().setEnabled(true);
                    setAnimating(false);
                }
            }
        });
    }

    private void createOriginAnimator() {
        // Reads from gesture holder 0, the layer bound in createGestureController.
        double[] eulers = QuaternionUtils.quaternion2euler(mGestureController.getHolder(0).getOrientation());
        final double tempOriginalX = eulers[2];
        final double tempOriginalY = eulers[0];
        final double tempOriginalZ = eulers[1];

        // X and Y each ease from 0 to the holder's current value; Z is held. If the angles read
        // back as X −90° and Y 180°, the layer turns from 0,0 to those values.
        FramePropertyAnimation axisYAnimation = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalY));
        axisYAnimation.setInterpolator(new QuadraticEaseOut());

        FramePropertyAnimation axisXAnimation = new FramePropertyAnimation(0, Math.toDegrees(tempOriginalX));
        axisXAnimation.setInterpolator(new QuadraticEaseOut());

        final FramePropertyAnimation distanceAnimation = new FramePropertyAnimation(650, 750);
        distanceAnimation.setInterpolator(new QuadraticEaseOut());

        // This animation writes all four values each frame: its fov, plus the distance, X and Y
        // values computed by the other three. It is added last of the four, after the three it
        // reads.
        FramePropertyAnimation fovAnimation = new FramePropertyAnimation(100, 148) {
            @Override
            public void applyTransformation(double interpolatedValue) {
                super.applyTransformation(interpolatedValue);
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getRenderModel().getCamera().setFieldOfView(getCurrentValue());
                mRenderer.getRenderModel().getCamera().setZ(distanceAnimation.getCurrentValue());
                Quaternion quaternion = QuaternionUtils.angleQuaternion(Math.toRadians(axisXAnimation.getCurrentValue()), Math.toRadians(axisYAnimation.getCurrentValue()), tempOriginalZ);
                mGestureController.getHolder(0).setOrientation(quaternion);
            }
        };
        fovAnimation.setInterpolator(new QuadraticEaseOut());

        // Becomes the running animator, replacing the spin for onPause.
        mOriginAnimator = new Animator(3000);
        mRunningAnimator = mOriginAnimator;
        mOriginAnimator.addFrameAnimation(axisYAnimation);
        mOriginAnimator.addFrameAnimation(axisXAnimation);
        mOriginAnimator.addFrameAnimation(distanceAnimation);
        mOriginAnimator.addFrameAnimation(fovAnimation);
        mOriginAnimator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                mRenderer.getRenderModel().setOrientation(new Quaternion());
                mRenderer.getControllerManager().setEnabled(false);
            }

            @Override
            public void onAnimationProgress(final Animator animator, final double progress) {

            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isUserStop) {
                // Skipped when mRenderer is null, so nothing touches a released renderer.
                if (!isUserStop && mRenderer != null) {
                    mHeadTrackerController.setEnabled(mIsHeadTrackerEnabled);
                    mGestureController.setEnabled(true);
                    // Rebinds gestures to layer 0 of whatever model is current, which playSource
                    // may have replaced.
                    mGestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
                    mRenderer.getControllerManager().setEnabled(true);
                    // VR takes precedence; head tracking from the "daily_rotation" setting applies
                    // only when VR is off.
                    if (mIsVREnabled) {
                        setVREnabled(true, false);
                    } else if (AppValue.getAsBoolean("daily_rotation")){
                        setHeadTrackerEnabled(true, false);
                    }
                    setAnimating(false);
                }
            }
        });
    }

    /**
     * onStatusChanged reports both loading and animation state changes.
     */
    public interface DailyPlayerListener {
        void onTapUp();

        void onStatusChanged();

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long position, long duration);
    }

    private class VideoAnimatorOnLoadSourceListener implements OnLoadSourceListener {

        @Override
        public void loadSourceFinish(ISource source) {
            setLoadingSource(false);
            // Stops the thumbnail spin started by playVideoSource before easing in.
            stopAllAnimators();
            createOriginAnimator();
            mOriginAnimator.start();
            setAnimating(true);
        }

        @Override
        public void loadSourceError(SourceException e) {
            // On error only the loading flag is cleared, so a spin started by playVideoSource
            // keeps running.
            setLoadingSource(false);
        }
    }

    private class ImageAnimatorOnLoadSourceListener implements OnLoadSourceListener {

        private boolean isThumbnail;

        private boolean resetViewAngle;

        public ImageAnimatorOnLoadSourceListener(boolean isThumbnail, boolean resetViewAngle) {
            this.isThumbnail = isThumbnail;
            this.resetViewAngle = resetViewAngle;
        }

        @Override
        public void loadSourceFinish(ISource source) {
            setLoadingSource(false);

            if (resetViewAngle) {
                resetViewAngle();
            }

            // A thumbnail load keeps spinning; a full load eases into place. Head tracking is off
            // in both cases until the ease ends.
            if (isThumbnail) {
                // start thumbnail animation
                createThumbnailAnimator();
                mHeadTrackerController.setEnabled(false);
                mThumbnailAnimator.start(-1);
                setAnimating(true);
            } else {
                // start general animation
                createOriginAnimator();
                mHeadTrackerController.setEnabled(false);
                mOriginAnimator.start();
                setAnimating(true);
            }
        }

        @Override
        public void loadSourceError(SourceException e) {
            // No animation starts after a failed image load.
            setLoadingSource(false);
        }
    }
}
