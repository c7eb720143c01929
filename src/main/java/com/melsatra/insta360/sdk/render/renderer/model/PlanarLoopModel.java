package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.c.c;
import org.rajawali3d.materials.c.e;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.b;
import org.rajawali3d.util.g;

/**
 * Three copies of the plane placed side by side, so scrolling past one edge shows the next copy.
 */
public class PlanarLoopModel extends PlanarRenderModel {

    protected int widthSegments = 100;
    protected int heightSegments = 50;

    public PlanarLoopModel(String tag, float scale) {
        super(tag, scale);
    }

    public PlanarLoopModel(String tag, float width, int widthSegments, int heightSegments) {
        super(tag, width);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // three planes placed side by side
        meshes = new Object3D[3];
        for (int num = 0; num < meshes.length; num++) {
            meshes[num] = new b(width, height, widthSegments, heightSegments);
            // X offsets of -width, 0 and +width put the middle copy at the origin.
            meshes[num].setX((num -1) * width);
            addChildByTag("plane", meshes[num]);
        }
    }

    @Override
    public void initMaterial(String materialID, ISource source) {
        // The count of 3 must match the mesh count in initModel, since material i is meant for
        // mesh i.
        materials = new Material[3];
        distortedMaterials = new Material[3];
        for (int i = 0; i < 3; i++) {
            // Each iteration gets its own 180° Z rotation and shaders, so no shader object is
            // shared between copies.
            final Matrix4 wholeRotation = new Matrix4();
            wholeRotation.rotate(Vector3.Z, 180);

            e VertexShader = new e(R.raw.simple_vertex_shader);
            String pHeader = g.a(R.raw.planar_image_fragment_shader);

            c imageFragmentShader = new c(pHeader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // Width and height are read at draw time, so later changes to them show up
                    // without rebuilding.
                    setUniform1f("uWidth", PlanarLoopModel.this.width);
                    setUniform1f("uHeight", PlanarLoopModel.this.height);
                    setUniformMatrix4fv("uRotMat", wholeRotation.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", PlanarLoopModel.this.preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", PlanarLoopModel.this.postMatrix.getFloatValues());
                    if (PlanarLoopModel.this.texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", PlanarLoopModel.this.texture.getTextureMatrix().getFloatValues());
                    }
                }
            };

            pHeader = ShaderUtils.toDistortedShader(pHeader);
            c distortedImageFragmentShader = new c(pHeader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", PlanarLoopModel.this.width);
                    setUniform1f("uHeight", PlanarLoopModel.this.height);
                    setUniformMatrix4fv("uRotMat", wholeRotation.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", PlanarLoopModel.this.preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", PlanarLoopModel.this.postMatrix.getFloatValues());
                    if (PlanarLoopModel.this.texture != null) {
                        setUniformMatrix4fv("uTextureMatrix", PlanarLoopModel.this.texture.getTextureMatrix().getFloatValues());
                    }
                }
            };

            VertexShader.setNeedsBuild(false);/*不自动加载, 手动加载*/
            imageFragmentShader.setNeedsBuild(false);
            distortedImageFragmentShader.setNeedsBuild(false);

            Material material = new Material(materialID, VertexShader, imageFragmentShader);
            material.setColorInfluence(0.0f);
            materials[i] = material;

            material = new Material(materialID, VertexShader, distortedImageFragmentShader);
            material.setColorInfluence(0.0f);
            distortedMaterials[i] = material;
        }
    }

}
