/*
 * Runs a photo-wall editor on top of the panorama preview. Photos and stickers are first baked
 * into PNG files in an external cache folder: each photo is clipped to rounded corners and can get
 * a nine-patch border. Each baked image is then loaded twice: once as a touchable spherical
 * sticker in the perspective view, and once as a planar twin in a flat model that gets the gesture
 * trace matrix as its pre-matrix. mStickerMaps pairs each spherical sticker with its twin, and the
 * shared touch listener copies every center, angle and rotation change across to the twin. export
 * captures the flat model with an identity pre-matrix, and onDestroy deletes the cache folder.
 */
package com.melsatra.insta360air.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.Md5FileNameGenerator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.PlanarStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.photowall.StickerParam;
import com.melsatra.insta360air.ui.photowall.PhotoWallAlgorithm;
import com.melsatra.insta360air.util.NinePatchUtils;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoWallFragment extends BasicPreviewFragment {

    private static final Logger sLogger = Logger.getLogger(PhotoWallFragment.class);
    /**
     * Pixel budget for baked stickers: 1504 × 752 = 1,131,008 pixels. calculateInSampleSize
     * decodes against this size, and calculateWidthAndHeight rescales each photo to about this
     * area.
     */
    private static final int DEFAULT_WIDTH = 1504;
    private static final int DEFAULT_HEIGHT = 752;

    /**
     * The flat scene. getRenderModel assigns it as a side effect, so it is set once createRenderer
     * has run. Each sticker's twin lives in its sticker manager, and export captures this model.
     */
    private PlanarRenderModel mPlanarRenderModel;
    /**
     * The selected sticker, or null when nothing is selected. attachSticker and onAreaTouch set
     * it. Every touch-down and every setPhotos call clears it. The methods that act on the
     * selected sticker do nothing while it is null.
     */
    private SphericalStickerModel mSphericalSticker;

    /**
     * Keys are the spherical stickers, which are also the touch areas passed to the listener, so a
     * callback's ITouchArea finds its planar twin and metadata here. As a HashMap, it iterates in
     * no set order.
     */
    private HashMap<SphericalStickerModel, PlanarStickerRes> mStickerMaps
            = new HashMap<>();

    /**
     * Rising draw order. Each new or touched sticker takes the current value and the counter then
     * increments, so the most recently added or touched sticker has the highest z-index in both
     * scenes.
     */
    private int mZIndex = 0;

    private IPhotoWallFragmentListener mPhotoWallFragmentListener;

    @Override
    public void onDestroy() {
        // Deletes the baked sticker cache that generate fills. The delete runs on a new thread so
        // that removing many files does not block destruction.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.fullDelete(
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/cache/photowall/"));
            }
        }).start();

        super.onDestroy();
    }

    @Override
    protected Insta360PanoRenderer createRenderer() {

        // The asset-based source that the renderer plays. It is started only when the factory
        // returns one.
        ISource source = SourceFactory.createSourceFromAsset(mUrl);

        Insta360PanoRenderer renderer = new Insta360PanoRenderer(getActivity().getApplicationContext());
        renderer.getSeamlessWorker()
                .setEnabled(AppValue.getAsBoolean("SETTING_SEAMLESS", true));
        // getRenderModel runs inside this argument list, so mPlanarRenderModel is chosen before
        // the renderer is initialised.
        renderer.init(
                getRenderEffectStrategy(),
                new IPlayerFactory.DefaultPlayerFactory(),
                getRenderModel(renderer.getId()),
                getRenderScreen(renderer.getId()));

        if (source != null) {
            renderer.getSourceManager().start(source);
        }

        return renderer;
    }

    @Override
    protected RenderModel getRenderModel(String model3DId) {

        // The source is built here only to test hasOffset. A source with an offset gets the
        // stitching planar model, and any other source or a null one gets the plain PlanarModel.
        // The main view still receives the superclass's model.
        ISource source = SourceFactory.create(mUrl);

        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(model3DId);
        } else {
            mPlanarRenderModel = new PlanarModel(model3DId);
        }

        return super.getRenderModel(model3DId);
    }

    @Override
    protected BaseScreen getRenderScreen(String screenId) {
        ThumbnailScreen renderScreen = new ThumbnailScreen();
        renderScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int height) {
                // The thumbnail sits at the top left and keeps a 2:1 ratio whatever the viewport
                // height is. For example, a 1080-wide viewport gives a 540 × 270 layer.
                return new BaseScreen.RenderLayer(0, 0, viewPortWidth / 2, viewPortWidth / 4);
            }
        });
        return renderScreen;
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new PerspectiveStrategy() {
            @Override
            protected void initParams() {
                super.initParams();
                // Default field of view is 95, with zoom held between 80 and 100.
                mNormalFov = 95;
                mNormalMinFov = 80;
                mNormalMaxFov = 100;
            }
        };
    }

    @Override
    public void setLogoDefault() {}

    @Override
    protected void applyRenderer() {
        super.applyRenderer();
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                // The flat model is built from the first source that loads. Later loads, such as
                // setBackground, only swap its texture for the renderer's current one. Load errors
                // are ignored.
                if (!mPlanarRenderModel.hasBuild()) {
                    mPlanarRenderModel.buildModel(mRenderer, source);
                }
                mPlanarRenderModel.updateTexture(mRenderer.getTextureHolder().getTexture());
            }

            @Override
            public void loadSourceError(SourceException e) {

            }
        });
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Gestures are enabled for zoom and for vertical and horizontal panning, with trace mode
        // off.
        gestureController.setEnabled(true);
        gestureController.setTraceMode(false);
        gestureController.setZoomEnabled(true);
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        gestureController.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                // Each camera change is copied into the flat model's pre-matrix so the flat scene
                // and its twins follow the view. The selected sticker's screen box is then
                // recomputed, because moving the camera moves the sticker on screen.
                Matrix4 matrix4 = mGestureController.getTraceMatrix();
                mPlanarRenderModel.setPreMatrix(matrix4);

                if (mPhotoWallFragmentListener != null && mSphericalSticker != null) {
                    mPhotoWallFragmentListener.onStickerChangedForUserGesture(
                            calculateStickerRect(mSphericalSticker));
                }
            }
        });
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Every touch-down clears the selection and notifies the listener. A sticker
                // becomes selected again only through onAreaTouch.
                mSphericalSticker = null;
                if (mPhotoWallFragmentListener != null) {
                    mPhotoWallFragmentListener.onGestureDown();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }

    public void attachSticker(String resPath, String borderPath) {
        // A fixed point ahead of and above the viewer. worldCoordToObjectPosition changes its
        // argument in place, which is why a clone is passed.
        Vector3 worldCoord = new Vector3(0, 0.435, -0.9D);

        StickerParam stickerParam = new StickerParam();

        stickerParam.setUrl(resPath);
        // The MD5 of the resource path is the sticker's key in both sticker managers.
        // createSticker derives the cache file name the same way.
        stickerParam.setName(new Md5FileNameGenerator().generate(resPath));
        stickerParam.setStickerAngle(20);
        stickerParam.setStickerRotation(0);
        stickerParam.setStickerCenter(worldCoordToObjectPosition(worldCoord.clone()));

        // Passing true marks this as a custom sticker. getStickerCount counts these, and setBorder
        // skips them.
        mSphericalSticker = createSticker(stickerParam, borderPath, true);
        mSphericalSticker.setSelected();

        // The rect is worked out as a task queued on the render model, not straight away, so the
        // new sticker is processed first. The result is then posted to the UI thread. Nothing is
        // posted if the activity is gone or finishing.
        mRenderer.getRenderModel().internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSphericalSticker != null) {
                            mPhotoWallFragmentListener.onStickerRectCalculated(
                                    calculateStickerRect(mSphericalSticker));
                        }
                    }
                });
            }
        });
    }

    /**
     * Bakes the image, then builds a spherical sticker whose angle is held to 10–35 and registers
     * it as a touch area. A planar twin is made from the same texture with the baked file's pixel
     * size, and both are added under the same key with the same tag and z-index. The pair is
     * recorded in mStickerMaps and the counter advances. The returned spherical sticker is not
     * marked selected here.
     */
    private SphericalStickerModel createSticker(StickerParam stickerParam, String borderPath, boolean isCustom) {

        final float degRotation = (float) stickerParam.getStickerRotation();
        final float degAngle = (float) stickerParam.getStickerAngle();
        final Vector3 worldCoord = stickerParam.getStickerCenter();

        final String resPath = stickerParam.getUrl();
        final String key = stickerParam.getName();
        // The cache name always comes from the URL, while key is whatever name the StickerParam
        // carries.
        final String name = new Md5FileNameGenerator().generate(resPath);

        String filePath = generate(resPath, borderPath, name);

        final float transparency = 1;
        boolean logo = false;

        SphericalStickerModel sphericalStickerModel = (SphericalStickerModel) StickerFactory
                .createSphericalSticker(getActivity(), mRenderer.getId(), filePath, degAngle,
                        worldCoord, degRotation, transparency, logo);
        sphericalStickerModel.setZIndex(mZIndex);
        sphericalStickerModel.setMinAngle(10);
        sphericalStickerModel.setMaxAngle(35);

        sphericalStickerModel.setTag(stickerParam);

        mRenderer.getRenderModel().getStickerManager().addSticker(key, sphericalStickerModel);
        mGestureController.registerTouchArea(sphericalStickerModel);

        // Pixel width and height of the baked file, which size the planar twin.
        int[] options = StickerFactory.getImageOptions(filePath);
        PlanarStickerModel planarStickerModel = (PlanarStickerModel) StickerFactory
                .createPlanarSticker(getActivity(), mRenderer.getId(),
                        sphericalStickerModel.getTexture(), options[0], options[1], degAngle,
                        worldCoord, degRotation, transparency, logo);
        planarStickerModel.setZIndex(mZIndex);
        planarStickerModel.setTag(stickerParam);

        final Matrix4 matrix4 = mGestureController.getTraceMatrix();
        // The twin starts with the current view matrix, so it lines up with the view at the moment
        // it is created.
        planarStickerModel.setPreMatrix(matrix4);

        mPlanarRenderModel.getStickerManager().addSticker(key, planarStickerModel);
        mStickerMaps.put(sphericalStickerModel, new PlanarStickerRes(planarStickerModel, resPath,
                borderPath, isCustom));
        sphericalStickerModel.setOnTouchAreaListener(mOnTouchAreaListener);
        mZIndex++;

        return sphericalStickerModel;
    }

    private void addPhoto(StickerParam stickerParam, String borderPath, boolean isCustom) {
        final float degRotation = (float) stickerParam.getStickerRotation();
        final float degAngle = (float) stickerParam.getStickerAngle();
        final Vector3 worldCoord = stickerParam.getStickerCenter();

        final String key = stickerParam.getName();

        // Looks for an existing sticker under this key in the render model's last node. When
        // setPhotos is called again, photos that were already placed are moved instead of
        // duplicated.
        SphericalStickerModel sphericalStickerModel = (SphericalStickerModel) mRenderer
                .getRenderModel()
                .getLastNode()
                .getChildByName(key);

        if (sphericalStickerModel != null) {
            sphericalStickerModel.setAngleAndUpdate(degAngle);
            sphericalStickerModel.setRotationAndUpdate(degRotation);
            sphericalStickerModel.setRotationCenter(worldCoord);

            PlanarStickerModel planarStickerModel = mStickerMaps.get(sphericalStickerModel).mPlanarStickerModel;
            // Only the stored border path changes on this branch. The texture is not baked again
            // here; setBorder does that.
            mStickerMaps.get(sphericalStickerModel).mBorderPath = borderPath;

            if (planarStickerModel != null) {
                planarStickerModel.setAngle(degAngle);
                planarStickerModel.setRotation(degRotation);
                planarStickerModel.setRotationCenter(worldCoord);
            }
        } else {
            createSticker(stickerParam, borderPath, isCustom);
        }
    }

    public void setPhotos(final ArrayList<String> photoPaths, final PhotoWallAlgorithm.RankMode rankMode, final String border) {

        // The selection is dropped first, because stickers may be repositioned while the layout
        // runs.
        mSphericalSticker = null;
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Layout and baking run on an IO thread, and the listener is told on the main
                // thread. onSetPhotosFinish is called on success and on error alike, so the caller
                // always gets an end signal.
                List<StickerParam> stickerParams = PhotoWallAlgorithm.getStickerParams(photoPaths, rankMode);

                for (StickerParam stickerParam : stickerParams) {
                    addPhoto(stickerParam,
                            border,
                            false);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if (mPhotoWallFragmentListener != null) {
                            mPhotoWallFragmentListener.onSetPhotosFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (mPhotoWallFragmentListener != null) {
                            mPhotoWallFragmentListener.onSetPhotosFinish();
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    public void setBorder(final String border) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {

                    // Only photos from setPhotos get the new frame; custom stickers keep their own
                    // border.
                    if (!entry.getValue().isCustom) {

                        StickerParam stickerParam = (StickerParam) entry.getKey().getTag();
                        String key = stickerParam.getName();

                        // The baked file is named after the sticker's key here. Its name is the
                        // cache key, so a photo-and-border pair already baked is reused.
                        String filePath = generate(
                                stickerParam.getUrl(),
                                border,
                                key);

                        ATexture aTexture = entry.getKey().updateTexture(filePath);
                        int[] options = StickerFactory.getImageOptions(filePath);
                        entry.getValue().mPlanarStickerModel.updateTexture(aTexture, options[0], options[1]);

                        // Both models are renamed to the key, keeping them in step with the name
                        // removeSticker uses.
                        entry.getKey().setName(key);
                        entry.getValue().mPlanarStickerModel.setName(key);
                        entry.getValue().mBorderPath = border;
                    }
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if (mPhotoWallFragmentListener != null) {
                            mPhotoWallFragmentListener.onSetFrameFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    public void setBackground(String path) {
        mUrl = path;
        // The load listener sees the new source finish and swaps the flat model's texture as well.
        mRenderer.getSourceManager().start(SourceFactory.createSourceFromAsset(mUrl));
    }

    public void setStickerAngle(int degAngle) {
        if (mSphericalSticker != null) {
            // Applies only to the selected sticker, and does nothing when none is selected.
            mSphericalSticker.setAngleAndUpdate(degAngle);
        }
    }

    public void setStickerRotation(int degRotation) {
        if (mSphericalSticker != null) {
            mSphericalSticker.setRotationAndUpdate(degRotation);
        }
    }

    /**
     * Swaps the selected sticker's image while keeping its border, position, angle and rotation.
     * It returns the replaced resource path, or null when nothing is selected.
     */
    public String replaceSticker(String resPath) {
        String oldResPath = null;

        if (mSphericalSticker != null) {
            oldResPath = mStickerMaps.get(mSphericalSticker).mResPath;

            String borderPath = mStickerMaps.get(mSphericalSticker).mBorderPath;
            String name = new Md5FileNameGenerator().generate(resPath);

            // The new image is baked with the border stored for this sticker, so a framed photo
            // stays framed.
            String filePath = generate(resPath, borderPath, name);

            ATexture aTexture = mSphericalSticker.updateTexture(filePath);
            int[] options = StickerFactory.getImageOptions(filePath);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.updateTexture(aTexture, options[0],
                    options[1]);

            mStickerMaps.get(mSphericalSticker).mResPath = resPath;

            // Both models take the new name so that removeSticker, which removes the twin by the
            // spherical sticker's name, still finds it.
            mSphericalSticker.setName(name);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setName(name);

            // The tag object is shared by both models, so updating it once keeps both in step.
            StickerParam stickerParam = (StickerParam) mSphericalSticker.getTag();
            stickerParam.setName(name);
            stickerParam.setUrl(resPath);
            mSphericalSticker.setTag(stickerParam);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setTag(stickerParam);
        }

        return oldResPath;
    }

    /**
     * Removes the selected sticker from the view, the touch areas, the flat scene and the map,
     * then clears the selection. It returns the removed sticker's resource path, or null when
     * nothing is selected.
     */
    public String removeSticker() {
        String resPath = null;

        if (mSphericalSticker != null) {
            resPath = mStickerMaps.get(mSphericalSticker).mResPath;

            mRenderer.getRenderModel().removeChild(mSphericalSticker);
            mGestureController.unregisterTouchArea(mSphericalSticker);
            // The flat twin is drawn only when saved, where its queued attach runs: the removal
            // queues behind it, under the name both stickers share.
            mPlanarRenderModel.getStickerManager().removeSticker(mSphericalSticker.getName());

            mStickerMaps.remove(mSphericalSticker);

            // The sticker is detached from the shared listener so it can raise no further
            // callbacks once removed.
            mSphericalSticker.setOnTouchAreaListener(null);
            mSphericalSticker = null;
        }

        return resPath;
    }

    public int getRotation() {
        // The value is truncated to an int and is 0 when nothing is selected; getAngle works the
        // same way.
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getRotation();
    }

    public int getAngle() {
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getAngle();
    }

    public void export(final String outputPath) {

        // The capture uses an identity pre-matrix so the output is the full unrotated flat
        // panorama. Gestures are switched off meanwhile, because a gesture's onChange would write
        // the trace matrix back.
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        mGestureController.setEnabled(false);

        File file = new File(outputPath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // The capture is 4096 × 2048, the same 2:1 ratio as the thumbnail.
        mRenderer.renderAndCapture(4096, 2048,
                mPlanarRenderModel, outputPath, new CaptureCallback() {
                    @Override
                    public void onBeforeRender() {
                        //do nothing
                    }

                    @Override
                    public void onSuccess() {
                        // A metadata write error is only printed. The listener still gets code 0,
                        // because the image itself was saved.
                        try {
                            PanoInfo.writeImagePanoramaInfo(outputPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Both outcomes restore the view matrix and gestures before telling the
                        // listener. -9999 marks a failed capture.
                        mPlanarRenderModel.setPreMatrix(mGestureController.getTraceMatrix());
                        mGestureController.setEnabled(true);
                        if (mPhotoWallFragmentListener != null) {
                            mPhotoWallFragmentListener.onStickerExported(outputPath, 0);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        mPlanarRenderModel.setPreMatrix(mGestureController.getTraceMatrix());
                        mGestureController.setEnabled(true);
                        if (mPhotoWallFragmentListener != null) {
                            mPhotoWallFragmentListener.onStickerExported(outputPath, -9999);
                        }
                    }
                });
    }

    /**
     * Photos are the non-custom entries added through setPhotos, so this counts those entries in
     * the map.
     */
    public int getPhotoCount() {
        int count = 0;

        for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
            if (!entry.getValue().isCustom) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts the custom entries added through attachSticker.
     */
    public int getStickerCount() {
        int count = 0;

        for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
            if (entry.getValue().isCustom) {
                count++;
            }
        }

        return count;
    }

    /**
     * 把球面局部坐标系上坐标变成真实世界坐标
     *
     * @param loacl
     * @return
     */
    private Vector3 objectPositionToWorldCoord(Vector3 loacl) {
        // Works on a copy, applying the model matrix of the child named "sphere", so the caller's
        // vector is left unchanged.
        Vector3 worldCoord = loacl.clone();
        Matrix4 mat = mRenderer.getRenderModel()
                .getChildByName("sphere")
                .getModelMatrix()
                .clone();
        mat.rotateVector(worldCoord);
        return worldCoord;
    }

    /**
     * 把世界坐标变成球面局部坐标系上坐标
     *
     * @param worldCoord
     * @return
     */
    private Vector3 worldCoordToObjectPosition(Vector3 worldCoord) {
        // Uses the inverse of the last node's model matrix on a clone. The given vector itself is
        // rotated and returned, so callers that need it kept must pass a copy.
        Matrix4 mat = mRenderer.getRenderModel()
                .getLastNode()
                .getModelMatrix()
                .clone();
        mat.inverse().rotateVector(worldCoord);
        return worldCoord;
    }

    /**
     * 计算贴纸的长宽位置信息
     *
     * @param sphericalStickerModel
     * @return
     */
    private StickerInfo calculateStickerRect(SphericalStickerModel sphericalStickerModel) {
        // Returns null when there is no renderer or the projection gives anything but four
        // corners. Listener callbacks can therefore get null.
        if (mRenderer == null) {
            return null;
        }
        float rotation = sphericalStickerModel.getRotation();
        // The four corners are projected into the preview view's measured pixel size.
        Stack<Vector3> fourCoordinates = sphericalStickerModel.object3DToScreenRect(
                new int[]{0, 0, mPanoramaView.getMeasuredWidth(), mPanoramaView.getMeasuredHeight()},
                rotation);
        if (fourCoordinates == null || fourCoordinates.size() != 4) {
            return null;
        }

        // Width comes from the diagonal between corners 0 and 2 times √2/2. For a square of side s
        // the diagonal is s√2, so for example corners (0,0), (100,0), (100,100), (0,100) give a
        // diagonal of 141.4 and w = 100.
        double w = Math.sqrt(
                ((fourCoordinates.get(0).x - fourCoordinates.get(2).x) *
                        (fourCoordinates.get(0).x - fourCoordinates.get(2).x)) +
                        ((fourCoordinates.get(0).y - fourCoordinates.get(2).y) *
                                (fourCoordinates.get(0).y - fourCoordinates.get(2).y))) * Math.sqrt(2) / 2;

        // Corners 0 and 3 (top left and bottom left) are adjacent, so their distance is the
        // height as it is.
        double h = Math.sqrt(
                ((fourCoordinates.get(0).x - fourCoordinates.get(3).x) *
                        (fourCoordinates.get(0).x - fourCoordinates.get(3).x)) +
                        ((fourCoordinates.get(0).y - fourCoordinates.get(3).y) *
                                (fourCoordinates.get(0).y - fourCoordinates.get(3).y)));

        // The center is the middle of the corners' axis-aligned bounding box. For the square
        // above, x runs from 0 to 100, giving centerX 50.
        double centerX = (Math.min(
                Math.min(Math.min(fourCoordinates.get(0).x, fourCoordinates.get(1).x),
                        fourCoordinates.get(2).x),
                fourCoordinates.get(3).x) +
                Math.max(Math.max(Math.max(fourCoordinates.get(0).x, fourCoordinates.get(1).x),
                        fourCoordinates.get(2).x),
                        fourCoordinates.get(3).x)) / 2;
        double centerY = (Math.min(
                Math.min(Math.min(fourCoordinates.get(0).y, fourCoordinates.get(1).y),
                        fourCoordinates.get(2).y),
                fourCoordinates.get(3).y) +
                Math.max(Math.max(Math.max(fourCoordinates.get(0).y, fourCoordinates.get(1).y),
                        fourCoordinates.get(2).y),
                        fourCoordinates.get(3).y)) / 2;

        StickerInfo stickerInfo = new StickerInfo((float) centerX, (float) centerY, (int) w,
                (int) h, rotation);

        return stickerInfo;
    }

    /**
     * One listener shared by all spherical stickers. It mirrors each change onto the twin of the
     * touched area, then reports the selected sticker's new screen box.
     */
    private SphericalStickerModel.OnTouchAreaListener mOnTouchAreaListener = new SphericalStickerModel.OnTouchAreaListener() {
        @Override
        public void onSelected(ITouchArea iTouchArea) {
            if (mPhotoWallFragmentListener != null) {
                mPhotoWallFragmentListener.onStickerSelected(
                        calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onAreaTouch(ITouchArea iTouchArea) {
            // The touched sticker becomes the selection and takes the current z-index. Both scenes
            // are re-sorted so it and its twin draw on top. The touch areas are re-sorted too, so
            // later hit tests favour it.
            mSphericalSticker = (SphericalStickerModel) iTouchArea;
            mSphericalSticker.setZIndex(mZIndex);
            mRenderer.getRenderModel().getLastNode().sortChildren(mRenderer);

            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setZIndex(mZIndex);
            mPlanarRenderModel.getLastNode().sortChildren(mRenderer);

            mGestureController.sortTouchAreas();
            mZIndex++;
        }

        @Override
        public void onChangeRotationCenter(ITouchArea iTouchArea, Vector3 vector3) {
            // The lookup uses the touched area, not the selection, so the matching twin moves even
            // if the selection has changed.
            mStickerMaps.get(iTouchArea).mPlanarStickerModel.setRotationCenter(vector3);

            if (mPhotoWallFragmentListener != null && mSphericalSticker != null) {
                mPhotoWallFragmentListener.onStickerCenterChanged(
                        calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeAngle(ITouchArea iTouchArea, double degAngle) {
            mStickerMaps.get(iTouchArea).mPlanarStickerModel.setAngle(degAngle);

            if (mPhotoWallFragmentListener != null && mSphericalSticker != null) {
                mPhotoWallFragmentListener.onStickerAngleChanged(
                        calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeRotation(ITouchArea iTouchArea, double degRotation) {
            mStickerMaps.get(iTouchArea).mPlanarStickerModel.setRotation((float) degRotation);

            if (mPhotoWallFragmentListener != null && mSphericalSticker != null) {
                mPhotoWallFragmentListener.onStickerRotationChanged(
                        calculateStickerRect(mSphericalSticker));
            }
        }
    };

    /**
     * Screen box of a sticker in preview-view pixels. mX and mY are the top-left corner of the
     * unrotated box, with rotation kept apart in mRotation.
     */
    public class StickerInfo {

        public StickerInfo(float centerX, float centerY, int width, int height, float rotation) {
            mCenterX = centerX;
            mCenterY = centerY;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;

            // width / 2 is integer division. For example, center 50.0 with width 101 gives mX =
            // 50.0 − 50 = 0.0.
            mX = centerX - width / 2;
            mY = centerY - height / 2;
        }

        public int mWidth;
        public int mHeight;
        public float mCenterX;
        public float mCenterY;
        public float mRotation;
        public float mX;
        public float mY;

        @Override
        public String toString() {
            return "StickerInfo{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mCenterX=" + mCenterX +
                    ", mCenterY=" + mCenterY +
                    ", mRotation=" + mRotation +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }
    }

    /**
     * Record for one spherical sticker. It holds its planar twin, the source image path (not the
     * baked file), the border asset that was baked in, and whether it came from attachSticker
     * (true) or setPhotos (false).
     */
    private static class PlanarStickerRes {

        public PlanarStickerRes(PlanarStickerModel planarStickerModel, String resPath,
                String borderPath, boolean isCustom) {
            mPlanarStickerModel = planarStickerModel;
            mResPath = resPath;
            mBorderPath = borderPath;
            this.isCustom = isCustom;
        }

        public PlanarStickerModel mPlanarStickerModel;
        public String mResPath;
        public String mBorderPath;
        public boolean isCustom;
    }

    /**
     * Returns the path of a baked photo-and-border image, and bakes it only when that file is
     * missing. The border path must not be null, since replace is called on it.
     */
    private String generate(String photoPath, String borderPath, String name) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/cache/photowall/";

        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // Slashes in the border path become underscores and everything from the last dot on is cut
        // off. For example, name "abc" with border "frames/red.png" gives
        // ".../photowall/abc_frames_red", with no extension.
        String filePath = rootPath + name + "_" + borderPath.replace("/", "_");
        filePath = filePath.substring(0, filePath.lastIndexOf("."));

        File file = new File(filePath);
        if (!file.exists()) {
            mix(getActivity(),
                    photoPath,
                    borderPath,
                    filePath,
                    15,
                    Bitmap.CompressFormat.PNG);
        }

        return filePath;
    }

    /**
     * Bakes one sticker. The photo is decoded at a reduced sample size, scaled to the pixel
     * budget, and clipped to a rounded rectangle of radius roundPixels. The nine-patch border is
     * stretched over it, and the result is written to filePath.
     */
    private void mix(Context context, String photoPath, String borderPath, String filePath,
            float roundPixels, Bitmap.CompressFormat compressFormat) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 gives the output an alpha channel, so the corners cut off by the mask stay
        // transparent.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inJustDecodeBounds = true;

        // This first pass reads only the size, because inJustDecodeBounds is set, so the sample
        // size can be chosen before any pixels are loaded.
        BitmapFactory.decodeFile(photoPath, opts);
        // 透明背景
        Bitmap output;
        Paint paint = new Paint();

        opts.inSampleSize = calculateInSampleSize(opts, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        opts.inJustDecodeBounds = false;

        Bitmap originBitmap = BitmapFactory.decodeFile(photoPath, opts);

        int[] widthAndHeight = calculateWidthAndHeight(originBitmap);

        int targetWidth = widthAndHeight[0];
        int targetHeight = widthAndHeight[1];

        sLogger.d("targetWidth:" + targetWidth + " targetHeight:" + targetHeight);

        output = Bitmap.createBitmap(targetWidth, targetHeight, opts.inPreferredConfig);
        Canvas canvas = new Canvas(output);

        float radius = targetWidth / 2f;
        float ovalRadius = (float) Math.sqrt(radius * radius + targetHeight / 2f * targetHeight / 2f);

        // The float-coordinate drawRoundRect needs API 21 or later, so older devices draw a circle
        // as the mask instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, targetWidth, targetHeight, roundPixels, roundPixels, paint);
        } else {
            canvas.drawCircle(radius, radius, ovalRadius - roundPixels, paint);
        }
        // SRC_IN keeps the photo only where the mask shape was already drawn, which clips it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        canvas.drawBitmap(originBitmap, null, rect, paint);

        // An empty border path leaves the clipped photo as it is. A border that fails to decode is
        // printed and skipped.
        if (!TextUtils.isEmpty(borderPath)) {
            Drawable drawable = null;
            try {
                drawable = NinePatchUtils.decodeDrawableFromAsset(context, borderPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, targetWidth, targetHeight);
                drawable.draw(canvas);
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // A save failure is only printed. generate still returns the path, and the bitmaps are
        // recycled either way.
        try {
            saveFile(output, filePath, compressFormat);
        } catch (IOException e) {
            e.printStackTrace();
        }

        output.recycle();
        originBitmap.recycle();
    }

    /**
     * Picks the sample size from the shorter side, then raises it until the decoded area is at
     * most twice the requested area. For a 4000 × 3000 photo: round(3000/752) = 4, and
     * 12,000,000/16 = 750,000 ≤ 2,262,016, so 4. For a 6000 × 1000 photo: the size starts at 1,
     * 6,000,000 is over the cap, and 2 gives 1,500,000, so 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Images that fit inside the request in both directions are decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            float totalPixels = width * height;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        sLogger.d("inSampleSize:" + inSampleSize);

        return inSampleSize;
    }


    /**
     * Keeps the aspect ratio r = width/height and scales to an area of about 1,131,008 pixels:
     * height = √(1,131,008 / r) and width = height × r. For a 1000 × 750 photo, r ≈ 1.333, height
     * ≈ 921 and width ≈ 1228. The values are truncated to int.
     */
    private int[] calculateWidthAndHeight(Bitmap bitmap) {
        float rateWidth = ((float) bitmap.getWidth()) / bitmap.getHeight();
        float rateHeight = 1;

        float pixelNum = DEFAULT_WIDTH * DEFAULT_HEIGHT;

        float piecePixel = (float) Math.sqrt(pixelNum / (rateWidth * rateHeight));

        sLogger.d("piecePixel:"
                + piecePixel
                + " rateWidht:"
                + rateWidth
                + " rateHeight:"
                + rateHeight
                + " pixelNum:"
                + pixelNum);

        return new int[]{(int) (piecePixel * rateWidth), (int) (piecePixel * rateHeight)};
    }

    private void saveFile(Bitmap bm, String path, Bitmap.CompressFormat compressFormat) throws IOException {
        File f = new File(path);
        //向文件中写数据
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));

        // Quality 100 is passed. PNG is lossless, so the quality value has no effect for the PNG
        // format that generate uses.
        bm.compress(compressFormat, 100, bos);

        bos.flush();
        bos.close();
    }

    public void setPhotoWallFragmentListener(IPhotoWallFragmentListener photoWallFragmentListener) {
        this.mPhotoWallFragmentListener = photoWallFragmentListener;
    }

    /**
     * Callbacks that take a StickerInfo can receive null when the projection fails.
     * onStickerExported reports 0 for success and -9999 for a failed capture.
     */
    public interface IPhotoWallFragmentListener {
        void onSetPhotosFinish();

        void onSetFrameFinish();

        void onStickerExported(String path, int errorCode);

        void onStickerSelected(StickerInfo stickerInfo);

        void onStickerCenterChanged(StickerInfo stickerInfo);

        void onStickerAngleChanged(StickerInfo stickerInfo);

        void onStickerRotationChanged(StickerInfo stickerInfo);

        void onStickerChangedForUserGesture(StickerInfo stickerInfo);

        void onStickerRectCalculated(StickerInfo stickerInfo);

        void onGestureDown();
    }
}
