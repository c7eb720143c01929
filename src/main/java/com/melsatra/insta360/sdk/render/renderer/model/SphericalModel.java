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

/**
 * Shows an equirectangular image on one sphere viewed from inside.
 */
public class SphericalModel extends SphericalRenderModel {

    public SphericalModel(String modelName) {
        super(modelName);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        meshes = new Object3D[1];
        meshes[0] = new org.rajawali3d.primitives.Sphere(800f, 100, 50);
        // Negative X scale mirrors the sphere so the image reads correctly from the inside.
        meshes[0].setScaleX(-1);
        // Mesh turn of 90 about Y pairs with the -90 rotMat sent to the shader and undone in
        // uvTo3DPosition.
        meshes[0].rotate(Vector3.Axis.Y, 90);
        meshes[0].setTransparent(true);
        addChildByTag("sphere", meshes[0]);
        meshes[0].setBackSided(mBackSided);
        meshes[0].setDoubleSided(mDoubleSided);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        materials = new Material[1];
        backMaterials = new Material[1];

        org.rajawali3d.materials.shaders.VertexShader plane_pano_360_vs = new org.rajawali3d.materials.shaders.VertexShader(
                R.raw.simple_vertex_shader);
        plane_pano_360_vs.setNeedsBuild(false);

        final Matrix4 rotMat = new Matrix4();
        rotMat.rotate(Vector3.Axis.Y, -90);

        String fsTxt = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.spherical_image_fragment_shader);
        ParallaxFragmentShader plane_pano_360_fs = new ParallaxFragmentShader(fsTxt) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (textureTransform != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(textureTransform).getFloatValues(), 0);
                }
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preRotation.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postRotation.getFloatValues(), 0);
            }
        };
        plane_pano_360_fs.setNeedsBuild(false);

        String bkStringFragment = ShaderUtils.convert(fsTxt);
        ParallaxFragmentShader bkFragmentShader = new ParallaxFragmentShader(bkStringFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (textureTransform != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(textureTransform).getFloatValues(), 0);
                }
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preRotation.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postRotation.getFloatValues(), 0);
            }
        };
        bkFragmentShader.setNeedsBuild(false);

        Material material = new Material(plane_pano_360_vs, plane_pano_360_fs);
        material.setColorInfluence(0);
        materials[0] = material;

        Material backMaterial = new Material(plane_pano_360_vs, bkFragmentShader);
        backMaterial.setColorInfluence(0);
        backMaterials[0] = backMaterial;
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
        // Returns null before initModel has built the mesh, rather than throwing.
        if (meshes == null || meshes.length <= 0 || meshes[0] == null) {
            return null;
        }
        org.rajawali3d.primitives.Sphere sphere = (org.rajawali3d.primitives.Sphere) meshes[0];
        return sphere.a(x, y, viewport);
    }

    /**
     * Maps a texture coordinate back to a direction by undoing the -90 Y turn, then postRotation,
     * then preRotation in reverse of how they were applied.
     */
    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // Unlike screenPointTo3D, this does not check meshes, so it throws if called before
        // initModel.
        org.rajawali3d.primitives.Sphere sphere = (org.rajawali3d.primitives.Sphere) meshes[0];
        Vector3 vector3 = sphere.a(u, v);

        Matrix4 m = new Matrix4();
        m.rotate(Vector3.Axis.Y, -90);
        m.inverse().rotateVector(vector3);

        // Clones so that inverting does not alter the live rotation used for rendering.
        postRotation.clone().inverse().rotateVector(vector3);

        preRotation.clone().inverse().rotateVector(vector3);

        // Y and Z are swapped to match the caller's axis convention.
        return new Vector3(vector3.x, vector3.z, vector3.y);
    }
}
