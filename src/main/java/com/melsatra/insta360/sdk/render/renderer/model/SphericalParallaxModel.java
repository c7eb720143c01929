/*
 * Second stereo model, built like the panorama one but reading the _3d_image fragment source:
 * is3DModel reports true, and two spheres mirrored on X are added as sphere.0 and sphere.1. For
 * each index i, initMaterial builds a vertex shader plus image and video fragment shaders. These
 * receive only the texture matrix and a constant index uniform equal to i, and holders[i] is
 * paired with imageMaterials[i] and videoMaterials[i].
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;

public class SphericalParallaxModel extends SphericalRenderModel {

    public SphericalParallaxModel(String modelName) {
        super(modelName);
    }

    @Override
    public boolean is3DModel() {
        return true;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Two spheres of radius 800 with 100 by 50 segments each; the holder slot doubles as the
        // material index.
        holders = new Object3D[2];
        holders[0] = new org.rajawali3d.primitives.Sphere(800f, 100, 50);
        holders[0].setScaleX(-1);
        holders[0].setTransparent(true);
        // Named children, so each sphere can be looked up as sphere.0 or sphere.1.
        addChildByName("sphere.0", holders[0]);

        holders[1] = new org.rajawali3d.primitives.Sphere(800f, 100, 50);
        holders[1].setScaleX(-1);
        holders[1].setTransparent(true);
        addChildByName("sphere.1", holders[1]);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        imageMaterials = new Material[2];
        videoMaterials = new Material[2];

        // Every pass creates fresh shader objects, so the two spheres never share a shader
        // instance.
        for (int i = 0; i < 2; ++i) {

            org.rajawali3d.materials.shaders.VertexShader plane_pano_360_vs = new org.rajawali3d.materials.shaders.VertexShader(
                    R.raw.simple_vertex_shader);
            plane_pano_360_vs.setNeedsBuild(false);

            String fsTxt = org.rajawali3d.util.RawShaderLoader.fetch(R.raw._3d_image_fragment_shader);
            ParallaxFragmentShader plane_pano_360_fs = new ParallaxFragmentShader(fsTxt) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // The texture matrix is sent only while a texture is bound.
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            // Video variant built from the ShaderUtils.convertSource text.
            String bkStringFragment = ShaderUtils.convertSource(fsTxt);
            ParallaxFragmentShader bkFragmentShader = new ParallaxFragmentShader(bkStringFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            plane_pano_360_fs.setNeedsBuild(false);
            bkFragmentShader.setNeedsBuild(false);

            // index is set once at creation, 0 or 1; it is the only value that tells the two
            // spheres' shaders apart.
            plane_pano_360_fs.setParam("index", i);
            bkFragmentShader.setParam("index", i);

            Material material = new Material(plane_pano_360_vs, plane_pano_360_fs);
            material.setColorInfluence(0);
            imageMaterials[i] = material;

            Material backMaterial = new Material(plane_pano_360_vs, bkFragmentShader);
            backMaterial.setColorInfluence(0);
            videoMaterials[i] = backMaterial;

        }
    }
}
