package org.rajawali3d.materials.textures;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.rajawali3d.math.Matrix4;

/**
 * A texture whose GL name is made and filled outside this renderer: an external OES texture
 * (a camera or decoder stream) or a 2D texture of a known size. The owner passes the name in with
 * setTextureId every frame; this texture never creates nor deletes it.
 */
public class ExternalTexture extends ATexture {

    protected final Matrix4 mTextureMatrix = new Matrix4();

    /**
     * An external OES stream texture.
     */
    public ExternalTexture(String textureName) {
        super(TextureType.VIDEO_TEXTURE, textureName);
        // An external OES texture must be sampled with samplerExternalOES in the shader, not
        // sampler2D.
        setGLTextureType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * A 2D texture of the given size.
     */
    public ExternalTexture(String textureName, int width, int height) {
        super(TextureType.DIFFUSE, textureName);
        setGLTextureType(GLES20.GL_TEXTURE_2D);
        setWidth(width);
        setHeight(height);
    }

    public ExternalTexture(ExternalTexture other) {
        super(other);
        // The texture matrix is copied by value, so the clone and other do not share it.
        mTextureMatrix.setAll(other.mTextureMatrix);
    }

    public Matrix4 getTextureMatrix() {
        return mTextureMatrix;
    }

    public void setTextureMatrix(float[] matrix) {
        mTextureMatrix.setAll(matrix);
    }

    @Override
    public ExternalTexture clone() {
        return new ExternalTexture(this);
    }

    /**
     * Empty because the GL name comes from outside, so there is nothing to create.
     */
    @Override
    void add() throws TextureException {
    }

    @Override
    void remove() throws TextureException {
        // This only forgets the name, and the GL texture stays with its owner.
        setTextureId(0);
    }

    @Override
    void replace() throws TextureException {
    }

    @Override
    void reset() throws TextureException {
        // After a reset the name is dropped, and the owner has to pass a new one.
        setTextureId(0);
    }
}
