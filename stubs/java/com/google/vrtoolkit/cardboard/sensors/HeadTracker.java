// Stands for the Cardboard SDK's head tracker (not served): the head pose comes from the
// phone's rotation-vector sensor as the platform gives it, with no extra filtering.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] headView = new float[16];
    private boolean tracking;

    public HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(headView, 0);
    }

    public synchronized void startTracking() {
        if (tracking || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            tracking = true;
        }
    }

    public synchronized void stopTracking() {
        if (tracking) {
            sensorManager.unregisterListener(this);
            tracking = false;
        }
    }

    /**
     * Copies the latest head view, a 4x4 column-major matrix, into headView at offset.
     */
    public synchronized void getLastHeadView(float[] headView, int offset) {
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(headView, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
