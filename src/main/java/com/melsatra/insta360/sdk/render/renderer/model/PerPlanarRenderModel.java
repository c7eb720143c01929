/*
 * Shows a source on one flat plane whose width is radius times scale and whose height keeps the
 * source's aspect ratio. The plane is moved vertically by the offset. initMaterial prepares an
 * image material and a video material that share a vertex shader, and both upload the current
 * texture matrix on every applyParams.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PerPlanarRenderModel extends SphericalStitchModel {

    /**
     * Multiplies radius to give the plane width.
     */
    private float scale;
    private float radius = 400;
    private float offsetY = 0;

    public PerPlanarRenderModel(String tag, float scale, float radius, float offset) {
        super(tag);
        this.scale = scale;
        this.radius = radius;
        this.offsetY = offset;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Any failure while reading the size or building the plane is caught and printed, leaving
        // holders unset or partly built.
        try {
            float textureRate;
            // A TextureSource reports its size directly; other sources are measured through
            // ARMetadataRetriever, using the data's string form and the source type.
            if (source instanceof TextureSource) {
                textureRate = ((TextureSource) source).getWidth() * 1.0f / ((TextureSource) source).getHeight();
            } else {
                ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
                textureRate = arMetadata.getWidth() * 1.0f / arMetadata.getHeight();
            }
            Log.i("eeeeee", "textureRate:" + textureRate);
            float width = radius * scale;
            // The height keeps the source aspect ratio; radius 400 and scale 1.5 give width 600,
            // and a 16:9 source then gives height 600 / 1.778 ≈ 337.5.
            float height = width / textureRate;
            holders = new Object3D[1];
            // 100 by 50 segments, the same grid density as the other planar models.
            holders[0] = new Plane(width, height, 100, 50);
            Log.i("eeeeee", "height:" + height);
            holders[0].setTransparent(true);
            // Unlike the cylinder, the plane is not raised by half its height; only offsetY is
            // applied.
            holders[0].setY(offsetY);
            addChildByTag("plane", holders[0]);
            holders[0].setBackSided(mBackSided);
            holders[0].setDoubleSided(mDoubleSided);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initMaterial(String materialID, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        vertexShader.setNeedsBuild(false);/*不自动加载, 手动加载*/
        String pHeader = RawShaderLoader.fetch(R.raw.simple_fragment_shader);

        ParallaxFragmentShader imageFragmentShader = new ParallaxFragmentShader(pHeader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (PerPlanarRenderModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(PerPlanarRenderModel.this.curTexture).getFloatValues(), 0);
                }
            }
        };
        imageFragmentShader.setNeedsBuild(false);/*不自动加载, 手动加载*/

        // The distorted variant reuses the plain source through convertSource.
        pHeader = ShaderUtils.convertSource(pHeader);
        ParallaxFragmentShader distortedImageFragmentShader = new ParallaxFragmentShader(pHeader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (PerPlanarRenderModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(PerPlanarRenderModel.this.curTexture).getFloatValues(), 0);
                }
            }
        };
        distortedImageFragmentShader.setNeedsBuild(false);/*不自动加载, 手动加载*/

        Material material = new Material(vertexShader, imageFragmentShader);
        material.setColorInfluence(0.0f);
        imageMaterials[0] = material;

        material = new Material(vertexShader, distortedImageFragmentShader);
        material.setColorInfluence(0.0f);
        videoMaterials[0] = material;
    }
}
