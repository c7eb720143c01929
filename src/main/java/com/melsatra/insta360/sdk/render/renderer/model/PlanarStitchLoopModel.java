/*
 * Renders a stitched fish-eye panorama as three identical StitchLoopPlanes laid side by side, so
 * the image repeats to the left and right of the center copy. Each plane gets its own
 * AlphaRecalcShader vertex shader, registered as that plane's listener. It also gets image and
 * video fragment shaders that read the plane size, lens 0's blend width and the pre, post and
 * fixed rotation matrices on every draw. setPreMatrix and setPostMatrix pass new matrices to every
 * plane and flag its UVs for rebuild, and updateModel swaps in a new fish-eye mode. initModel has
 * to run before initMaterial, which casts each holder to StitchLoopPlane.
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

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class PlanarStitchLoopModel extends PlanarRenderModel{


    /**
     * Segment counts for each plane's mesh; they default to 100 by 50 and are changed only through
     * the four-argument constructor.
     */
    protected int widthSegments = 100;
    protected int heightSegments = 50;
    /**
     * The mode the shaders read on every draw; it is set in initMaterial and replaced in
     * updateModel only when the source gives a non-null mode.
     */
    private FishEyeMode stitchMode;

    public PlanarStitchLoopModel(String textureId,float width) {
        // The width argument becomes the height, and the plane width is twice it: 1 gives height 1
        // and width 2.
        super(textureId,width);
    }

    public PlanarStitchLoopModel(String textureId,float width,int widthSegments,int heightSegments){
        super(textureId,width);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source){
        FishEyeMode fishEyeMode = source.getTextureVO();
        holders = new Object3D[3];
        // Three copies placed side by side, one width apart
        for (int i = 0; i < holders.length; i++) {
            // Every copy gets the same mode, size and segment counts, plus the inherited pre and
            // post matrices.
            holders[i] = new StitchLoopPlane(fishEyeMode, height, widthSegments, heightSegments,preMatrix,postMatrix);

            // With width 4 the planes sit at x = -4, 0 and 4.
            holders[i].setX((i - 1) * width);
            addChildByTag("plane." + i,holders[i]);
        }
    }

    @Override
    public void initMaterial(final String textureId, ISource source){
        stitchMode = source.getTextureVO();
        imageMaterials = new Material[3];
        videoMaterials = new Material[3];
        for (int i = 0; i < 3; i++) {
            final StitchLoopPlane geometry = ((StitchLoopPlane) holders[i]);
            final Matrix4 rotation = new Matrix4();
            // A -90 degree turn about Y, uploaded as uRotMat by both shaders of this plane.
            rotation.rotate(Vector3.Y,-90);
            org.rajawali3d.materials.shaders.VertexShader vertexShader = new AlphaRecalcShader();
            // Registers the vertex shader as the plane's listener, which ties each shader to one
            // geometry.
            geometry.setListener((AlphaRecalcShader) vertexShader);
            final String standardSource = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);
            org.rajawali3d.materials.shaders.FragmentShader fragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(standardSource) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // The size is taken from the geometry on every frame, not from this model's
                    // fields.
                    this.setUniform1f("uWidth", geometry.getPlaneWidth());
                    this.setUniform1f("uHeight", geometry.getPlaneHeight());
                    // Blend angle follows the current fish-eye mode from lens 0.
                    this.setUniform1f("uBlendAngle", stitchMode.getLens(0).getBlendWidth());
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotation.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };
            // Video variant of the same source, run through ShaderUtils.convertSource, with the
            // same uniforms.
            final String newShader = ShaderUtils.convertSource(standardSource);
            org.rajawali3d.materials.shaders.FragmentShader newfragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(newShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    this.setUniform1f("uWidth", geometry.getPlaneWidth());
                    this.setUniform1f("uHeight", geometry.getPlaneHeight());
                    this.setUniform1f("uBlendAngle", stitchMode.getLens(0).getBlendWidth());
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotation.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };
            // All three shaders use their loaded code as is rather than being built by Rajawali's
            // shader builder.
            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            newfragmentShader.setNeedsBuild(false);


            Material mBackgroundMat = new Material(vertexShader, fragmentShader);
            mBackgroundMat.setColorInfluence(0);
            imageMaterials[i] = mBackgroundMat;

            // The image and video materials of one plane share the same vertex shader instance.
            Material mNewBackgroundMat = new Material(vertexShader, newfragmentShader);
            mNewBackgroundMat.setColorInfluence(0);
            videoMaterials[i] = mNewBackgroundMat;

        }
    }

    @Override
    public void setPreMatrix(Matrix4 matrix){
        super.setPreMatrix(matrix);
        // holders is null until initModel runs, so calls made before then only update the
        // inherited matrix.
        if (holders != null) {
            for (Object3D plane : holders) {
                if (plane != null) {
                    ((StitchLoopPlane)plane).setPreRotation(matrix);
                }
                if (plane != null) {
                    ((StitchLoopPlane) plane).setUVsDirty(true);
                }
            }
        }
    }

    @Override
    public void setPostMatrix(Matrix4 matrix){
        super.setPostMatrix(matrix);
        if (holders != null) {
            for (Object3D plane : holders) {
                if (plane != null) {
                    ((StitchLoopPlane)plane).setPostRotation(matrix);
                }
                if (plane != null) {
                    ((StitchLoopPlane) plane).setUVsDirty(true);
                }
            }
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null && holders != null) {
            // A null mode keeps the previous one, so the per-frame blend-angle lookup still has a
            // mode; the planes are still handed the value as given.
            if (source.getTextureVO() != null) stitchMode = source.getTextureVO();
            for (Object3D plane : holders) {
                if (plane != null) {
                    ((StitchLoopPlane)plane).setFishEyeMode(source.getTextureVO());
                }
            }
        }
    }

}
