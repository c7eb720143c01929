/*
 * Holds one GL program, built by init() from a shared vertex shader and a 2D or OES fragment
 * shader chosen by the texture type. render() draws a full-screen quad into the framebuffer given
 * to setTargetFb, and deInit() deletes the program. All GL calls need the thread whose EGL context
 * is current. The program id doubles as the state: it is 0 before init, after a failed init and
 * after deInit, and then render() returns -1.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;

import com.melsatra.nativeutils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture (external OES or 2D) over the whole target framebuffer, through its texture
 * matrix, optionally flipped vertically. The gyro matrix is not used: the picture is kept as
 * it is.
 */
public class DefaultTexRenderer implements Renderer {
    private static final String TAG = "DefaultTexRenderer";

    /**
     * Positions pass through unchanged. Each texture coordinate is multiplied by uTexMatrix and
     * only xy is kept, so an identity matrix samples the texture as it is.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Used only for TextureType.GL2_OES; samplerExternalOES needs the extension line first. Every
     * other type gets the 2D shader.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Bind target for external OES textures, which GLES20 has no constant for.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so four
     * vertices cover clip space from -1 to 1.
     */
    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Same corners with v swapped: the bottom-left vertex samples v = 1, which flips the picture
     * vertically.
     */
    private static final float[] TEX_COORDS_FLIPPED = {0, 1, 1, 1, 0, 0, 1, 0};

    private final TextureType mTextureType;
    private final int mWidth;
    private final int mHeight;
    private final boolean mFlipY;
    /**
     * 0, the default framebuffer, until setTargetFb is called.
     */
    private int mTargetFb;
    private int mProgram;
    private int mPositionLoc;
    private int mTexCoordLoc;
    private int mTexMatrixLoc;
    private FloatBuffer mPositions;
    private FloatBuffer mTexCoords;

    public DefaultTexRenderer(TextureType textureType, int width, int height, boolean flipY) {
        mTextureType = textureType;
        mWidth = width;
        mHeight = height;
        mFlipY = flipY;
    }

    @Override
    public int init() {
        mProgram = createProgram(VERTEX_SHADER, mTextureType == TextureType.GL2_OES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        if (mProgram == 0) {
            return -1;
        }
        mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        // glVertexAttribPointer reads client vertex data only from direct buffers in native byte
        // order.
        mPositions = toBuffer(POSITIONS);
        mTexCoords = toBuffer(mFlipY ? TEX_COORDS_FLIPPED : TEX_COORDS);
        return 0;
    }

    @Override
    public void deInit() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    public void setTargetFb(int fbo) {
        mTargetFb = fbo;
    }

    @Override
    public int render(int textureId, float[] texMatrix, float[] gyroMatrix) {
        if (mProgram == 0) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
        // The viewport comes from the constructor size, not from the texture, so the texture is
        // stretched over width by height.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        int target = mTextureType == TextureType.GL2_OES ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // A null texture matrix draws with the identity; gyroMatrix is never read.
        GLES20.glUniformMatrix4fv(mTexMatrixLoc, 1, false, texMatrix != null ? texMatrix : ARTexture.IDENTITY_MATRIX, 0);
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionLoc);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
        // Texture and program are unbound after drawing, while the target framebuffer stays bound.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        return 0;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float; position goes back to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On a compile error the log is printed and the shader deleted, and the 0 returned makes
        // createProgram give up.
        if (status[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only marks them; GL frees them when the program is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
