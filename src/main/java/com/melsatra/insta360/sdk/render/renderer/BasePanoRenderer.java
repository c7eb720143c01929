/*
 * The constructor wires the default PanoScene into a PanoRenderPass and hands that pass, as the
 * first one, to a PanoPostProcessingManager. Each frame then goes from render through the manager
 * to the pass, which draws through the screen's layout or the whole scene, into the next target or
 * onto the surface. Surface size changes reach both the screen and the manager. Work that touches
 * GL state, such as adding models, is queued with internalOfferTask to run before the next frame,
 * and onDestroy releases the texture holder, the pass chain and the seamless worker.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.source.SourceManagerListener;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.postprocessing.IManagedComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * Rajawali renderer of one panorama view: a scene with the render model, a pass chain that starts
 * with the scene pass, and a screen that lays the scene out on the surface (one view, two eyes,
 * or a view with a thumbnail).
 */
public abstract class BasePanoRenderer extends RajawaliRenderer implements SourceManagerListener {

    /**
     * Shared by every instance; incrementAndGet gives distinct ids even when renderers are built
     * concurrently, the first being pano_renderer_1.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    /**
     * The scene of the render model; children are added and removed on the GL thread.
     */
    public static class PanoScene extends RajawaliScene {

        public PanoScene(RajawaliRenderer renderer) {
            super(renderer);
        }

        public boolean addChildNow(Object3D child) {
            return addChild(child);
        }

        public boolean removeChildNow(Object3D child) {
            return removeChild(child);
        }

        /**
         * A null camera is ignored and the current one is kept.
         */
        public void setCamera(Camera camera) {
            if (camera != null) {
                switchCamera(camera);
            }
        }
    }

    /**
     * The first pass of the chain: draws the scene through the screen's layout.
     */
    public class PanoRenderPass extends RenderPass implements IManagedComponent {
        private String name;
        private boolean rotated;

        /**
         * Passes no camera and clear colour 0; the render override below never reads the pass's
         * camera.
         */
        PanoRenderPass(RajawaliScene scene) {
            super(scene, null, 0);
        }

        /**
         * render draws this field rather than its scene argument, so swapping the scene here
         * changes what the pass shows.
         */
        public void setScene(RajawaliScene scene) {
            mScene = scene;
        }

