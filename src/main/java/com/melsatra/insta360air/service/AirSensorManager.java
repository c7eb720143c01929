/*
 * Turns raw accelerometer and gyroscope events into a snapshot of accumulated rotation angles and
 * negated acceleration. initSensor must run first to obtain the SensorManager; resumeSensor and
 * pauseSensor then register and remove one shared listener. That listener writes the tax/tay/taz
 * and tgx/tgy/tgz fields, and getGyro copies their current values into an AirGyro.
 */
package com.melsatra.insta360air.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melsatra.insta360air.app.AirApplication;
import com.megvii.landmark.FaceDetector;

public class AirSensorManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static AirSensorManager instance;

    private SensorManager mSensorManager;
    //ACCELEROMETER加速度传感器传递回的值就是x、y、z轴上的加速度值。
    private Sensor mSensorAccelerometer = null;
    //GYROSCOPE陀螺仪，表示物体在空间三个轴方向上的旋转角速度。
    private Sensor mSensorGyroscope = null;

    //上一次陀螺仪事件的时间戳
    private long timestamp;
    //纳秒转换为秒的系数
    private static final float NS2S = 1.0f / 1000000000.0f;
    //x y z轴 旋转的度数
    private float tax = 0, tay = 0, taz = 0;
    //加速度传感器返回的值（取反）
    private float tgx = 0, tgy = 0, tgz = 0;
    //当前的角度
    private float[] angle = new float[3];

    public static AirSensorManager getInstance() {
        if (instance == null) {
            instance = new AirSensorManager();
        }
        return instance;
    }

    private AirSensorManager() {
    }

    public void initSensor() {
        mSensorManager = (SensorManager) AirApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        //获取加速度传感器
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            // 获取加速度传感器
            mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        //获取陀螺仪传感器
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            // 获取陀螺仪传感器
            mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void resumeSensor() {
        // 注册传感器监听器，用于监听加速度传感器的变化情况
        mSensorManager.registerListener(sensorEventListener, mSensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        //注册监听器
        mSensorManager.registerListener(sensorEventListener, mSensorGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Angles are kept across a pause; only the timestamp is cleared, so the first event after
     * resuming does not integrate over the whole paused interval.
     */
    public void pauseSensor() {
        // 销毁传感器监听器
        mSensorManager.unregisterListener(sensorEventListener);
        // 下一次陀螺仪事件只记录时间戳
        timestamp = 0;
    }

    public AirGyro getGyro(FaceDetector.DetectState detectState) {
        float gx = tgx;
        float gz = tgz;
        // Reverse mode negates only the x and z accelerations; angles and the y acceleration pass
        // through unchanged.
        if (detectState == FaceDetector.DetectState.Reverse) {
            //反转模式下，转换x 轴和z轴
            gx = -tgx;
            gz = -tgz;
        }
        AirGyro gyro = new AirGyro(tax, tay, taz, gx, tgy, gz);
        return gyro;
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                tgx = -event.values[0];
                tgy = -event.values[1];
                tgz = -event.values[2];

            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // A zero timestamp marks the first gyroscope event since start or pause, which
                // only sets the reference time.
                if (timestamp != 0) {
                    // 得到两次检测到手机旋转的时间差（纳秒），并将其转化为秒
                    final float dT = (event.timestamp - timestamp) * NS2S;
                    // Rates in rad/s times dT give radians added to running totals that are never
                    // wrapped; e.g. 0.5 rad/s with events 20,000,000 ns apart adds 0.01 rad, about
                    // 0.57 degrees to tax.
                    angle[0] += event.values[0] * dT;
                    angle[1] += event.values[1] * dT;
                    angle[2] += event.values[2] * dT;

                    // 将弧度转化为角度，转化后的角度更便于使用
                    tax = (float) Math.toDegrees(angle[0]);
                    tay = (float) Math.toDegrees(angle[1]);
                    taz = (float) Math.toDegrees(angle[2]);
                }
                timestamp = event.timestamp;
            }
        }
    };

    /**
     * Holds a copy of the values at the time of getGyro: a* are accumulated angles in degrees and
     * g* the negated, possibly reversed accelerations, so later sensor events do not change it.
     */
    public class AirGyro {
        private float ax = 0, ay = 0, az = 0;
        private float gx = 0, gy = 0, gz = 0;

        public AirGyro(float ax, float ay, float az, float gx, float gy, float gz) {
            this.ax = ax;
            this.ay = ay;
            this.az = az;
            this.gx = gx;
            this.gy = gy;
            this.gz = gz;
        }

        public float getAx() {
            return ax;
        }

        public float getAy() {
            return ay;
        }

        public float getAz() {
            return az;
        }

        public float getGx() {
            return gx;
        }

        public float getGy() {
            return gy;
        }

        public float getGz() {
            return gz;
        }
    }
}
