package org.rajawali3d.materials.textures;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;

/**
 * Texture fed by a player's GlTarget: the player renders frames into shared textures and each
 * frame arrives as a ShadowTexture, whose GL name this texture then shows. The previous frame is
 * released once the next one is taken.
 */
public class GlTargetTexture extends ExternalTexture {

    public interface GlTargetListener {
        void onGlTargetCreated(GlTarget target);

        void onGlTargetReleased(GlTarget target);
    }

    private final GlTargetListener mListener;
    private final GlTarget.OnFrameRenderCallback mFrameCallback;
    private GlTarget mTarget;
    private ShadowTexture mCurrentFrame;

    public GlTargetTexture(String textureName, GlTargetListener listener,
                           GlTarget.OnFrameRenderCallback frameCallback) {
        super(textureName);
        mListener = listener;
        mFrameCallback = frameCallback;
    }

    @Override
    void add() throws TextureException {
        // Each add makes a new GlTarget, so after a remove the listener is told of a fresh one.
        mTarget = new GlTarget();
        mTarget.setOnFrameRenderCallback(mFrameCallback);
        if (mListener != null) {
            mListener.onGlTargetCreated(mTarget);
        }
    }

    @Override
    void remove() throws TextureException {
        if (mTarget != null) {
            if (mListener != null) {
                // The listener hears of the release while the target is still live, before release
                // is called.
                mListener.onGlTargetReleased(mTarget);
            }
            mTarget.release();
            mTarget = null;
        }
        // Any frame still held is released as well.
        releaseFrame();
        super.remove();
    }

    @Override
    void reset() throws TextureException {
        // The target and frame are dropped on reset and are not recreated here.
        remove();
    }

    /**
     * Shows the newest frame; params holds the ShadowTexture delivered by the GlTarget. Calls
     * without a frame keep the current one.
     */
    public void update(Object... params) {
        if (params == null || params.length == 0 || !(params[0] instanceof ShadowTexture)) {
            return;
        }
        ShadowTexture frame = (ShadowTexture) params[0];
        // Passing the same frame again neither acquires it twice nor releases it.
        if (frame == mCurrentFrame) {
            return;
        }
        // The new frame is acquired before the old one is released, so a frame is always held
        // between updates.
        setTextureId(frame.acquire());
        setWidth(frame.getWidth());
        setHeight(frame.getHeight());
        releaseFrame();
        mCurrentFrame = frame;
    }

    public GlTarget getGlTarget() {
        return mTarget;
    }

    private void releaseFrame() {
        if (mCurrentFrame != null) {
            mCurrentFrame.insertGlSyncAndRelease();
            mCurrentFrame = null;
        }
    }
}
