/*
 * Draws a two-lens source on a single StitchLoopPlane whose geometry is built from the FishEyeMode
 * and the model's preMatrix and postMatrix. As a result, the fragment shaders carry only the
 * texture matrix plus a width and a blend angle. initModel creates the plane. initMaterial casts
 * holders[0] back to StitchLoopPlane to register the vertex shader and read the plane width, so it
 * has to run after initModel. updateModel hands a new FishEyeMode to the existing plane instead of
 * rebuilding it.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.StitchLoopPlane;
import com.melsatra.insta360.sdk.render.ext3d.shader.AlphaRecalcShader;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.materials.Material;

public class SinglePlanarStitchModel extends PlanarRenderModel {

    public SinglePlanarStitchModel(String modelName, int sourceNum) {
        super(modelName, sourceNum);
    }

    public SinglePlanarStitchModel(String modelName) {
        // Defaults the source count to 2.
        this(modelName, 2);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode fishEyeMode = source.getTextureVO();
        // Created as a StitchLoopPlane array so that the casts in initMaterial and updateModel
        // hold.
        holders = new StitchLoopPlane[1];
        // The plane takes only height (it is twice as wide); both are read back through
        // getPlaneWidth and getPlaneHeight.
        StitchLoopPlane objectAll = new StitchLoopPlane(
                fishEyeMode,
                height, 100, 50, preMatrix, postMatrix);
        Insta360Log.i("PlanarStitchModel", "plane:" + objectAll.getPlaneWidth() + ";" + objectAll.getPlaneHeight());
        objectAll.setTransparent(true);
        holders[0] = objectAll;
        addChildByTag("plane", objectAll);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        FishEyeMode fishEyeMode = source.getTextureVO();
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        // The AlphaRecalcShader is registered with the plane through setListener, which requires
        // holders[0] from initModel.
        org.rajawali3d.materials.shaders.VertexShader plane_pano_360_vs = new AlphaRecalcShader();
        ((StitchLoopPlane) holders[0]).setListener((AlphaRecalcShader) plane_pano_360_vs);

        String fsTxt = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_single_plane_image_fragment_shader);

        final ParallaxFragmentShader plane_pano_360_fs = new ParallaxFragmentShader(fsTxt) {
            @Override
            public void applyParams() {
                super.applyParams();
                // The texture matrix is sent only while a texture is bound.
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };

        // Video variant built from the ShaderUtils.convertSource text of the same fragment source.
        final String bkStringFragment = ShaderUtils.convertSource(fsTxt);
        final ParallaxFragmentShader bkFragmentShader = new ParallaxFragmentShader(bkStringFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };

        plane_pano_360_vs.setNeedsBuild(false);
        plane_pano_360_fs.setNeedsBuild(false);
        bkFragmentShader.setNeedsBuild(false);

        // uWidth and uBlendAngle are set once here, from the plane width and lens 0's blend width.
        // updateModel does not touch them, so they keep the values of the source seen when the
        // material was created.
        plane_pano_360_fs.setParam("uWidth", ((StitchLoopPlane) holders[0]).getPlaneWidth());
        plane_pano_360_fs.setParam("uBlendAngle", fishEyeMode.getLens(0).getBlendWidth());

        bkFragmentShader.setParam("uWidth", ((StitchLoopPlane) holders[0]).getPlaneWidth());
        bkFragmentShader.setParam("uBlendAngle", fishEyeMode.getLens(0).getBlendWidth());

        Material material = new Material(plane_pano_360_vs, plane_pano_360_fs);
        material.setColorInfluence(0);
        imageMaterials[0] = material;

        // Shares the vertex shader, and with it the plane listener, with the image material.
        Material backMaterial = new Material(plane_pano_360_vs, bkFragmentShader);
        backMaterial.setColorInfluence(0);
        videoMaterials[0] = backMaterial;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        // A null source still reaches the parent update but leaves the plane's FishEyeMode
        // unchanged.
        if (source != null) {
            FishEyeMode fishEyeMode = source.getTextureVO();
            ((StitchLoopPlane) holders[0]).setFishEyeMode(fishEyeMode);
        }
    }
}
