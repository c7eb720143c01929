/*
 * Drives a panoramic view: it loads media sources into a texture holder, builds a render model for
 * them in the scene, applies a render effect strategy to the model's camera, and draws frames with
 * touch and gyro input passed to controllers. A load request goes through setTextureDirty onto the
 * render thread, where the first load builds the model and later ones reload it. Still images
 * report success at once, while other sources hand their data to the player on an internal task
 * and report only when frames arrive after the player is prepared. The flags sourceLoaded,
 * awaitingFirstFrame and playerPrepared and the frame counter are shared between player callbacks,
 * frame callbacks and render tasks, and a semaphore released after the first load lets model
 * replacement wait for it. init must run before initScene, which reads the source manager and
 * initial source that init sets.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.RemoteVideoSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.Source;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.IPanoController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.menu.MenuManager;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.RenderStrategyBase;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.source.SourceManagerListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.ImageBlur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.renderer.AFrameTask;
import org.rajawali3d.util.ScreenGrab;

public class Insta360PanoRenderer extends BasePanoRenderer implements SurfaceTexture.OnFrameAvailableListener,
        GlTarget.OnFrameRenderCallback , PlayerCallback, BaseScreen.OnScreenChangedListener , SourceManagerListener  {

    /**
     * Optional listener that onFrameAvailable forwards each SurfaceTexture frame to, after its own
     * first-frame bookkeeping.
     */
    protected SurfaceTexture.OnFrameAvailableListener frameAvailableListener;

    protected ControllerManager controllerManager;
    protected IPlayerFactory playerFactory;
    protected RenderStrategyBase legacyStrategy;
    protected IRenderEffectStrategy renderEffectStrategy;
    /**
     * True once loadSourceAndModel has run; setTextureDirty(ISource) uses it to choose a first
     * build over a reload, and replaceRenderModel uses it to decide whether it must wait.
     */
    protected boolean sourceLoaded;
    /**
     * Set when a non-static source has been handed to the player, and cleared either by the first
     * reported frame or by a player error, so only one of those two paths reports for a load.
     */
    protected boolean awaitingFirstFrame = false;
    /**
     * Set by onPlayerPrepareOK and cleared once the load is reported or the player is destroyed;
     * frames that arrive while it is false report nothing.
     */
    protected boolean playerPrepared = false;
    /**
     * Counts frames since the last prepare; onPlayerPrepareOK resets it to zero.
     */
    private int frameCount = 0;
    /**
     * Starts with no permits; loadSourceAndModel releases one, and threads started by
     * replaceRenderModel wait for it.
     */
    private Semaphore sourceReadySemaphore = new Semaphore(0);
    /**
     * Initialize render with reduced mode.
     */
    public void initWithReducedMode(List<ISource> sourceList , IRenderEffectStrategy renderEffectStrategy ,
                                          IPlayerFactory playerFactory , RenderModel renderModel){
        // The flag is set before init, so it is already on when init returns; every reduced-mode
        // overload ends up with a SingleScreen.
        this.reducedMode = true;
        init(sourceList ,renderEffectStrategy ,
                playerFactory ,renderModel,new SingleScreen());
    }

    /**
     * Initialize render with reduced mode.
     */
    public void initWithReducedMode(ISource source, IRenderEffectStrategy renderEffectStrategy ,
                                    IPlayerFactory playerFactory , RenderModel renderModel){
        this.reducedMode = true;
        init(source , renderEffectStrategy ,
                playerFactory ,renderModel,new SingleScreen());
    }

    /**
     * Initialize render with reduced mode.
     */
    public void initWithReducedMode(IRenderEffectStrategy renderEffectStrategy , IPlayerFactory playerFactory , RenderModel renderModel){
        // Delegates with an empty source list and keeps the given player factory.
        initWithReducedMode(new ArrayList<ISource>() , renderEffectStrategy ,
                playerFactory ,renderModel);
    }


    /**
     * Initialize render with reduced mode.
     */
    public void initWithReducedMode(IRenderEffectStrategy renderEffectStrategy  , RenderModel renderModel){
        // Passes a null player factory, so createTextureHolder leaves the player delegate without
        // a player.
        initWithReducedMode(new ArrayList<ISource>() , renderEffectStrategy ,
                null , renderModel);
    }

    public Insta360PanoRenderer(Context context) {
        super(context);
    }

    /**
     * Forwards the runnable to the surface view's queueEvent.
     */
    public void queueEvent(Runnable r) {
        glSurfaceView.queueEvent(r);
    }


    /**
     * Initialize render.
     */
    public void init(List<ISource> sourceList , IRenderEffectStrategy renderEffectStrategy ,
                     IPlayerFactory playerFactory , RenderModel renderModel , BaseScreen screen){
        // Cleared first so that the first setTextureDirty after this init builds the model instead
        // of reloading it.
        sourceLoaded = false;
        setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        this.screen = screen;
        this.screen.setOnScreenChangedListener(this);
        this.renderModel = renderModel;
        this.playerFactory = playerFactory;
        // The source manager must exist before sources are added to it and before initialSource is
        // read from it below.
        sourceManager = new SourceManager(this);
        if(sourceList != null) {
            sourceManager.addSource(sourceList);
        }
        controllerManager = new ControllerManager(this);
        this.renderEffectStrategy = renderEffectStrategy;
        // applyRenderEffectStrategy uses the model's camera, so it is queued only when a model is
        // given; with a null model the strategy is applied later, when
        // setRenderModelAndStartSource or replaceRenderModel installs one.
        if(this.renderModel != null) {
            internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    applyRenderEffectStrategy(Insta360PanoRenderer.this.renderEffectStrategy);
                }
            });
        }
        // Built after playerFactory is stored, because it asks the factory for a player.
        createTextureHolder();

        // Captured here and loaded later by initScene, once the GL scene exists.
        initialSource = sourceManager.getCurrentSource();
        menuManager = new MenuManager();
        Log.i("ASingleTexture", "Insta360PanoRenderer init:"+getId());
    }

    public void init(IRenderEffectStrategy renderEffectStrategy ,
                     IPlayerFactory playerFactory , RenderModel renderModel ,BaseScreen screen){
        init(new ArrayList<ISource>() , renderEffectStrategy ,
                playerFactory ,renderModel,screen);
    }
    
    public void init(IRenderEffectStrategy renderEffectStrategy ,
                     IPlayerFactory playerFactory ,BaseScreen screen){
        init(new ArrayList<ISource>() , renderEffectStrategy ,
                playerFactory ,null,screen);
    }

    public void init(ISource[] dataSources, IRenderEffectStrategy renderEffectStrategy ,
                     IPlayerFactory playerFactory , RenderModel renderModel , BaseScreen screen){
        init(Arrays.asList(dataSources), renderEffectStrategy ,
                playerFactory ,renderModel,screen);
    }

    public void init(ISource dataSource, IRenderEffectStrategy renderEffectStrategy ,
                     IPlayerFactory playerFactory , RenderModel renderModel , BaseScreen screen){
        init(new ISource[]{dataSource}, renderEffectStrategy ,
                playerFactory ,renderModel,screen);
    }

    @Override
    public void onChanged(int screenType) {
        // Field of view and camera distance depend on the screen type, so a screen change
        // re-applies the current strategy.
        applyRenderEffectStrategy(renderEffectStrategy);
    }

    /**
     * Source present at init time; initScene loads it unless a load is already in progress.
     */
    private ISource initialSource;

    @Override
    public void initScene() {
        super.initScene();
        // The loading flag is set before the load is queued, so a setTextureDirty() call in the
        // meantime is refused; setTextureDirty(ISource) is called directly and has no such check.
        if(initialSource != null && !sourceManager.isTextureLoading()){
            Insta360Log.i("xym_test","initScene setTextureDirty");
            sourceManager.setTextureLoading(true);
            // An image source checks its local file first, and the load is queued only from that
            // callback.
            if(initialSource instanceof ImageSource){
                ((ImageSource)initialSource).checkLocalFile(context, new ACallback() {
                    @Override
                    public void callback() {
                        setTextureDirty(initialSource);
                    }
                });
            }else{
                setTextureDirty(initialSource);
            }
        }
    }


    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        this.frameAvailableListener = frameAvailableListener;
    }

    /**
     * The texture update is posted to the render thread, while the frame's origin timestamp goes
     * into the player's extras under "glOriginalPts" at once; both this and onFrameAvailable feed
     * handleFrameArrived.
     */
    @Override
    public void onFrameRender(GlTarget target, final ShadowTexture shadowTexture) {
        postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                textureHolder.updateStreamingTexture(shadowTexture);
            }
        });
        long originalPts = shadowTexture.getOriginPts();
        if(textureHolder.getPlayerDelegate() != null && textureHolder.getPlayerDelegate().getPlayer() != null){
            textureHolder.getPlayerDelegate().getPlayer().getExtra().putLong("glOriginalPts", originalPts);
        }
        handleFrameArrived();
    }

    // Reports the source as loaded once a frame arrives after the player was prepared.
    private void handleFrameArrived(){
        // frameCount is zero on the first frame after prepare, so that frame only counts: frame
        // one sees 0 and moves it to 1, frame two sees 1 and reports. playerPrepared is cleared
        // here so later frames do not report again.
        if(frameCount >= 1 && playerPrepared) {
            playerPrepared = false;
            if(awaitingFirstFrame) {
                awaitingFirstFrame = false;
                // A remote video shows its thumbnail texture during load; on the first real frame
                // the thumbnail is marked for recycling, removed from the texture manager and
                // replaced by the streaming texture, all on the render thread.
                if(sourceManager.getCurrentSource() instanceof RemoteVideoSource) {
                    postRenderTask(new AFrameTask() {
                        @Override
                        protected void doTask() {
                            ATexture oldTexture = renderModel.getCurTexture();
                            if(oldTexture != null){
                                oldTexture.shouldRecycle(true);
                                TextureManager.getInstance().removeTexture(oldTexture);
                            }
                            renderModel.updateTexture(textureHolder.getTexture());
                        }
                    });
                }
                // Quick response is cleared before finish is reported, so a source that already
                // reported early through setDataSourceAsync reports this frame-backed finish with
                // the flag off.
                Log.i("GLStreamingTexture" , "firstFrameArrive onLoadSourceFinish");
                 ((Source)sourceManager.getCurrentSource()).setQuickResponse(false);
                sourceManager.onLoadSourceFinish(sourceManager.getCurrentSource());
            }
        }
        frameCount ++;
    }


    /**
     * Counts the frame toward the load report before handing it to the optional listener.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        handleFrameArrived();
        if (frameAvailableListener != null) {
            frameAvailableListener.onFrameAvailable(surfaceTexture);
        }
    }

    /**
     * Without a factory the delegate is created with no player set.
     */
    protected void createTextureHolder(){
        PlayerDelegate playerDelegate = new PlayerDelegate();
        if(playerFactory != null) {
            playerDelegate.setPlayer(playerFactory.makePlayer(this));
        }
        textureHolder = new TextureHolder(getId() , context , playerDelegate, this, this);
    }

    /**
     * called on video prepared ok.
     */
    @Override
    public void onPlayerPrepareOK() {
        // Together with frameCount reset to 0, this arms handleFrameArrived to report on the
        // second frame that follows.
        playerPrepared = true;
        frameCount = 0;
    }

    /**
     * called on video prepared error.
     */
    @Override
    public void onPlayerError(int errorCode, int extra) {
        // Only a load still waiting for its first frame turns a player error into a load error;
        // later player errors are not reported here.
        if(awaitingFirstFrame){
            awaitingFirstFrame = false;
            SourceException exception = new SourceException(errorCode ,sourceManager.getCurrentSource());
            errorMessage = exception.getMessage();
            sourceManager.onLoadSourceError(exception);
        }
    }

    @Override
    public void onPlayerInit(ISurfacePlayer player) {}

    /**
     * Frames the player queued before it was destroyed may still arrive, after the renderer's
     * teardown too: they report no load.
     */
    @Override
    public void onPlayerDestroy(ISurfacePlayer player) {
        playerPrepared = false;
    }

    /**
     * First load, on the render thread: loads the texture, builds the model, adds it to the scene,
     * switches to its camera, then reports. A failed texture is replaced by a black placeholder so
     * the model can still be built; a SourceException is reported as is, and any other exception
     * becomes code 104. Ends by setting sourceLoaded and releasing the semaphore whether or not
     * the load failed.
     */
    private void loadSourceAndModel(ISource source){
        Insta360Log.i("xym_test","initModelBySource begin:"+Thread.currentThread().getName());
        SourceException ep = null;
        try {
            textureHolder.initTexture(this, source);
        }
        catch (SourceException e) {
            ep = e;
            Insta360Log.e("xym","load Texture failed , the source url :"+source.getData().toString());
            textureHolder.setTexture(new Texture("image_"+getId() , R.raw.black));
        }catch (Exception e){
            ep = new SourceException(104 , source);
            Insta360Log.e("xym","load Texture failed , the source url :"+source.getData().toString());
            textureHolder.setTexture(new Texture("image_"+getId() , R.raw.black));
            Log.i("cccc", "initModelBySource Exception");
        }
        renderModel.buildModel(this , source);
        addTexture(textureHolder.getTexture());
        // A remote video shows its thumbnail until handleFrameArrived swaps in the streaming
        // texture.
        if(source instanceof RemoteVideoSource){
            RemoteVideoSource vsource = (RemoteVideoSource)source;
            renderModel.updateTexture(textureHolder.loadImageTexture(vsource.getThumbUrl()));
        }else{
            renderModel.updateTexture(textureHolder.getTexture());
        }
        scene.addChildNow(renderModel);
        scene.switchCamera(renderModel.getCamera());
        // Static sources are complete once their texture is loaded; other sources still need the
        // player, so they report after frames arrive or the player fails.
        if(isStaticSource(source)) {
            if(ep == null){
                sourceManager.onLoadSourceFinish(source);
            }else {
                sourceManager.onLoadSourceError(ep);
                errorMessage = ep.getMessage();
            }
        }else{
            if(ep == null) {
                awaitingFirstFrame = true;
                setDataSourceAsync(source);
            }else{
                sourceManager.onLoadSourceError(ep);
                errorMessage = ep.getMessage();
            }
        }
        // Set even after an error, so the next setTextureDirty reloads instead of rebuilding and
        // waiting replaceRenderModel threads are released.
        sourceLoaded = true;
        sourceReadySemaphore.release();
    }

    /**
     * Hands the source data, cast to a String, to the player on an internal task rather than the
     * render task that called this. The loading flag is cleared once the data source is set, and a
     * source asking for quick response reports finish right away, before any frame. Any Throwable
     * becomes a code 104 load error.
     */
    private void setDataSourceAsync(final ISource source){
        internalOfferTask(new Runnable(){
            @Override
            public void run() {
                try {
                    textureHolder.setDataSource((String) source.getData());
                    sourceManager.setTextureLoading(false);
                    if(((Source)source).needQuickResponse()){
                        ((Source)source).setQuickResponse(true);
                        sourceManager.onLoadSourceFinish(source);
                    }
                }catch (Throwable e){
                    sourceManager.onLoadSourceError(new SourceException(104 , source));
                    errorMessage = e.getMessage();
                }
            }
        });
    }


    /**
     * IMAGE, BITMAP and TEXTURE sources finish without a player; every other type goes through the
     * player and the first-frame path.
     */
    private boolean isStaticSource(ISource source){
        return source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP || source.getType() == SOURCE_TYPE.TEXTURE;
    }

    /**
     * Loads the current source's texture on the render thread.
     */
    @Override
    public synchronized boolean setTextureDirty(){
        // Only one load may run at a time: a call while the flag is set returns false and loads
        // nothing.
        if(sourceManager.isTextureLoading()) {
            Insta360Log.e("error", "SourceManager has loading source ,can't load other!");
            return false;
        }
        Insta360Log.i("xym_test","setTextureDirty");
        sourceManager.setTextureLoading(true);
        ISource current = sourceManager.getCurrentSource();
        // An image source stops any player and checks its local file first; true is returned
        // before the load is even queued, so here it means only that the check started.
        if(current != null && (current instanceof ImageSource)){
            if(textureHolder.getPlayerDelegate() != null){
                Insta360Log.i("zzzz","stop player!!");
                textureHolder.getPlayerDelegate().stop();
            }
            ((ImageSource)current).checkLocalFile(context, new ACallback() {
                @Override
                public void callback() {
                    setTextureDirty(current);
                }
            });
            return true;
        }
        // Other sources, including null, are queued at once, and the result is whether the task
        // was posted.
        return setTextureDirty(current);
    }

    /**
     * Queues the load on the render thread; the first call after init builds the model, later
     * calls reload it. A null source queues a task that does nothing.
     */
    public boolean setTextureDirty(final ISource source){
        return postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                if(source != null) {
                    if(!sourceLoaded) {
                        loadSourceAndModel(source);
                    }else{
                        reloadTextureAndModel(source);
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadSourceAndModel for a model already in the scene: it reloads the holder's
     * texture and updates the existing model instead of building and adding one, and leaves
     * sourceLoaded and the semaphore untouched.
     */
    private void reloadTextureAndModel(ISource source){
        Log.i("cccc" , "reloadTextureAndModel");
        SourceException ep= null;
        try {
            textureHolder.reloadTexture(this, source);
        } catch (SourceException e) {
            Insta360Log.e("xym","replace Texture failed , the source url :"+source.getData().toString());
            textureHolder.setTexture(new Texture("image_"+getId() , R.raw.black));
            ep = e;
            Log.i("cccc" , "reloadTextureAndModel failed");
        }catch (Exception e){
            ep = new SourceException(104 , source);
            Insta360Log.e("xym","replace Texture failed , the source url :"+source.getData().toString());
            textureHolder.setTexture(new Texture("image_"+getId() , R.raw.black));
            Log.i("cccc", "reloadTextureAndModel Exception");
        }
        Log.i("cccc" , "reloadTextureAndModel updateTexture");
        addTexture(textureHolder.getTexture());
        if(source instanceof RemoteVideoSource){
            RemoteVideoSource vsource = (RemoteVideoSource)source;
            renderModel.updateTexture(textureHolder.loadImageTexture(vsource.getThumbUrl()));
        }else{
            renderModel.updateTexture(textureHolder.getTexture());
        }
        Log.i("cccc" , "reloadTextureAndModel updateModel");
        renderModel.updateModel(this, source);
        Log.i("cccc" , "reloadTextureAndModel finish callback");

        if(isStaticSource(source)) {
            if(ep == null){
                sourceManager.onLoadSourceFinish(source);
                Log.i("cccc" , "reloadTextureAndModel finish finish");
            }else {
                sourceManager.onLoadSourceError(ep);
                errorMessage = ep.getMessage();
                Log.i("cccc", "reloadTextureAndModel finish error");
            }
        }else {
            if (ep == null) {
                awaitingFirstFrame = true;
                setDataSourceAsync(source);
            } else {
                sourceManager.onLoadSourceError(ep);
                errorMessage = ep.getMessage();
                Log.i("cccc" , "reloadTextureAndModel finish error");
            }
        }
    }

    /**
     * Updates the model for the current source on the render thread.
     */
    @Override
    public boolean setModelDirty(){
        // The source is read on the calling thread when this is called, not when the task runs, so
        // a source switch in between leaves the model updated for the earlier source.
        final ISource current = sourceManager.getCurrentSource();
        return postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                renderModel.updateModel(Insta360PanoRenderer.this, current);
            }
        });
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touch events reach the controllers as message 1; onRender sends the gyro reading as
        // message 2.
        super.onTouchEvent(event);
        if(controllerManager != null) {
            controllerManager.dispatchMessage(1, event);
        }
    }

    public ControllerManager getControllerManager() {
        return controllerManager;
    }


    /**
     * Optional hooks called around each frame in onRender and after surface size changes.
     */
    private OnRenderListener renderListener;

    /**
     * Per frame: notify the listener, feed the gyro reading to the controllers, pull the newest
     * streaming frame, draw through the base class, let the menu update against the current model,
     * then notify again. Controllers run before the draw so their changes appear in this same
     * frame.
     */
    @Override
    protected void onRender(long timeInMilliseconds, double deltaTime) {
        if(renderListener != null){
            renderListener.onRenderBefore();
        }
        if(controllerManager != null) {
            controllerManager.dispatchMessage(2,textureHolder.getPlayerDelegate().getGyro());
        }
        if(textureHolder != null) {
            textureHolder.updateStreamingTexture();
        }
        super.onRender(timeInMilliseconds, deltaTime);
        if(menuManager != null){
            menuManager.onRender(renderModel);
        }
        if(renderListener != null){
            renderListener.onRenderAfter();
        }
    }


    /**
     * Render and capture the bitmap.
     */
    public boolean renderAndCapture(final int width , final int height , final RenderModel model ,final String path  ,
                                final CaptureCallback callback){
        return postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                // Each piece of live state is saved into a nullable local before it is changed, so
                // the catch block can put back exactly what had already been swapped.
                boolean failed = true;
                BaseScreen originScreen = null;
                BasePanoRenderer.PanoScene tempScene = null;
                Integer targetFb = null;
                Boolean backDrawElement = null;
                Boolean backVisible = null;
                Camera backCamera = null;
                RenderTarget renderTarget = null;
                try {
                    // A model not yet built is built for the current source with the holder's
                    // texture, so a model that was never shown can still be captured.
                    if(!model.hasBuild()) {
                        model.buildModel(Insta360PanoRenderer.this , getSourceManager().getCurrentSource());
                        model.updateTextureCatchException(getTextureHolder().getTexture());
                    }
                    backDrawElement = model.needDrawElement();
                    backVisible = model.isVisible();
                    // Forced drawn and visible for the capture; the saved values are restored
                    // afterwards.
                    model.setDrawElement(true);
                    model.setVisible(true);
                    targetFb = targetHolder.getTargetFb();
                    originScreen = screen;
                    tempScene = scene;
                    // The model is drawn in a fresh scene of its own, so nothing else from the
                    // live scene appears in the image; the live scene waits in tempScene.
                    scene = (BasePanoRenderer.PanoScene)createScene();
                    renderer.setScene(scene);
                    scene.addChildNow(model);
                    backCamera = scene.getCamera();
                    scene.setCamera(model.getCamera());
                    screen = new SingleScreen();
                    // Offscreen target sized to the requested capture rather than the surface,
                    // with ARGB_8888 pixels.
                    renderTarget = new RenderTarget("rt_capture_" + System.currentTimeMillis(), width, height, 0, 0, false, false, GLES20.GL_TEXTURE_2D, Bitmap.Config.ARGB_8888, ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
                    renderTarget.create();
                    GLES20.glViewport(0, 0, width, height);
                    screen.onSizeChanged(width, height);
                    if(targetHolder != null) {
                        targetHolder.setSize(width, height);
                    }
                    // Pointing the target holder at the offscreen framebuffer sends
                    // onRenderFrame's output there instead of to the surface.
                    targetHolder.setTargetFb(renderTarget.getFrameBufferHandle());
                    EGL10 egl10 = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl10.eglGetCurrentContext().getGL();
                    if(callback != null) {
                        callback.onBeforeRender();
                    }
                    // Two frames are drawn into the target before its pixels are saved.
                    onRenderFrame(gl);
                    onRenderFrame(gl);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.getFrameBufferHandle());
                    // a JPEG, as the callers name and mark it (the short form writes a PNG)
                    ScreenGrab.saveAsImage(0, 0, width, height, path, Bitmap.CompressFormat.JPEG, 100);
                    // After saving, the target is freed and the screen, scene, camera,
                    // framebuffer, size and model flags are restored in turn; the capture scene is
                    // destroyed only once the live scene is back in the renderer.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    renderTarget.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(renderTarget.getTexture());
                    renderTarget.remove();
                    screen = originScreen;
                    scene.removeChildNow(model);
                    scene.setCamera(backCamera);
                    BasePanoRenderer.PanoScene captureScene = scene;
                    scene = tempScene;
                    renderer.setScene(scene);
                    targetHolder.setTargetFb(targetFb);
                    if(targetHolder != null) {
                        targetHolder.setSize(surfaceWidth, surfaceHeight);
                    }
                    model.setDrawElement(backDrawElement);
                    model.setVisible(backVisible);
                    captureScene.destroyScene();
                    failed = false;
                }catch (Throwable e){
                    // Put back whatever live state was swapped out before the error.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    if(originScreen != null) {
                        screen = originScreen;
                    }
                    // scene differing from tempScene means the capture scene had been installed,
                    // so the model is taken out of it, the live scene is put back and the capture
                    // scene is destroyed.
                    if(tempScene != null && scene != tempScene) {
                        scene.removeChildNow(model);
                        if(backCamera != null) {
                            scene.setCamera(backCamera);
                        }
                        BasePanoRenderer.PanoScene captureScene = scene;
                        scene = tempScene;
                        renderer.setScene(scene);
                        captureScene.destroyScene();
                    }
                    // A saved framebuffer means the target holder may already point at the capture
                    // target, so it is reset to that framebuffer and the surface size.
                    if(targetFb != null) {
                        targetHolder.setTargetFb(targetFb);
                        targetHolder.setSize(surfaceWidth, surfaceHeight);
                    }
                    if(backDrawElement != null && backVisible != null) {
                        model.setDrawElement(backDrawElement);
                        model.setVisible(backVisible);
                    }
                    if(renderTarget != null) {
                        renderTarget.getTexture().shouldRecycle(true);
                        TextureManager.getInstance().taskRemove(renderTarget.getTexture());
                        renderTarget.remove();
                    }
                    if(callback != null){
                        callback.onFailed(e);
                    }
                    return;
                }
                if(callback != null){
                    // failed is false whenever this point is reached, so only onSuccess fires
                    // here. Thrown errors restore the live state and call onFailed(e).
                    if(failed) {
                        callback.onFailed(null);
                    }else {
                        callback.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * Renders the live scene into an offscreen target scaled down by config.getScale(), reads a
     * region of it as a Bitmap, optionally blurs it and hands it to the config's callback, all on
     * the render thread. Errors are only printed, and the callback is not called then.
     */
    public boolean captureScreen(final CaptureConfig config){
        return postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                try {
                    // Integer division: a 1080x1920 surface at scale 2 gives a 540x960 target.
                    int rtWidth = surfaceWidth / config.getScale();
                    int rtHeight = surfaceHeight / config.getScale();
                    Log.i("xym", "rtWidth:" + rtWidth + " rtHeight:" + rtHeight);
                    RenderTarget renderTarget = new RenderTarget("rt_capture_" + System.currentTimeMillis(), rtWidth, rtHeight, 0, 0, false, false, GLES20.GL_TEXTURE_2D, config.getConfig(), ATexture.FilterType.LINEAR, ATexture.WrapType.CLAMP);
                    renderTarget.create();
                    GLES20.glViewport(0, 0, rtWidth, rtHeight);
                    screen.onSizeChanged(rtWidth, rtHeight);
                    if(targetHolder != null) {
                        targetHolder.setSize(rtWidth, rtHeight);
                    }
                    int targetFb = targetHolder.getTargetFb();
                    targetHolder.setTargetFb(renderTarget.getFrameBufferHandle());
                    EGL10 egl10 = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl10.eglGetCurrentContext().getGL();
                    onRenderFrame(gl);
                    onRenderFrame(gl);

                    // The requested region is in surface pixels and is scaled the same way: x 0, y
                    // 100, width 540, height 400 at scale 2 become 0, 50, 270 and 200.
                    int x = config.getX() / config.getScale();
                    int y = config.getY() / config.getScale();
                    int width = config.getWidth() / config.getScale();
                    int height = config.getHeight() / config.getScale();
                    Log.i("xym", "x:" + x + " y:" + y + " width:" + width + " height:" + height);
                    // GL reads pixels bottom-up, so flip the y offset
                    y = rtHeight - height - y;
                    // Continuing the example, y becomes 960 - 200 - 50 = 710; a region reaching
                    // past the bottom of the image gives a negative value, which is clamped to 0.
                    if (y < 0) {
                        y = 0;
                    }
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderTarget.getFrameBufferHandle());
                    Bitmap bitmap = ScreenGrab.getPixelsFromBuffer(x, y, width, height);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The surface framebuffer and size are restored before blurring, so the GL
                    // state is back to normal before the callback runs.
                    targetHolder.setTargetFb(targetFb);

                    screen.onSizeChanged(surfaceWidth, surfaceHeight);
                    if(targetHolder != null) {
                        targetHolder.setSize(surfaceWidth, surfaceHeight);
                    }

                    if (config.isNeedBlur()) {
                        Bitmap blurBitmap = ImageBlur.blur(context, bitmap, config.getRadius());
                        // When blur returns a different bitmap the original is recycled; when it
                        // returns the same one nothing is freed.
                        if (!bitmap.equals(blurBitmap)) {
                            bitmap.recycle();
                            bitmap = blurBitmap;
                        }
                    }
                    if (config.getCallback() != null) {
                        config.getCallback().onCapture(bitmap);

                    }
                    renderTarget.getTexture().shouldRecycle(true);
                    TextureManager.getInstance().taskRemove(renderTarget.getTexture());
                    renderTarget.remove();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The running strategy-switch animation; a new switch stops and waits for it before starting
     * its own.
     */
    private Animator strategyAnimator;

    /**
     * Records whether the animation paused a playing player, so onAnimationEnd restarts playback
     * only in that case.
     */
    private boolean resumeAfterAnimation;

    /**
     * The source is read on the calling thread; on the render thread the new model is built for
     * it, given the holder's current texture and swapped into the scene for the old one. The old
     * model is destroyed only when recycleOldModel is set and it is a different model; the
     * strategy is then re-applied to the new camera and the callback runs on the render thread.
     */
    private  void replaceRenderModelInternal(final RenderModel newRenderModel , final ACallback callback ,
                                             final boolean recycleOldModel){
        final ISource source = sourceManager.getCurrentSource();
        postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                Insta360Log.i("xym_test","replaceRenderModel begin:"+Thread.currentThread().getName());
                newRenderModel.buildModel(Insta360PanoRenderer.this, source);
                newRenderModel.updateTexture(textureHolder.getTexture());
                scene.removeChildNow(renderModel);
                if(recycleOldModel && !newRenderModel.equals(renderModel)) {
                    destroyRenderModel(renderModel);
                }
                scene.addChildNow(newRenderModel);
                scene.switchCamera(newRenderModel.getCamera());
                scene.reload();
                // renderModel switches only after the scene holds the new model, and before
                // applyRenderEffectStrategy, which reads it.
                renderModel = newRenderModel;
                applyRenderEffectStrategy(renderEffectStrategy);
                if(callback != null){
                    callback.callback();
                }
                Insta360Log.i("xym_test","replaceRenderModel end:"+Thread.currentThread().getName());
            }
        });
    }

    private  void destroyRenderModel(Object3D lastRenderModel){
        if(lastRenderModel != null) {
            Log.i("ggggg", "lastRenderModel.destroy() begin!");
            lastRenderModel.destroy();
            Log.i("ggggg", "lastRenderModel.destroy() end!");
        }
    }


    /**
     * Before the first load has finished, a new thread blocks on the semaphore and then posts the
     * replacement, so the new model is built against a loaded source; afterwards it posts at once.
     * sourceLoaded is read on the calling thread.
     */
    public  void  replaceRenderModel(final RenderModel newRenderModel , final ACallback callback , final boolean recycleOldModel) {
        if(!sourceLoaded){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sourceReadySemaphore.acquire();
                        // Pass the permit on so every other waiting thread proceeds too.
                        sourceReadySemaphore.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    replaceRenderModelInternal(newRenderModel , callback , recycleOldModel);
                }
            }).start();
        }else{
            replaceRenderModelInternal(newRenderModel , callback , recycleOldModel);
        }
    }

    /**
     * Replace the front render model and load the source.
     */
    public void setRenderModelAndStartSource(final RenderModel newRenderModel , final ISource source , final ACallback callback){
        // With no source loaded yet, the model is installed directly and the source started at
        // once, and replaceRenderModel then waits for that load; once loaded, the model is swapped
        // first and the source starts from the callback on the render thread.
        final boolean start = sourceLoaded? false : true;
         if(start) {
            renderModel = newRenderModel;
            scene.switchCamera(renderModel.getCamera());
            internalOfferTask(new Runnable(){
                @Override
                public void run() {
                    applyRenderEffectStrategy(renderEffectStrategy);
                }
            });
            sourceManager.start(source);
        }
        // Uses the two-argument overload, so the old model is not destroyed here.
        replaceRenderModel(newRenderModel, new ACallback() {
            @Override
            public void callback() {
                if(!start){
                    sourceManager.start(source);
                }
                if(callback != null){
                    callback.callback();
                }
            }
        });
    }

    public  void  replaceRenderModel(final RenderModel newRenderModel , final ACallback callback) {
        replaceRenderModel(newRenderModel, callback,false);
    }

    /**
     * Resets the controller and returns its first holder, or null when it has none.
     */
    private ATransformable3D obtainControllerTransform(IPanoController controller){
        ATransformable3D target = null;
        if(controller != null && controller.getHolders() != null && controller.getHolders().length > 0) {
            controller.reset();
            target = controller.getHolders()[0];
        }
        return target;
    }

    /**
     * Select a correct transform for controller.
     */
    private ATransformable3D selectControlledTransform(){
        // Result by controllers present: neither gives the render model itself; head tracking
        // alone gives null, so no orientation changes; gesture alone or both give the gesture
        // controller's first holder, whatever the enabled flags are.
        ATransformable3D target = renderModel;
        IPanoController gestureController = controllerManager.getControllerByClass(GestureController.class);
        IPanoController headTrackerController = controllerManager.getControllerByClass(HeadTrackerController.class);
        if (gestureController != null && headTrackerController == null) {
            target = obtainControllerTransform(gestureController);
        } else if (gestureController == null && headTrackerController != null) {
            target = null;
        } else if (gestureController != null && headTrackerController != null) {
            if (gestureController.isEnabled() && !headTrackerController.isEnabled()) {
                target = obtainControllerTransform(gestureController);
            } else if (!gestureController.isEnabled() && !headTrackerController.isEnabled()) {
                target = obtainControllerTransform(gestureController);
            } else {
                target = obtainControllerTransform(gestureController);
            }
        }
        return target;
    }

    /**
     * Animates from the current view to the new strategy over 1000 ms when there is an old
     * strategy and a target to move; otherwise applies the strategy directly.
     */
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy newStrategy) {
        Insta360Log.i("xym_test","setRenderEffectStrategyWithAnimation:"+Thread.currentThread().getName());
        final IRenderEffectStrategy oldStrategy = renderEffectStrategy;
        ATransformable3D target = selectControlledTransform();
        if (oldStrategy != null && target != null) {
            // stopAndWait ends the earlier switch before the new animator replaces it.
            if (strategyAnimator != null) {
                strategyAnimator.stopAndWait();
                strategyAnimator = null;
            }
            strategyAnimator = new Animator(1000L);
            IPanoController controller = controllerManager.getControllerByClass(HeadTrackerController.class);
            // With head tracking enabled, the new strategy's X degree is set to 0 before the
            // animation is built from it.
            if (controller != null && controller.isEnabled()) {
                newStrategy.setDegreeX(0.0);
            }
            IFrameAnimation animation = new FrameStrategySwitchAnimation(target, renderModel.getCamera(), newStrategy , screen.getScreenType() ,  0.0, 1.0);
            animation.setInterpolator(new DecelerateInterpolator());
            strategyAnimator.addFrameAnimation(animation);
            strategyAnimator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (controllerManager != null) {
                        // Controllers are disabled while the target is animated, and a playing
                        // player is paused until the end.
                        controllerManager.setEnabled(false);
                    }
                    resumeAfterAnimation = false;
                    if(null != textureHolder && null !=  textureHolder.getPlayerDelegate() && textureHolder.getPlayerDelegate().isPlaying()) {
                        textureHolder.getPlayerDelegate().pause();
                        resumeAfterAnimation = true;
                    }
                }

                @Override
                public void onAnimationProgress(Animator animator, double progress) {
                }

                @Override
                public void onAnimationEnd(Animator animator, boolean needNotice) {
                    if (controllerManager != null) {
                        controllerManager.setEnabled(true);
                    }
                   if(resumeAfterAnimation) {
                       if (null != textureHolder && null != textureHolder.getPlayerDelegate()) {
                           textureHolder.getPlayerDelegate().start();
                       }
                   }
                }
            });
            strategyAnimator.start();
            // The field is updated as soon as the animation starts, not when it ends.
            renderEffectStrategy = newStrategy;
        } else {
            setRenderEffectStrategy(newStrategy);
        }
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return renderEffectStrategy;
    }

    /**
     * Runs on the calling thread: stores the strategy, sets field of view and camera distance for
     * the current screen type, and re-orients the controlled transform when there is one.
     * renderModel, its camera and screen must be set.
     */
    private void applyRenderEffectStrategy(IRenderEffectStrategy newStrategy){
        renderEffectStrategy = newStrategy;
        renderModel.getCamera().setFieldOfView(renderEffectStrategy.getFov(screen.getScreenType()));
        renderModel.getCamera().setZ(renderEffectStrategy.getCameraDistance(screen.getScreenType()));
        ATransformable3D target = selectControlledTransform();
        if(target != null) {
            target.setOrientation(renderEffectStrategy.changeDefaultOrientation(target.getOrientation()));
        }
    }

    /**
     * The base class handles the resize first, then the listener hears the new size.
     */
    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        super.onRenderSurfaceSizeChanged(gl, width, height);
        if(renderListener != null){
            renderListener.onRenderSurfaceSizeChanged(width , height);
        }
    }

    /**
     * Set render effect strategy.
     */
    public void setRenderEffectStrategy(final IRenderEffectStrategy renderEffectStrategy) {
        // The field changes at once, while the camera update runs on the render thread and reads
        // the field only when it runs, so after several quick calls the last strategy is the one
        // applied.
        Insta360Log.i("xym_test","setRenderEffectStrategy:"+Thread.currentThread().getName());
        this.renderEffectStrategy = renderEffectStrategy;
        postRenderTask(new AFrameTask() {
            @Override
            protected void doTask() {
                renderModel.getCamera().setFieldOfView(Insta360PanoRenderer.this.renderEffectStrategy.getFov(screen.getScreenType()));
                renderModel.getCamera().setZ(Insta360PanoRenderer.this.renderEffectStrategy.getCameraDistance(screen.getScreenType()));
                ATransformable3D target = selectControlledTransform();
                if(target != null) {
                    target.setOrientation(Insta360PanoRenderer.this.renderEffectStrategy.changeDefaultOrientation(target.getOrientation()));
                }
            }
        });
    }

    public BaseScreen getRenderScreen(){
        return screen;
    }

    private MenuManager menuManager;

    public MenuManager getMenuManager() {
        return menuManager;
    }

    /**
     * Base teardown runs first, then the managers, screen and menu manager are released and their
     * fields nulled; methods here that use them must not be called afterwards.
     */
    @Override
    public void onDestroy() {
        Insta360Log.i("xym_test","onDestroy:"+Thread.currentThread().getName());
        super.onDestroy();
        sourceManager.release();
        sourceManager = null;
        controllerManager.release();
        controllerManager = null;
        playerFactory = null;
        legacyStrategy = null;
        renderEffectStrategy = null;
        screen.release();
        screen = null;
        frameAvailableListener = null;
        menuManager.destroy();
        menuManager = null;
    }

    public void setOnRenderListener(OnRenderListener renderListener){
        this.renderListener = renderListener;
    }

    /**
     * Hooks that onRender calls before and after each frame, and that onRenderSurfaceSizeChanged
     * calls after the base class handles a resize.
     */
    public interface OnRenderListener{
        void onRenderBefore();
        void onRenderAfter();
        void onRenderSurfaceSizeChanged(int width , int height);
    }
}