        @Override
        public void render(RajawaliScene scene, RajawaliRenderer renderer, ScreenQuad screenQuad,
                           RenderTarget writeTarget, RenderTarget readTarget, long ellapsedTime,
                           double deltaTime) {
            if (screen != null) {
                // A null target means the default framebuffer, used when the pass is set to render
                // to the screen; otherwise it draws into writeTarget for the next pass.
                screen.render(BasePanoRenderer.this, mScene, mRenderToScreen ? null : writeTarget,
                        ellapsedTime, deltaTime);
            } else {
                mScene.render(ellapsedTime, deltaTime, mRenderToScreen ? null : writeTarget);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setRotated(boolean rotated) {
            this.rotated = rotated;
        }

        @Override
        public boolean isRotated() {
            return rotated;
        }

        @Override
        public void onDestroy() {
            // Only disables the pass; the scene it draws is left as it is.
            mEnabled = false;
        }
    }

    private final String id;
    protected final Context context;
    protected GLSurfaceView glSurfaceView;
    protected boolean reducedMode;
    protected BaseScreen screen;
    protected RenderModel renderModel;
    protected SourceManager sourceManager;
    protected TextureHolder textureHolder;
    protected String errorMessage;
    protected PanoScene scene;
    protected PanoRenderPass renderer;
    protected PanoPostProcessingManager targetHolder;
    /**
     * Last size from onRenderSurfaceSizeChanged; 0 until the first change.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    private final SeamlessWorker seamlessWorker = new SeamlessWorker();
    /**
     * Both stay null and 0 until onRenderSurfaceCreated captures the current context.
     */
    private EGLContext eglContext;
    private long eglContextNativeHandle;

    public BasePanoRenderer(Context context) {
        super(context);
        this.context = context;
        this.id = "pano_renderer_" + ID_COUNTER.incrementAndGet();
        // The cast relies on getNewDefaultScene returning a PanoScene.
        scene = (PanoScene) getCurrentScene();
        renderer = new PanoRenderPass(scene);
        targetHolder = new PanoPostProcessingManager(this);
        // Added first, so the scene is drawn before any pass added later.
        targetHolder.addPass(renderer);
    }

    /**
     * Names this renderer; models and textures made for it carry the id.
     */
    public String getId() {
        return id;
    }

    public RajawaliScene createScene() {
        return new PanoScene(this);
    }

    @Override
    protected RajawaliScene getNewDefaultScene() {
        return new PanoScene(this);
    }

    @Override
    public void initScene() {
        // Without a model the scene keeps the camera it already has.
        if (renderModel != null) {
            scene.switchCamera(renderModel.getCamera());
        }
    }

    /**
     * Runs the task on the GL thread before the next frame.
     */
    public boolean internalOfferTask(final Runnable task) {
        // Wraps the Runnable so it goes on the same frame-task queue; the boolean is the queue's
        // answer.
        return internalOfferTask(new AFrameTask() {
            @Override
            protected void doTask() {
                task.run();
            }
        });
    }

    public boolean postRenderTask(AFrameTask task) {
        return internalOfferTask(task);
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        // Read before super, so the context is already known while the base class sets the surface
        // up; the EGL10 object and the EGL14 native handle come from the same current context.
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        eglContextNativeHandle = EGL14.eglGetCurrentContext().getNativeHandle();
        super.onRenderSurfaceCreated(config, gl, width, height);
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // The base class sees the size first; then the screen lays itself out again and the
        // manager resizes its targets to width by height.
        super.onRenderSurfaceSizeChanged(gl, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (screen != null) {
            screen.onSizeChanged(width, height);
        }
        targetHolder.setSize(width, height);
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        super.onRenderSurfaceDestroyed(surface);
    }

    @Override
    protected void render(long ellapsedRealtime, double deltaTime) {
        // Each frame runs the whole pass chain, starting at the PanoRenderPass, rather than
        // drawing the scene directly.
        targetHolder.render(scene, ellapsedRealtime, deltaTime);
    }

    /**
     * Wallpaper offsets and touches are ignored here; subclasses may override these methods.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    /**
     * Adds another model to the scene, e.g. the flat strip of a thumbnail screen.
     */
    public void addRenderModel(final RenderModel model) {
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread: the model is built for the current source (or for null
                // when there is no source manager), gets the texture if one exists, and only then
                // joins the scene.
                model.buildModel(BasePanoRenderer.this, sourceManager != null ? sourceManager.getCurrentSource() : null);
                if (textureHolder != null && textureHolder.getTexture() != null) {
                    model.updateTexture(textureHolder.getTexture());
                }
                scene.addChildNow(model);
            }
        });
    }

    public void setLastComponentRenderToScreen() {
        targetHolder.setLastComponentRenderToScreen();
    }

    public void pause() {
        // Forwards to the base renderer's onPause; resume likewise calls onResume.
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void onDestroy() {
        // The texture holder is released only if one was created; the pass chain and the seamless
        // worker are released in every case.
        if (textureHolder != null) {
            textureHolder.release();
        }
        targetHolder.destroy();
        seamlessWorker.release();
    }

    public RenderModel getRenderModel() {
        return renderModel;
    }

    public PanoScene getRenderModelScene() {
        return scene;
    }

    public PanoPostProcessingManager getPostProcessingManager() {
        return targetHolder;
    }

    public PanoRenderPass getRenderPass() {
        return renderer;
    }

    public SourceManager getSourceManager() {
        return sourceManager;
    }

    public TextureHolder getTextureHolder() {
        return textureHolder;
    }

    public SeamlessWorker getSeamlessWorker() {
        return seamlessWorker;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isReducedMode() {
        return reducedMode;
    }

    public EGLContext getEGLContext() {
        return eglContext;
    }

    public long getEGLContextNativeHandle() {
        return eglContextNativeHandle;
    }
}
