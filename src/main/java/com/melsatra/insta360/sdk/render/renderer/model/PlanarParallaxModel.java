/*
 * Lays out one LensPlane per lens of the source's fish-eye mode, stacked vertically, and gives
 * each lens its own image and video material built on a parallax fragment shader. initModel must
 * come before initMaterial, because initMaterial reads plane 0's size for the uniforms of every
 * lens. updateModel later pushes each lens of a new mode to the plane with the same index. Size,
 * clip angle and rotation are handed to the shaders once, at build time. Only the texture matrix
 * is uploaded on each draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.LensPlane;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.CameraFactory;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class PlanarParallaxModel extends PlanarRenderModel {

    public PlanarParallaxModel(String textureId,int splitW) {
        super(textureId,splitW);
        // Replaces the superclass camera with a square one sized by the width: split 2 gives width
        // 4 and a 4 by 4 camera.
        camera = CameraFactory.createCamera(textureId, (int) width, (int) width);
    }

    public PlanarParallaxModel(String textureId){
        this(textureId,2);
    }

    public PlanarParallaxModel(String id, float maxWidth, float maxDegree, int viewX, int viewY) {
        // Keeps the camera the superclass built from viewX and viewY.
        super(id, maxWidth, maxDegree, viewX, viewY);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode fishEyeMode = source.getTextureVO();
        // The array length equals the lens count at build time, and updateModel later loops over
        // it.
        holders = new Object3D[fishEyeMode.getLensCount()];

        // One plane per lens, stacked vertically
        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            holders[i] = new LensPlane(fishEyeMode.getLens(i), height, 100, 50);
            holders[i].setTransparent(true);
            addChildByTag("plane",holders[i]);
            // Offsets the planes by index in steps of height: with height 2 and two lenses, y is
            // -1 and 1.
            holders[i].setY(i * height - height/2f);
            holders[i].setDoubleSided(mDoubleSided);
            holders[i].setBackSided(mBackSided);
        }
    }

    @Override
    public void initMaterial(final String textureId, ISource source) {

        FishEyeMode fishEyeMode = source.getTextureVO();
        imageMaterials = new Material[fishEyeMode.getLensCount()];
        videoMaterials = new Material[fishEyeMode.getLensCount()];
        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            // A fresh vertex shader and a fresh fetch of the raw source for each lens, so lenses
            // share no shader objects.
            org.rajawali3d.materials.shaders.VertexShader vertexShader = new org.rajawali3d.materials.shaders.VertexShader(R.raw.simple_vertex_shader);
            final String fragmentSource = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_parallax_plane_image_fragment_shader);
            ParallaxFragmentShader fragmentShader = new ParallaxFragmentShader(fragmentSource){
                @Override
                public void applyParams() {
                    super.applyParams();
                    // Only the texture matrix is refreshed per frame, and only while a texture is
                    // bound.
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            final String newSource = ShaderUtils.convertSource(fragmentSource);
            ParallaxFragmentShader newfragmentShader = new ParallaxFragmentShader(newSource){
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                    }
                }
            };

            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            newfragmentShader.setNeedsBuild(false);

            // Plane 0's size is used for every lens, so the materials of all lenses get the same
            // width and height.
            fragmentShader.setParam("uWidth", ((LensPlane)holders[0]).getPlaneWidth());
            fragmentShader.setParam("uHeight", ((LensPlane)holders[0]).getPlaneHeight());
            fragmentShader.setParam("uClipAngle", 200f);
            Matrix4 rotation = new Matrix4();
            // A -90 degree turn about Y, shared by the image and the video shader of this lens.
            rotation.rotate(Vector3.Y, -90.0);
            fragmentShader.setParam("uRotMat", rotation);

            newfragmentShader.setParam("uWidth", ((LensPlane)holders[0]).getPlaneWidth());
            newfragmentShader.setParam("uHeight", ((LensPlane)holders[0]).getPlaneHeight());
            newfragmentShader.setParam("uClipAngle", 200f);
            newfragmentShader.setParam("uRotMat", rotation);

            Material mBackgroundMat = new Material(vertexShader, fragmentShader);
            mBackgroundMat.setColorInfluence(0);
            imageMaterials[i] = mBackgroundMat;

            // Same vertex shader instance as the image material, paired with the converted source
            // for video.
            Material mNewBackgroundMat = new Material(vertexShader, newfragmentShader);
            mNewBackgroundMat.setColorInfluence(0);
            videoMaterials[i] = mNewBackgroundMat;
        }
    }


    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source){
        super.updateModel(renderer, source);
        if (source != null) {
            // Loops over the planes built in initModel, not over the new mode's lenses, so the new
            // mode must hold at least holders.length lenses.
            for (int i = 0; i < holders.length; i++) {
                ((LensPlane) holders[i]).setLens(source.getTextureVO().getLens(i));
            }
        }
    }
}
