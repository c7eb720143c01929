package com.melsatra.insta360.sdk.render.util;

import java.util.Map;
import java.util.WeakHashMap;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ExternalTexture;
import org.rajawali3d.materials.textures.SurfaceStreamingTexture;
import org.rajawali3d.math.Matrix4;

/**
 * Turns the SDK's fragment shaders, written for 2D textures, into the variants that read a video
 * frame from an external OES texture, and gives the texture-coordinate matrix of a texture.
 */
public class ShaderUtils {

    /**
     * Prepended to the source, so it comes ahead of every declaration, where GLSL ES requires
     * extension directives.
     */
    private static final String OES_EXTENSION = "#extension GL_OES_EGL_image_external : require\n";

    /**
     * Matrices given to textures that do not carry their own (plain 2D textures).
     */
    private static final Map<ATexture, Matrix4> TEXTURE_MATRICES = new WeakHashMap<>();

    /**
     * The same shader reading samplerExternalOES instead of sampler2D. A shader already converted
     * is returned unchanged.
     */
    public static String convertSource(String source) {
        // The samplerExternalOES check keeps a second call from adding the extension line twice.
        if (source == null || source.contains("samplerExternalOES")) {
            return source;
        }
        // Every occurrence of sampler2D is replaced, so every sampler in the shader becomes
        // external.
        return OES_EXTENSION + source.replace("sampler2D", "samplerExternalOES");
    }

    /**
     * The matrix that maps texture coordinates for this texture: the stream's transform for video
     * textures, else the one set with setTextureMatrix, else identity.
     */
    public static Matrix4 getTextureMatrix(ATexture texture) {
        if (texture instanceof SurfaceStreamingTexture) {
            return ((SurfaceStreamingTexture) texture).getTextureMatrix();
        }
        if (texture instanceof ExternalTexture) {
            return ((ExternalTexture) texture).getTextureMatrix();
        }
        synchronized (TEXTURE_MATRICES) {
            Matrix4 matrix = TEXTURE_MATRICES.get(texture);
            // Returns a clone, so callers can change the result without altering the stored
            // matrix. Identity is the fallback when none was set.
            return matrix != null ? matrix.clone() : new Matrix4();
        }
    }

    /**
     * Sets the texture-coordinate matrix the models send with this texture, e.g. to flip it.
     */
    public static void setTextureMatrix(ATexture texture, Matrix4 matrix) {
        if (texture instanceof ExternalTexture) {
            ((ExternalTexture) texture).setTextureMatrix(matrix.getFloatValues());
            return;
        }
        synchronized (TEXTURE_MATRICES) {
            // Stores a clone, so later changes to the caller's matrix do not reach the texture.
            TEXTURE_MATRICES.put(texture, matrix.clone());
        }
    }
}
