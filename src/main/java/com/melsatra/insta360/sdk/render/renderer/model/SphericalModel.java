/*
 * Shows a single texture on one PickingSphere of radius 800, and maps between screen, texture and
 * sphere positions. initModel builds the sphere mirrored on X and turned 90° about Y. initMaterial
 * pairs one vertex shader with two fragment shaders, each uploading a fixed -90° Y rotation plus
 * preMatrix and postMatrix on every draw. screenPointTo3D hands picking to the sphere, and
 * uvTo3DPosition undoes the shader-side rotations to turn texture coordinates into a point. Both
 * lookups are synchronized on the model. uvTo3DPosition needs initModel to have run, whereas
 * screenPointTo3D returns null before that.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class SphericalModel extends SphericalRenderModel {

    public SphericalModel(String modelName) {
        super(modelName);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        holders = new Object3D[1];
        // Radius 800 with 100 by 50 segments. A PickingSphere is used so that screenPointTo3D and
        // uvTo3DPosition can cast it back.
        holders[0] = new org.rajawali3d.primitives.PickingSphere(800f, 100, 50);
        // The X mirror and the 90° Y turn are object transforms, separate from the uRotMat
        // rotation that the fragment shader applies.
        holders[0].setScaleX(-1);
        holders[0].rotate(Vector3.Axis.Y, 90);
        holders[0].setTransparent(true);
        addChildByTag("sphere", holders[0]);
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        org.rajawali3d.materials.shaders.VertexShader plane_pano_360_vs = new org.rajawali3d.materials.shaders.VertexShader(
                R.raw.simple_vertex_shader);
        plane_pano_360_vs.setNeedsBuild(false);

        // Fixed -90° Y rotation shared by both closures; uvTo3DPosition inverts the same angle.
        final Matrix4 rotMat = new Matrix4();
        rotMat.rotate(Vector3.Axis.Y, -90);

        String fsTxt = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.spherical_image_fragment_shader);
        ParallaxFragmentShader plane_pano_360_fs = new ParallaxFragmentShader(fsTxt) {
            @Override
            public void applyParams() {
                super.applyParams();
                // The texture matrix is sent only while a texture is bound. The rotations are sent
                // on every draw, so changes to preMatrix and postMatrix apply on the next frame.
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
            }
        };
        plane_pano_360_fs.setNeedsBuild(false);

        // Video variant built from the ShaderUtils.convertSource text; it uploads the same
        // uniforms.
        String bkStringFragment = ShaderUtils.convertSource(fsTxt);
        ParallaxFragmentShader bkFragmentShader = new ParallaxFragmentShader(bkStringFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
            }
        };
        bkFragmentShader.setNeedsBuild(false);

        Material material = new Material(plane_pano_360_vs, plane_pano_360_fs);
        material.setColorInfluence(0);
        imageMaterials[0] = material;

        Material backMaterial = new Material(plane_pano_360_vs, bkFragmentShader);
        backMaterial.setColorInfluence(0);
        videoMaterials[0] = backMaterial;
    }

    /**
     * Projects a screen position onto the sphere mesh.
     *
     * @param x        X position on screen
     * @param y        Y position on screen
     * @param viewport The viewport
     * @return The projected 3D points, or null if the sphere mesh is not built
     */
    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        // Returns null while holders has not been filled, instead of throwing.
        if (holders == null || holders.length <= 0 || holders[0] == null) {
            return null;
        }
        org.rajawali3d.primitives.PickingSphere sphere = (org.rajawali3d.primitives.PickingSphere) holders[0];
        return sphere.pickVertices(x, y, viewport);
    }

    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // Unlike screenPointTo3D, there is no holders check here, so this throws if called before
        // initModel.
        org.rajawali3d.primitives.PickingSphere sphere = (org.rajawali3d.primitives.PickingSphere) holders[0];
        Vector3 vector3 = sphere.uvToVector(u, v);

        // rotateVector changes vector3 in place, so the fixed Y rotation, postMatrix and preMatrix
        // are undone one after another on the same vector.
        Matrix4 m = new Matrix4();
        m.rotate(Vector3.Axis.Y, -90);
        m.inverse().rotateVector(vector3);

        // clone() keeps inverse() off the shared preMatrix and postMatrix, which the shaders go on
        // reading each draw.
        postMatrix.clone().inverse().rotateVector(vector3);

        preMatrix.clone().inverse().rotateVector(vector3);

        // Swaps y and z in the returned vector: a point of (1, 2, 3) comes back as (1, 3, 2).
        return new Vector3(vector3.x, vector3.z, vector3.y);
    }
}
