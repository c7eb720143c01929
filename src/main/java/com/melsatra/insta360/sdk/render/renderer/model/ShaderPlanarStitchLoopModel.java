/*
 * Shows two fisheye lenses stitched on three planes placed side by side, with the stitching done
 * in shaders. initModel reads the lens data from the source, works out a rotation for each lens
 * plus the mapping parameters, and creates the planes. initMaterial gives each plane an image
 * material and a video material. Their fragment shaders send all lens, size and rotation values as
 * uniforms every time applyParams runs, reading the fields at that moment. updateModel recomputes
 * the lens data, so the next uploads use it without the materials being rebuilt.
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

/**
 * 平面拼接模型：三个平面横向排列，由着色器完成双鱼眼镜头的拼接
 */
public class ShaderPlanarStitchLoopModel extends PlanarRenderModel{
    /**
     * Read on every shader parameter upload, so replacing it in updateModel changes the next
     * frame.
     */
    private FishEyeMode lenses;
    /**
     * The left lens uses lens 1 and the right lens uses lens 0, matching the uLeft and uRight
     * uniforms.
     */
    private Matrix4 leftOffsetMatrix = null;
    private Matrix4 rightOffsetMatrix = null;
    /**
     * The first four entries are packed into floatMapParams for a vec4 uniform and the fifth goes
     * as its own float, so the array needs at least five entries.
     */
    private double[] mapParams = null;
    private float[] floatMapParams = null;

