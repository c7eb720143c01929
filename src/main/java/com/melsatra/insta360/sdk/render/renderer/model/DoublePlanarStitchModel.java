/*
 * Renders a source through one StitchLoopPlane driven by the source's fish-eye mode and by pre-
 * and post-rotation matrices. initModel must run before initMaterial, which casts holders[0] and
 * registers its vertex shader as the plane's listener. Both fragment shaders read the plane size
 * and the current matrices on every applyParams, so later matrix changes show on the next frame.
 * setPreMatrix, setPostMatrix and updateModel push changes into the plane and mark its UVs for
 * rebuilding.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.StitchLoopPlane;
import com.melsatra.insta360.sdk.render.ext3d.shader.AlphaRecalcShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class DoublePlanarStitchModel extends PlanarRenderModel {

    public DoublePlanarStitchModel(String id, int fov) {
        super(id, fov);
    }

    /**
     * Passes 2 as the second constructor argument and then turns the pre-rotation 90 degrees about
     * Z; the two-argument constructor does not add this turn.
     */
    public DoublePlanarStitchModel(String id) {
        this(id, 2);
        preMatrix.rotate(Vector3.Axis.Z, 90);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode fov = source.getTextureVO();
        holders = new StitchLoopPlane[1];
        // The plane is built from the fish-eye mode, the inherited height, 100 by 50 segments and
        // the current matrices.
        holders[0] = new StitchLoopPlane(fov, height, 100, 50, preMatrix, postMatrix);
        holders[0].setTransparent(true);
        addChildByTag("plane", holders[0]);
        holders[0].setDoubleSided(mDoubleSided);
        holders[0].setBackSided(mBackSided);
    }

    @Override
    public void initMaterial(String materialID, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        // 图片渲染
        StitchLoopPlane plane = (StitchLoopPlane) holders[0];
        // A fixed −90 degree turn about Y, captured by both shaders and sent as uRotMat.
        final Matrix4 wholeRotation = new Matrix4();
        wholeRotation.rotate(Vector3.Y, -90);
        VertexShader VertexShader = new AlphaRecalcShader();
        // The AlphaRecalcShader doubles as the plane's listener, so holders[0] must already exist
        // at this point.
        plane.setListener((AlphaRecalcShader) VertexShader);
        String pHeader = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);

        FragmentShader imageFragmentShader = new FragmentShader(pHeader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (DoublePlanarStitchModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(DoublePlanarStitchModel.this.curTexture).getFloatValues(), 0);
                }
                // The plane size is read on every draw, so the uniforms follow any later change to
                // the plane; uBlendAngle is always sent as 0.
                setUniform1f("uWidth", plane.getPlaneWidth());
                setUniform1f("uHeight", plane.getPlaneHeight());
                setUniform1f("uBlendAngle", 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, wholeRotation.getFloatValues(), 0);
                // The matrix fields are read on every draw, so a matrix set later reaches the
                // shader without rebuilding the material.
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, DoublePlanarStitchModel.this.preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, DoublePlanarStitchModel.this.postMatrix.getFloatValues(), 0);
            }
        };

        // The video shader uses the image source rewritten by convertSource, but sets the same
        // uniforms.
        String p = ShaderUtils.convertSource(pHeader);
        FragmentShader distortedImageFragmentShader = new FragmentShader(p) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (DoublePlanarStitchModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(DoublePlanarStitchModel.this.curTexture).getFloatValues(), 0);
                }
                setUniform1f("uWidth", plane.getPlaneWidth());
                setUniform1f("uHeight", plane.getPlaneHeight());
                setUniform1f("uBlendAngle", 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, wholeRotation.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, DoublePlanarStitchModel.this.preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, DoublePlanarStitchModel.this.postMatrix.getFloatValues(), 0);
            }
        };

        // Shader building is turned off here, as in the other models, so the shaders are not
        // compiled automatically.
        VertexShader.setNeedsBuild(false);/*不自动加载, 手动加载*/
        imageFragmentShader.setNeedsBuild(false);
        distortedImageFragmentShader.setNeedsBuild(false);

        Material material = new Material(VertexShader, imageFragmentShader);
        material.setColorInfluence(0.0f);
        imageMaterials[0] = material;

        material = new Material(VertexShader, distortedImageFragmentShader);
        material.setColorInfluence(0.0f);
        videoMaterials[0] = material;
    }

    @Override
    public void setPreMatrix(Matrix4 pre) {
        super.setPreMatrix(pre);
        // The null check lets matrices be set before initModel; once the plane exists it gets the
        // new rotation, and marking its UVs dirty makes it recompute them.
        if (holders != null) {
            ((StitchLoopPlane) holders[0]).setPreRotation(pre);
            ((StitchLoopPlane) holders[0]).setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 post) {
        super.setPostMatrix(post);
        if (holders != null) {
            ((StitchLoopPlane) holders[0]).setPostRotation(post);
            ((StitchLoopPlane) holders[0]).setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        // A non-null source refreshes the plane's fish-eye mode after the superclass update.
        if (source != null) {
            ((StitchLoopPlane) holders[0]).setFishEyeMode(source.getTextureVO());
        }
    }
}
