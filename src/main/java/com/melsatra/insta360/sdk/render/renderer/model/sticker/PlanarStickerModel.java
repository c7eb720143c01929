/*
 * Draws a flat sticker as a grid mesh, using a custom shader whose uniforms carry the circle size,
 * angle, rotation, alpha, pre, post and offset matrices and the mirror flag. initModel builds the
 * mesh once, copying the base model's matrices in logo mode, and initMaterial builds the material
 * once. Each texture update recomputes the circle parameters from the image size at once, but
 * queues the texture swap itself. render drains that queue before drawing, so the swap touches the
 * material only on the rendering side. The material must exist before the first render that
 * follows an update.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.LinkedList;

import org.rajawali3d.Object3D;
import org.rajawali3d.UpdatableObject3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.math.vector.Vector3.Axis;

/**
 * The mesh size comes from width and height, while the circle fields and the angles only reach the
 * shader as uniforms on each draw.
 */
public class PlanarStickerModel extends UpdatableObject3D implements ISticker {

    private static final String logTag = SphericalStickerModel.class.getSimpleName();

    /**
     * Opaque caller data; this class never reads it.
     */
    private Object tag;

    /**
     * Grid resolution. With 100 by 50 segments the mesh has 101 × 51 = 5151 vertices and 100 × 50
     * × 6 = 30000 indices.
     */
    private int horizontalSegments = 100;
    private int verticalSegments = 50;
    /**
     * These flags are read by buildGeometry, so any change must happen before initModel runs.
     */
    private boolean hasUVs = true;
    private boolean hasColors = false;

    /**
     * With Z the plane lies in XY and its normals point along +Z.
     */
    private Axis axis = Axis.Z;

    /**
     * Both default to identity. They are sent as uPreMatrix and uPostMatrix on every draw.
     */
    private Matrix4 preMatrix = new Matrix4();
    private Matrix4 postMatrix = new Matrix4();

    /**
     * Guards that make initMaterial and initModel run their work only on the first call.
     */
    private boolean materialInitialized = false;
    private boolean modelInitialized = false;

    protected float shaderAlpha = 1.0f;

    /**
     * The default (-1, 0, 0) gives getCenterTheta a value of 180°.
     */
    protected Vector3 rotationCenter = Vector3.NEG_X;

    /**
     * Identity until setRotationCenter computes it. It is sent as uOffsetMatrix.
     */
    protected Matrix4 offsetMatrix = new Matrix4();

    protected boolean logoMode = false;

    /**
     * Texture swaps queued from any thread and drained at the start of render. Every access goes
     * through a lock on this list.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    // 贴纸高度
    private int height;

    // 贴纸宽度
    private int width;

    // 纹理
    private ATexture texture;

    /********************* 圆形区域参数 *********************/
    // 贴纸高度
    private int circleHeight;

    // 贴纸宽度
    private int circleWidth;

    // 贴纸半径
    private float circleRadius;

    // 角度（弧度）
    private float angle;

    // 旋转角度
    private float rotation;

    // 贴纸名称
    protected String stickerName;

    // 水平镜像
    protected boolean horizontalMirrorImage = false;

