/*
 * Drives the orientation of the panorama holders from the device's head tracker and keeps the
 * activity's screen rotation in step with the physical orientation. One HeadTracker is shared
 * through static fields. activeCount counts constructed instances so that the last destroy stops
 * the tracker, while trackingCount counts instances that started tracking so the sensor stops only
 * when none still track. An OrientationEventListener snaps the device angle to 0, 90, 180 or 270
 * among the rotations allowed by setScreenOrientation and requests the matching activity
 * orientation. On each accepted update the head pose is read, rotated about Z for that screen
 * rotation and applied to every holder, smoothed for some frames after reset and optionally with
 * the X angle locked.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.OrientationEventListener;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Controller to control the rotation of holder by head tracker.
 *
 */
public class HeadTrackerController extends PanoramaController {

    // region Fields
    // Head tracker shared by all controllers and the number of controllers currently tracking.
    private static int trackingCount = 0;
    private static HeadTracker tracker;
    private Insta360PanoRenderer renderer;
    private boolean tracking = false;
    /**
     * Slerp fraction per warm-up step: each step closes 10% of the remaining angle, so for a still
     * head about 0.9^60 ≈ 0.2% of the first gap remains after 60 steps.
     */
    private float smoothing = 0.1f;
    // Frames that still slerp towards the head pose after a reset.
    private int warmupFrames = 0;

    private Activity activity;

    private int mCurrentOrientation = 0; // degrees: 0, 90, 180 or 270
    /**
     * The default 6 sets bits 1 and 2 (90 and 180 degrees), but the constructor overwrites it
     * through setScreenOrientation.
     */
    private int mAllowedOrientations = 6; // bit n set allows n * 90 degrees

