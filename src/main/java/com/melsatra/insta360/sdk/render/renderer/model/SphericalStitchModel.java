/*
 * Renders a dual-fisheye source on a single StitchSphere whose fragment shader blends both lenses.
 * initModel builds the sphere and, for images, primes the renderer's seamless worker from the
 * file's metadata. initMaterial needs that sphere and builds one image material and one video
 * material that share a vertex shader. The shaders read stitchMode, lensRotation, preMatrix and
 * postMatrix each time they apply parameters, so updateModel and the matrix setters change the
 * rendering without new materials. Touch and UV queries are mapped back through the sphere and the
 * inverse of the view matrices.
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
import com.melsatra.insta360.sdk.render.ext3d.shader.AlphaRecalcShader;
import com.melsatra.insta360.sdk.render.ext3d.geometry.StitchSphere;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.ShaderUtils;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalStitchModel extends SphericalRenderModel {

    private StitchSphere sphere;
    /**
     * True when lens 0 reports LENSTYPE.ONE; the shader receives it as uLeftCircleMirror, 1 or 0.
     */
    protected boolean leftCircleMirror = false;
    /**
     * Holds the last non-null texture VO from the source; the shaders read the blend width of its
     * lens 1.
     */
    private FishEyeMode stitchMode;
    /**
     * Filled by setLensRotation from stitchMode and uploaded as uRotMat. The instance is final, so
     * the shaders read the latest values from the same object.
     */
    private final Matrix4 lensRotation = new Matrix4();

    public SphericalStitchModel(String tag) {
        super(tag);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode mode = source.getTextureVO();
        if (mode.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()) {
            leftCircleMirror = true;
        }

        holders = new StitchSphere[1];

        // For still images, the seamless worker is set up from the metadata width, height and
        // offset before the sphere is built with it. Any failure is printed and skipped, and the
        // sphere is still created.
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int width = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getWidth();
                int height = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getHeight();
                String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getOffset();
                renderer.getSeamlessWorker().init(width, height, offset);
                renderer.getSeamlessWorker().setImageSource((ImageSource)source);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // The sphere keeps the model's pre and post matrices and the renderer's seamless worker.
        holders[0] = new StitchSphere(800, 100, 50, mode, preMatrix, postMatrix, renderer.getSeamlessWorker());
        holders[0].setScaleX(-1);
        holders[0].setTransparent(true);

        // The 90-degree Y rotation is matched by the -90 degree Y rotation at the start of
        // lensRotation (setLensRotation).
        holders[0].rotate(Vector3.Axis.Y, 90);
        addChildByName("sphere", holders[0]);

        sphere = (StitchSphere) holders[0];
        // Sidedness is copied from the model's mDoubleSided and mBackSided settings.
        sphere.setDoubleSided(mDoubleSided);
        sphere.setBackSided(mBackSided);
    }

    public Object3D getSphere() {
        return sphere;
    }

    @Override
    public void initMaterial(String prefix, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        stitchMode = source.getTextureVO();
        // lensRotation must be filled before the shaders first read it.
        setLensRotation(lensRotation, stitchMode);
        AlphaRecalcShader vertexShader = new AlphaRecalcShader();

        // The vertex shader is left for Rajawali to build, while the two fragment shaders below
        // use their loaded source as it is.
        vertexShader.setNeedsBuild(true);
        sphere.setListener(vertexShader);

        String shaderCode = RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        FragmentShader shader = new FragmentShader(shaderCode) {
            @Override
            public void applyParams() {
                super.applyParams();

                // The blend width always comes from lens 1, so the mode needs at least two lenses.
                // Every uniform is sent again on each apply, which picks up changes made by
                // updateModel and the matrix setters.
                setUniform1f("uBlendAngle", stitchMode.getLens(1).getBlendWidth());
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, lensRotation.getFloatValues(), 0);
                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };

        // This is the video variant of the same source, made with ShaderUtils.convertSource; it
        // sets the same uniforms and goes into videoMaterials.
        String alphaShaderCode = ShaderUtils.convertSource(shaderCode);
        FragmentShader alphaShader = new FragmentShader(alphaShaderCode) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", stitchMode.getLens(1).getBlendWidth());
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreRotation"), 1, false, preMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostRotation"), 1, false, postMatrix.getFloatValues(), 0);
                GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uRotMat"), 1, false, lensRotation.getFloatValues(), 0);
                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                if (curTexture != null) {
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uTextureMatrix"), 1, false, ShaderUtils.getTextureMatrix(curTexture).getFloatValues(), 0);
                }
            }
        };
        shader.setNeedsBuild(false);
        alphaShader.setNeedsBuild(false);
        // Both materials share the one vertex shader, and so the one listener registered on the
        // sphere.
        Material material = new Material(vertexShader, shader);
        Material alphaMaterial = new Material(vertexShader, alphaShader);
        material.setColorInfluence(0);
        alphaMaterial.setColorInfluence(0);
        imageMaterials[0] = material;
        videoMaterials[0] = alphaMaterial;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        if (sphere != null) {
            sphere.setPreMatrix(preMatrix);
            // Marking the UVs dirty makes the sphere recompute them with the new matrix. Before
            // initModel, sphere is null and only the base state changes.
            sphere.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (sphere != null) {
            sphere.setPostMatrix(postMatrix);
            sphere.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            // For images the worker is re-initialised with reinit rather than init, using the same
            // metadata reads and the same skipped failures as initModel.
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getWidth();
                    int height = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getHeight();
                    String offset = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType()).getOffset();
                    renderer.getSeamlessWorker().reinit(width, height, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource)source);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            sphere.setMode(source.getTextureVO());
            sphere.setUVsDirty(true);
            // A null mode is ignored, as setMode does.
            if (source.getTextureVO() != null) {
                stitchMode = source.getTextureVO();
                // The mode and lensRotation are replaced only by a non-null mode, so a null mode
                // keeps the previous blend width and rotation.
                setLensRotation(lensRotation, stitchMode);
            }
        }
    }

    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double touchX, double touchY, int viewport[]) {
        // Returns null until initModel has created the sphere.
        return sphere != null ? sphere.pickVertices(touchX, touchY, viewport) : null;
    }

    @Override
    public synchronized Vector3 uvTo3DPosition(float dx, float dy) {
        // Expects initModel to have run, since sphere is used without a check. The point is taken
        // back through postMatrix and then preMatrix, undoing them in reverse order of how they
        // apply. Each matrix is cloned before it is inverted, so the model's own matrices stay
        // unchanged.
        Vector3 point = sphere.uvToVector(dx, dy);
        Matrix4 matrix = postMatrix.clone();
        matrix.inverse();
        matrix.rotateVector(point);
        matrix = preMatrix.clone();
        matrix.inverse();
        matrix.rotateVector(point);
        // The y and z values are swapped: (1, 2, 3) becomes (1, 3, 2).
        point = new Vector3(point.x, point.z, point.y);
        return point;
    }
}
