/*
 * Feeds rotation-vector sensor events through Robolectric's shadow sensor manager to a
 * HeadTrackerController built on a portrait activity, and checks the Object3D it holds. A frame
 * update sets the holder to the phone's pose, and a touch update leaves it alone. A later reading
 * moves the view by the angle between the two readings, and lockXAngle fixes the pitch. The sensor
 * is added to the shadow manager before the controller exists, and destroy runs in finally
 * whatever the assertions do.
 */
package com.melsatra.insta360.sdk.render.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Gyro mode: the view follows how the phone is held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeadTrackerControllerTest {

    @Test
    public void eachFrameTurnsTheViewToThePhonesPoseUnlessPitchIsLocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The pose is read with the screen orientation fixed to portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        // The shadow makes a Sensor object that a test could not otherwise construct.
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowSensorManager.addSensor(rotationVector);

        HeadTrackerController controller = new HeadTrackerController(activity);
        Object3D holder = new Object3D();
        controller.setHolders(holder);
        controller.setEnabled(true);
        try {
            // The phone turned 40 degrees about its screen normal.
            double half = Math.toRadians(40) / 2;
            // Rotation-vector values are the x, y and z parts of a unit quaternion followed by w;
            // here they are sin and cos of 20 degrees about z (about 0.342 and 0.940), which is a
            // 40-degree turn.
            shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotationVector)
                    .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)})
                    .build());
            controller.onUpdate(PanoramaController.EVENT_FRAME);
            // Copied, so the saved pose stays fixed whatever later updates do to the holder.
            Quaternion pose = holder.getOrientation().clone();
            assertTrue(!pose.equals(new Quaternion()));

            // A touch event is not a frame: the view stays.
            holder.setOrientation(new Quaternion());
            controller.onUpdate(PanoramaController.EVENT_TOUCH, (Object) null);
            assertTrue(holder.getOrientation().equals(new Quaternion()));

            // A second reading turns it on: the view keeps up with the phone.
            half = Math.toRadians(80) / 2;
            shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotationVector)
                    .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)})
                    .build());
            controller.onUpdate(PanoramaController.EVENT_FRAME);
            Quaternion next = holder.getOrientation();
            // For unit quaternions, |dot| is the cosine of half the angle between them, and the
            // abs covers q and -q being one rotation; readings of 40 and 80 degrees about z give
            // cos 20 degrees, hence 40. min(1, ...) keeps acos in range when rounding pushes the
            // product above 1.
            double dot = Math.abs(pose.w * next.w + pose.x * next.x + pose.y * next.y + pose.z * next.z);
            assertEquals(40, Math.toDegrees(2 * Math.acos(Math.min(1, dot))), 1e-3);

            // With the pitch locked, the phone's pose keeps its other angles only.
            controller.lockXAngle(15);
            controller.onUpdate(PanoramaController.EVENT_FRAME);
            assertEquals(15, Math.toDegrees(QuaternionUtils.quaternion2euler(holder.getOrientation())[2]), 1e-6);
        } finally {
            controller.destroy();
        }
    }
}
