/*
 * Builds a single textured plane for flat panorama display and gives it two materials that share
 * one vertex shader. The image material uses the planar image fragment shader; the video material
 * uses that same source after ShaderUtils.convertSource. Both fragment shaders re-upload their
 * uniforms on every draw from live state: the plane size, the inherited pre and post matrices, the
 * bound texture's matrix and rotationVector. The plane's size comes from the width and height set
 * by the constructors.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.opengl.GLES20;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class PlanarModel extends PlanarRenderModel {

    /**
     * The split value becomes the height, and twice it the width; with the default split of 2 the
     * plane is 4 by 2.
     */
    public PlanarModel(String id,int split) {
        super(id,split);
    }

    public PlanarModel(String id, float maxWidth, float maxDegree) {
        // The float limits also serve as the integer view size, truncated: 3.7 and 1.2 give a 3 by
        // 1 view.
        super(id,maxWidth,maxDegree, (int)maxWidth, (int)maxDegree);
    }

    public PlanarModel(String id,float maxWidthI, float maxDegree, int viewX, int viewY) {
        super(id, maxWidthI, maxDegree, viewX, viewY);

    }

    public PlanarModel(String id,float maxWidthI, float maxDegree, double left, double top, double right, double bottom) {
        super(id, maxWidthI, maxDegree, left, top, right, bottom);
    }

    public PlanarModel(String id){
        this(id,2);
    }

    /**
     * Read on every draw as the uVector uniform, so a vector passed to setRotationVector takes
     * effect on the next frame without rebuilding materials; the reference is stored as given.
     */
    Vector3 rotationVector = Vector3.NEG_X;
    public void setRotationVector(Vector3 vector){
        rotationVector = vector;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source){
        holders = new Object3D[1];

        // One plane spanning width by height, split into 100 by 50 segments.
        holders[0] = new org.rajawali3d.primitives.Plane(width, height, 100, 50);
        holders[0].setTransparent(true);
        addChildByTag("plane",holders[0]);
        holders[0].setDoubleSided(mDoubleSided);
        holders[0].setBackSided(mBackSided);
    }
    @Override
    public void initMaterial(final String textureID, ISource source){
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        // Fixed 180 degree turn about Z, built once and captured by both shaders as uRotMat.
        final Matrix4 rotation = new Matrix4();
        rotation.rotate(Vector3.Z,180);
        org.rajawali3d.materials.shaders.VertexShader vertexShader = new org.rajawali3d.materials.shaders.VertexShader(R.raw.simple_vertex_shader);
        final String fragmentSource = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);
        org.rajawali3d.materials.shaders.FragmentShader fragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(fragmentSource){

            @Override
            public void applyParams() {
                super.applyParams();
                // The texture matrix is sent only while a texture is bound.
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                this.setUniform1f("uWidth", width);
                this.setUniform1f("uHeight", height);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotation.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                this.setUniform3fv("uVector", new float[]{(float) rotationVector.x, (float) rotationVector.y, (float) rotationVector.z});
                this.setUniform1i("uTest",0);
            }
        };
        // Video variant: the same fragment source passed through ShaderUtils.convertSource, with
        // identical uniform uploads below.
        final String sourceEx = ShaderUtils.convertSource(fragmentSource);
        org.rajawali3d.materials.shaders.FragmentShader shaderEx = new org.rajawali3d.materials.shaders.FragmentShader(sourceEx){
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
                this.setUniform1f("uWidth", width);
                this.setUniform1f("uHeight", height);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, rotation.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                this.setUniform3fv("uVector", new float[]{(float) rotationVector.x, (float) rotationVector.y, (float) rotationVector.z});
                this.setUniform1i("uTest",0);
            }
        };

        // Marks all three shaders as complete source, so Rajawali uses the loaded code rather than
        // assembling it with its shader builder.
        vertexShader.setNeedsBuild(false);
        fragmentShader.setNeedsBuild(false);
        shaderEx.setNeedsBuild(false);

        Material mBackgroundMat = new Material(vertexShader, fragmentShader);
        // Color influence 0 leaves the output entirely to what the shader samples from the
        // texture.
        mBackgroundMat.setColorInfluence(0);
        imageMaterials[0] = mBackgroundMat;

        // Reuses the same vertex shader instance, paired with the converted fragment shader, for
        // video sources.
        Material mBackgroundMatEx = new Material(vertexShader, shaderEx);
        mBackgroundMatEx.setColorInfluence(0);
        videoMaterials[0] = mBackgroundMatEx;
    }
}
