/*
 * Builds a partial cylinder whose height follows the source's width-to-height ratio, and prepares
 * one image material and one video material that share a vertex shader. initModel creates the
 * single mesh, and initMaterial gives both fragment shaders the current texture matrix on every
 * applyParams.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.CylinderGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.ParallaxFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class CylinderRenderModel extends SphericalStitchModel {

    /**
     * Fraction of a full circle covered by the cylinder; it drives the height, segment count and
     * centering rotation.
     */
    private float arcRatio;
    private float radius = 400;
    private float offsetY = 0;

    public CylinderRenderModel(String tag, float arcRatio, float radius, float offset) {
        super(tag);
        this.arcRatio = arcRatio;
        this.radius = radius;
        this.offsetY = offset;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Any failure, such as missing metadata or a null source, is caught and printed, leaving
        // holders unset or partly built.
        try {
            float textureRate;
            if (source instanceof TextureSource) {
                textureRate = ((TextureSource) source).getWidth() * 1.0f / ((TextureSource) source).getHeight();
            } else {
                ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
                textureRate = arMetadata.getWidth() * 1.0f / arMetadata.getHeight();
            }
            Log.i("eeeeee", "textureRate:" + textureRate);
            // The height is the arc length 2·π·radius·arcRatio divided by the aspect ratio, plus 2
            // percent; radius 400, arcRatio 0.5 and ratio 2 give 1256.6 / 2 × 1.02 ≈ 640.9.
            float height = (float) Math.PI / textureRate * 2 * radius * 1.02f * arcRatio;
            holders = new Object3D[1];
            // The segment count grows as the arc shrinks; arcRatio 0.5 gives (int)(100 / 0.5) =
            // 200.
            holders[0] = new CylinderGeometry(radius, (int) (100 / arcRatio), height, arcRatio);
            Log.i("eeeeee", "height:" + height);
            holders[0].setTransparent(true);
            // Rotates by half the uncovered angle so the arc is centred; arcRatio 0.5 leaves 180
            // degrees uncovered, giving −90.
            holders[0].rotate(Vector3.Axis.Y, -((1.0f - arcRatio) * 360 / 2f));
            // The mesh is raised by half its height plus offsetY.
            holders[0].setY(height / 2 + offsetY);
            addChildByTag("cylinder", holders[0]);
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

        VertexShader vertexTexture2DShader = new VertexShader(R.raw.simple_vertex_shader);
        vertexTexture2DShader.setNeedsBuild(false);/*不自动加载, 手动加载*/
        // The raw fragment source is fetched once, used as is for the image shader and then
        // rewritten by convertSource for the video shader.
        String pHeader = RawShaderLoader.fetch(R.raw.simple_fragment_shader);

        ParallaxFragmentShader textureNoAlphaFragmentShader = new ParallaxFragmentShader(pHeader) {
            @Override
            public void applyParams() {
                super.applyParams();
                // The texture matrix is uploaded only when a texture is bound, so it always
                // matches the texture drawn at that moment.
                if (CylinderRenderModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(CylinderRenderModel.this.curTexture).getFloatValues(), 0);
                }
            }
        };
        textureNoAlphaFragmentShader.setNeedsBuild(false);/*不自动加载, 手动加载*/

        // The distorted material uses the same source passed through convertSource; index 0 of
        // each array must stay paired.
        pHeader = ShaderUtils.convertSource(pHeader);
        ParallaxFragmentShader textureNoAlphaTrueCubeFragmentShader = new ParallaxFragmentShader(pHeader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (CylinderRenderModel.this.curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(CylinderRenderModel.this.curTexture).getFloatValues(), 0);
                }
            }
        };
        textureNoAlphaTrueCubeFragmentShader.setNeedsBuild(false);/*不自动加载, 手动加载*/

        // The same vertex shader instance backs both materials, and colour influence 0 leaves the
        // output to the texture alone.
        Material simpleMaterial = new Material(vertexTexture2DShader, textureNoAlphaFragmentShader);
        simpleMaterial.setColorInfluence(0.0f);
        imageMaterials[0] = simpleMaterial;

        Material trueCubeMaterial = new Material(vertexTexture2DShader, textureNoAlphaTrueCubeFragmentShader);
        trueCubeMaterial.setColorInfluence(0.0f);
        videoMaterials[0] = trueCubeMaterial;
    }

}
