/*
 * Turns touch events into changes of the panorama view: one-finger drags and flings turn the held
 * 3D objects, two-finger pinches change the camera's field of view and Z distance, and two-finger
 * twists rotate about Z in trace mode. Events arrive through onUpdate. When the controller is
 * enabled and has holders, a touch-down is first hit-tested against registered touch areas, which
 * may take the gesture, and the rest goes to an Android GestureDetector whose callbacks are this
 * class's listener methods. The shared gestureState field carries each gesture from onDown or a
 * two-finger down into onScroll and onFling. Pinches may pass the strategy limits with damping,
 * and lifting one of two fingers can animate the camera back; flings run as a decelerating
 * animation of the orientation.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.sort.InsertionSorter;

public class GestureController extends PanoramaController implements GestureDetector.OnGestureListener{

    /**
     * When false, animateToLimits leaves a camera that was pinched past its limits where it is,
     * with no rebound animation.
     */
    private boolean needRebound = true;
    /**
     * Slope of the line through pointers 0 and 1, recorded at a two-finger down and after each
     * twist step; applyTwist measures the turn against it.
     */
    private double lastSlope;
    /**
     * Pointer spacing recorded at a two-finger down and after each zoom step, so every zoom ratio
     * covers one step only; starts at 1.
     */
    private double lastSpacing = 1;

    // 系数, 监听接口
    private GestureDetector.OnGestureListener detectorListener;
    /**
     * Receives the axis and degree delta of trace-mode drag steps and of twist steps.
     */
    private OnTraceChangeListener traceListener;

    /**
     * Notified after holder orientation, camera field of view or camera Z is changed here.
     */
    OnGestureChangeListener changeListener;
    public Camera mCamera;
    /**
     * Fed the events forwarded below; because this controller is its listener, its callbacks come
     * back to onDown, onScroll, onFling and the others.
     */
    private GestureDetector gestureDetector;

    // 当前手势动作
    private int gestureState = 0;
    /**
     * onScroll reads these: DOWN starts a one-finger drag, POINTER_TWO waits for the first
     * two-finger move to choose, then POINTER_DOWN holds the zoom choice and POINTER_UP the twist
     * choice until a pointer lifts; SINGLE_TAP and LONG_PRESS make scrolls and flings do nothing.
     */
    private static final int GESTURE_STATE_NONE = 0;
    private static final int GESTURE_STATE_DOWN = 1;
    private static final int GESTURE_STATE_POINTER_DOWN = 2;
    private static final int GESTURE_STATE_SINGLE_TAP = 3;
    private static final int GESTURE_STATE_LONG_PRESS = 4;
    private static final int GESTURE_STATE_POINTER_UP = 5;
    private static final int GESTURE_STATE_POINTER_TWO = 6;

    /**
     * Kept so a new touch-down, a new fling or reset() can stop a fling that is still running.
     */
    private FlingAnimator flingAnimator;
    private ZoomAnimator zoomAnimator;

    /**
     * While true, a two-finger scroll never picks zoom or twist, so the state stays POINTER_TWO
     * and onScroll changes nothing.
     */
    private boolean editStatus = false;

    /**
     * Outside trace mode, a disabled direction has its drag distance and its fling velocity set to
     * zero.
     */
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    /**
     * In trace mode drags become step rotations through rotate(), flings are ignored, and
     * setTraceMode also turns zoom off.
     */
    private boolean traceMode = false;
    private boolean traceXEnabled = true;
    private boolean traceYEnabled = true;
    private boolean traceZEnabled = true;

    private boolean zoomEnabled = true;

    /**
     * Supplies the viewport size, render model, effect strategy limits and screen type used by
     * hit-testing, zoom and rebound.
     */
    private Insta360PanoRenderer renderer = null;

    /* 可选区域 */
    protected List<ITouchArea> touchAreas = Collections.synchronizedList(new CopyOnWriteArrayList<ITouchArea>());
    /**
     * Sorts by ascending z-index, so with reverse iteration the highest z-index area is tested
     * first.
     */
    protected TouchAreaSorter areaSorter = new TouchAreaSorter();

    /**
     * 当前被Touch住的区域
     */
    protected ITouchArea activeArea;

    public interface OnTraceChangeListener {
        public void onChange(Vector3.Axis axis, double angle);
    }

    /**
     * The detector gets this object as its listener, so detector callbacks land on the methods
     * below.
     */
    public GestureController(Context context, Camera camera) {
        super();
        mCamera = camera;
        gestureDetector = new GestureDetector(context, this);
        mEventType = 1;
    }

    /**
     * Fling tuning: velocities are in pixels per millisecond, and these statics are shared by
     * every instance and can be changed at run time.
     */
    public static int SPEED_DISTANT_FACTOR = 340;
    public static int SPEED_DURATION_FACTOR = 300;
    public static int MIN_DURATION_X = 325;
    public static int MIN_DURATION_Y = 100;

    /**
     * Scales the per-pixel angle in getScrollScale; at 0.5 a 640-pixel drag turns 45 degrees.
     */
    public static double TOUCH_SCALE_FACTOR = 0.5f;

    public void setOnTraceChangeListener(OnTraceChangeListener listener) {
        traceListener = listener;
    }

    /**
     * registerTouchArea only appends, so call this after adding areas whose z order matters.
     */
    public void sortTouchAreas() {
        areaSorter.sortAreas(touchAreas);
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setNeedRebound(boolean b) {
        needRebound = b;
    }

    /**
     * Drops the references to the camera, detector, animators and renderer after the parent's
     * teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
        mCamera = null;
        detectorListener = null;
        flingAnimator = null;
        gestureDetector = null;
        zoomAnimator = null;
        renderer = null;
    }

    public interface OnGestureChangeListener {
        public void onChange();
    }

    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        detectorListener = listener;
    }

    /**
     * Zoom is tied to the opposite of trace mode here; a later setZoomEnabled call can change that
     * again.
     */
    public void setTraceMode(boolean mode) {
        this.traceMode = mode;
        zoomEnabled = !this.traceMode;
    }

    public boolean getTraceMode() {
        return traceMode;
    }

    public void setTraceXEnabled(boolean traceXEnabled) {
        this.traceXEnabled = traceXEnabled;
    }

    public void setTraceYEnabled(boolean traceYEnabled) {
        this.traceYEnabled = traceYEnabled;
    }

    public void setTraceZEnabled(boolean traceZEnabled) {
        this.traceZEnabled = traceZEnabled;
    }

    public void setCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

    @Override
    public void onUpdate(int e, Object[] data) {
        if (mEnabled && getHolders() != null) {
            // 判断是否运行, 是否处理
            if (acceptsEvent(e)) {
                MotionEvent event = (MotionEvent) data[0];
                dispatchTouch(event);
            }
        } else {
            if (acceptsEvent(e))
                gestureDetector.onTouchEvent((MotionEvent) data[0]);
        }

    }

    private void dispatchTouch(MotionEvent event) {
        // Only the masked pointer-down and pointer-up actions are handled here; down, move, up,
        // cancel and anything else go to onSingleTouch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:   //有多点触摸
                onPointerDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:     //当屏幕上还有触点（手指），再有一个手指离开屏幕
                onPointerUp(event);
                break;

            default:
                onSingleTouch(event);
                break;
        }
    }

    private void onPointerUp(MotionEvent event) {
        // An area that takes the pointer-up is released; otherwise the damping counter restarts
        // and the camera is brought back inside its limits.
        if(activeArea != null && activeArea.onAreaMultiTouched(event)){
            activeArea = null;
        }else{

            zoomCount = 1;
            animateToLimits();
        }
        // Back to NONE, so moving the remaining finger changes nothing until a new touch-down.
        gestureState = GESTURE_STATE_NONE;
    }

    private void onPointerDown(MotionEvent event) {
        // Only exactly two pointers start a pinch or twist; a third pointer is logged and leaves
        // the state as it was.
        if (event.getPointerCount() == 2) {
            gestureState = GESTURE_STATE_POINTER_TWO;
            // The state becomes POINTER_TWO even when the active area takes the event; only the
            // baselines are skipped then.
            if (activeArea == null || !activeArea.onAreaMultiTouched(event)) {
                lastSpacing = spacing(event);
                lastSlope = caculateSlope(event);
            }
        } else {
            Log.e("xym", "multitouch unhandle!!");
        }
    }

    // 用户自己注入的area
   private void onSingleTouch(MotionEvent event){
       // Area answers: 1 means the area takes the event alone, 2 means it takes it and the
       // detector also sees it; any other value lets the next area or the detector have it.
       float x = event.getX();
       float y = event.getY();
       // Viewport at origin 0,0 with the renderer's default size, shared by the ray cast and by
       // every area handler.
       int [] viewport = {0,0, renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight()};
       Stack<Vector3> ray = renderer.getRenderModel().screenPointTo3D(x, y, viewport);
       if(event.getAction() == MotionEvent.ACTION_DOWN){

           List<ITouchArea> tmpTouchAreas = touchAreas;
           // Hit-testing needs a ray of exactly two points; the second one is passed to contains.
           if(ray != null && ray.size() == 2 && tmpTouchAreas != null) {
               for (int i = tmpTouchAreas.size() - 1; i >= 0; --i) {
                   ITouchArea area = tmpTouchAreas.get(i);
                   if (area.contains(viewport, x, y, ray.size() == 2 ? ray.get(1) : null)) {
                       int hit_status = area.onAreaTouched(event, renderer.getRenderModel(), viewport);
                       if (hit_status == 1){
                           activeArea = area;
                           return;
                       } else if(hit_status == 2){
                           activeArea = area;
                           gestureDetector.onTouchEvent(event); //把views视图的touch事件下发下去
                           return;
                       }
                   }
               }
           }
           // 重置所有区域的选中状态
           for (int i = tmpTouchAreas.size() - 1; i >= 0; --i) {
               ITouchArea area = tmpTouchAreas.get(i);
               Log.i("aaaaaaa", "setUnselected");
               area.setUnselected();
           }
           gestureDetector.onTouchEvent(event);

       }else if(event.getAction() == MotionEvent.ACTION_MOVE){
           // With an active area, two-pointer moves go to its multi-touch handler and one-pointer
           // moves to its touch handler; the detector sees the move only when the area declines
           // it.
           if(activeArea != null ){
               boolean cond1, cond2;
               if(event.getPointerCount() == 2) {
                   cond1 = !activeArea.onAreaMultiTouched(event);
                   if (cond1) {
                       gestureDetector.onTouchEvent(event);
                   }
               } else{
                   cond2 = (activeArea.onAreaTouched(event, renderer.getRenderModel(), viewport) != 1);
                   if (cond2) {
                       gestureDetector.onTouchEvent(event);
                   }
               }
           }else{
               gestureDetector.onTouchEvent(event);
           }
       }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
           // An answer of 1 or 2 releases the area and only 2 forwards the up; for any other
           // answer the area stays active and the detector never sees the up.
           if (activeArea != null) {
               int area_status = activeArea.onAreaTouched(event,renderer.getRenderModel(), viewport);
               if (area_status == 1) {
                   activeArea = null;
               } else if (area_status == 2) {
                   activeArea = null;
                   gestureDetector.onTouchEvent(event);
               }
           } else {
               gestureDetector.onTouchEvent(event);
           }
       }
    }

    /**
     * Register a new area to the controller.
     *
     * @param area the area to add.
     */
    public void registerTouchArea(ITouchArea area) {
        // Appended at the end without sorting; call sortTouchAreas to restore z order.
        touchAreas.add(area);
    }

    /**
     * Unregisters an area.
     *
     * @param area the area to remove
     * @return whether the area was registered
     */
    public boolean unregisterTouchArea(ITouchArea area) {
        // Returns false when the area was not registered.
        return touchAreas.remove(area);
    }

    /**
     * 斜角: y+/x+  end.y-start.y / end.x-start.x
     * @param event  视图触摸
     */
    public static float caculateSlope(MotionEvent event) {
        // Reads pointers 0 and 1; for (0,0) and (100,100) the slope is 1.0, and equal x values
        // give an infinite slope in float division.
        float x = event.getX(0);
        float y = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        return (y1 - y) / (x1 - x);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling, and the DOWN state lets the following scroll act as
        // a drag.
        if (mEnabled){
            Insta360Log.i("GestureController", "onDown");
            gestureState = GESTURE_STATE_DOWN;
            if (flingAnimator != null) {
                flingAnimator.cancel();
                flingAnimator = null;
            }
        }

        return detectorListener != null ? detectorListener.onDown(e) : false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (mEnabled){
            Insta360Log.i("GestureController", "onShowPress");
        }

        if (detectorListener != null)
            detectorListener.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mEnabled){
            Insta360Log.i("GestureController", "onSingleTapUp");
            gestureState = GESTURE_STATE_SINGLE_TAP;
        }

        return detectorListener != null ? detectorListener.onSingleTapUp(e) : false;
    }

    public void rotate(Vector3.Axis axis, double degress) {
        // Acts only in trace mode, turning every holder by the same step about an enabled axis;
        // changeListener is notified even when the axis is disabled.
        if (mHolders != null && traceMode) {
        	if (axis == Vector3.Axis.X && traceXEnabled) {
	            for (ATransformable3D t3d : mHolders)
	                t3d.rotate(axis, degress);
	        } else if (axis == Vector3.Axis.Y && traceYEnabled) {
	            for (ATransformable3D t3d : mHolders)
	                t3d.rotate(axis, degress);
	        } else if (axis == Vector3.Axis.Z && traceZEnabled) {
	            for (ATransformable3D t3d : mHolders)
	                t3d.rotate(axis, degress);
        	}
        	
        	if (changeListener != null)
        		changeListener.onChange();
        }
    }

    public Matrix4 getTraceMatrix() {
        // The three degree values go to fromEuler in the order getTraceMatrixValues returns them.
        double[] euler = getTraceMatrixValues();
        Quaternion q = new Quaternion();
        q.fromEuler(euler[0], euler[1], euler[2]);

        return q.toRotationMatrix();
    }

    public double[] getTraceMatrixValues() {
        synchronized (this) {
            // The clone is converted; index 2 is read as yaw, 0 as pitch and 1 as roll, and the
            // result is returned negated in the order yaw, roll, pitch, all in degrees.
            Quaternion orien = getHolderQuaternion();

            if (orien == null) {
                return new double[] { 0, 0, 0 };
            }

            Quaternion q = orien.clone();

            double[] euler = QuaternionUtils.quaternion2euler(q);
            double gyroYaw = Math.toDegrees(euler[2]);
            double gyroPitch = Math.toDegrees(euler[0]);
            double gyroRoll = Math.toDegrees(euler[1]);

            Log.i("eulers", "getRoll:" + gyroRoll);
            Log.i("eulers", "getPitch:" + gyroPitch);
            Log.i("eulers", "getYaw:" + gyroYaw);

            return new double[] { -gyroYaw, -gyroRoll, -gyroPitch };
        }
    }

    public double[] getOrientationValues() {
        synchronized (this) {
            Quaternion orien = getHolderQuaternion();
            if (orien == null) {
                // Identity orientation in w, x, y, z order when there is no holder.
                return new double[] { 1, 0, 0, 0 };
            }

            return new double[] { orien.w, orien.x, orien.y, orien.z };
        }
    }

    /**
     * 传入文件格式【偏航角度,横滚角度,俯仰角度】;  生成矩阵算法【俯仰角度, 偏航角度,横滚角度】
     * @param xEuler
     * @return
     */
    public static Matrix4 getMatrixFromEuler(ExtraDataOperator.Data.ExtraData.Euler xEuler) {
        // The stored values are passed to fromEuler in stored order.
        if (xEuler == null) {
            return new Matrix4();
        }
        // X:偏航角, Y:横滚角, Z:俯仰角
        double[] eulers = xEuler.getValues();
        Quaternion q = new Quaternion();
        q.fromEuler(eulers[0], eulers[1], eulers[2]);

        return q.toRotationMatrix();
    }

    public static Quaternion getQuaternionFromEuler(ExtraDataOperator.Data.ExtraData.Euler e) {
        // The quaternion is built from the four stored source values, then its decomposition is
        // checked against the stored angles: yaw must equal -angles[0], pitch -angles[2] and roll
        // -angles[1] within 1e-6 degrees, or it is rebuilt from those negated angles.
        if (e == null) {
            return new Quaternion();
        }

        double[] data = e.getSrcValues();

        Quaternion q = new Quaternion(data[0], data[1], data[2], data[3]);

        // 修正自定义坐标系不统一
        double[] euler = QuaternionUtils.quaternion2euler(q.clone());
        double yaw = Math.toDegrees(euler[2]);
        double pitch = Math.toDegrees(euler[0]);
        double roll = Math.toDegrees(euler[1]);

        double[] angles = e.getValues();
        if (!isNearlyEqual(yaw, -angles[0]) || !isNearlyEqual(pitch, -angles[2])
                || !isNearlyEqual(roll, -angles[1])) {

            Log.i("GestureController", "getQuaternionFromEuler src Quaternion no as same as eulers !!");
            q = QuaternionUtils.angleQuaternion(Math.toRadians(-angles[0]), Math.toRadians(-angles[2]), Math.toRadians(-angles[1]));
        } else
            Log.i("GestureController", "getQuaternionFromEuler src Quaternion as same as eulers !!");

        return q;
    }

    /**
     * Absolute tolerance; here it compares degrees, so it allows a difference of one millionth of
     * a degree.
     */
    private static boolean isNearlyEqual(double a, double b) {
        if (Math.abs(a - b) < 0.000001)
            return true;

        return false;
    }

    public void setEditStatus(boolean edit) {
        editStatus = edit;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mEnabled && renderer != null) {
            Insta360Log.i("GestureController", "onScroll");

            // The first two-finger move compares the spacing ratio with the ratio of line angles;
            // for example spacing 200 to 220 gives 1.1 and angle 30 to 31 degrees gives about
            // 1.033, so zoom wins because 0.1 is larger than 0.033.
            if (gestureState == GESTURE_STATE_POINTER_TWO && !editStatus) {
                // 判断是缩放还是扭转
                double betweenSlope = spacing(e2) / lastSpacing;
                double betweenAngle = Math.toDegrees(Math.atan(caculateSlope(e2))) / Math.toDegrees(Math.atan(lastSlope));
                // 缩放因子大，以缩放为主
                if (zoomEnabled && (!traceMode || !traceZEnabled || Math.abs(betweenSlope - 1.0) > Math.abs(betweenAngle - 1.0))) {
                    gestureState = GESTURE_STATE_POINTER_DOWN;
                    applyZoom(e2);
                } else {
                    gestureState = GESTURE_STATE_POINTER_UP;
                    applyTwist(e2);
                }
            } else if (gestureState == GESTURE_STATE_POINTER_DOWN) {
                applyZoom(e2);
            } else if (gestureState == GESTURE_STATE_POINTER_UP){
                applyTwist(e2);
            } else if (gestureState == GESTURE_STATE_DOWN) {
                Quaternion q = getHolderQuaternion();

                if (q == null) {
                    return false;
                }

                // In trace mode only the larger axis of this step turns: a horizontal step rotates
                // about Y and a vertical one about X, by three times the normal scale, and the
                // direction flags are not checked.
                if (traceMode) {
                    double dx = distanceX * getScrollScale() * 3;
                    double dy = distanceY * getScrollScale() * 3;

                    if (Math.abs(dx) > Math.abs(dy)) {
                        rotate(Vector3.Axis.Y, -Math.toDegrees(dx));
                        if (traceListener != null) {
                            traceListener.onChange(Vector3.Axis.Y, -Math.toDegrees(dx));
                        }
                    } else {
                        rotate(Vector3.Axis.X, -Math.toDegrees(dy));
                        if (traceListener != null) {
                            traceListener.onChange(Vector3.Axis.X, -Math.toDegrees(dy));
                        }
                    }
                } else {
                    // X:偏航角, Y:俯仰角, Z:横滚角
                    double[] euler = QuaternionUtils.quaternion2euler(getHolderQuaternion());
                    // Index 2 is added to the vertical step and index 0 to the horizontal step;
                    // index 1 is kept as it was.
                    double x = euler[2];
                    double y = euler[0];
                    double z = euler[1];

                    // GestureDetector distances are previous position minus current, so negating
                    // gives the finger's direction; because the parameters change,
                    // detectorListener later gets these negated and possibly zeroed values.
                    distanceX *= -1.0F;
                    distanceY *= -1.0F;

                    if(!horizontalEnabled){
                        distanceX = 0.0F;
                    }
                    if (!verticalEnabled){
                        distanceY = 0.0F;
                    }

                    Log.i("ttttttttt","11X:"+Math.toDegrees(x)+" y:"+Math.toDegrees(y)+" z:"+Math.toDegrees(z));

                    // The new angles are absolute, built from the current orientation plus this
                    // step, so each step replaces the holders' orientation.
                    double[] angles = computeOrientation(distanceX, distanceY, x, y);

                    if (angles != null) {
                        Quaternion temp = QuaternionUtils.angleQuaternion(
                                angles[0],
                                angles[1],
                                z);

                        Log.i("ttttttttt","22 X:"+Math.toDegrees(angles[0])+" y:"+Math.toDegrees(angles[1])+" z:"+Math.toDegrees(z));

                        applyOrientation(temp);
                    }
                }
            }
        }

        // Every scroll is forwarded whether or not it was handled, and the outside listener's
        // answer is the return value.
        return detectorListener != null ? detectorListener.onScroll(e1, e2, distanceX, distanceY) : false;
    }

    private void applyZoom(MotionEvent e2) {
        // Each step moves field of view and camera Z by their range times the spacing change;
        // spreading fingers (ratio above 1) lowers both, and with a 60-degree field-of-view range,
        // spacing 200 to 210 gives a step of -3 degrees.
        IRenderEffectStrategy renderEffectStrategy = renderer.getRenderEffectStrategy();
        int renderType = renderer.getRenderScreen().getScreenType();

        double newSpacing = spacing(e2);
        double betweenValue = newSpacing / lastSpacing;

        if (mCamera != null) {
            double minFov = renderEffectStrategy.getMinFov(renderType);
            double maxFov = renderEffectStrategy.getMaxFov(renderType);
            double betweenFov = maxFov - minFov;
            double newFov = mCamera.getFieldOfView() + getZoomScale(betweenFov, betweenValue);
            // Past the max while pinching in, or past the min while spreading, the step is
            // replaced by a damped one with fixed ratios of 0.95 and 1.115, so the camera slows
            // down beyond its limits instead of stopping.
            if (newFov > maxFov && betweenValue < 1) {
                newFov = mCamera.getFieldOfView()+dampedZoomScale(betweenFov, 0.95f);
            } else if (newFov < minFov && betweenValue > 1) {
                newFov = mCamera.getFieldOfView() + dampedZoomScale(betweenFov, 1.115f);
            }
            Log.i("xym", "minFov:"+minFov+" maxFov:"+maxFov+" newFov:"+newFov);
            mCamera.setFieldOfView(newFov);

            double minDistance = renderEffectStrategy.getMinCameraDistance(renderType);
            double maxDistance = renderEffectStrategy.getMaxCameraDistance(renderType);
            double betweenDistance = maxDistance - minDistance;
            // Camera Z uses the same rules with the distance limits; both branches share
            // zoomCount, so a step with both values beyond their limits raises it by two.
            double newDistance = mCamera.getZ() + getZoomScale(betweenDistance, betweenValue);
            if (newDistance > maxDistance && betweenValue < 1) {
                newDistance = mCamera.getZ() + dampedZoomScale(betweenDistance, 0.95f);
            } else if (newDistance < minDistance && betweenValue > 1) {
                newDistance = mCamera.getZ() + dampedZoomScale(betweenDistance, 1.115f);
            }
            mCamera.setZ(newDistance);
            Log.i("xym", "minDistance:"+minDistance+" maxDistance:"+maxDistance+" newDistance:"+newDistance);

            if (changeListener != null)
                changeListener.onChange();
        }

        // Updated last so the next ratio is measured from this step.
        lastSpacing = newSpacing;
    }

    /**
     * Returns zero for an empty or reversed range; otherwise range times |1 - ratio|, negated when
     * the ratio is above 1, so ratio 0.95 on range 60 gives +3.
     */
    public double getZoomScale(double betweenValue, double betweenSlope) {
        if (betweenValue <= 0){
            return 0.0;
        }
        double srcScale = Math.abs(1-betweenSlope);
        if (betweenSlope > 1) {
            srcScale *= -1.0;             //缩小
        }
        Log.i("xym", "betweenValue:"+betweenValue+" srcScale:"+srcScale);
        return betweenValue * srcScale;
    }
    /**
     * Counts damped steps beyond a limit; reset to 1 only when a pointer lifts.
     */
    private double zoomCount = 1;
    /**
     * 缩放阻力系数
     * @param betweenValue 需缩放的间隔跨度
     * @param betweenSlope 缩放比例
     * @return 带阻力的缩放偏移
     */
    private double dampedZoomScale(double betweenValue, double betweenSlope) {
        // With range 60 and ratio 0.95 the first step is 60 times 0.3 times (0.05 - 1/500), about
        // 0.86; the counter shrinks each later step until 0.95 reaches zero at count 25 and 1.115
        // at count 58.
        if (betweenValue <= 0){
            return 0.0;
        }
        double dampingCoefficient = betweenValue *0.3f;
        double srcScale = Math.abs(1-betweenSlope);
        srcScale -= (zoomCount) /500.0;
        if (srcScale <= 0.0){
            srcScale = 0.0;
        }
        zoomCount++;
        if (betweenSlope > 1) {
            srcScale *= -1.0;             //缩小
        }
        Log.i("xym", "betweenValue:"+betweenValue+" srcScale:"+srcScale);
        return dampingCoefficient * srcScale;
    }
    private void animateToLimits() {
        // Each value is clamped to its range, and an animation runs only when at least one value
        // lies outside it and rebound is on; a running rebound is replaced by one starting from
        // the current camera.
        IRenderEffectStrategy renderEffectStrategy = renderer.getRenderEffectStrategy();
        int renderType = renderer.getRenderScreen().getScreenType();

        if (mCamera != null) {
            double minFov = renderEffectStrategy.getMinFov(renderType);
            double maxFov = renderEffectStrategy.getMaxFov(renderType);

            double curFov = mCamera.getFieldOfView();
            double dstFov;
            if (curFov > maxFov) {
                dstFov = maxFov;
            } else if (curFov < minFov) {
                dstFov = minFov;
            } else {
                dstFov = curFov;
            }

            double minDis = renderEffectStrategy.getMinCameraDistance(renderType);
            double maxDis = renderEffectStrategy.getMaxCameraDistance(renderType);

            double curDis = mCamera.getZ();
            double dstDis;
            if (curDis > maxDis) {
                dstDis = maxDis;
            } else if (curDis < minDis) {
                dstDis = minDis;
            } else {
                dstDis = curDis;
            }

            Log.i("xym", "dstFov:"+dstFov+" dstDistance:"+dstDis);
            if (dstFov != curFov || dstDis != curDis) {
                if (needRebound) {
                    if (zoomAnimator != null) {
                        zoomAnimator.cancel();
                        zoomAnimator = null;
                    }
                    zoomAnimator =  new ZoomAnimator(dstFov, dstDis);
                    zoomAnimator.start();
                }
            }
        }
    }

    private void applyTwist(MotionEvent e2) {
        // atan keeps each line angle within -90 to 90 degrees, so when the line passes vertical
        // the difference jumps near 180; steps above 120 degrees are skipped, yet lastSlope still
        // moves on.
        double newSlope = caculateSlope(e2);
        double betweenAngle = Math.toDegrees(Math.atan(newSlope)) - Math.toDegrees(Math.atan(lastSlope));

        if(Math.abs(betweenAngle) <= 120.0) {
            if (mHolders != null) {
                rotate(Vector3.Axis.Z, betweenAngle);
                if (traceListener != null) {
                    traceListener.onChange(Vector3.Axis.Z, betweenAngle);
                }
            }
        }

        lastSlope = newSlope;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // LONG_PRESS stops later scrolls and flings of this gesture from changing the view.
        if (mEnabled) {
            Insta360Log.i("GestureController", "onLongPress");
            gestureState = GESTURE_STATE_LONG_PRESS;
        }

        if (detectorListener != null)
            detectorListener.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mEnabled) {
            Insta360Log.i("GestureController", "onFling");

            // Only a one-finger drag outside trace mode flings; velocities arrive in pixels per
            // second and are turned into pixels per millisecond.
            if (gestureState == GESTURE_STATE_DOWN && !traceMode) {
                if (flingAnimator != null) {
                    flingAnimator.cancel();
                    flingAnimator = null;
                }

                if (!horizontalEnabled)
                    velocityX = 0f;

                if (!verticalEnabled)
                    velocityY = 0f;


                Insta360Log.i("GestureController", "velocityX:" + velocityX + " velocityY:" + velocityY);
                flingAnimator = new FlingAnimator(velocityX / 1000f, velocityY / 1000f);
                flingAnimator.start();
            }

            // Any fling ends the gesture state, so a fling after a pinch or long press does
            // nothing.
            gestureState = GESTURE_STATE_NONE;
        }

        return detectorListener != null ? detectorListener.onFling(e1, e2, velocityX, velocityY) : false;
    }

    public static double spacing(MotionEvent event) {
        // If the second pointer cannot be read, the exception is caught and 0 is returned.
        double x = 0.0f;
        double y = 0.0f;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Math.sqrt(x*x + y*y);
    }

    @Override
    public void reset() {
        // Stops only the fling; a running zoom rebound goes on.
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    public void setHorizontalEnabled(boolean mHorizontalEnabled) {
        this.horizontalEnabled = mHorizontalEnabled;
    }

    public void setVerticalEnabled(boolean mVerticalEnabled) {
        this.verticalEnabled = mVerticalEnabled;
    }

    public boolean isHorizontalEnabled() {
        return horizontalEnabled;
    }

    public boolean isVerticalEnabled() {
        return verticalEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Turning the controller off stops a running fling.
        if (mEnabled && !enabled) {
            reset();
        }

        super.setEnabled(enabled);
    }

    public Quaternion getHolderQuaternion() {
        // Only the first holder's orientation is read; the others are assumed to match it.
        return getHolder(0) != null ? getHolder(0).getOrientation() : null;
    }

    private void applyOrientation(Quaternion temp) {
        // The same quaternion object is set on every non-null holder, and changeListener is called
        // once per holder.
        ATransformable3D[] holders = getHolders();

        if (holders != null) {
            for (ATransformable3D h : holders) {
                if (h != null) {
                    Log.i("eeee", "temp:" + temp);
                    h.setOrientation(temp);

                    if (changeListener != null) {
                        changeListener.onChange();
                    }
                }
            }
        }
    }

    private double getScrollScale() {
        // About 0.0703 degrees per pixel at the default factor, in radians.
        return Math.toRadians(90.0 / 640) * TOUCH_SCALE_FACTOR;
    }

    private double[] computeOrientation(float distanceX, float distanceY, double x, double y) {
        // Returns null without a holder or renderer; only the value built from the vertical step
        // is clamped, in degrees, to the strategy's min and max degree X and then stored back in
        // radians.
        double[] angles = new double[2];

        if (getHolderQuaternion() != null && renderer != null) {
            IRenderEffectStrategy renderEffectStrategy = renderer.getRenderEffectStrategy();

            angles[1] = (distanceX * getScrollScale()) + y;
            angles[0] = (distanceY * getScrollScale()) + x;

            // 采用欧拉角限制上帝视点
            double degreeX = Math.toDegrees(angles[0]);
            if (degreeX < renderEffectStrategy.getMinDegreeX()) {
                angles[0] = Math.toRadians(renderEffectStrategy.getMinDegreeX());
            } else if (degreeX > renderEffectStrategy.getMaxDegreeX()) {
                angles[0] = Math.toRadians(renderEffectStrategy.getMaxDegreeX());
            }
        } else {
            angles = null;
        }

        return angles;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * Sorts touch areas by their z-index.
     */
    class TouchAreaSorter extends InsertionSorter<ITouchArea> {
        /**
         * Orders areas by ascending z-index through subtraction.
         */
        private final Comparator<ITouchArea> areaComparator = new Comparator<ITouchArea>() {

            @Override
            public int compare(ITouchArea object1, ITouchArea object2) {
                return compareByZIndex(object1, object2);
            }

            public int compareByZIndex(ITouchArea object1, ITouchArea object2) {
                return object1.getZIndex() - object2.getZIndex();
            }
        };

        public void sortAreas(List<ITouchArea> areas) {
            sort(areas, areaComparator);
        }
    }

    /**
     * Moves field of view and camera Z linearly in the animated fraction from their values at
     * construction to the targets, over 250 ms with deceleration.
     */
    class ZoomAnimator implements ValueAnimator.AnimatorUpdateListener{
        private  boolean running = true;

        double startFov;
        double targetFov;
        double startDistance;
        double targetDistance;
        double fovDelta;
        double distanceDelta;

        private ValueAnimator animator;

        ZoomAnimator(double targetFovNumber, double targetDistanceNumber) {
            // With no camera the fields stay unset and no ValueAnimator is built.
            if (mCamera == null)
                return;

            targetFov = targetFovNumber;
            targetDistance = targetDistanceNumber;
            animator = ValueAnimator.ofFloat(0, 1);
            startFov = mCamera.getFieldOfView();
            startDistance = mCamera.getZ();//计算偏移值
            fovDelta = targetFov - startFov;
            distanceDelta = targetDistance - startDistance;
            if(fovDelta != 0){
                animator.setDuration(250);
            }else{
                animator.setDuration(250);
            }
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(this);

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(!running)
                return;
            float rate = (Float) animation.getAnimatedValue();
            // The first frame at fraction 0 is skipped because it changes nothing.
            if (rate == 0) return;
            // At fraction 1 the animator is dropped, but this frame still applies, so the camera
            // ends exactly on the targets.
            if (rate >= 1) {
                cancel();
            }
            double newFov = startFov +(fovDelta*rate);
            double newDistance = startDistance + (distanceDelta * rate);
            if(mCamera != null){
                mCamera.setFieldOfView(newFov);
                mCamera.setZ(newDistance);
                if(changeListener != null)
                    changeListener.onChange();
            }
            Log.i("onAnimationUpdate","newFov:"+newFov+" newDistance:"+newDistance);
        }
        public void start() {
            animator.start();
        }
        public void cancel() {
            running = false;
            // The ValueAnimator is cancelled only on the main thread; elsewhere the running flag
            // alone stops later frames from changing the camera.
            if (animator != null&&Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    animator.cancel();
                } catch (Exception e) {
                    //nothing to do
                }
            }
            animator = null;
        }
    }


    /**
     * 动态模拟飞向显屏
     * 阻力引擎、
     */
    class FlingAnimator implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Cleared by cancel(); once false, later frames are ignored even if the ValueAnimator is
         * still running.
         */
        private  boolean running = true;
        float velocityX;
        float velocityY;
        private ValueAnimator animator;
        private double startYaw;
        private double startPitch;
        private double startRoll;

        /**
         * 根据速度计算滑动时间
         * @param velocityX 水平速度
         * @param velocityY 垂直速度
         */
        FlingAnimator(float velocityX, float velocityY) {
            // Only the faster axis is animated and the other velocity is zeroed; for velocityX 2
            // px/ms the duration is (325 + 600) times 0.5, or 462 ms.
            animator = ValueAnimator.ofFloat(0, 1);
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            long duration;
            if (Math.abs(this.velocityX) > Math.abs(this.velocityY)) {
                duration = (long) ((MIN_DURATION_X + Math.abs((int) (this.velocityX * SPEED_DURATION_FACTOR))) * 0.5f);        //滑动时间
                if (duration <= 0){
                    duration = 0;
                }
                animator.setDuration(duration);
                this.velocityY = 0;     //摧毁y轴方向的滑动变量
            } else {
                duration = (long) ((MIN_DURATION_Y + Math.abs((int) (this.velocityY * SPEED_DURATION_FACTOR))) * 0.5f);
                if (duration <= 0) {
                    duration = 0;
                }
                animator.setDuration(duration);
                this.velocityX = 0;

            }

            // Cubic ease-out, (v - 1)^3 + 1: halfway through time the motion is already 87.5
            // percent done.
            animator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float v) {
                    return (v -= 1) * v * v + 1;
                }
            });

            // Start angles are captured once; without a holder no update listener is added, so the
            // animation runs without effect.
            Quaternion orien = getHolderQuaternion();
            if (orien != null) {
                double[] eulers = QuaternionUtils.quaternion2euler(orien);
                startYaw = eulers[2];
                startPitch = eulers[0];
                startRoll = eulers[1];
                animator.addUpdateListener(this);
            }

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(!running)
                return;
            float rate = (Float) animation.getAnimatedValue();
            if (rate == 0) return;

            float d1;
            float d2;

            // The full travel is velocity times 340 pixels, halved vertically; 2 px/ms gives 680
            // pixels, about 47.8 degrees at the default scale.
            d1 = this.velocityX * SPEED_DISTANT_FACTOR * rate;
            d2 = this.velocityY * SPEED_DISTANT_FACTOR * rate * 0.5f;

            // Each frame works from the start angles, not the last frame, so the offset is total
            // travel times the eased fraction, clamped like a drag.
            double[] angles = computeOrientation(d1, d2, startYaw, startPitch);

            if (angles != null) {
                Quaternion temp = QuaternionUtils.angleQuaternion(
                        angles[0],
                        angles[1],
                        startRoll);

                applyOrientation(temp);
                animator = null;
            }

        }

        public void start() {
            animator.start();
        }

        public void cancel() {
            // Same stop rule as the zoom rebound: the ValueAnimator is cancelled only on the main
            // thread, and the flag stops later frames.
            running = false;
            if (animator != null&&Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    animator.cancel();
                } catch (Exception e) {
                    //nothing to do
                }
            }
            animator = null;
        }
    }
}
