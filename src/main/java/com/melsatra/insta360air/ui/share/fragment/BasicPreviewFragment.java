/*
 * Base fragment that shows one panorama file in a PanoramaView and controls its playback. onCreate
 * reads the file path from the arguments, and onCreateView builds the renderer and then applies
 * the file's saved settings through ApplyAttributeUtils in a fixed order. Subclasses choose the
 * gesture controller and can override the effect strategy, screen, model shape and any apply step.
 * A pause/resume button, shown only for video sources, and the isUserPaused flag keep a pause the
 * user chose from being undone when the fragment resumes.
 */
package com.melsatra.insta360air.ui.share.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public abstract class BasicPreviewFragment extends Fragment {

    private PanoramaView mPanoramaView;
    protected ImageView mImageView;

    private FrameLayout mFrameLayout;

    protected Insta360PanoRenderer mRenderer;

    protected String mUrl;
    /**
     * True only while the user has paused playback with the button; onResume does not restart
     * playback while it is set.
     */
    private boolean isUserPaused;

    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("pano_fragment_source_file_path");
        }
        isUserPaused = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views must be found before createRenderer runs, because createRenderer sets the
        // button's visibility.
        mFrameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_basic_preview, container, false);
        mFrameLayout.findViewById(R.id.fragment_basic_preview_layout).bringToFront();
        mPanoramaView = (PanoramaView) mFrameLayout.findViewById(R.id.fragment_basic_preview_surfaceview);
        mImageView = (ImageView) mFrameLayout.findViewById(R.id.fragment_basic_preview_pause_resume);
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing while playing pauses and marks the pause as the user's; pressing
                // otherwise resumes, and resume() clears the flag.
                if (mRenderer.getTextureHolder().getPlayerDelegate().isPlaying()) {
                    isUserPaused = true;
                    pause();
                    mImageView.setImageResource(R.mipmap.btn_player_play);
                } else {
                    resume();
                    mImageView.setImageResource(R.mipmap.btn_player_pause);
                }
            }
        });

        // mRenderer is set before onBeforeApplyRenderer because subclasses'
        // createGestureController reads it.
        mRenderer = createRenderer();
        onBeforeApplyRenderer();
        applyRenderer();
        applyAntishake();
        applyRemovePurpleBoundary();
        return mFrameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isUserPaused) {
            resume();
        }
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view is removed and the renderer destroyed and set to null, so the renderer is not
        // reused after the view is gone.
        if (mFrameLayout != null) {
            mFrameLayout.removeView(mPanoramaView);
        }
        if (mRenderer != null) {
            mRenderer.onDestroy();
            mRenderer = null;
        }
        super.onDestroyView();
    }

    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getActivity().getApplicationContext());
        // getRenderModel and getRenderScreen are called during init, so subclass overrides take
        // effect here.
        renderer.init(getRenderEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        ISource source = SourceFactory.create(mUrl);
        if (source != null) {
            // The pause/resume button is shown only for video sources; with a null source nothing
            // starts and the button stays hidden.
            mImageView.setVisibility(source.getType() == SOURCE_TYPE.VIDEO ? View.VISIBLE : View.GONE);
            renderer.getSourceManager().start(source);
        }
        return renderer;
    }

    /**
     * The source is built again here only to check for an offset. For example, a spherical view of
     * a source with an offset gets SphericalStitchModel, while a null source gets the plain
     * SphericalModel or PlanarModel.
     */
    protected RenderModel getRenderModel(String id) {
        ISource source = SourceFactory.create(mUrl);
        return needSpherical() ? (source != null && source.hasOffset() ? new SphericalStitchModel(id) : new SphericalModel(id))
                : (source != null && source.hasOffset() ? new PlanarStitchModel(id) : new PlanarModel(id));
    }

    protected BaseScreen getRenderScreen(String id) {
        return new SingleScreen();
    }

    protected boolean needSpherical() {
        return true;
    }

    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new FishEyeStrategy();
    }

    /**
     * The steps run in this order: the prepared listener, then the gesture controller, the head
     * tracker, gyro auto, gyro manual, logo and filter. The gesture controller is registered only
     * if the subclass returns one.
     */
    protected void onBeforeApplyRenderer() {
        mRenderer.getTextureHolder().getPlayerDelegate().setOnPreparedListener(createOnPreparedListener());
        mGestureController = createGestureController();
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), mGestureController);
        }
        initHeadTrackerController();
        applyGyroAuto();
        applyGyroManual();
        applyLogo();
        applyImageFilter();
    }

    protected abstract GestureController createGestureController();

    /**
     * By default, playback starts looping as soon as the player is ready.
     */
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                player.start();
                player.setLooping(true);
            }
        };
    }

    /**
     * The head tracker starts disabled and drives the render model once it is turned on.
     */
    private void initHeadTrackerController() {
        mHeadTrackerController = new HeadTrackerController(getActivity());
        mHeadTrackerController.setEnabled(false);
        mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        mHeadTrackerController.setHolders(mRenderer.getRenderModel());
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    public GestureController getGestureController() {
        return mGestureController;
    }

    private void pause() {
        mRenderer.getTextureHolder().getPlayerDelegate().pause();
    }

    private void resume() {
        isUserPaused = false;
        mRenderer.getTextureHolder().getPlayerDelegate().resume();
    }

    public double getFov() {
        return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        return mRenderer.getRenderModel().getCamera().getZ();
    }

    public void applyAntishake() {
        ApplyAttributeUtils.enableAntishakeDefault(mRenderer, mUrl);
    }

    public void applyRemovePurpleBoundary() {
        ApplyAttributeUtils.enableRemovePurpleBoundaryDefault(mRenderer, mUrl);
    }

    public void applyGyroAuto() {
        ApplyAttributeUtils.enableGyroAutoDefault(mRenderer, mUrl);
    }

    public void applyGyroManual() {
        ApplyAttributeUtils.setGyroManualDefault(mRenderer, mUrl);
    }

    public void applyLogo() {
        ApplyAttributeUtils.setLogoDefault(getActivity(), needSpherical(), mRenderer);
    }

    public void applyImageFilter() {
        ApplyAttributeUtils.setImageFilterDefault(getActivity(), mRenderer, mUrl);
    }
}
