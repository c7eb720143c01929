package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.rajawali3d.math.Matrix4;

/**
 * Streaming texture that hands its Surface to a producer when it is made and takes it back when
 * it is removed, and reports every new frame to a listener.
 */
public class SurfaceStreamingTexture extends StreamingTexture {

    public interface SurfaceListener {
        void onSurfaceCreated(Surface surface);

        void onSurfaceReleased(Surface surface);
    }

    /**
     * Passes the Surface made by the streaming texture on to the listener and remembers it, so the
     * same Surface is handed back on removal.
     */
    private static class SurfaceRelay implements ISurfaceListener {
        final SurfaceListener listener;
        Surface surface;

        SurfaceRelay(SurfaceListener listener) {
            this.listener = listener;
        }

        @Override
        public void setSurface(Surface surface) {
            this.surface = surface;
            if (listener != null) {
                // The Surface made by the streaming texture is kept so the same one is reported to
                // onSurfaceReleased.
                listener.onSurfaceCreated(surface);
            }
        }
    }

    private final SurfaceRelay mRelay;
    private final SurfaceTexture.OnFrameAvailableListener mFrameListener;
    /**
     * This scratch array is reused every frame, and its values are copied into mTextureMatrix.
     */
    private final float[] mTransform = new float[16];
    private final Matrix4 mTextureMatrix = new Matrix4();

    public SurfaceStreamingTexture(String textureName, SurfaceListener listener,
                                   SurfaceTexture.OnFrameAvailableListener frameListener) {
        // A constructor can only create the relay and hand it to both super and the field through
        // this(...).
        this(textureName, new SurfaceRelay(listener), frameListener);
    }

    private SurfaceStreamingTexture(String textureName, SurfaceRelay relay,
                                    SurfaceTexture.OnFrameAvailableListener frameListener) {
        super(textureName, relay);
        mRelay = relay;
        mFrameListener = frameListener;
    }

    @Override
    void add() throws TextureException {
        super.add();
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if (surfaceTexture != null && mFrameListener != null) {
            // getSurfaceTexture may return null, and then no frame listener is attached.
            surfaceTexture.setOnFrameAvailableListener(mFrameListener);
        }
    }

    @Override
    void remove() throws TextureException {
        // The listener hears of the release before super.remove, while the Surface is still the
        // one it was given.
        if (mRelay.listener != null && mRelay.surface != null) {
            mRelay.listener.onSurfaceReleased(mRelay.surface);
        }
        // Cleared so a second remove does not report the same Surface again.
        mRelay.surface = null;
        super.remove();
    }

    /**
     * Latches the newest frame and its transform.
     */
    @Override
    public void update() {
        super.update();
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if (surfaceTexture != null) {
            // Read after super.update, so the transform belongs to the frame just latched.
            surfaceTexture.getTransformMatrix(mTransform);
            mTextureMatrix.setAll(mTransform);
        }
    }

    public Matrix4 getTextureMatrix() {
        return mTextureMatrix;
    }
}