    public ShaderPlanarStitchLoopModel(String projectionName, float height) {
        super(projectionName, height);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // The source's texture value must be a FishEyeMode, or the cast throws ClassCastException.
        lenses = ((FishEyeMode) source.getTextureVO());
        {
            // Same rotation sequence as setLensRotation: -90 degrees about Y, then the lens's
            // negated pitch, yaw and roll.
            leftOffsetMatrix = new Matrix4();
            IFishEyeLens lensVO = lenses.getLens(1);
            leftOffsetMatrix.rotate(Vector3.Y, -90f);
            leftOffsetMatrix.rotate(Vector3.Y, -lensVO.getPitchAngle());
            leftOffsetMatrix.rotate(Vector3.Z, -lensVO.getYawAngle());
            leftOffsetMatrix.rotate(Vector3.X, -lensVO.getRollAngle());

            rightOffsetMatrix = new Matrix4();
            lensVO = lenses.getLens(0);
            rightOffsetMatrix.rotate(Vector3.Y, -90f);
            rightOffsetMatrix.rotate(Vector3.Y, -lensVO.getPitchAngle());
            rightOffsetMatrix.rotate(Vector3.Z, -lensVO.getYawAngle());
            rightOffsetMatrix.rotate(Vector3.X, -lensVO.getRollAngle());
            mapParams = lenses.getLens(0).getMapParams();
            // Narrowed to float because glUniform4fv takes a float array.
            floatMapParams = new float[]{(float) mapParams[0], (float) mapParams[1], (float) mapParams[2], (float) mapParams[3]};
        }
        // Three planes; the shaders use uWidth and uHeight to map each one.
        holders = new Object3D[3];
        for(int i = 0; i < holders.length; i++){
            holders[i] = new org.rajawali3d.primitives.Plane(width, height, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
            holders[i].setTransparent(true);
            // Names are plane.0, plane.1 and plane.2, added under the innermost layer.
            addChildByTag("plane." + i, holders[i]);
            holders[i].setBackSided(mBackSided);
            // With i from 0 to 2, x is -width, 0 and +width, so the middle plane is centred and
            // the other two meet its edges.
            holders[i].setX((i-1)*width);
            holders[i].setDoubleSided(mDoubleSided);
        }
    }

    @Override
    public void initMaterial(String rendererId, ISource source) {
        source.getTextureVO();
        
        // Sized from holders, so initModel must have run first, as buildModel ensures.
        imageMaterials = new Material[holders.length];
        videoMaterials = new Material[holders.length];
        for(int i = 0; i < holders.length; i++){
            // Each plane gets its own pair of matrices, held by its shaders; only the right one is
            // turned 180 degrees about Z.
            final Matrix4 leftRotMat = new Matrix4();
            final Matrix4 rightRotMat = new Matrix4();
            rightRotMat.rotate(Vector3.Z, 180.0f);
            org.rajawali3d.materials.shaders.VertexShader vertexShader = new org.rajawali3d.materials.shaders.VertexShader(R.raw.stitch_plane_image_vertex_shader_with_uv_blend);
            String imageFragmentShader = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
            // The anonymous subclass overrides applyParams to upload the stitching uniforms.
            // Because it reads fields when called, new values of lenses, preMatrix, postMatrix and
            // curTexture take effect without building new materials.
            org.rajawali3d.materials.shaders.FragmentShader imageFragmentShader1 = new org.rajawali3d.materials.shaders.FragmentShader(imageFragmentShader) {

                @Override
                public void applyParams() {
                    super.applyParams();
                    // With no texture yet, the texture matrix uniform is not sent.
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniform1f("uBlendAngle", lenses.getLens(0).getBlendWidth());
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftOffsetMatrix.getFloatValues(), 0);
                    setUniform1f("uLeftCircleCenterX", lenses.getLens(1).getCenterX());
                    setUniform1f("uLeftCircleCenterY", lenses.getLens(1).getCenterY());
                    setUniform1f("uLeftCircleRadius", lenses.getLens(1).getCenterR());
                    setUniform1f("uLeftFov", lenses.getLens(1).getFieldOfView());

                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightOffsetMatrix.getFloatValues(), 0);
                    setUniform1f("uRightCircleCenterX", lenses.getLens(0).getCenterX());
                    setUniform1f("uRightCircleCenterY", lenses.getLens(0).getCenterY());
                    setUniform1f("uRightCircleRadius", lenses.getLens(0).getCenterR());
                    setUniform1f("uRightFov", lenses.getLens(0).getFieldOfView());
                    setUniform1f("uOriginWidth", lenses.getLens(0).getOriginWidth());
                    setUniform1f("uOriginHeight", lenses.getLens(0).getOriginHeight());

                    GLES20.glUniform4fv(getUniformLocation(mProgramHandle, "uMapParams"), 1, floatMapParams, 0);
                    // The fifth mapping parameter, sent separately from the vec4.
                    setUniform1f("uMapParams4", (float) mapParams[4]);
                }
            };

            // The video fragment shader is made from the image shader source by
            // ShaderUtils.convertSource; it sends the same uniforms in a different order.
            String videoFragmentShader = ShaderUtils.convertSource(imageFragmentShader);
            org.rajawali3d.materials.shaders.FragmentShader videoFragmentShader1 = new org.rajawali3d.materials.shaders.FragmentShader(videoFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniform1f("uBlendAngle", lenses.getLens(0).getBlendWidth());
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftRotMat"), 1, false, leftRotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightRotMat"), 1, false, rightRotMat.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uLeftOffsetMatrix"), 1, false, leftOffsetMatrix.getFloatValues(), 0);
                    setUniform1f("uLeftCircleCenterX", lenses.getLens(1).getCenterX());
                    setUniform1f("uLeftCircleCenterY", lenses.getLens(1).getCenterY());
                    setUniform1f("uLeftCircleRadius", lenses.getLens(1).getCenterR());
                    setUniform1f("uLeftFov", lenses.getLens(1).getFieldOfView());

                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRightOffsetMatrix"), 1, false, rightOffsetMatrix.getFloatValues(), 0);
                    setUniform1f("uRightCircleCenterX", lenses.getLens(0).getCenterX());
                    setUniform1f("uRightCircleCenterY", lenses.getLens(0).getCenterY());
                    setUniform1f("uRightCircleRadius", lenses.getLens(0).getCenterR());
                    setUniform1f("uRightFov", lenses.getLens(0).getFieldOfView());
                    setUniform1f("uOriginWidth", lenses.getLens(0).getOriginWidth());
                    setUniform1f("uOriginHeight", lenses.getLens(0).getOriginHeight());

                    GLES20.glUniform4fv(getUniformLocation(mProgramHandle, "uMapParams"), 1, floatMapParams, 0);
                    setUniform1f("uMapParams4", (float) mapParams[4]);
                }
            };

            // Tells the shaders to use the given source as is, not code assembled by the material
            // system.
            vertexShader.setNeedsBuild(false);
            imageFragmentShader1.setNeedsBuild(false);
            videoFragmentShader1.setNeedsBuild(false);

            Material imageMaterial = new Material(vertexShader, imageFragmentShader1);
            // Zero colour influence leaves the output to the shader and its texture.
            imageMaterial.setColorInfluence(0.0f);
            imageMaterials[i] = imageMaterial;

            // The same vertex shader object is shared by both materials of a plane.
            Material videoMaterial = new Material(vertexShader, videoFragmentShader1);
            videoMaterial.setColorInfluence(0.0f);
            videoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // On the first call the parent runs initModel, which already works out the lens data. The
        // block below then works it out again, so later calls refresh only the lens data and leave
        // the planes as they are.
        super.updateModel(renderer, source);
        lenses = ((FishEyeMode) source.getTextureVO());
        {
            leftOffsetMatrix = new Matrix4();
            IFishEyeLens lensVO = lenses.getLens(1);
            leftOffsetMatrix.rotate(Vector3.Y, -90f);
            leftOffsetMatrix.rotate(Vector3.Y, -lensVO.getPitchAngle());
            leftOffsetMatrix.rotate(Vector3.Z, -lensVO.getYawAngle());
            leftOffsetMatrix.rotate(Vector3.X, -lensVO.getRollAngle());

            rightOffsetMatrix = new Matrix4();
            lensVO = lenses.getLens(0);
            rightOffsetMatrix.rotate(Vector3.Y, -90f);
            rightOffsetMatrix.rotate(Vector3.Y, -lensVO.getPitchAngle());
            rightOffsetMatrix.rotate(Vector3.Z, -lensVO.getYawAngle());
            rightOffsetMatrix.rotate(Vector3.X, -lensVO.getRollAngle());
            mapParams = lenses.getLens(0).getMapParams();
            floatMapParams = new float[]{(float) mapParams[0], (float) mapParams[1], (float) mapParams[2], (float) mapParams[3]};
        }
    }
}
