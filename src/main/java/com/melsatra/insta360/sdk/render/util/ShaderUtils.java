package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ExternalTexture;
import org.rajawali3d.materials.textures.SurfaceStreamingTexture;
import org.rajawali3d.math.Matrix4;

/**
 * Turns the SDK's fragment shaders, written for 2D textures, into the variants that read a video
 * frame from an external OES texture, and gives the texture-coordinate matrix of a texture.
 */
public class ShaderUtils {

    private static final String OES_EXTENSION = "#extension GL_OES_EGL_image_external : require\n";

    /**
     * The same shader reading samplerExternalOES instead of sampler2D. A shader already converted
     * is returned unchanged.
     */
    public static String convertSource(String source) {
        if (source == null || source.contains("samplerExternalOES")) {
            return source;
        }
        return OES_EXTENSION + source.replace("sampler2D", "samplerExternalOES");
    }

    public static String convert(String source) {
        return convertSource(source);
    }

    public static String adaptFragmentShader(String source) {
        return convertSource(source);
    }

    /**
     * The variant of a lens-distorted (fish-eye) source shader for the video texture.
     */
    public static String toDistortedShader(String source) {
        return convertSource(source);
    }

    /**
     * The variant of the stitch shader for the second (video) material.
     */
    public static String toSecondaryShader(String source) {
        return convertSource(source);
    }

    /**
     * The variant of the alpha-blending stitch shader for the video texture.
     */
    public static String toAlphaShader(String source) {
        return convertSource(source);
    }

    /**
     * The matrix that maps texture coordinates for this texture: the stream's transform for video
     * textures, identity otherwise.
     */
    public static Matrix4 getTextureMatrix(ATexture texture) {
        if (texture instanceof SurfaceStreamingTexture) {
            return ((SurfaceStreamingTexture) texture).getTextureMatrix();
        }
        if (texture instanceof ExternalTexture) {
            return ((ExternalTexture) texture).getTextureMatrix();
        }
        return new Matrix4();
    }
}
