package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.material.DualUvBufferListener;

import org.rajawali3d.materials.shaders.VertexShader;

/**
 * Vertex shader of the stitch meshes: besides position and the first lens's UVs it feeds the
 * second lens's UVs and the blend weights from the geometry's own buffers, so the fragment
 * shader can recompute the seam alpha per vertex.
 */
public class AlphaRecalcShader extends VertexShader implements DualUvBufferListener {

    /**
     * The value stays -1 until the geometry passes a buffer in. While it is -1, the attribute is
     * not bound.
     */
    private int rightUvBufferHandle = -1;
    private int blendBufferHandle = -1;

    public AlphaRecalcShader() {
        // The GLSL comes from this raw resource and is used as it stands.
        super(R.raw.simple_vertex_shader_with_dualuv_and_alpha);
    }

    @Override
    public void setRightUvBufferHandle(int handle) {
        rightUvBufferHandle = handle;
    }

    @Override
    public void setBlendBufferHandle(int handle) {
        blendBufferHandle = handle;
    }

    /**
     * The GLSL is the raw resource as written, also when a material asks for the shader to be
     * built: nothing is generated in its place.
     */
    @Override
    public void buildShader() {
    }

    @Override
    public void applyParams() {
        super.applyParams();
        // These attribute names must match the ones in the raw GLSL; a name the program lacks is
        // skipped.
        bindAttribute("aRightTextureCoord", rightUvBufferHandle);
        bindAttribute("aBlendAlpha", blendBufferHandle);
    }

    private void bindAttribute(String name, int bufferHandle) {
        int location = GLES20.glGetAttribLocation(mProgramHandle, name);
        // The location is -1 when the program has no active attribute of that name.
        if (location < 0 || bufferHandle < 0) {
            return;
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
        GLES20.glEnableVertexAttribArray(location);
        // Two tightly packed floats per vertex at offset 0 of the bound buffer. This matches the
        // two-per-vertex layout of the UVs and blend weights.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, 0);
        // The attribute keeps the buffer it was pointed at. Unbinding only stops that buffer from
        // affecting later pointer calls.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