    /**
     * angle arrives in degrees and is stored in radians, e.g. 90 becomes about 1.5708.
     */
    public PlanarStickerModel(String stickerName, int width, int height, int circleWidth, int circleHeight, float circleRadius, double angle, float rotation, float shaderAlpha, ATexture texture, boolean logoMode) {

        this.logoMode = logoMode;

        this.stickerName = stickerName;
        this.shaderAlpha = shaderAlpha;
        this.width = width;
        this.height = height;
        this.texture = texture;

        this.circleWidth = circleWidth;
        this.circleHeight = circleHeight;
        this.circleRadius = circleRadius;
        this.angle = (float) Math.toRadians(angle);

        Log.i("PlanarStickerModel", "mAngle:" + this.angle);

        // Mirrors the mesh along X through a negative scale and enables back-sided drawing.
        setScaleX(-1);
        setBackSided(true);

        hasUVs = true;
        hasColors = false;

        this.rotation = rotation;

        Log.i(logTag, " mAngle:" + angle +  " rotation:"+rotation);

        // In DEBUG mode the grid is drawn as a white line strip with vertex colours and no texture
        // coordinates, which takes effect because buildGeometry runs later.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            hasUVs= false;
            hasColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean isLogoMode() {
        return logoMode;
    }

    /**
     * Stores a clone rather than the caller's instance; the shader reads the field on each draw.
     */
    @Override
    public void setPreMatrix(Matrix4 matrix) {
        preMatrix = matrix.clone();
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        postMatrix = matrix.clone();
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    public void setShaderAlpha(float shaderAlpha) {
        this.shaderAlpha = shaderAlpha;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    @Override
    public ATexture getTexture() {
        return texture;
    }

    public void setHorizontalMirrorImage(boolean horizontalMirrorImage) {
        this.horizontalMirrorImage = horizontalMirrorImage;
    }

    public boolean isHorizontalMirrorImage() {
        return horizontalMirrorImage;
    }

    /**
     * Takes degrees; getAngle converts back, so a value set here round-trips apart from float
     * rounding.
     */
    public void setAngle(double angle) {
        this.angle = (float) Math.toRadians(angle);
    }

    public double getAngle() {
        return Math.toDegrees(this.angle);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotationCenter(Vector3 center) {
        // Reorders the components as (z, x, y), so an input of (1, 2, 3) becomes (3, 1, 2). The
        // offset matrix then rotates +Z onto that direction.
        rotationCenter = new Vector3(center.z, center.x, center.y);
        offsetMatrix = Quaternion.createFromRotationBetween(Vector3.Z, rotationCenter).toRotationMatrix();

        // 中心与 Z 轴方向相反时，旋转 180°
        if (rotationCenter.clone().inverse().equals(Vector3.Z)) {
            offsetMatrix.rotate(Axis.Z, 180);
        }
    }

    /**
     * 获取中心点的方位角（度）
     */
    public float getCenterTheta() {
        // Azimuth of the reordered center in its XY plane. For (0, 1, 0) this is atan2(1, 0) =
        // 90°.
        return (float) Math.toDegrees(Math.atan2(rotationCenter.y, rotationCenter.x));
    }

    @Override
    public void initMaterial() {
        if (!materialInitialized) {

            materialInitialized = true;

            // 绕 X 轴旋转 180° 的矩阵
            Matrix4 matrix4 = new Matrix4();
            // A fixed 180° turn about X. The shader captures it and sends it as uMatrix every
            // time.
            matrix4.rotate(Axis.X, 180);

            // 创建顶点着色器
            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            // 创建片段着色器
            FragmentShader fragmentShader = new FragmentShader(R.raw.simple_planar_logo_shader) {

                // Runs each time the material is applied, so the uniforms always reflect the
                // current field values and a setter takes effect on the next frame with no
                // rebuild.
                @Override
                public void applyParams() {
                    super.applyParams();

                    setUniform1f("uWidth", 1.0f * width);
                    setUniform1f("uHeight", 1.0f * height);

                    setUniform1f("uCircleWidth", 1.0f * circleWidth);
                    setUniform1f("uCircleHeight", 1.0f * circleHeight);
                    setUniform1f("uCircleRadius", 1.0f * circleRadius);

                    setUniform1f("uRotation", 1.0f * rotation);
                    setUniform1f("uAngle", 1.0f * angle);

                    // Matrices are uploaded column-major as stored, with no transpose.
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uMatrix"), 1, false, matrix4.getFloatValues(), 0);

                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPreMatrix"), 1, false, preMatrix.getFloatValues(), 0);
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uPostMatrix"), 1, false, postMatrix.getFloatValues(), 0);

                    setUniform1f("uAlpha", 1.0f * shaderAlpha);

                    // Sends the reordered center, not the vector passed to setRotationCenter.
                    setUniform3fv("uCenter", new float[]{(float) rotationCenter.x, (float) rotationCenter.y, (float) rotationCenter.z});
                    GLES20.glUniformMatrix4fv(getUniformLocation(mProgramHandle, "uOffsetMatrix"), 1, false, offsetMatrix.getFloatValues(), 0);
                    setUniform1i("uTest", 0);
                    setUniform1f("uCenterTheta", getCenterTheta());

                    setUniform1i("uHorizontalMirrorImage", horizontalMirrorImage ? 1 : 0);
                }

            };

            Log.i(logTag, "mCircleWidth:"+circleWidth + " mCircleHeight:"+circleHeight+" mCircleRadius:"+circleRadius+
                    " mAngle:"+angle);

            // Both shaders come from raw resources and are flagged as not needing a build by the
            // engine.
            Material material = new Material(vertexShader, fragmentShader);
            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);

            // Zero colour influence keeps the flat material colour from mixing into the textured
            // output.
            material.setColorInfluence(0);
            material.setColor(0);

            // 设置纹理
            try {
                // If the texture is rejected, the error is only printed and the material is still
                // installed without it.
                material.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }

            setMaterial(material);
        }
    }

    /**
     * Only the first call does anything. A later call with a different model neither re-copies
     * matrices nor rebuilds the mesh.
     */
    @Override
    public void initModel(RenderModel model) {
        if (!modelInitialized) {
            // Logo mode takes its matrices from the base model, overriding any set earlier through
            // the setters.
            if (logoMode) {
                this.preMatrix = model.getPreMatrix().clone();
                this.postMatrix = model.getPostMatrix().clone();
            }
            // The mesh must exist before the first draw, so initModel has to run before render.
            buildGeometry();
            modelInitialized = true;
        }
    }

    @Override
    public ATexture updateTexture(Context context, int res) {
        // 获取图片尺寸
        int[] options = StickerFactory.getImageOptions(context, res);
        // options[0] and options[1] are used as image width and height. The radius is half the
        // diagonal, e.g. 400 × 300 gives sqrt(200² + 150²) = 250.
        float radius = (float) (Math.sqrt((options[0] / 2d) * (options[0] / 2d) + (options[1] / 2d) * (options[1] / 2d)));

        // 创建新的纹理
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), res));
        texture.shouldRecycle(true);

        // 设置参数
        this.circleRadius = radius;
        // The circle fields change at once on the calling thread, while the texture itself changes
        // only when the next render drains the queue.
        this.circleWidth = options[0];
        this.circleHeight = options[1];

        replaceTexture(texture);
        return texture;
    }

