/*
 * Builds one transparent plane and one image material and one video material that blend two
 * fisheye lenses in a single shader. Lens 1 is treated as left and lens 0 as right, so the source
 * must report at least two lenses. initModel stores the source's FishEyeMode and builds a rotation
 * matrix per lens, and it must run before initMaterial, which reads fishEyeMode. updateModel
 * re-reads the mode and rebuilds both matrices, and the shaders read these fields on every
 * applyParams, so changes show on the next draw.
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

public class PlanarStitchModel2 extends PlanarRenderModel {

    /**
     * Replaced by initModel and on every updateModel; the shaders query their lens values from
     * whatever mode is held when they draw.
     */
    private FishEyeMode fishEyeMode;
    /**
     * Lens orientation matrices, rebuilt by updateMatrices and sent as uLeftOffsetMatrix and
     * uRightOffsetMatrix.
     */
    private Matrix4 leftMatrix = null;
    private Matrix4 rightMatrix = null;


    public PlanarStitchModel2(String resourceName) {
        // Defaults the texture life to 2.
        this(resourceName, 2);
    }

    public PlanarStitchModel2(String resourceName, int textureLife) {
        super(resourceName, textureLife);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        fishEyeMode = source.getTextureVO();
        updateMatrices();
        holders = new Object3D[1];
        holders[0] = new Plane(width, height, 100, 50);
        // Unlike the loop model, the single plane is marked transparent.
        holders[0].setTransparent(true);
        addChildByTag("plane", holders[0]);
    }

    /**
     * Each matrix starts from a -90 degree Y rotation, then applies the lens pitch about Y, yaw
     * about Z and roll about X, each with its sign flipped. New Matrix4 objects are built on each
     * call, and the shaders see them because they read the fields and not captured copies.
     */
    private void updateMatrices() {
        leftMatrix = new Matrix4();
        IFishEyeLens leftLens = fishEyeMode.getLens(1);
        leftMatrix.rotate(Vector3.Y, -90);
        leftMatrix.rotate(Vector3.Y, -leftLens.getPitchAngle());
        leftMatrix.rotate(Vector3.Z, -leftLens.getYawAngle());
        leftMatrix.rotate(Vector3.X, -leftLens.getRollAngle());

        rightMatrix = new Matrix4();
        IFishEyeLens rightLens = fishEyeMode.getLens(0);
        rightMatrix.rotate(Vector3.Y, -90);
        rightMatrix.rotate(Vector3.Y, -rightLens.getPitchAngle());
        rightMatrix.rotate(Vector3.Z, -rightLens.getYawAngle());
        rightMatrix.rotate(Vector3.X, -rightLens.getRollAngle());
    }

    @Override
    public void initMaterial(String objectName, ISource source) {

        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        // Blend width comes from lens 0 and is captured once, so updateModel does not refresh it,
        // unlike the other lens values.
        final float blendWidth = fishEyeMode.getLens(0).getBlendWidth();
        // The left rotation stays identity, while the right one is turned 180 degrees about Z.
        final Matrix4 leftRotMat = new Matrix4();
        final Matrix4 rightRotMat = new Matrix4();
        rightRotMat.rotate(Vector3.Z, 180);
        VertexShader stitchVertexShader = new VertexShader(R.raw.simple_vertex_shader);
        String fragmentShaderString =  RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
        // All lens values except blend width are read from fishEyeMode on each draw. The left
        // uniforms use lens 1 and the right uniforms use lens 0.
        FragmentShader stitchFragmentShader = new FragmentShader(fragmentShaderString) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniform1f("uBlendAngle", blendWidth);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftMatrix.getFloatValues(), 0);
                setUniform1f("uLeftCircleCenterX", fishEyeMode.getLens(1).getCenterX());
                setUniform1f("uLeftCircleCenterY", fishEyeMode.getLens(1).getCenterY());
                setUniform1f("uLeftCircleRadius", fishEyeMode.getLens(1).getCenterR());
                setUniform1f("uLeftFov", fishEyeMode.getLens(1).getFieldOfView());


                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightMatrix.getFloatValues(), 0);
                setUniform1f("uRightCircleCenterX", fishEyeMode.getLens(0).getCenterX());
                setUniform1f("uRightCircleCenterY", fishEyeMode.getLens(0).getCenterY());
                setUniform1f("uRightCircleRadius", fishEyeMode.getLens(0).getCenterR());
                setUniform1f("uRightFov", fishEyeMode.getLens(0).getFieldOfView());

                // Origin width and height come from lens 0 only and apply to both sides.
                setUniform1f("uOriginWidth", fishEyeMode.getLens(0).getOriginWidth());
                setUniform1f("uOriginHeight", fishEyeMode.getLens(0).getOriginHeight());
            }
        };

        // The video shader is built from the image source through ShaderUtils.convertSource. It
        // sets the same uniform set in a different order.
        String secondaryFragmentShaderString = ShaderUtils.convertSource(fragmentShaderString);
        FragmentShader stitchSecondaryFragmentShader = new FragmentShader(secondaryFragmentShaderString) {
            @Override
            public void applyParams() {
                super.applyParams();

                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniform1f("uBlendAngle", blendWidth);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftMatrix.getFloatValues(), 0);
                setUniform1f("uLeftCircleCenterX", fishEyeMode.getLens(1).getCenterX());
                setUniform1f("uLeftCircleCenterY", fishEyeMode.getLens(1).getCenterY());
                setUniform1f("uLeftCircleRadius", fishEyeMode.getLens(1).getCenterR());
                setUniform1f("uLeftFov", fishEyeMode.getLens(1).getFieldOfView());


                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightMatrix.getFloatValues(), 0);
                setUniform1f("uRightCircleCenterX", fishEyeMode.getLens(0).getCenterX());
                setUniform1f("uRightCircleCenterY", fishEyeMode.getLens(0).getCenterY());
                setUniform1f("uRightCircleRadius", fishEyeMode.getLens(0).getCenterR());
                setUniform1f("uRightFov", fishEyeMode.getLens(0).getFieldOfView());

                setUniform1f("uOriginWidth", fishEyeMode.getLens(0).getOriginWidth());
                setUniform1f("uOriginHeight", fishEyeMode.getLens(0).getOriginHeight());

            }
        };


        // With needsBuild off, the materials use the loaded shader sources as given, and both
        // share one VertexShader instance.
        stitchVertexShader.setNeedsBuild(false);
        stitchFragmentShader.setNeedsBuild(false);
        stitchSecondaryFragmentShader.setNeedsBuild(false);
        Material stitchMaterial = new Material(stitchVertexShader, stitchFragmentShader);
        stitchMaterial.setColorInfluence(0);
        imageMaterials[0] = stitchMaterial;

        Material stitchSecondaryMaterial = new Material(stitchVertexShader, stitchSecondaryFragmentShader);
        stitchSecondaryMaterial.setColorInfluence(0);
        videoMaterials[0] = stitchSecondaryMaterial;
    }


    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        fishEyeMode = source.getTextureVO();
        updateMatrices();
    }


}
