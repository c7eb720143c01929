/*
 * Builds and draws a sticker as a cap of a sphere, centred on +Y in model space unless logo mode
 * also undoes the renderer matrices, and lets the user select, drag, pinch-resize and twist it.
 * Each vertex's angular distance from the cap centre maps to a pixel distance from the texture
 * centre. initModel must run before any geometry exists, because it copies the renderer's pre and
 * post matrices that logo-mode geometry undoes. Angle and rotation changes only set dirty flags or
 * reorient the object, and updateVertices and updateUVs rebuild the GL buffers. Texture swaps are
 * queued in mTasks and applied at the start of the next render call, on the drawing thread.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Stack;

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

/**
 * Sticker rendered as a textured spherical cap.
 */

public class SphericalStickerModel extends UpdatableObject3D implements ISticker,ITouchArea {
    private static final String TAG = SphericalStickerModel.class.getSimpleName();
    private Object tag;
    /**
     * Degrees. In logo mode it offsets the texture lookup in computeUVs; otherwise
     * setRotationCenter uses it to spin the object about the cap's own axis.
     */
    private float rotation;

    private ATexture texture;
    /**
     * Set by every updateTexture to the image's half diagonal in pixels, so a 200x100 image gives
     * sqrt(100*100 + 50*50) ≈ 111.8; computeUVs maps the cap rim to this distance.
     */
    private float textureRadius;//离开中心长度
    private int textureWidth;
    private int textureHeight;

