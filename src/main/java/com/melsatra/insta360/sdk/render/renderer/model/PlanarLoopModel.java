/*
 * Lays out three identical planes side by side and gives each its own image material and video
 * material. Plane i sits at x = (i − 1) × width, and material index i in both arrays matches
 * holder i. Every fragment shader reads the inherited width, height, pre-rotation and
 * post-rotation fields on each applyParams, so changes to them apply to all three planes at once.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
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

public class PlanarLoopModel extends PlanarRenderModel {

    /**
     * Grid density for each plane; the scale-only constructor keeps 100 by 50.
     */
    protected int widthSegments = 100;
    protected int heightSegments = 50;

    public PlanarLoopModel(String tag, float scale) {
        super(tag, scale);
    }

    /**
     * The width argument is handed to the superclass constructor in the position the other
     * constructor uses for scale.
     */
    public PlanarLoopModel(String tag, float width, int widthSegments, int heightSegments) {
        super(tag, width);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // three planes placed side by side
        holders = new Object3D[3];
        for (int num = 0; num < holders.length; num++) {
            holders[num] = new Plane(width, height, widthSegments, heightSegments);
            // Offsets of −1, 0 and +1 plane widths; width 200 puts the planes at x = −200, 0 and
            // 200, edge to edge.
            holders[num].setX((num -1) * width);
            addChildByTag("plane", holders[num]);
        }
    }

    @Override
    public void initMaterial(String materialID, ISource source) {
        imageMaterials = new Material[3];
        videoMaterials = new Material[3];
        // Each iteration builds new shaders, so the three planes share no shader or material
        // objects, while the array index i keeps each material pair aligned with holders[i].
        for (int i = 0; i < 3; i++) {
            final Matrix4 wholeRotation = new Matrix4();
            // A fixed 180 degree turn about Z, sent as uRotMat by both shaders of this iteration.
            wholeRotation.rotate(Vector3.Z, 180);

            VertexShader VertexShader = new VertexShader(R.raw.simple_vertex_shader);
            String pHeader = RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);

            FragmentShader imageFragmentShader = new FragmentShader(pHeader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // The inherited width and height are read on every draw instead of being
                    // captured, so resizing the model reaches the shaders.
                    setUniform1f("uWidth", PlanarLoopModel.this.width);
                    setUniform1f("uHeight", PlanarLoopModel.this.height);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, wholeRotation.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, PlanarLoopModel.this.preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, PlanarLoopModel.this.postMatrix.getFloatValues(), 0);
                    // The texture matrix is sent only while a texture is bound; the rotations are
                    // sent on every draw.
                    if (PlanarLoopModel.this.curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(PlanarLoopModel.this.curTexture).getFloatValues(), 0);
                    }
                }
            };

            // pHeader is refetched at the top of each iteration, so the conversion always starts
            // from the raw planar source.
            pHeader = ShaderUtils.convertSource(pHeader);
            FragmentShader distortedImageFragmentShader = new FragmentShader(pHeader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", PlanarLoopModel.this.width);
                    setUniform1f("uHeight", PlanarLoopModel.this.height);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, wholeRotation.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, PlanarLoopModel.this.preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, PlanarLoopModel.this.postMatrix.getFloatValues(), 0);
                    if (PlanarLoopModel.this.curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(PlanarLoopModel.this.curTexture).getFloatValues(), 0);
                    }
                }
            };

            // Automatic building is turned off for the vertex shader and both fragment shaders of
            // this plane.
            VertexShader.setNeedsBuild(false);/*不自动加载, 手动加载*/
            imageFragmentShader.setNeedsBuild(false);
            distortedImageFragmentShader.setNeedsBuild(false);

            Material material = new Material(VertexShader, imageFragmentShader);
            material.setColorInfluence(0.0f);
            imageMaterials[i] = material;

            // The video material reuses this iteration's vertex shader with the converted fragment
            // shader.
            material = new Material(VertexShader, distortedImageFragmentShader);
            material.setColorInfluence(0.0f);
            videoMaterials[i] = material;
        }
    }

}
