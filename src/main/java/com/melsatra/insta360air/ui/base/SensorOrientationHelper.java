/*
 * Turns accelerometer readings into a device rotation angle from 0 to 359 degrees, and switches
 * the activity between locked portrait and full sensor when the device is held upright or upside
 * down. startListen registers this object with the SensorManager. Each reading is converted in
 * onSensorChanged, and onOrientationChanged is called only when the angle differs from the one
 * kept in mOrientation. stopListen must be called to unregister, since the registration holds this
 * helper and its activity.
 */
package com.melsatra.insta360air.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorOrientationHelper implements SensorEventListener {
    private Activity activity;

    public SensorOrientationHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int orientation = -1;
        // Negated so that an upright phone, with y near +9.8, gives Y near -9.8 for the angle
        // formula below.
        float X = -values[_DATA_X];
        float Y = -values[_DATA_Y];
        float Z = -values[_DATA_Z];
        // Squared horizontal part of gravity; the test below needs 4(X²+Y²) ≥ Z², that is, a tilt
        // of about 26.6° or more from lying flat, or the angle stays -1.
        float magnitude = X * X + Y * Y;
        if (magnitude * 4 >= Z * Z) {
            // The factor 180/π that turns radians into degrees.
            float OneEightyOverPi = 57.29577957855f;
            float squeezedAngle = (float) Math.atan2(-Y, X);
            float absoluteAngle = squeezedAngle * OneEightyOverPi;
            // Upright: X=0, Y=-9.8, atan2(9.8, 0)=90°, so 90-90=0. Upside down: Y=+9.8 gives -90°,
            // so 90+90=180.
            orientation = 90 - Math.round(absoluteAngle);
            // Wraps into 0..359; for example 90-180=-90 becomes 270.
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // A change to -1, when the device is laid flat, is also reported, but onOrientationChanged
        // ignores it.
        if (orientation != mOrientation) {
            mOrientation = orientation;
            onOrientationChanged(orientation);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public void startListen() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListen() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        sensorManager.unregisterListener(this);
    }


    /**
     * Last reported angle, -1 before any tilted reading; it stops equal readings from
     * re-triggering orientation requests.
     */
    private int mOrientation = -1;
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;


    //方向发生改变
    protected void onOrientationChanged(int orientation) {

        // A flat or unknown reading leaves the requested orientation as it is.
        if (orientation == -1) return;
        int curOrient = activity.getRequestedOrientation();
        Log.i("Alex", "orientation changed" + orientation + ";" + curOrient);
        // 151..209 counts as upside down; full sensor lets the system rotate to reverse portrait
        // unless that is already the requested value.
        if (orientation > 150 && orientation < 210) {//倒置
            if (curOrient != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        } else if (orientation < 30 || orientation > 330) {//正常
            if (curOrient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
