/*
 * Lets the user place image stickers on a spherical panorama preview, either by hand or one per
 * detected face, and exports the result as a flat image. Each sticker exists twice: a spherical
 * model that is drawn and touched in the live view, and a planar twin on the secondary planar
 * model, which serves as the thumbnail and as the capture source. mStickerMaps links each pair,
 * and the shared touch-area listener copies every change on a spherical sticker to its twin.
 * mSphericalSticker holds the current selection that the public setters act on; every gesture down
 * clears it, and touching a sticker area sets it again. Face attaching takes a license and runs
 * detection, then either retextures the existing face stickers or creates new ones placed from the
 * face rectangles, and it reports screen-space bounds to an IStickerFragmentListener.
 */
package com.melsatra.insta360air.ui.fragment;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.PlanarStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.player.ClickAutoStickerParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.megvii.facepp.sdk.Facepp;
import com.megvii.landmark.FaceDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class StickerFragment extends BasicPreviewFragment {

    private static final Logger sLogger = Logger.getLogger(StickerFragment.class);

    /**
     * Detection keeps only faces whose confidence is strictly above this value, while
     * calculateFaceRect drops only those strictly below it, so a face with exactly 0 never reaches
     * the map.
     */
    private static final float FACE_CONFIDENCE_LIMIT = 0f;

    private IStickerFragmentListener mStickerFragmentListener;

    /**
     * The selected sticker, which the mirror, angle, rotation, replace and remove methods act on;
     * null means nothing is selected and those methods do nothing.
     */
    private SphericalStickerModel mSphericalSticker;

    /**
     * Prefix of every sticker name; generateStickerName appends the current time in milliseconds,
     * and the spherical model and its planar twin are registered under the same name.
     */
    private static final String STICKER_NAME = "sticker_name";

    /**
     * Keyed by the spherical model itself, so touch callbacks can look up the twin with the
     * ITouchArea they receive. Its size says whether any sticker exists, and the list getters walk
     * it in HashMap order, which is not the order the stickers were added.
     */
    private HashMap<SphericalStickerModel, PlanarStickerRes> mStickerMaps = new HashMap<>();

    /**
     * Assigned only in getRenderModel; applySecondaryRenderModel, the gyro defaults, the gesture
     * listener and export all use it, so getRenderModel has to run before them.
     */
    private PlanarRenderModel mPlanarRenderModel;

    private FaceDetector mFaceDetector;

    /**
     * Faces kept from the last detection result; null until a result with a face array arrives,
     * and attachStickerByFace uses that null to decide whether detection is still needed.
     */
    private List<Facepp.Face> mFaces;

    /**
     * Resource ids from the last attachStickerByFace call, kept so the asynchronous detection
     * callback can attach them once faces are known.
     */
    private List<Integer> mResIdListForStickerAtFace;

    /**
     * Image size reported by the detector; calculateFaceRect divides the face rectangle by it to
     * get texture coordinates between 0 and 1.
     */
    private int mFaceWidth;

    private int mFaceHeight;

    /**
     * Set by tryFaceDetect and cleared on license failure or when a detection result arrives, so a
     * second tryFaceDetect in between starts nothing.
     */
    private boolean isFaceDetecting = false;

    /**
     * Only ever grows: each new sticker and each touched sticker takes the current value and
     * increments it, so the most recent one sorts above all others.
     */
    private int mZIndex = 0;

    @Override
    public void onDestroyView() {
        // Releases the detector before the view goes away; the field is nulled so a later
        // tryFaceDetect builds a new one.
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
        super.onDestroyView();
    }

    /**
     * The cast relies on getRenderScreen returning a ThumbnailScreen; the planar model is handed
     * to it as the thumbnail holder, with its elements not drawn.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected RenderModel getRenderModel(String id) {
        ISource source;

        // A source with an offset gets the stitching planar model; a source without one, or a null
        // source, gets the plain PlanarModel.
        source = SourceFactory.create(mUrl);

        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(id);
        } else {
            mPlanarRenderModel = new PlanarModel(id);
        }

        // Only the planar twin is chosen here; the main spherical model still comes from the base
        // class.
        return super.getRenderModel(id);
    }

    @Override
    protected BaseScreen getRenderScreen(String id) {
        ThumbnailScreen baseScreen = new ThumbnailScreen();
        baseScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight) {
                // The thumbnail sits at the origin, half the viewport width wide and a quarter of
                // it high, a 2:1 box; a viewport 1080 wide gives 540 by 270.
                return new BaseScreen.RenderLayer(0, 0, viewPortWidth / 2, viewPortWidth / 4);
            }
        });
        return baseScreen;
    }

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        // Keeps the base little-star effect but narrows its ranges: field of view 100 within 80 to
        // 148, distance 650 within 600 to 750, and no initial tilt on x.
        return new LittleStarStrategy() {
            @Override
            protected void initParams() {
                super.initParams();
                mNormalFov = 100;
                mNormalMinFov = 80;
                mNormalMaxFov = 148;
                mNormalDistance = 650;
                mNormalMinDistance = 600;
                mNormalMaxDistance = 750;
                mDegreeX = 0f;
            }
        };
    }

    @Override
    public void setLogoDefault() {
        super.setLogoDefault();
        // The logo is put on the planar model only when the url does not end in .jpeg, .jpg or
        // .mp4, compared in lower case, so "A.JPG" is skipped as well.
        if (!(mUrl.toLowerCase().endsWith(".jpeg") || mUrl.toLowerCase().endsWith(".jpg") || mUrl.toLowerCase().endsWith(".mp4"))) {
            ApplyAttributeUtils.setLogo(AirLogoManager.getInstance().getCurrentLogo(), AirApplication.getInstance(), false, mRenderer.getId(), mPlanarRenderModel);
        }
    }

    @Override
    public void setGyroAutoDefault() {
        // Without extra data both the quaternion and the matrix stay identity, which resets the
        // post matrix. With data, the gyro rotation is used only when gyro is enabled, while the
        // Euler matrix is always applied. Both models receive the same product so the spherical
        // view and the planar twin stay aligned.
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(mUrl);
        Quaternion quaternion = new Quaternion();
        Matrix4 matrix4 = new Matrix4();

        if (data != null) {
            if (data.getExtraData().isGyroEnabled()) {
                CImageGyroController cImageGyroController = new CImageGyroController(data.getInfo().getGyro().getGyro());
                quaternion = cImageGyroController.getGyroQuaternion();
            }
            matrix4 = GestureController.getMatrixFromEuler(data.getExtraData().getEuler());
        }

        mRenderModel.setPostMatrix(quaternion.toRotationMatrix().multiply(matrix4));
        mPlanarRenderModel.setPostMatrix(quaternion.toRotationMatrix().multiply(matrix4));
    }

    @Override
    public void setGyroManualDefault() {
        // Uses the orientation passed in the intent, or identity when none is given. The planar
        // matrix is built before normalize() because getMatrixFromQuaternion reads a clone.
        // The extra holds w, x, y and z: the served Quaternion is not Serializable.
        double[] holderQuaternion = getActivity().getIntent().getDoubleArrayExtra("sticker_holder_quaternion");
        Quaternion quaternion = holderQuaternion == null ? new Quaternion()
                : new Quaternion(holderQuaternion[0], holderQuaternion[1], holderQuaternion[2], holderQuaternion[3]);
        // Builds the planar pre-matrix from the same orientation that the spherical layer receives
        // below, so the twin starts in line with the live view.
        Matrix4 matrix4 = getMatrixFromQuaternion(quaternion);
        quaternion.normalize();

        final Quaternion finalQuaternion = quaternion;
        // The layer orientation is set as a task on the render thread, while the planar pre-matrix
        // is set right away on the calling thread.
        mRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                mRenderer.getRenderModel().getLayerAt(0).setOrientation(finalQuaternion);
            }
        });
        mPlanarRenderModel.setPreMatrix(matrix4);
    }

    /**
     * Turns the quaternion into Euler angles in radians and takes yaw, pitch and roll from indices
     * 2, 0 and 1, converting them to degrees. It then rebuilds a rotation from the negated angles,
     * passing roll and pitch in the argument order written here. The clone keeps the caller's
     * quaternion unchanged.
     */
    private Matrix4 getMatrixFromQuaternion(Quaternion quaternion) {
        double[] eulers = QuaternionUtils.quaternion2euler(quaternion.clone());

        double yaw = Math.toDegrees(eulers[2]);
        double pitch = Math.toDegrees(eulers[0]);
        double roll = Math.toDegrees(eulers[1]);

        return new Quaternion().fromEuler(-yaw, -roll, -pitch).toRotationMatrix();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Trace mode is off and zoom is on; the trace matrix read in onChange and in attachSticker
        // comes from this controller.
        gestureController.setTraceMode(false);
        gestureController.setZoomEnabled(true);
        gestureController.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                // Each view change copies the trace matrix onto the planar model so the thumbnail
                // follows the view, and then reports the selected sticker's new screen rect.
                Matrix4 matrix4 = mGestureController.getTraceMatrix();
                mPlanarRenderModel.setPreMatrix(matrix4);
                if (null != mStickerFragmentListener && null != mSphericalSticker) {
                    mStickerFragmentListener.onStickerChangedForUserGesture(calculateStickerRect(mSphericalSticker));
                }
            }
        });
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Every touch down clears the selection; only onAreaTouch sets mSphericalSticker
                // again, so the setters stay no-ops until a sticker is touched.
                mSphericalSticker = null;
                if (null != mStickerFragmentListener) {
                    mStickerFragmentListener.onGestureDown();
                }

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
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

    @Override
    protected void afterRenderModelReplaced() {
        // A replaced model loses the orientation set earlier, so the manual default from the
        // intent is applied again.
        super.afterRenderModelReplaced();
        setGyroManualDefault();
    }

    public void attachSticker(int resId) {

        // Places a 20-degree sticker with no rotation along the fixed world direction (0, 0.435,
        // -0.9), converted into the last node's space. The clone matters because
        // worldCoordToObjectPosition rotates its argument in place. The new sticker becomes the
        // selection.
        mSphericalSticker = attachSticker(resId, 20F, 0f, worldCoordToObjectPosition(new Vector3(0, 0.435, -0.9).clone()), false);
        mSphericalSticker.setSelected();

        // The rect is measured only after the render model runs this queued task, then posted to
        // the UI thread; it is skipped if the activity is gone, and it checks the selection again
        // because a touch down may have cleared it.
        mRenderer.getRenderModel().internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mSphericalSticker && null != mStickerFragmentListener) {
                                mStickerFragmentListener.onStickerRectCalculated(calculateStickerRect(mSphericalSticker));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The first call starts detection, and stickers are then attached in its callback; later calls
     * reuse mFaces and attach at once. The cached branch counts a successful detection even when
     * mFaces is empty.
     */
    public void attachStickerByFace(List<Integer> resIds) {
        mResIdListForStickerAtFace = resIds;
        if (null == mFaces) {
            tryFaceDetect();
        } else {
            if (null != mStickerFragmentListener) {
                mStickerFragmentListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
            }

            if (null != mResIdListForStickerAtFace) {
                doAttachStickerByFace(mResIdListForStickerAtFace);
            }

            // 分析数据打点
            ClickAutoStickerParam param = new ClickAutoStickerParam();
            param.isDetectSuccess = true;
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_AUTO_STICKER, param.toMap());
        }
    }

    /**
     * Builds a list with at least one resource per face by appending shuffled copies of resIds.
     * For example, 3 faces and 2 ids give 4 entries, and the first 3 are used, so ids repeat only
     * when faces outnumber them.
     */
    private void doAttachStickerByFace(List<Integer> resIds) {
        if (mFaces.size() == 0) {
            return;
        }

        List<Integer> mFaceResIds = new ArrayList<>();

        while (mFaceResIds.size() < mFaces.size()) {
            List<Integer> tempList = new ArrayList<>(resIds);
            Collections.shuffle(tempList);
            mFaceResIds.addAll(tempList);
        }

        // If any face-attached sticker already exists, the call swaps textures on those stickers
        // instead of stacking new ones, so repeated taps cycle the images.
        boolean isHasFaceAttach = false;
        Iterator iterator = mStickerMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
            if (entry.getValue().isFaceAttach) {
                isHasFaceAttach = true;
                break;
            }
        }

        if (isHasFaceAttach) {//更换
            int index = 0;
            iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                if (entry.getValue().isFaceAttach) {
                    // Face stickers take the shuffled ids in map order; the planar twin gets the
                    // same texture, but mResId in the entry is not updated here.
                    int resId = mFaceResIds.get(index);
                    entry.getKey().updateTexture(getActivity(), resId);
                    entry.getValue().mPlanarStickerModel.updateTexture(getActivity(), resId);
                    index += 1;
                }
            }
        } else {//生成
            // Otherwise it creates one sticker per kept face, each built later on the render
            // thread by calculateFaceRect.
            for (int index = 0; index < mFaces.size(); index++) {
                calculateFaceRect(mFaceResIds.get(index), mFaceWidth, mFaceHeight, mFaces.get(index));
            }
        }
    }

    // Creates a spherical sticker and its planar counterpart and links them in mStickerMaps
    private SphericalStickerModel attachSticker(int resId, float angle, float rotation, Vector3 rotationCenter, boolean isFaceAttach) {
        // Face centers arrive in world coordinates from calculateFaceRect and are turned back into
        // the last node's space, in place, then scaled to unit length; manual callers pass a
        // position that is already converted.
        if (isFaceAttach) {
            worldCoordToObjectPosition(rotationCenter);
            rotationCenter.normalize();
        }

        // The same name is used for both twins, and removing it first makes an add under an
        // existing name replace the old sticker.
        String name = generateStickerName();

        SphericalStickerModel stickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(
                getActivity(), mRenderer.getId(), resId, angle, rotationCenter, rotation, 1.f, false);
        stickerModel.setZIndex(mZIndex);
        // The 5 to 55 degree size limits are set only on the spherical sticker, the one the user
        // resizes by touch.
        stickerModel.setMinAngle(5);
        stickerModel.setMaxAngle(55);
        mRenderer.getRenderModel().getStickerManager().removeSticker(name);
        mRenderer.getRenderModel().getStickerManager().addSticker(name, stickerModel);
        // Only the spherical sticker is a touch area; the planar twin changes only through the
        // listener callbacks.
        mGestureController.registerTouchArea(stickerModel);

        PlanarStickerModel planarStickerModel = (PlanarStickerModel) StickerFactory.createPlanarSticker(
                getActivity(), mRenderer.getId(), resId, angle, rotationCenter, rotation, 1.f, false);
        planarStickerModel.setZIndex(mZIndex);

        // The twin starts with the current trace matrix so it lines up with the view shown right
        // now, as onChange keeps it later.
        Matrix4 preMatrix = mGestureController.getTraceMatrix();
        planarStickerModel.setPreMatrix(preMatrix);
        mPlanarRenderModel.getStickerManager().removeSticker(name);
        mPlanarRenderModel.getStickerManager().addSticker(name, planarStickerModel);

        mStickerMaps.put(stickerModel, new PlanarStickerRes(planarStickerModel, resId, isFaceAttach));

        // The listener is attached after the map entry exists, so its callbacks can always find
        // the twin.
        stickerModel.setOnTouchAreaListener(mOnTouchAreaListener);

        mZIndex++;

        return stickerModel;
    }

    /**
     * Public entry for placing one face sticker; width and height must be the detector's image
     * size that belongs to this face.
     */
    public void calculateFaceRect(final int resId, final int width, final int height, final Facepp.Face face) {
        if (face.confidence < FACE_CONFIDENCE_LIMIT || null == mRenderer) {
            return;
        }

        // The whole computation runs as a render task, so the sticker appears only after the
        // renderer processes it; face and sizes are captured as finals.
        mRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // Normalizes the pixel rectangle to texture coordinates; with a height of 1000,
                // top 100 and bottom 300 become 0.1 and 0.3.
                float left = face.rect.left * 1.f / width;
                float top = face.rect.top * 1.f / height;
                float right = face.rect.right * 1.f / width;
                float bottom = face.rect.bottom * 1.f / height;
                float centerx = ((face.rect.left + face.rect.right) / 2.f) / width;
                float centery = ((face.rect.top + face.rect.bottom) / 2.f) / height;

                // Moves the center away from the rectangle along the face roll by a fifth of its
                // height. At roll 0, a height of 0.2 gives a shift of 0.04, so a center v of 0.2
                // becomes 0.16, toward the top of the rectangle.
                float faceheight = (bottom - top) / 5;
                centerx -= (float) Math.sin(face.roll) * faceheight;
                centery -= (float) Math.cos(face.roll) * faceheight;
                Vector3 lefttop = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, top);
                Vector3 leftbottom = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, bottom);
                Vector3 righttop = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, top);
                Vector3 rightbottom = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, bottom);
                Vector3 center = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(centerx, centery);

                // Half of each 3D diagonal of the face box; the larger one is used, so a box
                // stretched on one diagonal is still covered.
                float radius1 = (float) (Math.sqrt(Math.pow(lefttop.x - rightbottom.x, 2) + Math.pow(lefttop.y - rightbottom.y, 2) + Math.pow(lefttop.z - rightbottom.z, 2))) / 2;
                float radius2 = (float) (Math.sqrt(Math.pow(leftbottom.x - righttop.x, 2) + Math.pow(leftbottom.y - righttop.y, 2) + Math.pow(leftbottom.z - righttop.z, 2))) / 2;

                sLogger.d("radius1:" + radius1 + " radius2:" + radius2);

                float radius = 800f;
                // The size angle is the arcsine of the half diagonal over 800, in degrees, times
                // 1.3; a half diagonal of 100 gives asin(0.125), about 7.18°, and so about 9.3°.
                radius = (float) Math.toDegrees(Math.asin(Math.max(radius1, radius2) / radius)) * 1.3f;
                // Roll in radians becomes a clockwise angle in [0, 360): a roll of 0.5 gives
                // -28.6°, which becomes 331.4.
                attachSticker(resId, radius, (float) (360 + Math.toDegrees(-face.roll)) % 360, objectPositionToWorldCoord(center), true);
            }
        });
    }

    private String generateStickerName() {
        // Unique per call; a sticker added under an existing name replaces the old one
        return STICKER_NAME + System.currentTimeMillis();
    }

    /**
     * One listener shared by all spherical stickers; each callback mirrors the change onto the
     * twin that mStickerMaps holds for the touched area.
     */
    private SphericalStickerModel.OnTouchAreaListener mOnTouchAreaListener = new SphericalStickerModel.OnTouchAreaListener() {

        @Override
        public void onSelected(ITouchArea touchArea) {
            if (null != mStickerFragmentListener) {
                // Reports the rect of the current selection, not of the touchArea argument.
                mStickerFragmentListener.onStickerSelected(calculateStickerRect(mSphericalSticker));
            }

        }

        @Override
        public void onAreaTouch(ITouchArea touchArea) {
            // The touched sticker becomes the selection and moves to the top. Both node trees are
            // sorted again, and the touch areas too, so hit testing follows the new draw order.
            mSphericalSticker = (SphericalStickerModel) touchArea;
            mSphericalSticker.setZIndex(mZIndex);
            mRenderer.getRenderModel().getLastNode().sortChildren(mRenderer);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setZIndex(mZIndex);
            mPlanarRenderModel.getLastNode().sortChildren(mRenderer);
            mGestureController.sortTouchAreas();
            mZIndex++;
        }

        @Override
        public void onChangeRotationCenter(ITouchArea touchArea, Vector3 rotationCenter) {
            // The touchArea is the spherical model itself, so it works directly as the map key.
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotationCenter(rotationCenter);
            if (null != mStickerFragmentListener && null != mSphericalSticker) {
                mStickerFragmentListener.onStickerCenterChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeAngle(ITouchArea touchArea, double angle) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setAngle(angle);
            if (null != mStickerFragmentListener && null != mSphericalSticker) {
                mStickerFragmentListener.onStickerAngleChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeRotation(ITouchArea touchArea, double rotation) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotation((float) rotation);
            if (null != mStickerFragmentListener && null != mSphericalSticker) {
                mStickerFragmentListener.onStickerRotationChanged(calculateStickerRect(mSphericalSticker));
            }
        }
    };

    public boolean hasCurrentSticker() {
        return null != mSphericalSticker;
    }

    public void setStickerHorizontalMirror() {
        if (null != mSphericalSticker) {
            boolean mirror = mSphericalSticker.isHorizontalMirrorImage();
            // Flips the flag; the same value goes to the twin so the exported image matches the
            // view.
            mirror = !mirror ? true : false;
            mSphericalSticker.setHorizontalMirrorImage(mirror);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setHorizontalMirrorImage(mirror);
        }
    }

    public void setStickerAngle(int angle) {
        if (null != mSphericalSticker) {
            // Acts only on the selected sticker and does nothing when there is no selection.
            mSphericalSticker.setAngleAndUpdate(angle);
        }
    }

    public void setStickerRotation(int rotation) {
        if (null != mSphericalSticker) {
            mSphericalSticker.setRotationAndUpdate(rotation);
        }
    }

    /**
     * Updates both textures and the stored id, so getStickerResList returns the new resource.
     */
    public void replaceSticker(int resId) {
        if (null != mSphericalSticker) {
            mSphericalSticker.updateTexture(getActivity(), resId);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.updateTexture(getActivity(), resId);
            mStickerMaps.get(mSphericalSticker).mResId = resId;
        }
    }

    public void removeSticker() {
        if (null != mSphericalSticker) {
            // The spherical sticker is removed from the render model and from hit testing before
            // its map entry is dropped, since the twin's name is read from it first.
            mRenderer.getRenderModel().removeChild(mSphericalSticker);
            mGestureController.unregisterTouchArea(mSphericalSticker);
            // The flat twin is drawn only when saved, where its queued attach runs: the removal
            // queues behind it, under the name both stickers share.
            mPlanarRenderModel.getStickerManager().removeSticker(mSphericalSticker.getName());
            mStickerMaps.remove(mSphericalSticker);
            // Detaching the listener keeps a removed sticker from reaching the map through later
            // callbacks.
            mSphericalSticker.setOnTouchAreaListener(null);
            mSphericalSticker = null;
        }
    }

    public int getRotation() {
        // Truncated to int; 0 both when nothing is selected and for a real value of zero.
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getRotation();
    }

    public int getAngle() {
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getAngle();
    }

    /**
     * True for face and manual stickers alike.
     */
    public boolean isHasSticker() {
        return mStickerMaps.size() > 0;
    }

    /**
     * Returns null rather than an empty list when there are no stickers. The three list getters
     * walk the same map the same way, so with no change between calls their entries line up by
     * index.
     */
    public List<Double> getAngleList() {
        List<Double> angleList = null;
        if (mStickerMaps.size() > 0) {
            angleList = new ArrayList<>();
            Iterator iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                angleList.add(Double.valueOf(entry.getKey().getAngle()));
            }
        }
        return angleList;
    }

    public List<Boolean> getMirrorList() {
        List<Boolean> mirrorList = null;
        if (mStickerMaps.size() > 0) {
            mirrorList = new ArrayList<>();
            Iterator iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                mirrorList.add(entry.getKey().isHorizontalMirrorImage());
            }
        }
        return mirrorList;
    }

    public List<Integer> getStickerResList() {
        List<Integer> resList = null;
        if (mStickerMaps.size() > 0) {
            resList = new ArrayList<>();
            Iterator iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                resList.add(entry.getValue().mResId);
            }
        }
        return resList;
    }

    /**
     * Both this and isManualAttach can be true at once when the map holds both kinds.
     */
    public boolean isFaceAttach() {
        if (mStickerMaps.size() > 0) {
            Iterator iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                if (entry.getValue().isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isManualAttach() {
        if (mStickerMaps.size() > 0) {
            Iterator iterator = mStickerMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = (Map.Entry<SphericalStickerModel, PlanarStickerRes>) iterator.next();
                if (!entry.getValue().isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the planar pre-matrix to identity so the capture is the full panorama without the
     * current view rotation; onSuccess restores the saved matrix.
     */
    public void export(final String path) {
        final Matrix4 matrix4 = mPlanarRenderModel.getPreMatrix();
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        File file = new File(path);
        File parentFile = file.getParentFile();
        // Creates missing parent folders first, since the capture writes straight to path.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        ARMetadata metadata = SystemUtils.getARMetadata(mUrl);
        // Renders the planar model off screen at the source's own size from its metadata and
        // writes it to path.
        mRenderer.renderAndCapture(metadata.getWidth(), metadata.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess() {
                mPlanarRenderModel.setPreMatrix(matrix4);
                try {
                    // Adds panorama info and copies the source's extra data onto the new file; an
                    // IOException is only printed, and the listener still receives 0.
                    PanoInfo.writeImagePanoramaInfo(path);
                    ExtraDataOperator.copyExtraDataFromOtherFile(mUrl, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (null != mStickerFragmentListener) {
                    mStickerFragmentListener.onStickerExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (null != mStickerFragmentListener) {
                    // Reports failure with code -9999, while success above uses 0.
                    mStickerFragmentListener.onStickerExported(path, -9999);
                }
            }
        });
    }

    /**
     * Does nothing while a detection is running. doFaceDetect is called right after takeLicense
     * returns, without waiting for its callback.
     */
    public void tryFaceDetect() {
        sLogger.d("try face detect");
        if (!isFaceDetecting()) {
            isFaceDetecting = true;
            getFaceDetectLicense();
            doFaceDetect();
        }
    }

    private void getFaceDetectLicense() {
        sLogger.d("face detect take license");
        // Each attempt builds a new detector and overwrites the field.
        mFaceDetector = new FaceDetector(getActivity(), 20, 1);
        mFaceDetector.takeLicense(new FaceDetector.OnLicenseCallback() {
            @Override
            public void onSuccess() {
                sLogger.d("face detect take license success");
                if (null != mStickerFragmentListener) {
                    mStickerFragmentListener.onFaceDetectTakeLicenseFinish(mResIdListForStickerAtFace, true);
                }
            }

            @Override
            public void onFailed() {
                sLogger.d("face detect take license fail");
                // License failure clears the flag so a later tryFaceDetect can start again.
                isFaceDetecting = false;
                if (null != mStickerFragmentListener) {
                    mStickerFragmentListener.onFaceDetectTakeLicenseFinish(mResIdListForStickerAtFace, false);
                }
            }
        });
    }

    private void doFaceDetect() {

        mFaceDetector.detect(new File(mUrl), new FaceDetector.OnDetectCallback() {
            @Override
            public void result(FaceDetector.DetectState detectState) {

            }

            @Override
            public void detect(int width, int height, Facepp.Face[] faces) {
                // Stores the image size for calculateFaceRect and clears the running flag before
                // anything else, so later code can start a new detection.
                mFaceWidth = width;
                mFaceHeight = height;
                isFaceDetecting = false;

                // A null array leaves mFaces as it was; otherwise it is replaced by only the faces
                // above the confidence limit.
                if (faces != null) {
                    mFaces = new ArrayList<>();
                    for (int index = 0; index < faces.length; index++) {
                        if (faces[index].confidence > FACE_CONFIDENCE_LIMIT) {
                            mFaces.add(faces[index]);
                        }
                    }
                }

                if (null != mStickerFragmentListener) {
                    // With a listener set and no faces ever stored, the callback returns here,
                    // skipping both attaching and the analytics count.
                    if (null == mFaces) {
                        return;
                    }
                    mStickerFragmentListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
                }

                if (null != mResIdListForStickerAtFace) {
                    doAttachStickerByFace(mResIdListForStickerAtFace);
                }

                // Logs every raw face, including those dropped by the confidence filter.
                if (null != faces) {
                    for (Facepp.Face face : faces) {
                        sLogger.d("face detect detect roll:" + Math.toDegrees(face.roll)
                                + " pitch:" + Math.toDegrees(face.pitch)
                                + " roll:" + Math.toDegrees(face.roll)
                                + " confidence:" + face.confidence
                                + " rect:" + face.rect);
                    }
                }

                // 分析数据打点
                if (null == faces || 0 == faces.length) {
                    ClickAutoStickerParam param = new ClickAutoStickerParam();
                    param.isDetectSuccess = false;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_AUTO_STICKER, param.toMap());
                } else if (faces.length > 0) {
                    ClickAutoStickerParam param = new ClickAutoStickerParam();
                    param.isDetectSuccess = true;
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_AUTO_STICKER, param.toMap());
                }
            }
        });
    }

    public boolean isFaceDetecting() {
        return isFaceDetecting;
    }

    //点位置转为世界坐标下位置
    private Vector3 objectPositionToWorldCoord(Vector3 position) {
        // Rotates a copy by the rotation part of the "sphere" child's model matrix; the caller's
        // vector is not changed.
        Vector3 vector3 = position.clone();

        Matrix4 worldMatrix = mRenderer.getRenderModel().getChildByName("sphere").getModelMatrix().clone();

        worldMatrix.rotateVector(vector3);

        return vector3;
    }

    //世界坐标下位置转为点位置
    private Vector3 worldCoordToObjectPosition(Vector3 position) {
        // Changes and returns the argument itself. The clone is needed because inverse() alters
        // the matrix it is called on, which would otherwise be the node's own matrix.
        Matrix4 matrix4 = mRenderer.getRenderModel().getLastNode().getModelMatrix().clone();
        matrix4.inverse().rotateVector(position);
        return position;
    }

    /**
     * Projects the sticker's four corners into pixels of the panorama view; returns null when
     * there is no renderer or the projection does not give exactly four points.
     */
    private StickerInfo calculateStickerRect(SphericalStickerModel sticker) {
        StickerInfo stickerInfo;
        if (null == mRenderer) {
            stickerInfo = null;
        } else {
            float mRotation = sticker.getRotation();
            int[] mInt4 = new int[4];
            mInt4[0] = 0;
            mInt4[1] = 0;
            mInt4[2] = mPanoramaView.getMeasuredWidth();
            mInt4[3] = mPanoramaView.getMeasuredHeight();
            Stack<Vector3> v3s = sticker.object3DToScreenRect(mInt4, mRotation);

            if (v3s == null || v3s.size() != 4) {
                stickerInfo = null;
            } else {
                // The width is the diagonal (corners 0 and 2) times √2/2, which is a side length
                // only for a square; for example, a diagonal of 141 gives a side of about 100. The
                // height is the distance of the adjacent corners 0 and 3 as it is.
                double rectWidth = Math.sqrt((v3s.get(0).x - v3s.get(2).x) * (v3s.get(0).x - v3s.get(2).x) + (v3s.get(0).y - v3s.get(2).y) * (v3s.get(0).y - v3s.get(2).y)) * Math.sqrt(2) / 2f;
                double rectHeight = Math.sqrt((v3s.get(0).x - v3s.get(3).x) * (v3s.get(0).x - v3s.get(3).x) + (v3s.get(0).y - v3s.get(3).y) * (v3s.get(0).y - v3s.get(3).y));

                // The center is the middle of the corners' bounding box; x values 10, 110, 110 and
                // 10 give 60.
                double centerX = (Math.max(Math.max(Math.max(v3s.get(0).x, v3s.get(1).x), v3s.get(2).x), v3s.get(3).x) + Math.min(Math.min(Math.min(v3s.get(0).x, v3s.get(1).x), v3s.get(2).x), v3s.get(3).x)) / 2f;
                double centerY = (Math.max(Math.max(Math.max(v3s.get(0).y, v3s.get(1).y), v3s.get(2).y), v3s.get(3).y) + Math.min(Math.min(Math.min(v3s.get(0).y, v3s.get(1).y), v3s.get(2).y), v3s.get(3).y)) / 2f;

                stickerInfo = new StickerInfo((float) centerX, (float) centerY, (int) rectWidth, (int) rectHeight, mRotation);
            }
        }

        return stickerInfo;
    }

    /**
     * May be null; every call site checks for a listener before using it.
     */
    public void setStickerFragmentListener(IStickerFragmentListener stickerFragmentListener) {
        mStickerFragmentListener = stickerFragmentListener;
    }

    /**
     * Value stored per spherical sticker: its planar twin, the resource last applied through
     * replaceSticker or creation, and whether it was placed on a face.
     */
    private static class PlanarStickerRes {
        private PlanarStickerModel mPlanarStickerModel;
        private int mResId;
        private boolean isFaceAttach;//Either face or manual attach

        private PlanarStickerRes(PlanarStickerModel planarStickerModel, int resId, boolean isFaceAttach) {
            mPlanarStickerModel = planarStickerModel;
            mResId = resId;
            this.isFaceAttach = isFaceAttach;
        }
    }

    /**
     * Only onStickerRectCalculated is posted to the UI thread here; the others are called on
     * whatever thread raises the event.
     */
    public interface IStickerFragmentListener {
        public void onFaceDetectTakeLicenseFinish(List<Integer> resIds, boolean success);

        public void onFaceDetectFinish(List<Integer> resIds, int faceCount);

        /**
         * Receives the first rect of a sticker placed by attachSticker(int), or null when it
         * cannot be projected.
         */
        public void onStickerRectCalculated(StickerInfo rect);

        public void onStickerCenterChanged(StickerInfo rect);

        public void onStickerSelected(StickerInfo rect);

        public void onStickerRotationChanged(StickerInfo rect);

        public void onStickerAngleChanged(StickerInfo rect);

        /**
         * error is 0 on success and -9999 on capture failure.
         */
        public void onStickerExported(String path, int error);

        public void onStickerChangedForUserGesture(StickerInfo rect);

        public void onGestureDown();
    }

    /**
     * Screen-space bounds in panorama view pixels, with mRotation taken from the sticker itself.
     */
    public class StickerInfo {
        public float mCenterX;
        public float mCenterY;
        public int mWidth;
        public int mHeight;
        public float mRotation;
        public float mX;
        public float mY;

        public StickerInfo(float centerX, float centerY, int width, int height, float rotation) {
            mCenterX = centerX;
            mCenterY = centerY;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            // mWidth / 2 is integer division, so a width of 101 with a center of 60 gives an mX of
            // 10.
            mX = mCenterX - mWidth / 2;
            mY = mCenterY - mHeight / 2;
        }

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
}
