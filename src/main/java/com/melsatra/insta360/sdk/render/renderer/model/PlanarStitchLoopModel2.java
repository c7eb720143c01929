/*
 * Builds three planes of the same size side by side, and for each one an image material and a
 * video material that stitch one fisheye lens. Each material's fragment shader sends its uniforms
 * on every applyParams call. It reads the model's width, height, preMatrix and postMatrix at that
 * moment, so later changes to those fields reach the shaders. updateModel does nothing, so nothing
 * is refreshed per frame here.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarStitchLoopModel2 extends PlanarRenderModel {

    public PlanarStitchLoopModel2(String resourceName, float textureLife) {
        super(resourceName, textureLife);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Planes are centred at x = -width, 0 and +width. For example, with width 2 the centres
        // are -2, 0 and 2, so the edges touch.
        holders = new Object3D[3];
        for (int i = 0; i < holders.length; i++) {
            // Each plane is split into 100 by 50 segments, giving the fragment shaders a dense
            // mesh.
            holders[i] = new Plane(width, height, 100, 50);
            holders[i].setX((i - 1) * width);
            addChildByTag("plane", holders[i]);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {

    }

    @Override
    public void initMaterial(String objectName, ISource source) {
        final FishEyeMode fishEyeMode = source.getTextureVO();
        imageMaterials = new Material[3];
        videoMaterials = new Material[3];
        for (int i = 0; i < 3; i++) {
            // Lenses are assigned round-robin, so with two lenses the three planes use lens 0, 1
            // and 0, and with one lens all three use lens 0.
            final IFishEyeLens lens = fishEyeMode.getLens(i % fishEyeMode.getLensCount());
            // The blend width always comes from lens 0, whichever lens the plane uses, and it is
            // read once here.
            final float blendWidth = fishEyeMode.getLens(0).getBlendWidth();
            final Matrix4 rotMat = new Matrix4();
            // The same fixed -90 degree Y rotation is built for every plane and sent as uRotMat.
            rotMat.rotate(Vector3.Y, -90);

            VertexShader stitchVertexShader = new VertexShader(R.raw.simple_vertex_shader);
            String fragmentShaderString = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader2);
            // Lens values are read through the captured lens object on each draw. preMatrix and
            // postMatrix are read from the model's fields each time, so replacing them later takes
            // effect on the next draw.
            FragmentShader stitchFragmentShader = new FragmentShader(fragmentShaderString) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniform1f("uBlendAngle", blendWidth);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    setUniform1f("uCircleRadius", lens.getCenterR());
                    setUniform1f("uCenterX", lens.getCenterX());
                    setUniform1f("uCenterY", lens.getCenterY());
                }
            };
            // The video shader is built from the image shader source passed through
            // ShaderUtils.convertSource, and it sends the same uniforms.
            String secondaryFragmentShaderString = ShaderUtils.convertSource(fragmentShaderString);
            FragmentShader stitchSecondaryFragmentShader = new FragmentShader(secondaryFragmentShaderString) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniform1f("uBlendAngle", blendWidth);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    setUniform1f("uCircleRadius", lens.getCenterR());
                    setUniform1f("uCenterX", lens.getCenterX());
                    setUniform1f("uCenterY", lens.getCenterY());
                }
            };


            // With needsBuild off, the materials use the loaded shader sources as given instead of
            // assembling their own.
            stitchVertexShader.setNeedsBuild(false);
            stitchFragmentShader.setNeedsBuild(false);
            stitchSecondaryFragmentShader.setNeedsBuild(false);
            Material stitchMaterial = new Material(stitchVertexShader, stitchFragmentShader);
            stitchMaterial.setColorInfluence(0);
            imageMaterials[i] = stitchMaterial;

            // The video material reuses the same VertexShader instance as the image material.
            Material stitchSecondaryMaterial = new Material(stitchVertexShader, stitchSecondaryFragmentShader);
            stitchSecondaryMaterial.setColorInfluence(0);
            videoMaterials[i] = stitchSecondaryMaterial;
        }
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
    }


}