    public HeadTrackerController(Activity context) {
        activity = context;
        // Derives the allowed rotations from the activity's requested orientation before the
        // listener starts reporting.
        setScreenOrientation(activity.getRequestedOrientation());
        // The tracker is static, so it is built only when none exists, and it uses the application
        // context.
        if (tracker == null) {
            tracker = new HeadTracker(context.getApplicationContext());
        }
        mEventType = 2;

        //重力感应旋转屏幕方向
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientationChange(orientation);
            }
        };
        orientationListener.enable();
        // Counts live instances; destroy stops the shared tracker when this count drops to zero.
        activeCount++;
    }

    private static int activeCount = 0;

    @Override
    public void destroy() {
        super.destroy();
        activeCount--;
        // Only the last live instance stops and clears the shared tracker, and any Throwable
        // raised while stopping is swallowed.
        if (activeCount == 0) {
            try {
                if (tracker != null) {
                    tracker.stopTracking();
                    tracker = null;
                }
            } catch (Throwable t) {
            }
        }
        headQuaternion = null;
        headMatrix = null;
        headView = null;
        renderer = null;
        activity = null;
        // Disables the listener so that no further orientation changes reach the released
        // activity.
        orientationListener.disable();
        orientationListener = null;
    }

    public void setRenderer(Insta360PanoRenderer mRenderer) {
        renderer = mRenderer;
        // Resolves the -1 that reset stores while no renderer exists, so the warm-up length
        // becomes the renderer's frame rate.
        if (warmupFrames == -1) {
            warmupFrames = (int) renderer.getFrameRate();
        }
    }


    //allow auto rotation  or not.
    public void setScreenOrientation(int requestedOrientation) {
        // Maps each ActivityInfo constant to rotation bits, where bit n means n * 90 degrees:
        // LANDSCAPE gives 0x8 (270), REVERSE_LANDSCAPE gives 0x2 (90), and any unlisted value
        // allows all four.
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                mAllowedOrientations = 0x00000008;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                mAllowedOrientations = 0x00000001;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                mAllowedOrientations = 0x00000002 | 0x00000008;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                mAllowedOrientations = 0x00000001 | 0x00000004;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                mAllowedOrientations = 0x00000002;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                mAllowedOrientations = 0x00000004;
                break;
            default:
                mAllowedOrientations = 0x00000001 | 0x00000002 | 0x00000004 | 0x00000008;
        }
        // Checks the current rotation against the new mask right away.
        chooseOrientation();
    }

    private void chooseOrientation() {
        // Candidates are tested in the order 0, 270, 180, 90, which decides which one becomes the
        // fallback.
        int[] orientations = new int[]{ //0,-90,180,90
                0,
                270,
                180,
                90,
        };
        List<Integer> allowed = new ArrayList<Integer>();
        for (int i = 0; i < orientations.length; i++) {
            int orientation = orientations[i];
            // The bit index is orientation / 90; for example, 270 / 90 = 3 tests bit value 8.
            if ((mAllowedOrientations & (int) Math.pow(2, orientation / 90)) != 0) {
                allowed.add(orientation);
            }
        }
        if (!allowed.isEmpty()) {
            // The rotation is replaced only when it is no longer allowed, and then by the first
            // allowed candidate: SENSOR_LANDSCAPE with a current rotation of 0 gives [270, 90] and
            // picks 270. An empty list leaves it unchanged.
            if (!allowed.contains(mCurrentOrientation)) {
                mCurrentOrientation = allowed.get(0);
            }
        }
    }

    private boolean isOrientationAllowed(int orientation) {
        return (mAllowedOrientations & (int) Math.pow(2, orientation / 90)) != 0;
    }

    private void handleOrientationChange(int degrees) {
        // Readings of ORIENTATION_UNKNOWN leave the rotation unchanged.
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Circular distance to the current rotation; a change is considered only beyond 60
        // degrees, which gives hysteresis past the 45-degree rounding point. With current 0, a
        // reading of 300 has distance 60 and nothing changes; a reading of 290 has distance 70 and
        // rounds as (335 / 90) * 90 = 270.
        int df = Math.abs(degrees - mCurrentOrientation);
        int td = df > 180 ? 360 - df : df;
        if (td > 60) {
            int newOrientation = ((degrees + 45) / 90 * 90) % 360;
            // A rotation outside the allowed mask is ignored and mCurrentOrientation stays as it
            // was.
            if (newOrientation != mCurrentOrientation && isOrientationAllowed(newOrientation)) {
                // Requests the activity orientation that matches the new rotation: 90 maps to
                // reverse landscape and 270 to landscape, the same pairing setScreenOrientation
                // uses for its masks.
                mCurrentOrientation = newOrientation;
//auto rotation
                switch (mCurrentOrientation) {
                    case 90: {
                        Log.i("xym", "mCurrentOrientation:" + mCurrentOrientation);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    }
                    case 180: {
                        Log.i("xym", "mCurrentOrientation:" + mCurrentOrientation);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    }
                    case 270: {
                        Log.i("xym", "mCurrentOrientation:" + mCurrentOrientation);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                    case 0: {
                        Log.i("xym", "mCurrentOrientation:" + mCurrentOrientation);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }
                }
            }
        }
    }

    private OrientationEventListener orientationListener;

    // endregion

    private float[] headView = new float[16];
    private Matrix4 headMatrix = new Matrix4();
    private Quaternion headQuaternion = new Quaternion();

    private void updateHeadPose() {
        // Convert android sensor value to rajawali matrix;
        tracker.getLastHeadView(headView, 0);
        headMatrix.setAll(headView);
        // Convert matrix to rajawali quaternion
        headQuaternion.fromMatrix(headMatrix);

        // Rotates the sensor pose about Z to match the current screen rotation.
        switch (mCurrentOrientation) {
            // The Z rotation is always -(rotation + 90) degrees, so 0 gives -90 and 270 gives
            // -360; headQuaternion is overwritten in place on every frame.
            case 0: {
                Matrix4 mat = headQuaternion.toRotationMatrix();
                mat.rotate(Vector3.Axis.Z, -90);
                headQuaternion.fromMatrix(mat);
                break;
            }
            case 90: {
                Matrix4 mat = headQuaternion.toRotationMatrix();
                mat.rotate(Vector3.Axis.Z, -180);
                headQuaternion.fromMatrix(mat);
                break;
            }
            case 180: {
                Matrix4 mat = headQuaternion.toRotationMatrix();
                mat.rotate(Vector3.Axis.Z, -270);
                headQuaternion.fromMatrix(mat);
                break;
            }
            case 270: {
                Matrix4 mat = headQuaternion.toRotationMatrix();
                mat.rotate(Vector3.Axis.Z, -360);
                headQuaternion.fromMatrix(mat);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onUpdate(int renderMode, Object... extras) {
        // Does no work while disabled, without holders, or for event types that are not accepted.
        if (!mEnabled || getHolders() == null) return;
        if (!acceptsEvent(renderMode)) return;
        applyToHolders();
    }


    private void applyToHolders() {
        updateHeadPose();
        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            return;
        }
        // During warm-up each holder moves only the smoothing fraction from its own orientation
        // towards the head pose; after warm-up it takes the pose directly.
        for (ATransformable3D holder : holders) {
            if (holder != null) {
                if (warmupFrames > 0) {
                    // The counter drops once per non-null holder, so with two holders warm-up
                    // lasts half as many frames.
                    warmupFrames--;
                    Quaternion tmpQuaternion = Quaternion.slerpAndCreate(holder.getOrientation(), headQuaternion, smoothing);
                    applyOrientation(holder, tmpQuaternion);
                } else {
                    applyOrientation(holder, headQuaternion);
                }
            }
        }
    }

    private double currentXAngle;

    public double getCurrentXAngle() {
        return currentXAngle;
    }

    //---------------------- X AXIS Lock Method --------
    public double getLockXAngle() {
        return lockedXAngle;
    }

    /**
     * xAngle is in degrees; it is converted to radians only when applyOrientation uses it.
     */
    public void lockXAngle(double xAngle) {
        xAngleLocked = true;
        lockedXAngle = xAngle;
    }

    public void unlockXAngle() {
        xAngleLocked = false;
    }

    private boolean xAngleLocked = false;
    private double lockedXAngle = 0;

    private void applyOrientation(ATransformable3D holder, Quaternion quaternion) {
        double[] result = QuaternionUtils.quaternion2euler(quaternion);
        // Records the X angle in degrees from result[2] even while locked, so getCurrentXAngle
        // reports the sensor angle rather than the locked one.
        currentXAngle = Math.toDegrees(result[2]);
        if (xAngleLocked) {
            // While locked, rebuilds the orientation with the locked angle in place of result[2]
            // and keeps result[0] and result[1].
            holder.setOrientation(
                    QuaternionUtils.angleQuaternion(
                            Math.toRadians(lockedXAngle), result[0], result[1]));
        } else {
            holder.setOrientation(quaternion);
        }
    }
//---------------------- X AXIS Lock Method end--------

    @Override
    public void reset() {
        // Warm-up lasts as many holder updates as the renderer's frame rate, for example 60.
        // Without a renderer, -1 marks it to be filled in by setRenderer, and -1 itself means no
        // smoothing.
        if (renderer == null) {
            warmupFrames = -1;
        } else {
            warmupFrames = (int) renderer.getFrameRate();
        }
    }

    @Override
    public void setEnabled(boolean b) {
        // Acts only on a change of state, before super.setEnabled, so mEnabled still holds the old
        // value: enabling restarts warm-up and tracking, and disabling stops tracking.
        if (b && !mEnabled) {
            reset();
            startTracking();
        } else if (mEnabled && !b) {
            stopTracking();
        }
        super.setEnabled(b);
    }

    public void resetHeadTracker() {
        // The old tracker is stopped only if some instance had started it.
        if (tracker != null) {
            if (trackingCount > 0) {
                tracker.stopTracking();
            }
        }
        // Replaces the shared tracker for all instances and restarts it only if any instance is
        // tracking.
        tracker = new HeadTracker(activity.getApplicationContext());
        if (trackingCount > 0) {
            tracker.startTracking();
        }
    }

    private void startTracking() {
        // The per-instance flag keeps one instance from being counted twice in trackingCount.
        if (!tracking && tracker != null) {
            tracking = true;
            Insta360Log.i("track", "start");
            tracker.startTracking();
            trackingCount++;
        }
    }

    /**
     * Stop tracking moving head.
     */
    private void stopTracking() {
        if (tracking) {
            if (tracker == null) return;
            tracking = false;
            Insta360Log.i("track", "stop");
            trackingCount--;
            if (tracker == null) return;
            // The shared tracker stops only once no instance is still tracking.
            if (trackingCount == 0) {
                tracker.stopTracking();
            }
        }
    }


}
