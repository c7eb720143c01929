/*
 * Stabilizes panorama playback by turning per-frame gyro matrices into transforms on the
 * controller's render models. A GyroStabilizerDecoder can be created for a channel, with an
 * OnGyroDecodeGetter that reads the current frame's timestamp from the surface player and asks the
 * decoder for that frame's matrix. Alternatively, the caller supplies its own getter. Each
 * enabled, accepted onUpdate runs the getter. Planar models receive a sign-adjusted UV matrix, and
 * every other model gets a rotation quaternion plus an optional callback.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class VideoAntiShakeController extends PanoramaController {

    private MCallback callback;

    public void setCallback(MCallback callback) {
        this.callback = callback;
    }

    public interface MCallback {
        void callback(ATransformable3D aTransformable3D);
    }


    private GyroStabilizerDecoder stabilizerDecoder;
    protected OnGyroDecodeGetter gyroDecodeGetter;

    public VideoAntiShakeController(final OnGyroDecodeGetter gyroDecodeGetter) {
        // onUpdate passes only events that acceptsEvent allows for this type.
        mEventType = 2;
        this.gyroDecodeGetter = gyroDecodeGetter;
    }

    public VideoAntiShakeController(String channelIdentifier, final ISurfacePlayer surfacePlayer) {
        stabilizerDecoder = new GyroStabilizerDecoder(channelIdentifier);
        // Both constructors set the event type, but only this one creates a decoder.
        stabilizerDecoder.forceApply(true);
        mEventType = 2;
        this.gyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate() {
                if (surfacePlayer.isPlaying()) {
                    if (surfacePlayer.useGLTarget()) {
                        // GL-target players report the timestamp under glOriginalPts. Other
                        // players report it under originalPts, and only after readExtras succeeds.
                        // Paused players are skipped.
                        final long glptsUs = surfacePlayer.getExtra().getLong("glOriginalPts");
                        Log.i("AntiShakeController", "current frame glptsUs: " + glptsUs);
                        // 获取该帧陀螺仪模型.
                        float[] applyMatrix = stabilizerDecoder.getMatrix(glptsUs, true);
                        applyGyroMatrix(applyMatrix);

                    } else if (surfacePlayer.readExtras()) {
                        long ptsUs = surfacePlayer.getExtra().getLong("originalPts");
                        Log.i("AntiShakeController", "current frame ptsUs: " + ptsUs);
                        // 获取该帧陀螺仪模型.
                        float[] applyMatrix = stabilizerDecoder.getMatrix(ptsUs, true);
                        applyGyroMatrix(applyMatrix);
                    }
                }
            }
        };
    }


    /**
     * Returns an identity matrix when no gyro data is available, so planar models fall back to no
     * correction. Otherwise it transposes the input and applies the sign mask.
     */
    private static Matrix4 buildUVMatrix(float[] gyroMatrix) {

        if (gyroMatrix == null) {
            return new Matrix4();
        }
        Matrix4 gyroMatrix4 = new Matrix4(gyroMatrix);
        gyroMatrix4.transpose();

        // The mask flips the sign of entries 2, 6, 8 and 9, which is the pairing of the third row
        // and column with the first two. The two Z-related cross terms are left unflipped.
        float[] newMatrix = new float[]{1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1};
        double[] values = gyroMatrix4.getDoubleValues();
        for (int k = 0; k < values.length; k++) values[k] *= newMatrix[k];

        Log.i("rrrr", "matrix4:" + gyroMatrix4);


        return gyroMatrix4;
    }

    public static Matrix4 transformGyroToUVMatrix(float[] gyroMatrix) {
        return buildUVMatrix(gyroMatrix);
    }

    /**
     * Converts the matrix to a quaternion and then to Euler angles. It negates the second angle
     * and rebuilds the quaternion through QuaternionUtils.
     */
    public static Quaternion transformGyroToVertexMatrix(float[] gyroMatrix) {
        Quaternion quaternion = new Quaternion();
        quaternion.fromMatrix(new Matrix4(gyroMatrix));
        double[] quaternion2euler = QuaternionUtils.quaternion2euler(quaternion);
        Quaternion gyroQuaternion = QuaternionUtils.angleQuaternion(quaternion2euler[0], -quaternion2euler[1], quaternion2euler[2]);
        Log.i("rrrr", "quaternion:" + gyroQuaternion);
        return gyroQuaternion;
    }

    /**
     * Does nothing until models are registered and the decoder returns a matrix. The callback
     * fires only for non-planar models, after their orientation is set.
     */
    private void applyGyroMatrix(float[] matrix) {
        if (mHolders != null && matrix != null) {
            for (ATransformable3D model : mHolders) {
                if (model instanceof PlanarRenderModel) {
                    Log.i("xym","setRenderModelPostMatrix");
                    ((PlanarRenderModel) model).setPostMatrix(transformGyroToUVMatrix(matrix));
                } else {
                    model.setOrientation(transformGyroToVertexMatrix(matrix));
                    if (callback != null) {
                        callback.callback(model);
                    }
                }
            }
        }
    }

    public void setGyroDecodeGetter(OnGyroDecodeGetter delegater) {
        this.gyroDecodeGetter = delegater;
    }

    /**
     * Callable directly to force a refresh outside the event path.
     */
    public void update() {
        if (gyroDecodeGetter != null) {
            gyroDecodeGetter.onUpdate();
        }
    }

    @Override
    public void onUpdate(int eventType, Object... values) {
        // Disabled controllers and non-matching event types are ignored.
        if (mEnabled && acceptsEvent(eventType)) {
            update();
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the getter makes any later update or onUpdate a no-op.
        gyroDecodeGetter = null;
    }


}
