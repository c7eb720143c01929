/*
 * Stitches a two-lens fisheye source onto one flat plane entirely in the fragment shader: the mesh
 * is a plain width-by-height plane, and every draw uploads each lens's circle centre, radius,
 * field of view and offset rotation, along with the shared map parameters, as uniforms. initModel
 * takes the FishEyeMode from the source, derives the two offset matrices and the map parameter
 * arrays, then builds the plane. initMaterial creates the shader pair whose applyParams closures
 * read those fields by reference on each draw. So initModel has to have run before the first
 * frame, and updateModel swaps in new values that the next draw picks up.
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
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class ShaderPlanarStitchModel extends PlanarRenderModel {

    /**
     * Lens calibration of the current source. Lens 1 feeds every uniform named Left and lens 0
     * every uniform named Right, while blend width, origin size and map parameters come from lens
     * 0 alone.
     */
    private FishEyeMode fishEyeMode;

    public ShaderPlanarStitchModel(String modelName, int sourceNum) {
        super(modelName, sourceNum);
    }

    /**
     * Defaults the source count to 2, matching the two lens indices read throughout.
     */
    public ShaderPlanarStitchModel(String modelName) {
        this(modelName, 2);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Read before initOffsetMatrices, which pulls lens angles and map parameters out of it.
        fishEyeMode = source.getTextureVO();

        initOffsetMatrices();

        holders = new Object3D[1];
        // One plane of the parent's width and height, split into 100 by 50 segments; the fragment
        // shader does all the warping, so the mesh itself stays flat.
        holders[0] = new org.rajawali3d.primitives.Plane(width, height, 100, 50);
        holders[0].setTransparent(true);
        addChildByTag("plane", holders[0]);
        // The sidedness flags come from the parent and are applied after the plane has been added
        // to the model.
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    // 偏移矩阵
    private Matrix4 leftOffsetMatrix = null;
    private Matrix4 rightOffsetMatrix = null;
    /**
     * Copied from lens 0. applyParams sends entries 0 to 3 as one vec4 and entry 4 on its own, so
     * the array needs at least five values or the draw throws.
     */
    private double[] mapParams = null;
    /**
     * Float copy of the first four map parameters, rebuilt on each initOffsetMatrices call so that
     * applyParams can pass it straight to glUniform4fv.
     */
    private float[] mapParamsFloat = null;

    /**
     * Each call builds fresh matrices rather than mutating the old ones. Per lens, the identity is
     * turned -90° about Y, then by the negated pitch about Y, the negated yaw about Z and the
     * negated roll about X, in that order. A lens with all three angles at 0 ends up with only the
     * -90° Y turn.
     */
    private void initOffsetMatrices() {

        leftOffsetMatrix = new Matrix4();
        IFishEyeLens lensOfLeft = fishEyeMode.getLens(1);
        leftOffsetMatrix.rotate(Vector3.Y, -90);
        leftOffsetMatrix.rotate(Vector3.Y, -lensOfLeft.getPitchAngle());
        leftOffsetMatrix.rotate(Vector3.Z, -lensOfLeft.getYawAngle());
        leftOffsetMatrix.rotate(Vector3.X, -lensOfLeft.getRollAngle());

        rightOffsetMatrix = new Matrix4();
        IFishEyeLens lensOfRight = fishEyeMode.getLens(0);
        rightOffsetMatrix.rotate(Vector3.Y, -90);
        rightOffsetMatrix.rotate(Vector3.Y, -lensOfRight.getPitchAngle());
        rightOffsetMatrix.rotate(Vector3.Z, -lensOfRight.getYawAngle());
        rightOffsetMatrix.rotate(Vector3.X, -lensOfRight.getRollAngle());

        mapParams = fishEyeMode.getLens(0).getMapParams();
        mapParamsFloat = new float[] {
                (float) mapParams[0],
                (float) mapParams[1],
                (float) mapParams[2],
                (float) mapParams[3]
        };

    }

    @Override
    public void initMaterial(String name, ISource source) {
        // One material per array: imageMaterials gets the shader built from the raw text, and
        // videoMaterials gets the one built from the ShaderUtils.convertSource text.
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        // Fixed per-lens rotations captured by both closures: the identity for the left lens and a
        // 180° turn about Z for the right one.
        Matrix4 leftRotMat = new Matrix4();
        Matrix4 rightRotMat = new Matrix4();
        rightRotMat.rotate(Vector3.Z, 180d);

        org.rajawali3d.materials.shaders.VertexShader vsShader = new org.rajawali3d.materials.shaders.VertexShader(
                R.raw.stitch_plane_image_vertex_shader_with_uv_blend
        );

        // Fetched once so that both fragment shaders start from the same text.
        String fsTxt = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);

        org.rajawali3d.materials.shaders.FragmentShader fsShader = new org.rajawali3d.materials.shaders.FragmentShader(fsTxt) {
            // Runs on every draw, so changes to width, height, preMatrix, postMatrix or
            // fishEyeMode show up on the next frame without rebuilding the material.
            @Override
            public void applyParams() {
                super.applyParams();
                // The texture matrix is sent only while a texture is bound; otherwise
                // uTextureMatrix keeps whatever value the program last had.
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniform1f("uBlendAngle", fishEyeMode.getLens(0).getBlendWidth());

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftOffsetMatrix.getFloatValues(), 0);
                setUniform1f("uLeftCircleCenterX", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterX());
                setUniform1f("uLeftCircleCenterY", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterY());
                setUniform1f("uLeftCircleRadius", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterR());
                setUniform1f("uLeftFov", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getFieldOfView());

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightOffsetMatrix.getFloatValues(), 0);
                setUniform1f("uRightCircleCenterX", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterX());
                setUniform1f("uRightCircleCenterY", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterY());
                setUniform1f("uRightCircleRadius", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterR());
                setUniform1f("uRightFov", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getFieldOfView());

                setUniform1f("uOriginWidth", fishEyeMode.getLens(0).getOriginWidth());
                setUniform1f("uOriginHeight", fishEyeMode.getLens(0).getOriginHeight());

                // glUniform4fv takes four floats from offset 0 of mapParamsFloat; the fifth
                // parameter is narrowed from double on each draw.
                GLES20.glUniform4fv(getUniformLocation(mProgramHandle, "uMapParams"), 1, mapParamsFloat, 0);
                setUniform1f("uMapParams4", (float) mapParams[4]);
            }
        };

        String bkStringFragment = ShaderUtils.convertSource(fsTxt);
        // Sends the same uniforms as fsShader but in a different order. Nothing ties the two lists
        // together, so a uniform added to one has to be added to the other.
        org.rajawali3d.materials.shaders.FragmentShader bkFragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(bkStringFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniform1f("uBlendAngle", fishEyeMode.getLens(0).getBlendWidth());

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);


                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftOffsetMatrix.getFloatValues(), 0);
                setUniform1f("uLeftCircleCenterX", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterX());
                setUniform1f("uLeftCircleCenterY", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterY());
                setUniform1f("uLeftCircleRadius", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getCenterR());
                setUniform1f("uLeftFov", ShaderPlanarStitchModel.this.fishEyeMode.getLens(1).getFieldOfView());

                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightOffsetMatrix.getFloatValues(), 0);
                setUniform1f("uRightCircleCenterX", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterX());
                setUniform1f("uRightCircleCenterY", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterY());
                setUniform1f("uRightCircleRadius", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getCenterR());
                setUniform1f("uRightFov", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getFieldOfView());

                setUniform1f("uOriginWidth", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getOriginWidth());
                setUniform1f("uOriginHeight", ShaderPlanarStitchModel.this.fishEyeMode.getLens(0).getOriginHeight());

                GLES20.glUniform4fv(getUniformLocation(mProgramHandle, "uMapParams"), 1, mapParamsFloat, 0);
                setUniform1f("uMapParams4", (float) mapParams[4]);

            }
        };

        // Both shaders are given ready GLSL text, so Rajawali is told not to assemble shader code
        // from its own fragments.
        vsShader.setNeedsBuild(false);
        fsShader.setNeedsBuild(false);
        bkFragmentShader.setNeedsBuild(false);

        Material material = new Material(vsShader, fsShader);
        // Color influence 0 keeps the material's own color out of the result.
        material.setColorInfluence(0);
        imageMaterials[0] = material;

        // Shares vsShader with the image material; only the fragment shader differs.
        Material backMaterial = new Material(vsShader, bkFragmentShader);
        backMaterial.setColorInfluence(0);
        videoMaterials[0] = backMaterial;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // The parent update runs first. The lens data and the matrices derived from it are then
        // rebuilt, so the next applyParams sends the new calibration.
        super.updateModel(renderer, source);
        fishEyeMode = source.getTextureVO();
        initOffsetMatrices();
    }

}
