/*
 * Renders a fish-eye source stitched onto one FishEyeGeometry plane, blended by a dual UV alpha
 * fragment shader. For image sources, it reads width, height and offset from the AR metadata. It
 * hands these, with the source, to the renderer's seamless worker, which the geometry also
 * receives. The shaders read the current stitch mode, leftCircleMirror, lensRotation and the
 * inherited pre and post matrices on every draw. So updateModel and the matrix setters only change
 * that shared state and mark the geometry's UVs dirty. initModel must run before initMaterial and
 * updateModel, which use the geometry it builds.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.AlphaRecalcShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class PlanarStitchModel extends PlanarRenderModel {

    public PlanarStitchModel(String id) {
        // The default split of 2 gives height 2 and width 4.
        this(id,2);
    }

    public PlanarStitchModel(String id, int splitW) {
        super(id, splitW);
    }


    @Override
    public void initModel(BasePanoRenderer renderer, ISource source){
        FishEyeMode fishEyeMode = source.getTextureVO();
        // Only lens 0's version is checked, and nothing in this class sets the flag back to false.
        if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()){
            leftCircleMirror = true;
        }
        holders = new FishEyeGeometry[1];
        // Images feed their metadata to the seamless worker
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                // The metadata is looked up once per field, each time keyed by the source data's
                // string form and the source type.
                int mWidth = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getWidth();
                int mHeight = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getHeight();
                String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getOffset();
                renderer.getSeamlessWorker().init(mWidth, mHeight, offset);
                renderer.getSeamlessWorker().setImageSource((ImageSource)source);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // The geometry holds the inherited pre and post matrices and the seamless worker, with a
        // mesh of 100 by 50 segments sized by height.
        stitchGeometry = new FishEyeGeometry(fishEyeMode, height, 100, 50, preMatrix,postMatrix,renderer.getSeamlessWorker());

        stitchGeometry.setTransparent(true);

        holders[0] = stitchGeometry;

        addChildByTag("plane",holders[0]);

        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }
    @Override
    public void initMaterial(final String textureId, ISource source){


        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        final FishEyeMode fishEyeMode = source.getTextureVO();

        stitchMode = fishEyeMode;
        // lensRotation is final and captured by both shaders as uRotMat, so whatever
        // setLensRotation writes into it is seen at the next draw.
        setLensRotation(lensRotation, fishEyeMode);

        FishEyeGeometry geometry = (FishEyeGeometry)holders[0];
        org.rajawali3d.materials.shaders.VertexShader vertexShader = new AlphaRecalcShader();
        // The AlphaRecalcShader becomes the geometry's listener.
        geometry.setListener(((AlphaRecalcShader)vertexShader));

        final String standardSource = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        org.rajawali3d.materials.shaders.FragmentShader fragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(standardSource){
            @Override
            public void applyParams() {
                super.applyParams();
                // Blend width is read from lens 1 on every frame through the current fish-eye
                // mode.
                this.setUniform1f("uBlendAngle", stitchMode.getLens(1).getBlendWidth());
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, lensRotation.getFloatValues(), 0);
                // uLeftCircleMirror passes the flag set in initModel as 1 or 0, and
                // uAlphaRecalculate is fixed at 0.
                this.setUniform1i("uLeftCircleMirror",leftCircleMirror ? 1 : 0);
                this.setUniform1i("uAlphaRecalculate",0);
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };
        // Video variant of the same source, run through ShaderUtils.convertSource, with the same
        // uniform uploads.
        final String newShader = ShaderUtils.convertSource(standardSource);
        org.rajawali3d.materials.shaders.FragmentShader newfragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(newShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                // The mode must hold a lens at index 1 for this lookup.
                this.setUniform1f("uBlendAngle", stitchMode.getLens(1).getBlendWidth());
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, lensRotation.getFloatValues(), 0);
                this.setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                this.setUniform1i("uAlphaRecalculate", 0);
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };
        // The AlphaRecalcShader is left for Rajawali to build, while both fragment shaders use
        // their loaded source as is.
        vertexShader.setNeedsBuild(true);
        fragmentShader.setNeedsBuild(false);
        newfragmentShader.setNeedsBuild(false);

        Material mBackgroundMat = new Material(vertexShader, fragmentShader);
        mBackgroundMat.setColorInfluence(0);
        imageMaterials[0] = mBackgroundMat;

        // The video material shares the image material's vertex shader instance.
        Material mNewBackgroundMat = new Material(vertexShader, newfragmentShader);
        mNewBackgroundMat.setColorInfluence(0);
        videoMaterials[0] = mNewBackgroundMat;

    }

    /**
     * Set in initModel and null before that, which the matrix setters check for.
     */
    private FishEyeGeometry stitchGeometry;
    protected boolean leftCircleMirror = false;
    /**
     * The mode the shaders read each frame; it is replaced only by a non-null mode.
     */
    private FishEyeMode stitchMode;
    private final Matrix4 lensRotation = new Matrix4();

    @Override
    public void setPreMatrix(Matrix4 matrix){
        super.setPreMatrix(matrix);
        // Before initModel, only the inherited matrix changes.
        if (stitchGeometry != null) {
            stitchGeometry.setPreRotation(matrix);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 matrix){
        super.setPostMatrix(matrix);
        if (stitchGeometry != null) {
            stitchGeometry.setPostRotation(matrix);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int mWidth = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getWidth();
                    int mHeight = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getHeight();
                    String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getOffset();
                    // For image sources the seamless worker is reinitialized with the new metadata
                    // rather than initialized again.
                    renderer.getSeamlessWorker().reinit(mWidth, mHeight, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // Unlike the matrix setters, this does not check stitchGeometry, so initModel must
            // have run; the UVs are then flagged so the geometry rebuilds them for the new mode.
            stitchGeometry.setFishEyeMode(source.getTextureVO());
            stitchGeometry.setUVsDirty(true);
            // A null mode is ignored, as setFishEyeMode does.
            if (source.getTextureVO() != null) {
                stitchMode = source.getTextureVO();
                // lensRotation is recomputed for the new mode, matching what initMaterial did.
                setLensRotation(lensRotation, stitchMode);
            }
        }
    }

}