    /**
     * Sphere radius the cap vertices lie on; fillGeometry divides by it to get unit normals.
     */
    private float radius;
    protected String textureOwner;
    /**
     * Longitude slices per ring. It also fixes the row count, because every geometry and UV method
     * derives latSegments from it and the angle.
     */
    private int segmentsW;
    /**
     * Polar half-angle of the cap, measured from its centre to its rim.
     */
    private float angleRadians;
    private final float pi = 3.1415927f;
    /**
     * Both flags are flipped only in the constructor's DEBUG branch, which swaps texturing for
     * plain white vertex colours.
     */
    private boolean generateTexCoords;
    private boolean colorEnabled;
    protected float[] uvCoords;
    /**
     * Degrees; setClampedAngle is the only reader of minAngle and maxAngle, so the constructor and
     * setAngle can go outside this range.
     */
    private float maxAngle;
    private float minAngle;
    /**
     * Set whenever the angle changes, since the row count and so the vertex and index counts may
     * change; updateVertices then resizes the buffers and clears it.
     */
    private boolean indicesDirty;
    private boolean materialInitialized;
    private boolean modelInitialized;
    /**
     * Copies taken from the RenderModel in initModel; fillGeometry applies their inverse rotations
     * in logo mode.
     */
    private Matrix4 preMatrix = new Matrix4();
    private Matrix4 postMatrix = new Matrix4();
    /**
     * Reset to 0 on material creation and on each texture swap, then counted up to 10 by render;
     * the shader receives it as uFrameCounter.
     */
    private int frameCounter = 0;
    private float shaderAlpha = 1;
    /**
     * lastPinchSpan and lastFingerSlope are baselines taken at ACTION_POINTER_DOWN and advanced on
     * every zoom or rotate step, so each move applies only the change since the previous event.
     */
    private double lastPinchSpan;
    private double lastFingerSlope;
    /**
     * Null until the first two-finger move classifies the gesture; it stays fixed until a pointer
     * goes up or down again.
     */
    private MultiMode multiMode;
    private State state;
    /**
     * touchDownPoint and screenCenter are captured on ACTION_DOWN while selected; a drag adds the
     * finger offset to screenCenter to find where the cap centre should go.
     */
    private double[] touchDownPoint;
    private double[] screenCenter;
    protected OnTouchAreaListener touchAreaListener;
    private long touchDownTime;
    /**
     * Guarded by its own monitor rather than this object, so posting threads never wait on
     * synchronized methods such as setAngleAndUpdate.
     */
    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
    protected boolean logoMode = false;
    /**
     * Direction from the sphere centre to the cap centre; it starts on +Y, matching where
     * fillGeometry puts the cap.
     */
    protected Vector3 rotationCenter = Vector3.Y.clone();
    protected boolean horizontalMirrorImage = false;
    /**
     * The angle argument is in degrees and is not clamped to minAngle/maxAngle. No geometry is
     * built here: that waits for initModel.
     */
    public SphericalStickerModel(String owner, float radius, int segmentsW, int textureWidth,int textureHeight, float textureRadius,double angle,float rotation , float shaderAlpha, ATexture newTexture, boolean logoMode) {
        this.logoMode = logoMode;
        this.textureOwner = owner;
        this.radius = radius;
        this.segmentsW = segmentsW;

        this.texture = newTexture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.textureRadius = textureRadius;
        this.shaderAlpha = shaderAlpha;

        this.generateTexCoords = true;
        this.colorEnabled = false;
        this.rotation = rotation;

        this.indicesDirty = false;
        this.materialInitialized = false;

        this.modelInitialized = false;

        this.minAngle = 5f;
        this.maxAngle = 60f;
        this.state = State.NORMAL;

        this.angleRadians = (float) Math.toRadians(angle);
        Log.i(TAG,"mSegmentsW:" + this.segmentsW + " mAngle:" + angle + " rotation:" + rotation + " :" + hashCode());

        // When the DEBUG flag is set, the cap draws as an opaque white line strip without texture
        // coordinates, to show the mesh.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.generateTexCoords = false;
            this.colorEnabled = true;
            setTransparent(false);
            setColor(0xffffff);
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public ATexture getTexture() {
        return texture;
    }

    public void setShaderAlpha(float alpha) {
        this.shaderAlpha = alpha;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Azimuth of the cap centre in the XZ plane, in degrees: a centre of (0,0,1) gives 90 and
     * (1,0,0) gives 0.
     */
    public float getCenterTheta() {
        return (float) Math.toDegrees(Math.atan2(rotationCenter.z, rotationCenter.x));
    }

    public void setHorizontalMirrorImage(boolean flag) {
        this.horizontalMirrorImage = flag;
    }

    public boolean isHorizontalMirrorImage() {
        return horizontalMirrorImage;
    }

     @Override
     public boolean isLogoMode() {
         return logoMode;
     }

    /**
     * Clamps into [minAngle, maxAngle]; with the defaults, 75 becomes 60 and 2 becomes 5. Any call
     * marks the indices dirty, even when the angle is unchanged.
     */
    protected void setClampedAngle(double angle) {
        Log.i("SphericalSticker","angle:"+angle);
        if (angle >= minAngle && angle <= maxAngle) {
            this.angleRadians = (float) Math.toRadians(angle);
            indicesDirty = true;
        } else if (angle < minAngle) {
            this.angleRadians = (float) Math.toRadians(minAngle);
            indicesDirty = true;
        } else {
            this.angleRadians = (float) Math.toRadians(maxAngle);
            indicesDirty = true;
        }
    }

    /**
     * Sets the cap angle in degrees as given, without the touch limits; the caller rebuilds the
     * vertices and UVs. The row count follows the angle, so the indices are rebuilt too.
     */
    public void setAngle(double angle) {
        this.angleRadians = (float) Math.toRadians(angle);
        indicesDirty = true;
    }

    /**
     * Sets the rotation in degrees; in logo mode it turns the texture lookup, so the caller
     * rebuilds the UVs.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Degrees; it only affects later clamps and does not re-clamp the current angle.
     */
    public void setMinAngle(float degree) {
        minAngle = degree;
    }

    public void setMaxAngle(float degree) {
        maxAngle = degree;
    }

    /**
     * The listener receives the clamped value in degrees, not the requested one. Both vertices and
     * UVs are flagged because the row count feeds each of them.
     */
    public synchronized void setAngleAndUpdate(double angle) {
        setClampedAngle(angle);
        if (touchAreaListener != null) {
            touchAreaListener.onChangeAngle(this, Math.toDegrees(angleRadians));
        }
        setVerticesDirty(true);
        setUVsDirty(true);
    }


    public double getAngle() {
        return Math.toDegrees(angleRadians);
    }

    @Override
    public void initMaterial(){
        if (!materialInitialized) {
            frameCounter = 0;
            materialInitialized = true;
            VertexShader vshader = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShader fshader = new FragmentShader(R.raw.simple_logo_shader){
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1i("uFrameCounter", frameCounter);
                    setUniform1f("uAlpha", shaderAlpha);
                    setUniform1i("uHorizontalMirrorImage", horizontalMirrorImage?1:0);
                    setUniform1i("uTest",                       0);
                }
            };
            Material mat = new Material(vshader,fshader);
            vshader.setNeedsBuild(false);
            fshader.setNeedsBuild(false);
            // Colour influence 0 and a transparent material colour keep the material colour from
            // tinting the texture.
            mat.setColorInfluence(0);
            mat.setColor(Color.TRANSPARENT);
            try {
                mat.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            setMaterial(mat);
        }
    }

    @Override
    public ATexture updateTexture(Context context, int resId) {
        int[] size = StickerFactory.getImageOptions(context,resId);
        float radius =(float) Math.sqrt(size[0] / 2d * size[0] / 2d + size[1] / 2d * size[1] / 2d);
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        texture.shouldRecycle(true);
        textureRadius = radius;
        textureWidth = size[0];
        textureHeight = size[1];
        applyTexture(texture);
        return texture;
    }

    /**
     * Same as the resource form, but the size comes straight from the given bitmap.
     */
    public ATexture updateTexture(Bitmap bitmap) {
        int[] size = new int[]{bitmap.getWidth(),bitmap.getHeight()};
        float radius =(float) Math.sqrt(size[0] / 2d * size[0] / 2d + size[1] / 2d * size[1] / 2d);
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);
        textureRadius = radius;
        textureWidth = size[0];
        textureHeight = size[1];
        applyTexture(texture);
        return texture;
    }

    @Override
    public ATexture updateTexture(String path) {
        int[] size = StickerFactory.getImageOptions(path);
        float radius =(float) Math.sqrt(size[0] / 2d * size[0] / 2d + size[1] / 2d * size[1] / 2d);
        ATexture texture = new Texture("sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);
        textureRadius = radius;
        textureWidth = size[0];
        textureHeight = size[1];
        applyTexture(texture);
        return texture;
    }

    @Override
    public ATexture updateTexture(ATexture t,int textureWidth, int textureHeight) {
        float radius =(float) Math.sqrt(textureWidth / 2d * textureWidth / 2d + textureHeight / 2d * textureHeight / 2d);
        t.shouldRecycle(true);
        this.textureRadius = radius;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        applyTexture(t);
        return t;
    }

    /**
     * Queued so the GL-side changes happen on the render thread at the next render call. The task
     * copies the texture list before removing entries, so it never iterates the list it is
     * changing. It recycles the previous texture and drops it from the TextureManager, recomputes
     * UVs for the new size, and restarts frameCounter.
     */
    private void applyTexture(final ATexture t){
        postTask(new Runnable() {
            @Override
            public void run() {
                ATexture oldTexture = texture;
                for (ATexture tex : new ArrayList<>(getMaterial().getTextureList())) getMaterial().removeTexture(tex);
                try {
                    texture = t;
                    getMaterial().addTexture(texture);
                } catch (ATexture.TextureException aTextureException) {
                    aTextureException.printStackTrace();
                }
                if (oldTexture != null) {
                    oldTexture.shouldRecycle(true);
                    TextureManager.getInstance().removeTexture(oldTexture);
                }
                updateUVs();
                frameCounter = 0;
            }
        });
    }

    /**
     * Wraps into [0,360) for inputs from -360 up, so -30 gives 330 and 370 gives 10. In logo mode
     * only the UVs change; otherwise the object is reoriented about the current centre.
     */
    public void setRotationAndUpdate(float rotation) {
        this.rotation = (rotation + 360) % 360;
        if (touchAreaListener != null) {
            touchAreaListener.onChangeRotation(this, this.rotation);
        }
        if (logoMode) {
            setUVsDirty(true);
        }else {
            setRotationCenter(rotationCenter);
        }
    }

    /**
     * 绕球中心旋转center点
     */
    public void setRotationCenter(Vector3 center) {
        // Logo mode turns +Y onto the centre, then adds 90° about Y. Otherwise the quaternion is
        // built from the centre to +Y and then spun about the centre by -rotation - degree +
        // azimuth. For example, centre (0,0,1) with rotation 0 gives -0 - 90 + 90 = 0°. At an
        // exact pole, degree is 0 and the azimuth atan2(0,0) is 0, so only -rotation remains.
        this.rotationCenter = center.clone();
        if (logoMode){
            Quaternion q = Quaternion.createFromRotationBetween(Vector3.Y,this.rotationCenter);
            q.multiplyLeft(new Quaternion().fromAngleAxis(Vector3.Y,90));
            setOrientation(q);
        }else {
            Log.i("eeeeee","center:"+center);
            Quaternion q = Quaternion.createFromRotationBetween(this.rotationCenter,Vector3.Y);
            float degree = 0;
            if (rotationCenter.x==0&&rotationCenter.z==0&&Math.abs(rotationCenter.y)==1){
                degree = 0;
            }else {
                degree = 90;
            }
            //clockwise:顺时针45°，即逆时针-45°
            q.multiply(new Quaternion().fromAngleAxis(rotationCenter, -rotation-degree+getCenterTheta()));
            setOrientation(q);
        }
    }

    /**
     * Takes one task at a time under the lock and runs it outside the lock, so a task may post
     * more work without deadlock; work posted during the drain runs in the same drain.
     */
    private void runPendingTasks() {
        while(true) {
            Runnable runnable;
            synchronized(this.mTasks) {
                runnable = this.mTasks.poll();
            }

            if(runnable == null) {
                return;
            }

            runnable.run();
        }
    }

    /**
     * LinkedList.offer always accepts, so this returns true.
     */
    private boolean postTask(Runnable r) {
        synchronized(this.mTasks) {
            return this.mTasks.offer(r);
        }
    }

    @Override
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float rotate) {
        return logoMode?null:super.object3DToScreenRect(viewport, rotate);
    }

    @Override
    public void initModel(RenderModel renderModel) {
        if (!modelInitialized) {
            preMatrix = renderModel.getPreMatrix().clone();
            postMatrix = renderModel.getPostMatrix().clone();
            Log.i("vec", "mAngle:" + angleRadians);
            buildGeometry();
            modelInitialized = true;
        }
    }


    /**
     * The five-argument render (Object3D) delegates here, and a parent draws its children here,
     * so the per-frame work runs once a frame whichever form is called.
     */
    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix, Material rtMat) {
        // Draining the queue first lets a texture swap posted since the last frame show in this
        // frame. frameCounter stops at 10.
        runPendingTasks();
        if (frameCounter < 10) {
            frameCounter++;
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, rtMat);
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        this.preMatrix = preMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        this.postMatrix = postMatrix;
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    /**
     * Row count is floor(angle / pi * segmentsW / 2): 64 slices and a 30° cap give floor(5.33) = 5
     * rows, (64+1)*(5+1) = 390 vertices and 64*2*5*3 = 1920 index slots. Below 360/segmentsW
     * degrees (5.625° for 64) the row count is 0 and no triangles are made. The UV array is passed
     * with a stream usage hint, since it is rewritten on angle, texture and logo-mode rotation
     * changes.
     */
    protected void buildGeometry() {
        int vertexCount = 0;
        int numIndices = 0;

        int latSegments = (int) (angleRadians / pi * segmentsW / 2);

        vertexCount = (segmentsW + 1) * (latSegments + 1);

        numIndices = segmentsW * 2 * latSegments * 3;

        float[] vertices = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        int[] indices = new int[numIndices];

        fillGeometry(latSegments, vertices, normals, indices);

        if (generateTexCoords) {
            allocateUVs(latSegments, vertexCount * 2);
        }

        float[] colors = null;

        if (colorEnabled) {
            int numColors = vertexCount * 4;
            colors = new float[numColors];
            for (int c = 0; c < numColors; c += 4) {
                colors[c] = 1;
                colors[c + 1] = 1;
                colors[c + 2] = 1;
                colors[c + 3] = 1;
            }
        }

        setData(vertices, GLES20.GL_STATIC_DRAW, normals,
                GLES20.GL_STATIC_DRAW, uvCoords, GLES20.GL_STREAM_DRAW,
                colors, GLES20.GL_STATIC_DRAW, indices,
                GLES20.GL_STATIC_DRAW, true);

    }
    /**
     * Fills the vertices, normals and triangle indices of the spherical cap spanning angleRadians.
     */
    private void fillGeometry(int latSegments, float[] vertices, float[] normals, int[] indices) {

        int vertexPos = 0;

        int i, row;

        float latMax = angleRadians;

        float px, py, pz;

        int numIndices = 0;

        float normLengthInv = 1.0f / radius;
        /*
          display back to front
         */
        Matrix4 tranMat = new   Matrix4();
        tranMat.rotate(Vector3.Axis.Y, 180);
        final Matrix4 localInvert = tranMat.inverse();
        final Matrix4 preInvert = preMatrix.clone().inverse();
        final Matrix4 postInvert = postMatrix.clone().inverse();
        for (row = 0; row <= latSegments; row++) {
            // longitudeTop is the height along the cap axis and yTop the ring radius at this
            // latitude; both scale with radius.
            float currentLat = latMax * row / latSegments;
            float longitudeTop = radius * (float) Math.cos(currentLat);
            float yTop = radius *(float) Math.sin(currentLat);
            for (i = 0; i <= segmentsW; i++) {
                float lon = 2 * pi * i / segmentsW;

                px = (float) Math.cos(lon) * yTop;
                py = yTop * (float) Math.sin(lon);
                pz = longitudeTop;
                Vector3 v = new Vector3(px,py,pz);

                localInvert.rotateVector(v);
                if (logoMode) {
                    postInvert.rotateVector(v);
                    preInvert.rotateVector(v);
                }
                normals[vertexPos] = (float)v.x * normLengthInv;
                normals[vertexPos + 1] = (float)v.z * normLengthInv;
                normals[vertexPos + 2] = (float)v.y * normLengthInv;

                vertices[vertexPos++] = (float)v.x;
                vertices[vertexPos++] = (float)-v.z;
                vertices[vertexPos++] = (float)v.y;
                // a and b are this row's vertices i and i-1, and c and d are the previous row's
                // i-1 and i. Row 1 (unless it is also the last row) emits only triangle a,b,c,
                // because a,c,d would be degenerate at the centre point. Index slots left unfilled
                // stay 0.
                if (i > 0 && row > 0) {
                    int a = (segmentsW + 1) * row + i;
                    int b = (segmentsW + 1) * row + i - 1;
                    int c = (segmentsW + 1) * (row - 1) + i - 1;
                    int d = (segmentsW + 1) * (row - 1) + i;
                        if (row == latSegments){
                            indices[numIndices++] = a;
                            indices[numIndices++] = b;
                            indices[numIndices++] = c;

                            indices[numIndices++] = a;
                            indices[numIndices++] = c;
                            indices[numIndices++] = d;
                        }else if (row == 1){
                            indices[numIndices++] = a;
                            indices[numIndices++] = b;
                            indices[numIndices++] = c;
                        }else {
                            indices[numIndices++] = a;
                            indices[numIndices++] = b;
                            indices[numIndices++] = c;

                            indices[numIndices++] = a;
                            indices[numIndices++] = c;
                            indices[numIndices++] = d;
                        }
                }

            }
        }
    }

    @Override
    public void setUnselected() {
        state = State.NORMAL;
    }

    /**
     * PRESSED enables dragging and two-finger gestures; setUnselected returns to NORMAL.
     */
    public void setSelected(){
        state = State.PRESSED;
    }


    /**
     * Works in x and y only. It compares the areas of the four triangles formed by p and edges AB,
     * AC, BD and CD with the quadrangle's area split along BC, so corners run A, B, D, C around
     * the outline. For the unit square A(0,0), B(1,0), C(0,1), D(1,1) and p(0.5,0.5), both sums
     * are 1. The tolerance is an absolute 1.0 square unit.
     */
    public static boolean pInQuadrangle(Vector3 A, Vector3 B, Vector3 C, Vector3 D, Vector3 p) {
        double dTriangle = triangleArea(A, B, p) + triangleArea(A, C, p) + triangleArea(B, D, p) + triangleArea(C, D, p);
        double dQuadrangle = triangleArea(A, B, C) + triangleArea(B, C, D);

        Log.i("uuuu", "dTriangle:" + dTriangle + " dQuadrangle:" + dQuadrangle);
        if (Math.abs(dTriangle - dQuadrangle) < 1.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Half the absolute shoelace determinant, ignoring z.
     */
    private static double triangleArea(Vector3 v1, Vector3 v2, Vector3 v3) {
        return Math.abs((v1.x * v2.y + v2.x * v3.y + v3.x * v1.y - v2.x * v1.y - v3.x * v2.y - v1.x * v3.y) / 2);
    }

    @Override
    public boolean contains(int[] viewport, float x,float y,Vector3 screenTouchVec) {
        boolean contain = false;
        if (!logoMode)
            try {
                contain = getCenterPointAngle(screenTouchVec)<=getAngle()*Math.sqrt(2)/2;
            }catch (Exception e){}
        return contain;
    }

    @Override
    public int onAreaTouched(MotionEvent event,RenderModel renderModel,int[] viewport) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == State.PRESSED) {
                    if (touchAreaListener != null) {
                        touchAreaListener.onAreaTouch(this);
                    }
                    Stack<Vector3> point = object3DToScreenRect(viewport, rotation);
                    screenCenter = getScreenRectCenterPoint(point);
                    touchDownPoint = new double[]{event.getX(), event.getY()};
                } else if (state == State.NORMAL) {
                    touchDownTime = System.currentTimeMillis();
                    touchDownPoint = new double[]{event.getX(), event.getY()};
                    return 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == State.PRESSED) {
                    if (screenCenter != null) {
                        double offsetX = event.getX() - touchDownPoint[0];
                        double offsetY = event.getY() - touchDownPoint[1];
                        double pointX = screenCenter[0] + offsetX;
                        double pointY = screenCenter[1] + offsetY;
                        // The touch position plus the finger offset is unprojected. Only a
                        // two-point result is used, and its second point becomes the new centre
                        // once converted to a unit vector in the parent frame.
                        Stack<Vector3> result = renderModel.screenPointTo3D(pointX, pointY, viewport);
                        if (result != null && result.size() == 2) {
                            Vector3 vec3 = result.get(1).clone();
                            transformVector(vec3);
                            //当有明显的平移时,set新的旋转中心
                            if (offsetX != 0 || offsetY != 0) {
                                setRotationCenter(vec3);
                            }
                            // Recomputes the model matrix at once, so projections later in the
                            // same gesture see the new orientation.
                            calculateModelMatrix(getParentMatrix());
                            if (touchAreaListener != null) {
                                touchAreaListener.onChangeRotationCenter(this, vec3);
                            }
                        }
                    }
                    break;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - touchDownTime < 300
                            && distanceFromPoint(event, touchDownPoint[0], touchDownPoint[1]) < 10) {
                        Stack<Vector3> result = renderModel.screenPointTo3D(event.getX(), event.getY(), viewport);
                        if (result != null && result.size()>0&& contains(viewport,event.getX(),event.getY(),result.size()==2?result.get(1):null)) {
                            state = State.PRESSED;
                            if (touchAreaListener != null) {
                                touchAreaListener.onAreaTouch(this);
                                touchAreaListener.onSelected(this);
                            }
                        }
                    }
                }
                return 2;
            default:
                return 1;
        }
        return 1;
    }

    /**
     * Straight-line distance in pixels between the event and the given point.
     */
    private double distanceFromPoint(MotionEvent event, double baseX, double baseY) {
        double distance = 0;
        try {
            double lengthX = event.getX() - baseX;
            double lengthY = event.getY() - baseY;
            distance = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * NORMAL is unselected; PRESSED is selected and is the only state that accepts drags and
     * two-finger gestures.
     */
    public enum State {
        NORMAL, PRESSED
    }

    private enum MultiMode {
        ZOOM, ROTATION
    }


    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        if (state == State.NORMAL) {
            return false;
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    lastPinchSpan = fingerSpan(event);
                    lastFingerSlope = fingerSlope(event);
                    multiMode = null;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    if (multiMode == null) {
                        double distanceFactor = fingerSpan(event) / lastPinchSpan;
                        double slopeFringe = Math.toDegrees(Math.atan(fingerSlope(event)))
                                / Math.toDegrees(Math.atan(lastFingerSlope));
                        if (Math.abs(distanceFactor - 1) > Math.abs(slopeFringe - 1)) {
                            multiMode = MultiMode.ZOOM;
                            zoom(event);
                        } else {
                            multiMode = MultiMode.ROTATION;
                            rotateByFingers(event);
                        }
                    } else {
                        if (multiMode == MultiMode.ZOOM) {
                            zoom(event);
                        } else {
                            rotateByFingers(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    multiMode = null;
                    break;
                }

            }
        }
        return true;
    }

    /**
     * Scales the cap angle by the span ratio, so 30° with the span going 100→150 asks for 45°. The
     * 180 cap is then narrowed again by setAngleAndUpdate's clamp.
     */
    private void zoom(MotionEvent event) {
        double distance = fingerSpan(event);
        double nextAngle = distance / lastPinchSpan * getAngle();
        if (nextAngle > 180) {
            nextAngle = 180;
        }
        setAngleAndUpdate(nextAngle);
        lastPinchSpan = distance;
    }

    /**
     * The line angle from atan lies in [-90,90], so steps are within (-180,180). A jump past 120°,
     * as when the finger line crosses vertical (89° to -89° gives -178), is ignored, but the
     * baseline still moves so the next step is normal.
     */
    private void rotateByFingers(MotionEvent event) {
        double fingerSlope = fingerSlope(event);
        double offset = Math.toDegrees(Math.atan(fingerSlope)) - Math.toDegrees(Math.atan(lastFingerSlope));
        if (Math.abs(offset) <= 120) {
            setRotationAndUpdate((float) (offset + getRotation()));
        }
        lastFingerSlope = fingerSlope;
    }

    private double fingerSpan(MotionEvent event) {
        double distance = 0;
        try {
            double lengthX = event.getX(0) - event.getX(1);
            double lengthY = event.getY(0) - event.getY(1);
            distance = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Slope of the line through the first two pointers; vertical fingers give ±Infinity, which
     * atan turns into ±90°.
     */
    private float fingerSlope(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        return (y1 - y0) / (x1 - x0);
    }

    /**
     * Changes the given vector in place and returns it. The inverse parent rotation brings a
     * world-space point into the parent frame, and normalising makes it a direction from the
     * sphere centre. With no parent matrix the vector comes back untouched.
     */
    public Vector3 transformVector(Vector3 vec3) {
        //需要clone()不传引用
        Log.i("xym","cccc:"+getParentMatrix());
        if (getParentMatrix() != null) {
            getParentMatrix().clone().inverse().rotateVector(vec3);
            vec3.normalize();
        }
        return vec3;
    }

    @Override
    public void updateVertices() {
        int vertexCount = 0;
        int numIndices = 0;

        int latSegments = (int) (angleRadians / pi * segmentsW / 2);

        vertexCount = (segmentsW + 1) * (latSegments + 1);

        numIndices = segmentsW * 2 * latSegments * 3;

        float[] vertices = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        int[] indices = new int[numIndices];

        fillGeometry(latSegments, vertices, normals, indices);


        FloatBuffer vbbVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vbbVertices.put(vertices).position(0);

        if (!indicesDirty) {
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), vbbVertices, 0);
        }else {
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), vbbVertices, 0, true);
            mGeometry.setVertices(vertices, true);

            IntBuffer vbbIndices = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            vbbIndices.put(indices).position(0);
            mGeometry.changeBufferData(mGeometry.getIndexBufferInfo(), vbbIndices, 0,true);
            mGeometry.setNumIndices(indices.length);

            indicesDirty = false;
        }
    }

    @Override
    public void updateUVs() {
        int latSegments = (int) (angleRadians / pi * segmentsW / 2);
        int vertexCount = (segmentsW + 1) * (latSegments + 1) * 2;

        allocateUVs(latSegments, vertexCount);

        FloatBuffer vbb = ByteBuffer.allocateDirect(uvCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vbb.put(uvCoords);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), vbb, 0,true);
    }

    private void allocateUVs(int latSegments,int uvPointCount) {
        uvCoords = new float[uvPointCount];
        computeUVs(latSegments);
    }

    /**
     * Polar mapping: the cap centre samples the image centre, and the pixel distance grows
     * linearly from 0 to textureRadius at the rim. For a 200x100 image (radius ≈ 111.8) the rim
     * point in the corner direction, about 26.57°, gives u = (100 + 100) / 200 = 1 and v = (50 +
     * 50) / 100 = 1, so the image corners touch the rim. Logo mode shifts the lookup angle by
     * rotation+90°, turning the image without moving the mesh.
     */
    private void computeUVs(int latSegments) {
        int uvIndex = 0;
        for (int row = 0; row <= latSegments; ++row) {
            double currentLat = ((double) row / (double) latSegments) * angleRadians;
            double longitudeTop = Math.cos(currentLat);
            double yTop = Math.sin(currentLat);


            for (int i = 0; i <= segmentsW; ++i) {
                double lon = (double) i / segmentsW * (2 * pi);
                double px = Math.cos(lon) * yTop;
                double py = Math.sin(lon) * yTop;
                double pz = longitudeTop;
                Vector3 v = new Vector3(px,py,pz);
                double theta = 0;
                if (logoMode) {
                    theta = Math.atan2(v.y, v.x)-Math.toRadians(rotation+90);
                }else {
                    theta = Math.atan2(v.y, v.x);
                }
                double rou = currentLat/angleRadians*textureRadius;
                double u = Math.cos(theta)*rou+textureWidth/2d;
                double v2 = Math.sin(theta)*rou+textureHeight/2d;
                uvCoords[uvIndex++] = (float)u/(float)textureWidth;
                uvCoords[uvIndex++] = (float)v2/(float)textureHeight;
            }
        }
    }


    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        touchAreaListener = listener;
    }

    /**
     * Callbacks receive the clamped angle in degrees, the wrapped rotation in degrees, and the new
     * centre as a unit vector in the parent frame. onAreaTouch fires on a selected press and on
     * selection; onSelected fires only on selection.
     */
    public interface OnTouchAreaListener {
        void onAreaTouch(ITouchArea area);

        void onChangeAngle(ITouchArea area, double angle);

        void onChangeRotation(ITouchArea area, double rotation);

        void onChangeRotationCenter(ITouchArea area, Vector3 center);

        void onSelected(ITouchArea area);
    }

}