    @Override
    public ATexture updateTexture(String path) {
        // 获取图片尺寸
        int[] options = StickerFactory.getImageOptions(path);
        float radius = (float) (Math.sqrt((options[0] / 2d) * (options[0] / 2d) + (options[1] / 2d) * (options[1] / 2d)));

        // 创建新的纹理
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);

        // 设置参数
        this.circleRadius = radius;
        this.circleWidth = options[0];
        this.circleHeight = options[1];

        replaceTexture(texture);
        return texture;
    }

    /**
     * Takes its dimensions from the bitmap itself and hands that bitmap to a texture marked for
     * recycling.
     */
    public ATexture updateTexture(Bitmap bitmap) {

        // 获取图片尺寸
        int[] options = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        float radius = (float) (Math.sqrt((options[0] / 2d) * (options[0] / 2d) + (options[1] / 2d) * (options[1] / 2d)));

        // 创建新的纹理
        Texture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        // 设置参数
        this.circleRadius = radius;
        this.circleWidth = options[0];
        this.circleHeight = options[1];

        replaceTexture(texture);

        return texture;
    }

    @Override
    public ATexture updateTexture(ATexture newTexture, int textureWidth, int textureHeight) {

        // 计算半径
        float radius = (float) (Math.sqrt((textureWidth / 2d) * (textureWidth / 2d) + (textureHeight / 2d) * (textureHeight / 2d)));

        // 设置参数
        newTexture.shouldRecycle(true);
        // The mesh size (width and height) is left unchanged; only the shader's circle parameters
        // follow the new texture.
        this.circleRadius = radius;
        this.circleWidth = textureWidth;
        this.circleHeight = textureHeight;

        // The swap is deferred, so the returned texture is not yet on the material when this
        // method returns.
        replaceTexture(newTexture);

        return newTexture;
    }

    /**
     * Every texture on the material is removed, not only the previous sticker texture. Iterating
     * over a copy of the list lets removeTexture change the original during the loop.
     */
    private void replaceTexture(final ATexture newTexture) {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                // 准备销毁原来的纹理
                ATexture oldTexture = texture;

                // 清除材质中的纹理
                for (ATexture tex : new ArrayList<>(getMaterial().getTextureList())) getMaterial().removeTexture(tex);

                // 加入新的纹理
                try {
                    // texture is updated before addTexture, so it holds the new texture even if
                    // adding it fails.
                    texture = newTexture;
                    getMaterial().addTexture(texture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }

                // The old texture is released through the TextureManager only after the new one is
                // in place.
                if (oldTexture != null) {
                    // 释放原来的纹理
                    oldTexture.shouldRecycle(true);
                    TextureManager.getInstance().removeTexture(oldTexture);
                }
            }
        });
    }

    /**
     * Tasks run in the order they were queued. Tasks queued while draining are picked up in the
     * same pass.
     */
    private void runPendingTasks() {
        Runnable task;
        while (true) {
            synchronized (pendingTasks) {
                // The lock covers only the poll, so other threads can enqueue while a task runs.
                task = pendingTasks.poll();
            }
            if (task == null) {
                break;
            } else {
                task.run();
            }
        }
    }

    private boolean enqueueTask(Runnable task) {
        synchronized (pendingTasks) {
            // offer on a LinkedList always succeeds, so this returns true.
            return pendingTasks.offer(task);
        }
    }

    @Override
    public void render(Camera camera, final Matrix4 vpMatrix, final Matrix4 projMatrix, final Matrix4 vMatrix,
                       final Matrix4 parentMatrix, final Material sceneMaterial) {
        // Pending texture swaps are applied before drawing so the frame uses the newest texture.
        // The five-argument render delegates here, as a parent drawing its children calls it.
        runPendingTasks();
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }

    /**
     * Left empty, so vertex updates never regenerate the mesh built by buildGeometry.
     */
    @Override
    protected void updateVertices() {

    }

    /**
     * Left empty for the same reason; UV data is fixed once built.
     */
    @Override
    protected void updateUVs() {

    }

    private void buildGeometry() {
        // Each grid cell gives two triangles, hence six indices per cell.
        int totalVertices = (horizontalSegments + 1) * (verticalSegments + 1);
        int indexCount = horizontalSegments * verticalSegments * 6;
        float[] buffer = new float[totalVertices * 3];
        float[] texCoordBuffer = null;
        if (hasUVs) {
            texCoordBuffer = new float[totalVertices * 2];
        }
        float[] normalBuffer = new float[totalVertices * 3];
        float[] colorBuffer = null;
        if (hasColors) {
            colorBuffer = new float[totalVertices * 4];
        }
        int[] indices = new int[indexCount];
        int index = 0;
        int indicesIndex = 0;

        // The outer index y walks the horizontal segments along width, and the inner x walks the
        // vertical segments along height. The vertex slot is y × (verticalSegments + 1) + x.
        for (int y = 0; y <= horizontalSegments; y++) {
            for (int x = 0; x <= verticalSegments; x++) {

                index = (y * (verticalSegments + 1) + x) * 3;
                int indexUV = (y * (verticalSegments + 1) + x) * 2;

                // Ratios run from -0.5 to 0.5, so the plane is centred on the origin. With width
                // 200, y = 0 maps to -100 and y = 100 to 100.
                float horizontalRatio = -0.5f + (float) y / (float) horizontalSegments;
                float verticalRatio = -0.5f + (float) x / (float) verticalSegments;

                horizontalRatio *= width;
                verticalRatio *= height;

                // The axis names the plane's normal; the two ratios fill the other two
                // coordinates.
                if (axis == Axis.X) {
                    buffer[index + 0] = 0;
                    buffer[index + 1] = horizontalRatio;
                    buffer[index + 2] = verticalRatio;
                } else if (axis == Axis.Y) {
                    buffer[index + 0] = horizontalRatio;
                    buffer[index + 1] = 0;
                    buffer[index + 2] = verticalRatio;
                } else if (axis == Axis.Z) {
                    buffer[index + 0] = horizontalRatio;
                    buffer[index + 1] = verticalRatio;
                    buffer[index + 2] = 0;
                }

                if (hasUVs) {
                    // Both UV coordinates are flipped, so the first vertex gets (1, 1) and the
                    // last gets (0, 0).
                    texCoordBuffer[indexUV] = 1.0f - (float) y / (float) horizontalSegments;
                    texCoordBuffer[indexUV + 1] = 1.0f - (float) x / (float) verticalSegments;
                }

                // A unit normal along the chosen axis, the same for every vertex.
                normalBuffer[index + 0] = axis == Axis.X ? 1 : 0;
                normalBuffer[index + 1] = axis == Axis.Y ? 1 : 0;
                normalBuffer[index + 2] = axis == Axis.Z ? 1 : 0;
            }
        }

        int v = 0, v2 = 0, v3 = 0, v4 = 0;
        int hl = verticalSegments + 1;

        for (int i = 0; i < horizontalSegments; ++i) {
            for (int j = 0; j < verticalSegments; ++j) {
                // Corners of a cell. For i = 0 and j = 0: v = 0, v2 = 51, v3 = 52, v4 = 1.
                v = i * hl + j;
                v2 = (i + 1) * hl + j;
                v3 = v2 + 1;
                v4 = v + 1;

                // X and Z use triangles (v2, v3, v) and (v3, v4, v). Y reverses the winding of
                // both.
                if (axis == Axis.X || axis == Axis.Z) {
                    indices[indicesIndex + 0] = v2;
                    indices[indicesIndex + 1] = v3;
                    indices[indicesIndex + 2] = v;
                    indices[indicesIndex + 3] = v3;
                    indices[indicesIndex + 4] = v4;
                    indices[indicesIndex + 5] = v;
                } else {
                    indices[indicesIndex + 0] = v2;
                    indices[indicesIndex + 1] = v;
                    indices[indicesIndex + 2] = v3;
                    indices[indicesIndex + 3] = v3;
                    indices[indicesIndex + 4] = v;
                    indices[indicesIndex + 5] = v4;
                }
                indicesIndex += 6;
            }
        }

        // Opaque white for every vertex, used only when colours are enabled in DEBUG mode.
        if (hasColors) {
            int l = (totalVertices * 4);
            for (int i = 0; i < l; i += 4) {
                colorBuffer[i] = 1;
                colorBuffer[i + 1] = 1;
                colorBuffer[i + 2] = 1;
                colorBuffer[i + 3] = 1;
            }
        }

        // The final true asks the engine to create GPU buffers for the data.
        setData(buffer, normalBuffer, texCoordBuffer, colorBuffer, indices, true);
    }

}
