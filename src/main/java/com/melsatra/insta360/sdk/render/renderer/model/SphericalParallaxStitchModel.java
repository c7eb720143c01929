/*
 * Renders a fisheye source on two transparent FishEyeSphere holders, both mirrored on X and turned
 * half a turn apart about Z, each with its own image material and video material. initModel must
 * run before initMaterial, which hangs logo planes on both holders and fills imageMaterials and
 * videoMaterials, one slot per holder. Each holder's materials pass that holder's index and lens
 * blend width to the parallax fragment shader. updateModel later pushes the source's current lens
 * data into both spheres.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.AlphaRecalcShader;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalParallaxStitchModel extends SphericalRenderModel {

    /**
     * Raw resource id for the logo texture; -1 makes initMaterial use the bundled R.raw.logo2.
     */
    private int logoRes = -1;

    public SphericalParallaxStitchModel(String tag) {
        super(tag);
    }

    public SphericalParallaxStitchModel(String tag, int res) {
        super(tag);
        logoRes = res;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode mode = source.getTextureVO();

        // The holder index also becomes the uIndex uniform and the material slot in initMaterial.
        holders = new FishEyeSphere[2];

        Matrix4 transform1 = new Matrix4();
        // Rotations of 90 and 270 degrees put the two spheres 180 degrees apart around Z; both
        // spheres share postMatrix.
        transform1.rotate(Vector3.Axis.Z, 90);
        holders[0] = new FishEyeSphere(800, 100, 50, mode, transform1, postMatrix);
        holders[0].setTransparent(true);
        holders[0].setScaleX(-1);
        addChildByName("sphere.0", holders[0]);

        Matrix4 transform2 = new Matrix4();
        transform2.rotate(Vector3.Axis.Z, 270);
        holders[1] = new FishEyeSphere(800, 100, 50, mode, transform2, postMatrix);
        holders[1].setTransparent(true);
        holders[1].setScaleX(-1);
        addChildByName("sphere.1", holders[1]);
    }

    @Override
    public boolean is3DModel() {
        return true;
    }

    @Override
    public void initMaterial(String prefix, ISource source) {
        // One texture and one material are shared by all four logo planes.
        Texture logoLeft = new Texture("logo", logoRes == -1 ? R.raw.logo2 : logoRes);
        Material leftLogoMaterial = new Material();
        leftLogoMaterial.setColor(0);
        // If adding the texture throws, the material is kept without it and the planes are still
        // attached.
        try {
            leftLogoMaterial.addTexture(logoLeft);
        } catch (Exception ignore) {
        }

        // Each holder gets one plane at x = -800 and one at x = 800, turned -90 and +90 degrees
        // about Y so the plane lies across the X axis. All four planes sit at y 15 and z 165 and
        // are 440 units square.
        holders[0].addChild(createPlane(440, -800, 15, 165, leftLogoMaterial, -90));
        holders[0].addChild(createPlane(440, 800, 15, 165, leftLogoMaterial, 90));
        holders[1].addChild(createPlane(440, -800, 15, 165, leftLogoMaterial, -90));
        holders[1].addChild(createPlane(440, 800, 15, 165, leftLogoMaterial, 90));

        FishEyeMode mode = source.getTextureVO();
        imageMaterials = new Material[holders.length];
        videoMaterials = new Material[holders.length];
        Insta360Log.i("TAG", "init material");

        int len = holders.length;

        for (int index = 0; index < len; index++) {
            // The lens is picked by index modulo lens count: with two lenses, holder 1 uses lens
            // 1; with one lens, both holders use lens 0.
            IFishEyeLens lens = mode.getLens(index % mode.getLensCount());
            // Each holder gets one vertex shader, shared by its image and video materials and
            // registered on the sphere as its listener.
            VertexShader baseFragmentShader = new AlphaRecalcShader();
            ((FishEyeSphere) holders[index]).setListener((AlphaRecalcShader) baseFragmentShader);
            String shader = RawShaderLoader.fetch(R.raw.stitch_3d_image_fragment_shader);
            ParallaxFragmentShader shader1 = new ParallaxFragmentShader(shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // The texture matrix is uploaded on every applyParams call, but only while a
                    // texture is bound.
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            // This is the video variant: the same fragment source passed through
            // ShaderUtils.convertSource, used for videoMaterials while shader1 goes to
            // imageMaterials.
            String shader2 = ShaderUtils.convertSource(shader);
            ParallaxFragmentShader shader3 = new ParallaxFragmentShader(shader2) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            // Rajawali's shader assembly is turned off here, so the loaded shader source is used
            // as written.
            baseFragmentShader.setNeedsBuild(false);
            shader1.setNeedsBuild(false);
            shader3.setNeedsBuild(false);

            // uIndex lets the shared shader source tell the two holders apart; the blend width
            // comes from the lens chosen above.
            shader1.setParam("uBlendAngle", lens.getBlendWidth());
            shader1.setParam("uIndex", index);
            shader3.setParam("uBlendAngle", lens.getBlendWidth());
            shader3.setParam("uIndex", index);
            Material material = new Material(baseFragmentShader, shader1);
            // A colour influence of 0 leaves the output to the textures and shaders alone.
            material.setColorInfluence(0);
            imageMaterials[index] = material;

            Material alphaMaterial = new Material(baseFragmentShader, shader3);
            alphaMaterial.setColorInfluence(0);
            videoMaterials[index] = alphaMaterial;
        }
    }

    private Plane createPlane(float sz, float x, float y, float z, Material material, float ry) {
        // Builds a square plane of sz by sz with 4 segments per side. It is double-sided so it
        // stays visible from behind, and transparent so the logo's alpha shows through.
        Plane plane = new Plane(sz, sz, 4, 4);
        plane.setDoubleSided(true);
        plane.setRotY(ry);
        plane.setX(x);
        plane.setY(y);
        plane.setZ(z);
        plane.setTransparent(true);
        plane.setMaterial(material);
        return plane;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        // A null source leaves the lenses as they are; otherwise both spheres get the same texture
        // VO.
        if (source != null) {
            ((FishEyeSphere) holders[0]).updateLens(source.getTextureVO());
            ((FishEyeSphere) holders[1]).updateLens(source.getTextureVO());
        }
    }

}
