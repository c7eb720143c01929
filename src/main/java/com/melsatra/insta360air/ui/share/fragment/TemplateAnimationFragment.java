/*
 * Animates the render model and camera of a panorama through an off-screen render surface and a
 * VideoEditor preview. onCreate requires the source path argument, and onCreateView builds the
 * renderer and its gesture controller and registers a surface callback. The first surfaceCreated
 * creates the RenderSurface, the VideoEditor and the default gyro, logo and filter settings; every
 * surfaceCreated then replays the animation stored in the arguments. playAnimation saves its
 * arrays into the arguments so a recreated surface can replay them. Renderer setup, surface
 * handling and teardown all lock on the class object, which every instance shares.
 */
package com.melsatra.insta360air.ui.share.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderSurface;
import com.melsatra.insta360.export.offscreen.VideoEditor;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;

public class TemplateAnimationFragment extends Fragment {

    public final static Logger mLogger = Logger.getLogger(TemplateAnimationFragment.class);

    private String mUrl;
    private Insta360PanoRenderer mRenderer;
    private FrameLayout mFrameLayout;
    private SurfaceView mSurfaceView;
    /**
     * Non-null only after the first surfaceCreated. playAnimation ignores calls while it is null.
     */
    private VideoEditor mVideoEditor;
    /**
     * Created once per view and kept when the surface goes away, so later surfaceCreated calls
     * only swap in the new Surface.
     */
    private RenderSurface mRenderSurface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Throws at once when the source path is missing, since every later step builds its source
        // from mUrl.
        if (args == null ||
                !args.containsKey("pano_fragment_source_file_path")) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " requires " +
                    "pano_fragment_source_file_path" + " argument at runtime!");
        }
        mUrl = args.getString("pano_fragment_source_file_path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFrameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_template_animation, container, false);
        mFrameLayout.findViewById(R.id.fragment_template_animation_layout).bringToFront();
        mSurfaceView = (SurfaceView) mFrameLayout.findViewById(R.id.fragment_template_animation_surfaceview);
        // The class-wide lock keeps this setup from interleaving with surface callbacks or
        // teardown of any instance. onBeforeApplyRenderer reads mRenderer, so it must come after
        // createRenderer.
        synchronized (TemplateAnimationFragment.class) {
            mRenderer = createRenderer();
            onBeforeApplyRenderer();
            applyRenderer();
            ApplyAttributeUtils.enableAntishakeDefault(mRenderer, mUrl);
            ApplyAttributeUtils.enableRemovePurpleBoundaryDefault(mRenderer, mUrl);
        }
        return mFrameLayout;
    }

    @Override
    public void onDestroyView() {
        // Removes the surface view, destroys the render surface and drops the editor, so a new
        // view starts again from the creation branch of surfaceCreated.
        synchronized (TemplateAnimationFragment.class) {
            if (mFrameLayout != null) {
                mFrameLayout.removeView(mSurfaceView);
            }

            if (mRenderSurface != null) {
                mRenderSurface.destroy();
                mRenderSurface = null;
            }
            if (mVideoEditor != null) {
                mVideoEditor = null;
            }
        }
        super.onDestroyView();
    }

    protected Insta360PanoRenderer createRenderer() {
        ISource s = SourceFactory.create(mUrl);
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getActivity().getApplicationContext());
        // The renderer is constructed before init because getRenderModel needs its id.
        renderer.init(s, getRenderEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen());
        renderer.getRenderModel().getCamera().setNeedAutoResize(false);
        return renderer;
    }

    protected RenderModel getRenderModel(String id) {
        ISource s = SourceFactory.create(mUrl);
        // needSpherical chooses sphere or plane, and an offset in the source chooses the stitch
        // variant. For example, true with an offset gives SphericalStitchModel, and false without
        // one gives PlanarModel. needSpherical returns true here, so only the spherical pair is
        // used unless a subclass overrides it.
        return needSpherical() ? s.hasOffset() ? new SphericalStitchModel(id) : new SphericalModel(id) : s.hasOffset() ? new PlanarStitchModel(id) : new PlanarModel(id);
    }

    protected BaseScreen getRenderScreen() {
        return new SingleScreen();
    }

    protected boolean needSpherical() {
        return true;
    }

    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new FishEyeStrategy();
    }

    /**
     * Registers a controller for the model's camera under the class's simple name. It acts on
     * layer 0, with both vertical and horizontal dragging turned off.
     */
    protected void onBeforeApplyRenderer() {
        GestureController controller = new GestureController(getActivity(), mRenderer.getRenderModel().getCamera());
        mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), controller);

        controller.setEnabled(true);
        controller.setVerticalEnabled(false);
        controller.setHorizontalEnabled(false);
        controller.setHolders(mRenderer.getRenderModel().getLayerAt(0));
    }

    protected void applyRenderer() {
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {//1.创建surface
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (TemplateAnimationFragment.class) {
                    // The first creation sizes the RenderSurface from the view's measured size,
                    // starts rendering, opens a VideoEditor writing to a time-stamped file and
                    // applies the gyro, logo and filter defaults. Later creations, after
                    // surfaceDestroyed, only hand the kept RenderSurface the new Surface.
                    if (mRenderSurface == null) {
                        mRenderSurface = new RenderSurface(holder.getSurface(), mSurfaceView.getMeasuredWidth(), mSurfaceView.getMeasuredHeight());
                        mRenderSurface.setRenderer(mRenderer);
                        mRenderSurface.render();
                        mVideoEditor = new VideoEditor(mRenderSurface, 60, 9800L, 2097152, "/sdcard/arTest/Video_" + System.currentTimeMillis() + ".mp4");
                        ApplyAttributeUtils.enableGyroAutoDefault(mRenderer, mUrl);
                        ApplyAttributeUtils.setGyroManualDefault(mRenderer, mUrl);
                        ApplyAttributeUtils.setLogoDefault(getActivity(), needSpherical(), mRenderer);
                        ApplyAttributeUtils.setImageFilterDefault(getActivity(), mRenderer, mUrl);
                    } else {
                        mRenderSurface.resetSurface(holder.getSurface());
                    }
                    //执行动画
                    AnimationState[] animationState = (AnimationState[]) getArguments().getSerializable("share_template_animation_animation_states");
                    Interpolator[] interpolator = (Interpolator[]) getArguments().getSerializable("share_template_animation_interpolaters");
                    if (animationState != null && interpolator != null) {
                        mLogger.i("templateAnimation", "applyRenderer");
                        playAnimation(animationState, interpolator);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Not locked. It only forwards the new size once a RenderSurface exists.
                if (mRenderSurface != null) {
                    mRenderSurface.onSurfaceSizeChanged(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (TemplateAnimationFragment.class) {
                    // Stops the editor and releases the GL surface but keeps both objects, so the
                    // next surfaceCreated reuses them.
                    if (mVideoEditor != null && mRenderSurface != null) {
                        mVideoEditor.stop();
                        mRenderSurface.releaseGLSurface();
                    }
                }
            }
        });
    }

    /**
     * Calls made before the first surfaceCreated are dropped without saving the arrays. Otherwise
     * the arrays go into the arguments, the editor is stopped, a new fish-eye strategy is set and
     * the old animations are cleared. Each interpolator eases the step from state i to state i+1,
     * so animationStates needs one more entry than interpolators: three states and two
     * interpolators give the steps 0 to 1 and 1 to 2.
     */
    public void playAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        synchronized (TemplateAnimationFragment.class) {
            if (mVideoEditor != null) {
                mLogger.i("templateAnimation", "playAnimation");
                getArguments().putSerializable("share_template_animation_animation_states", animationStates);
                getArguments().putSerializable("share_template_animation_interpolaters", interpolators);
                mVideoEditor.stop();
                mRenderer.setRenderEffectStrategy(getRenderEffectStrategy());
                mVideoEditor.clearFrameAnimation();
                for (int i = 0; i < interpolators.length; i++) {
                    FramePropertySwitchAnimation fpsa = new FramePropertySwitchAnimation(mRenderer.getRenderModel(), mRenderer.getRenderModel().getCamera(), animationStates[i], animationStates[i + 1]);
                    fpsa.setInterpolator(interpolators[i]);
                    mVideoEditor.addFrameAnimation(fpsa);
                }
                mVideoEditor.startPreview(-1, null);
            }
        }
    }
}
