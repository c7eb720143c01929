/*
 * Shows community media in the shared player base view, either as a spherical panorama (video or
 * image) or as a flat 2D video. Each play method stops running animators, creates resources if
 * they are missing, sets the panorama flag, and installs a load listener matched to the media. It
 * then reuses or replaces the renderer's model before starting the source. The panorama flag must
 * be set before the render model is built, because the model type depends on it. Panoramic video
 * spins slowly while it loads and eases into its starting view once loading finishes; images get
 * their camera from optional saved parameters instead.
 */
package com.melsatra.insta360air.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertyAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseOut;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.fragment.ApplyAttributeUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * 社区专用播放器
 */
public class CommunityPlayerView extends BasePlayerView {

	private final Logger sLogger = Logger.getLogger(CommunityPlayerView.class);

	/**
	 * Width-to-height ratio of the current 2D video, set by playVideo2DSource and read only by the
	 * planar branch of getRenderModel.
	 */
	private float mScale;

	private boolean mIsLooping;

	/**
	 * Saved view for the current image; read when the image finishes loading and cleared when a
	 * new effect strategy is applied.
	 */
	private CoverParametersConverter.LocalParameters mLocalParameters;

	public CommunityPlayerView(Context context) {
		super(context);
	}

	public CommunityPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunityPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public CommunityPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the spin and transition animators so they do not keep driving the model while the
		// view is paused.
		stopAllAnimators();
	}

	@Override
	protected GestureController createGestureController() {
		// The result follows the mode set by the last play call, so flat 2D playback gets no
		// gesture controller.
		return mPlayAsPanorama ? super.createGestureController() : null;
	}

	@Override
	protected HeadTrackerController createHeadTrackerController() {
		return mPlayAsPanorama ? super.createHeadTrackerController() : null;
	}

	@Override
	protected RenderModel getRenderModel(String sourceType) {
		RenderModel renderModel;
		if (mPlayAsPanorama) {
			renderModel = new SphericalModel(sourceType);
		} else {
			// The plane is 4 units wide and 4 / mScale tall, which keeps the video's aspect ratio.
			// For 1920x1080, mScale ≈ 1.78 and the height is 2.25, so auto adaptation is turned
			// off; for 1080x1920, mScale = 0.5625 and the height ≈ 7.11, so it is turned on. A
			// square video (mScale = 1) also takes the auto-adaptive branch.
			PlanarModel planarModel = new PlanarModel(sourceType, 4, 4 / mScale);
			renderModel = planarModel;
			if (mScale > 1) {
				planarModel.setCameraAutoAdaptive(false);
			} else {
				planarModel.setCameraAutoAdaptive(true);
			}
		}
		return renderModel;
	}

	@Override
	protected BaseScreen getRenderScreen(String sourceType) {
		return new DoubleScreen(true);
	}

	public void playVideoSource(String filePath, String videoThumbPath, CoverParametersConverter.LocalParameters localParameters) {
		stopAllAnimators();
		// mPlayAsPanorama is set to true before getRenderModel is called below, so that call
		// returns a SphericalModel.
		if (!mIsResourcesAvailable) {
			createResources();
		}
		ISource source = new RemoteVideoSource(filePath, videoThumbPath);
		mUrl = filePath;
		mPlayAsPanorama = true;
		mIsUserPaused = false;
		mRenderer.getSourceManager().setOnLoadSourceListener(new VideoAnimatorOnLoadSourceListener());
		mRenderer.setRenderEffectStrategy(new LittleStarStrategy());
		setLoadingSource(true);
		{
			RenderModel renderModel = getRenderModel(mRenderer.getId());
			// If the renderer already holds a model of the same type, that model is kept and only
			// the source is restarted. Otherwise the gesture controller is pointed at the new
			// model's first layer and camera, and the head tracker gets the model if it is
			// spherical, before the model and source are installed together.
			if (mRenderer.getRenderModel().typeEquals(renderModel)) {
				mRenderModel = mRenderer.getRenderModel();
				mRenderModel.setPreMatrix(new Matrix4());
				mRenderer.getSourceManager().start(source);
			} else {
				mRenderModel = renderModel;
				renderModel.setPreMatrix(new Matrix4());
				mGestureController.setHolders(renderModel.getLayerAt(0));
				mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
				if (isGestureControllerNeedCamera()) {
					mGestureController.setCamera(renderModel.getCamera());
				} else {
					mGestureController.setCamera(null);
				}
				if (renderModel instanceof SphericalRenderModel) {
					mHeadTrackerController.setHolders(renderModel);
				}
				mRenderer.setRenderModelAndStartSource(renderModel, source, null);
			}
		}
		// The start view (layer angles -90° and 180°, field of view 148, camera Z 750) is set
		// first, because startThumbnailAnimator reads the layer orientation as its base angle.
		resetViewAngle();
		startThumbnailAnimator();
	}

	public void playVideo2DSource(String filePath, int width, int height) {
		stopAllAnimators();
		if (!mIsResourcesAvailable) {
			createResources();
		}
		ISource source = new VideoSource(filePath);
		// Computed before getRenderModel, which uses it to size the plane.
		mScale = width * 1f / height;
		mUrl = filePath;
		mPlayAsPanorama = false;
		mIsUserPaused = false;
		mRenderer.getSourceManager().setOnLoadSourceListener(new Video2DOnLoadSourceListener());
		setLoadingSource(true);
		{
			RenderModel renderModel = getRenderModel(mRenderer.getId());
			// Both branches install the freshly built planar model, so a model of the same type is
			// not reused here as it is on the panorama paths.
			if (mRenderer.getRenderModel().typeEquals(renderModel)) {
				mRenderModel = renderModel;
				mRenderer.setRenderModelAndStartSource(renderModel, source, null);
			} else {
				mRenderModel = renderModel;
				mRenderer.setRenderModelAndStartSource(renderModel, source, null);
			}
		}
	}

	public void playImageSource(String filePath, CoverParametersConverter.LocalParameters localParameters) {
		stopAllAnimators();
		if (!mIsResourcesAvailable) {
			createResources();
		}
		ISource source = SourceFactory.create(filePath, SOURCE_TYPE.IMAGE);
		// SourceFactory can return null; in that case nothing else in the view is changed.
		if (source != null) {
			mUrl = filePath;
			mPlayAsPanorama = true;
			mIsUserPaused = false;
			mRenderer.getSourceManager().setOnLoadSourceListener(new ImageAnimatorOnLoadSourceListener());
			mLocalParameters = localParameters;
			IRenderEffectStrategy renderEffectStrategy;
			// When saved parameters exist, the strategy's X degree is set to 0 so the saved
			// rotation applied on load is not offset by it.
			if (localParameters != null) {
				renderEffectStrategy = new LittleStarStrategy();
				renderEffectStrategy.setDegreeX(0);
			} else {
				renderEffectStrategy = new LittleStarStrategy();
			}
			mRenderer.setRenderEffectStrategy(renderEffectStrategy);
			setLoadingSource(true);
			{
				RenderModel renderModel = getRenderModel(mRenderer.getId());
				if (mRenderer.getRenderModel().typeEquals(renderModel)) {
					mRenderModel = mRenderer.getRenderModel();
					// Unlike video, images get no thumbnail spin here;
					// ImageAnimatorOnLoadSourceListener sets the camera once loading ends.
					mRenderer.getSourceManager().start(source);
				} else {
					mRenderModel = renderModel;
					mGestureController.setHolders(renderModel.getLayerAt(0));
					mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
					if (isGestureControllerNeedCamera()) {
						mGestureController.setCamera(renderModel.getCamera());
					} else {
						mGestureController.setCamera(null);
					}
					if (renderModel instanceof SphericalRenderModel) {
						mHeadTrackerController.setHolders(renderModel);
					}
					mRenderer.setRenderModelAndStartSource(renderModel, source, null);
				}
			}
		}
	}

	private void stopAllAnimators() {
		if (mThumbnailAnimator != null) {
			mThumbnailAnimator.stop();
		}
		if (mOriginAnimator != null) {
			mOriginAnimator.stop();
		}
	}

	private void resetViewAngle() {
		mRenderModel.getLayerAt(0).setOrientation(QuaternionUtils.angleQuaternion(Math.toRadians(-90), Math.toRadians(180), 0));
		mRenderModel.getCamera().setFieldOfView(148);
		mRenderModel.getCamera().setZ(750);
	}

	/**
	 * 视频转圈动画
	 */
	private Animator mThumbnailAnimator;

	/**
	 * Spins the first layer one full turn around Y while a panoramic video loads. It reads the
	 * layer's current Euler angles, keeping X and Z fixed and animating Y. For example, if Y reads
	 * 30°, the value runs from -330° to 30° over 18000 ms. Each frame resets the model orientation
	 * to identity and writes the layer orientation directly. Controllers are disabled while it
	 * runs and re-enabled only when it ends without a user stop. It is started with -1, unlike the
	 * transition animator.
	 */
	private void startThumbnailAnimator() {
		double[] euler = QuaternionUtils.quaternion2euler(mRenderer.getRenderModel().getLayerAt(0).getOrientation());
		final double finalTempOriginalX = euler[2];
		final double finalTempOriginalY = euler[0];
		final double finalTempOriginalZ = euler[1];
		FramePropertyAnimation rotateAxisYAnimation = new FramePropertyAnimation(
				Math.toDegrees(finalTempOriginalY) - 360,
				Math.toDegrees(finalTempOriginalY)
		) {
			@Override
			public void applyTransformation(double interpolatedRatio) {
				super.applyTransformation(interpolatedRatio);
				mRenderer.getRenderModel().setOrientation(new Quaternion());
				Quaternion q = QuaternionUtils.angleQuaternion(finalTempOriginalX, Math.toRadians(getCurrentValue()), finalTempOriginalZ);
				mRenderer.getRenderModel().getLayerAt(0).setOrientation(q);
			}
		};
		mThumbnailAnimator = new Animator(18000);
		mThumbnailAnimator.addFrameAnimation(rotateAxisYAnimation);
		mThumbnailAnimator.setAnimationListener(new Animator.AnimationListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				mRenderer.getRenderModel().setOrientation(new Quaternion());
				mRenderer.getControllerManager().setEnabled(false);
			}

			@Override
			public void onAnimationProgress(Animator animator, double animatedRatio) {
			}

			@Override
			public void onAnimationEnd(Animator animator, boolean isUserStop) {
				if (!isUserStop) {
					mRenderer.getControllerManager().setEnabled(true);
				}
			}

		});
		mThumbnailAnimator.start(-1);
	}

	/**
	 * 播放事件后的视角动画
	 */
	private Animator mOriginAnimator;

	/**
	 * Over 700 ms with quadratic ease-out, it rotates the gesture holder from 0 to its current X
	 * and Y angles and moves the camera from Z 650, FOV 100 to Z 750, FOV 148. Only the FOV
	 * animation's applyTransformation writes to the model. It reads the current values of the
	 * distance and rotation animations, which are added to the animator before it. When it
	 * finishes without a user stop, it restores the head tracker, gestures, zoom and controllers.
	 */
	private void startOriginAnimator() {
		double[] euler = QuaternionUtils.quaternion2euler(mGestureController.getHolder(0).getOrientation());
		final double finalTempOriginalX = euler[2];
		final double finalTempOriginalY = euler[0];
		final double finalTempOriginalZ = euler[1];
		FramePropertyAnimation rotateAxisYAnimation = new FramePropertyAnimation(
				0,
				Math.toDegrees(finalTempOriginalY)
		);
		rotateAxisYAnimation.setInterpolator(new QuadraticEaseOut());
		FramePropertyAnimation rotateAxisXAnimation = new FramePropertyAnimation(
				0,
				Math.toDegrees(finalTempOriginalX)
		);
		rotateAxisXAnimation.setInterpolator(new QuadraticEaseOut());
		FramePropertyAnimation cameraDistanceAnimation = new FramePropertyAnimation(
				650,
				750
		);
		cameraDistanceAnimation.setInterpolator(new QuadraticEaseOut());
		FramePropertyAnimation cameraFovAnimation = new FramePropertyAnimation(
				100,
				148
		) {
			@Override
			public void applyTransformation(double interpolatedRatio) {
				super.applyTransformation(interpolatedRatio);
				mRenderer.getRenderModel().setOrientation(new Quaternion());
				mRenderer.getRenderModel().getCamera().setFieldOfView(getCurrentValue());
				mRenderer.getRenderModel().getCamera().setZ(cameraDistanceAnimation.getCurrentValue());
				Quaternion q = QuaternionUtils.angleQuaternion(Math.toRadians(rotateAxisXAnimation.getCurrentValue()),
						Math.toRadians(rotateAxisYAnimation.getCurrentValue()), finalTempOriginalZ);
				mGestureController.getHolder(0).setOrientation(q);
			}
		};
		cameraFovAnimation.setInterpolator(new QuadraticEaseOut());
		mOriginAnimator = new Animator(700);
		mOriginAnimator.addFrameAnimation(rotateAxisYAnimation);
		mOriginAnimator.addFrameAnimation(rotateAxisXAnimation);
		mOriginAnimator.addFrameAnimation(cameraDistanceAnimation);
		mOriginAnimator.addFrameAnimation(cameraFovAnimation);
		mOriginAnimator.setAnimationListener(new Animator.AnimationListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				mRenderer.getRenderModel().setOrientation(new Quaternion());
				mRenderer.getControllerManager().setEnabled(false);
			}

			@Override
			public void onAnimationProgress(Animator animator, double animatedRatio) {
			}

			@Override
			public void onAnimationEnd(Animator animator, boolean isUserStop) {
				if (!isUserStop && mRenderer != null) {
					mHeadTrackerController.setEnabled(mIsHeadTrackerEnabled);
					mGestureController.setEnabled(true);
					mGestureController.setZoomEnabled(true);
					mGestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
					mRenderer.getControllerManager().setEnabled(true);
					// After the transition, VR mode takes priority. Otherwise head tracking is
					// turned on when the "daily_rotation" app value is true.
					if (mIsVREnabled) {
						setVREnabled(true, false);
					} else if (AppValue.getAsBoolean("daily_rotation")) {
						setHeadTrackerEnabled(true, false);
					}
				}
			}

		});
		mOriginAnimator.start();
	}

	@Override
	protected void applyPlayerDelegate() {
		super.applyPlayerDelegate();
		mPlayerDelegate.setOnInfoListener(new ISurfacePlayer.OnInfoListener() {

			@Override
			public boolean onInfo(ISurfacePlayer surfacePlayer, int what, int extra) {
				// Maps player info codes to buffering callbacks for video sources: code 1 reports
				// buffering false and code 2 reports true. Other codes are ignored. Returning
				// false leaves the event unconsumed.
				SOURCE_TYPE type = mRenderer.getSourceManager().getCurrentSource().getType();
				// buffering state only matters for video sources
				if (type != SOURCE_TYPE.IMAGE && type != SOURCE_TYPE.BITMAP) {
					switch (what) {
						case 1:
							if (mCommunityPlayerViewListener != null) {
								mCommunityPlayerViewListener.onBufferingStatusChanged(false);
							}
							break;
						case 2:
							if (mCommunityPlayerViewListener != null) {
								mCommunityPlayerViewListener.onBufferingStatusChanged(true);
							}
							break;
						default:
							break;
					}
				}
				return false;
			}

		});
	}

	@Override
	public boolean isLooping() {
		// Reports the flag set by setLooping, which is false until set, in place of the base
		// class's answer.
		return mIsLooping;
	}

	public void setLooping(boolean isLooping) {
		mIsLooping = isLooping;
	}

	/**
	 * Optional listener; each callback site checks it for null, so it may stay unset.
	 */
	private ICommunityPlayerViewListener mCommunityPlayerViewListener;

	public void setCommunityPlayerViewListener(ICommunityPlayerViewListener listener) {
		mCommunityPlayerViewListener = listener;
	}

	/**
	 * Load listener for panoramic video: on success it stops the loading spin and starts the
	 * transition into the start view; on error it only clears the loading state, leaving the view
	 * as it was.
	 */
	private class VideoAnimatorOnLoadSourceListener implements OnLoadSourceListener {

		@Override
		public void loadSourceFinish(ISource source) {
			setLoadingSource(false);
			stopAllAnimators();
			startOriginAnimator();
		}

		@Override
		public void loadSourceError(SourceException e) {
			setLoadingSource(false);
		}

	}

	private class ImageAnimatorOnLoadSourceListener implements OnLoadSourceListener {

		@Override
		public void loadSourceFinish(ISource source) {
			// Without saved parameters the image opens with identity rotation, FOV 100 and Z 650.
			// With them, the saved rotation matrix is applied, and FOV and distance are capped at
			// the strategy's maximum for index 0. For example, a saved FOV of 160 with a maximum
			// of 150 opens at 150.
			if (mLocalParameters == null) {
				mGestureController.getHolder(0).setOrientation(new Quaternion());
				mRenderModel.getCamera().setFieldOfView(100);
				mRenderModel.getCamera().setZ(650);
			} else {
				mGestureController.getHolder(0).setOrientation(new Quaternion());
				mGestureController.getHolder(0).setRotation(mLocalParameters.matrix);
				mRenderModel.getCamera().setFieldOfView(Math.min(mLocalParameters.fov,
						mRenderer.getRenderEffectStrategy().getMaxFov(0)));
				mRenderModel.getCamera().setZ(Math.min(mLocalParameters.distance,
						mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
			}
			setLoadingSource(false);
		}

		@Override
		public void loadSourceError(SourceException e) {
			setLoadingSource(false);
		}

	}

	/**
	 * Load listener for 2D video; it checks the renderer for null before touching the loading
	 * state.
	 */
	private class Video2DOnLoadSourceListener implements OnLoadSourceListener {

		@Override
		public void loadSourceFinish(ISource source) {
			if (mRenderer != null) {
				setLoadingSource(false);
				stopAllAnimators();
			}
		}

		@Override
		public void loadSourceError(SourceException e) {
			if (mRenderer != null) {
				setLoadingSource(false);
			}
		}

	}

	@Override
	public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean needAnimation, boolean forced) {
		if (strategy != null) {
			if (mLocalParameters != null) {
				mGestureController.getHolder(0).setOrientation(new Quaternion());
				mLocalParameters = null;
			}
			mRenderEffectStrategy = strategy;
			ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, needAnimation);
		}
	}

	/**
	 * Callbacks to the hosting screen; within this class only onBufferingStatusChanged is called,
	 * from the info listener.
	 */
	public interface ICommunityPlayerViewListener {

		void onTapUp();

		void onBufferingStatusChanged(boolean isBuffering);

	}

}
