/*
 * Builds a sphere mesh whose vertices each carry two texture coordinates and a pair of blend
 * weights, so that two fisheye lens images can be sampled and mixed. The constructor lays out a
 * rows-by-columns vertex grid with triangle indices. It then fills UVs either from each lens's
 * projection model or from a SeamlessWorker lookup, and both paths walk vertices in the same
 * row-major order as the mesh. The pre and post matrices rotate every sampling direction, and
 * updateUVs recomputes coordinates after they change. uvToVector runs the lens projection
 * backwards, and pickVertices intersects a screen ray with the sphere.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.MathUtil;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class StitchSphere extends DualUvGeometry {
    /**
     * This is a float approximation of pi. It is used for both the mesh angles and the UV angles,
     * so their sample positions match.
     */
    private final float PI = 3.1415927f;
    private FishEyeMode fishEyeMode;
    /**
     * The radius sizes the mesh and is also used for ray picking and for scaling the points
     * returned by uvToVector.
     */
    private float radius;

    private boolean withUVs;
    private boolean withColors;
    private SeamlessWorker seamlessWorker;
    /**
     * Applied to every sampling direction before any lens lookup. The setters only store the
     * matrix, so new values take effect at the next updateUVs.
     */
    private Matrix4 preMatrix;
    private Matrix4 postMatrix;

    public void setPreMatrix(Matrix4 preMatrix) {
        this.preMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.postMatrix = postMatrix;
    }

    public StitchSphere(float radius, int widthSegments, int heightSegments, FishEyeMode fishEyeMode,Matrix4 preMatrix,Matrix4 postMatrix,SeamlessWorker seamlessWorker) {
        this(radius, widthSegments, heightSegments, true, false, fishEyeMode,preMatrix,postMatrix,seamlessWorker);

    }

    public StitchSphere(float radius, int widthSegments, int heightSegments, boolean uvs, boolean colors, FishEyeMode fishEyeMode, Matrix4 preMatrix, Matrix4 postMatrix, SeamlessWorker seamlessWorker) {
        super(widthSegments, heightSegments);
        this.seamlessWorker = seamlessWorker;
        this.fishEyeMode = fishEyeMode;
        this.preMatrix = preMatrix;
        this.postMatrix = postMatrix;
        this.radius = radius;
        withUVs = uvs;
        withColors = colors;

        // In debug mode the sphere is drawn as a white line strip without UVs, regardless of the
        // arguments.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            withUVs = false;
            withColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        generateMesh();
    }

    /**
     * A null mode is ignored. The new mode is only used once UVs are rebuilt.
     */
    public void setMode(FishEyeMode fishEyeMode) {
        if (fishEyeMode != null) {
            this.fishEyeMode = fishEyeMode;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * For example, columns 4 and rows 3 give 5*4=20 vertices. Rows 1 and 3 touch the poles and
     * yield one triangle per column, while row 2 yields two. That makes 16 triangles and 48
     * indices, which equals (4*2)*(3-1)*3.
     */
    private void generateMesh() {

        //顶点数(columns +1) * (row+1)
        int numVertices = (columns + 1) * (rows + 1);
        int numIndices = ((columns * 2) * (rows - 1)) * 3; //三角形个数*3=索引个数

        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];

        int[] indices = new int[numIndices];

        int index = 0;
        int indx = 0;

        float r = 1.0f / radius;
        for (int y = 0; y <= rows; y++) {
            float vv = y * PI / rows;
            // Row 0 has sp = -radius and sr = 0. The stored Y is -sp, so row 0 collapses to the
            // top pole at (0, radius, 0), and row `rows` collapses to the bottom pole.
            float sp = - radius * (float) Math.cos(vv);
            float sr = radius * (float) Math.sin(vv);

            for (int x = 0; x <= columns; x++) {
                // Column `columns` repeats column 0's position but is a separate vertex, so the
                // texture seam can carry u values at both ends.
                float uv = 2 * x * PI / columns;

                float cx = sr * (float) Math.cos(uv);
                float cy = sr * (float) Math.sin(uv);

                normals[index] = cx * r;
                vertices[index++] = cx;
                normals[index] = sp * r;
                vertices[index++] = -sp;
                normals[index] = cy * r;
                vertices[index++] = cy;

                // 生成三角形
                if (x > 0 && y > 0) {
                    int prePIX = (columns + 1) * y + x - 1;//当前行的左边索引
                    int preCIX = (columns + 1) * (y - 1) + x - 1;//上一行的左边索引
                    int currentPIX = (columns + 1) * (y - 1) + x;//上一行的右边索引

                    int currentCIX = (columns + 1) * y + x;//当前行当前x的索引
                    // The last row and the first row touch a pole where neighbouring vertices
                    // coincide. Only the triangle with non-degenerate area is emitted there.
                    if (y == rows) {
                        indices[indx++] = currentCIX;
                        indices[indx++] = preCIX;
                        indices[indx++] = currentPIX;
                    } else if (y == 1) { //如果是第一行

                        indices[indx++] = currentCIX;
                        indices[indx++] = prePIX;
                        indices[indx++] = preCIX;
                    } else {
                        //不是第一行 也不是最后一行 两个三角形
                        indices[indx++] = currentCIX;
                        indices[indx++] = prePIX;
                        indices[indx++] = preCIX;

                        indices[indx++] = currentCIX;
                        indices[indx++] = preCIX;
                        indices[indx++] = currentPIX;
                    }
                }
            }
        }

        // UVs must be filled before setData, because leftUVs is handed over there.
        if (withUVs) {
            createUVs();
        }
        final float[] colors;
        if (withColors) {
            int numColors = numVertices * 4;
            colors = new float[numColors];
            for (int i = 0; i < numColors; i += 4) {
                colors[i] = 1.0f;//r
                colors[i + 1] = 1.0f;//g
                colors[i + 2] = 1.0f;//b
                colors[i + 3] = 1.0f;
            }
        } else {
            colors = null;
        }
        setData(vertices, normals, leftUVs, colors, indices, true);
        createBuffers();
    }

    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        Log.i("xym", "createUVs begin");
        if (!seamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            // Lens 1 is sampled unrotated and writes the blend weights. Lens 0 is sampled through
            // a 180° turn about Z and fills rightUVs only.
            IFishEyeLens leftLens = fishEyeMode.getLens(1);//左边镜头
            Matrix4 matrix4 = new Matrix4();
            fillUVs(matrix4, leftLens, leftUVs, true);
            Matrix4 matrix = new Matrix4();
            IFishEyeLens rightLens = fishEyeMode.getLens(0);
            matrix.rotate(Vector3.Axis.Z, 180);
            fillUVs(matrix, rightLens, this.rightUVs, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long currentTimeMillis = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker", " create uv:" + (System.currentTimeMillis() - currentTimeMillis) + " MS");
        }
    }

    /**
     * Each direction is mapped to equirectangular coordinates, and SeamlessWorker then gives the
     * lens UVs and weight. For example, a direction (1, 0, 0) gives phi=π/2 and theta=0, so u=1
     * and v=0.5.
     */
    private void createSeamlessUVs() {
        int uvIndex = 0;
        int rightIndex = 0;
        int alpha = 0;
        for (int y = 0; y <= rows; y++) {
            double beta = (double) y / rows * PI;
            double cosBeta = Math.cos(beta);
            double sinBeta = Math.sin(beta);
            for (int x = 0; x <= columns; x++) {
                double alpha2 = (double) x / columns * PI * 2;
                double px = sinBeta * Math.cos(alpha2);
                double py = sinBeta * Math.sin(alpha2);
                double pz = cosBeta;
                Vector3 vector = new Vector3(px, py, pz);
                preMatrix.rotateVector(vector);
                postMatrix.rotateVector(vector);
                double phi = Math.atan2(Math.sqrt(vector.x * vector.x + vector.y * vector.y), vector.z);
                double theta = (Math.atan2(vector.y, vector.x) + PI * 2) % (PI * 2);
                // theta is wrapped into [0, 2π), so u falls in (0, 1] and decreases as the angle
                // grows.
                float u = 1 - (float) theta / (PI * 2);
                float v = (float) ((phi + PI) % PI) / PI;
                //得到左镜头uv
                float[] leftMap = seamlessWorker.leftMap(u, v);

                leftUVs[uvIndex++] = leftMap[0];
                leftUVs[uvIndex++] = leftMap[1];

                float[] rightMap = seamlessWorker.rightMap(u, v);

                rightUVs[rightIndex++] = rightMap[0];
                rightUVs[rightIndex++] = rightMap[1];
                // 得到混合权重
                float[] leftAlpha = seamlessWorker.leftAlphaMap(u, v);
                float l = MathUtil.weightCurve(leftAlpha[0]);
                blendAlphas[alpha++] = l;
                // The two weights always sum to 1, so the lenses blend without changing
                // brightness.
                blendAlphas[alpha++] = 1 - l;
            }
        }
    }

    /**
     * Writes into whichever array is passed, so the second call from createUVs fills rightUVs
     * despite the parameter name. The adjust matrix turns the lens axis toward +Z and then undoes
     * the lens's calibrated pitch, yaw and roll.
     */
    private void fillUVs(Matrix4 extraRotateMatrix, IFishEyeLens lens, float[] leftUVs, boolean fillBlend) {
        Matrix4 anotherAdjustMatrix = new Matrix4();
        anotherAdjustMatrix.rotate(Vector3.Y, -90);
        anotherAdjustMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        anotherAdjustMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        anotherAdjustMatrix.rotate(Vector3.X, -lens.getRollAngle());

        int uvIndex = 0;
        int alpha = 0;
        for (int y = 0; y <= rows; y++) {
            double beta = (double) y / rows * PI;
            double cosBeta = Math.cos(beta);
            double sinBeta = Math.sin(beta);
            for (int x = 0; x <= columns; x++) {
                double alpha2 = (double) x / columns * PI * 2;
                double px = sinBeta * Math.cos(alpha2);
                double py = sinBeta * Math.sin(alpha2);
                double pz = cosBeta;
                Vector3 vector = new Vector3(px, py, pz);
                preMatrix.rotateVector(vector);
                postMatrix.rotateVector(vector);
                extraRotateMatrix.rotateVector(vector);
                anotherAdjustMatrix.rotateVector(vector);
                // phi is the angle from the lens axis (+Z after adjustment), in radians.
                double phi = Math.atan2(Math.sqrt(vector.x * vector.x + vector.y * vector.y), vector.z);
                if (fillBlend) {
                    float blend = blendWeight(lens.getBlendWidth(), (float) phi);
                    blendAlphas[alpha++] = blend;
                    blendAlphas[alpha++] = 1 - blend;
                }

                double theta = Math.atan2(vector.y, vector.x);
                double r = phi / Math.PI * 180f;

                // 通过换算关系计算处在镜头图上的点到镜头中心的距离
                double newLenR = lens.map(r) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();

                // 通过换算关系计算映射到镜头图的点坐标
                double x2 = newLenR * Math.cos(theta) + lens.getCenterX();
                double y2 = newLenR * Math.sin(theta) + lens.getCenterY();
                // Pixel positions are divided by the full source image size, giving UVs into the
                // shared texture.
                leftUVs[uvIndex++] = (float) x2 / lens.getOriginWidth();
                leftUVs[uvIndex++] = (float) y2 / lens.getOriginHeight();
            }
        }
    }

    /**
     * 镜头图融合的权重<br>
     */
    private float blendWeight(float blendWidthDegree, float r) {
        // 权重 = (blendWidth / 2 + (90 - (angle / pi * 180))) / blendWidth
        //将弧度转换为角度
        float v = blendWidthDegree / 2 + 90 - (float) (r / Math.PI * 180);
        float weight = Math.min(1, v / blendWidthDegree);
        weight = Math.max(0, weight);

        return MathUtil.weightCurve(weight);
    }

    /**
     * Returns null when there is no geometry or no viewport, and an empty stack when the ray
     * misses. vportArr[2] and vportArr[3] are the viewport width and height used to normalize the
     * screen point.
     */
    public synchronized Stack<Vector3> pickVertices(double screenX, double screenY,
                                                    int[] vportArr) {
        if (mGeometry == null || mGeometry.getNumVertices() <= 0 || vportArr == null) {
            return null;
        }
        org.rajawali3d.math.Ray ray = org.rajawali3d.math.Ray.fromScreen(screenX / (double) vportArr[2], screenY
                / (double) vportArr[3], mVPMatrix);

        Stack<Vector3> pickedVertice = new Stack<>();

        Vector3[] positions = org.rajawali3d.math.Ray.intersectSphere(ray, getPosition(), radius);

        if (positions != null) {
            for (Vector3 vector : positions) {
                pickedVertice.add(vector);
            }
        }

        return pickedVertice;
    }

    /**
     * @param u (像素点/原始图片宽)
     * @param v (像素点/原始图片高)
     * @return 返回 -1 表示找不到
     */
    private int nearestLensIndex(float u, float v) {
        double minRadius = Double.MAX_VALUE;
        int index = -1;
        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            double distance = lensRadius(u, v, fishEyeMode.getLens(i));
            if (distance < minRadius) {
                minRadius = distance;
                index = i;
            }
        }
        return index;
    }

    /**
     * 点距离镜头圆心的距离，换句话说，该像素在镜头图中的半径
     */
    private double lensRadius(float u, float v, IFishEyeLens lens) {
        // For example, u=0.5 and v=0.5 on a 2000×1000 image with center (500, 500) give an offset
        // of (500, 0) and a radius of 500.
        float cx = u * lens.getOriginWidth();
        float cy = v * lens.getOriginHeight();
        float x = cx - lens.getCenterX();
        float y = cy - lens.getCenterY();
        return Math.sqrt(x * x + y * y);
    }

    //根据r求角度
    private double inverseLensAngle(IFishEyeLens lens, double expectRadius) {
        double min = 0f;
        double max = lens.getFieldOfView() / 2;
        //用二分法求解(binary)
        while (min <= max) {
            double ave = (min + max) / 2;
            double newLensR = lens.map(ave) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
            if (Math.abs(newLensR - expectRadius) < 0.0001) {
                return ave;
            }
            if (newLensR < expectRadius) {
                // The tiny step keeps the interval shrinking, so the loop ends even when the
                // midpoint repeats.
                min = ave + 0.00000001;
            } else {
                max = ave - 0.00000001;
            }
        }
        return 0;
    }

    /**
     * @param u (像素点/原始图片宽)
     * @param v (像素点/原始图片高)
     */
    public Vector3 uvToVector(float u, float v) {
        Log.i("fffff", "uv:" + u + ";" + v);
        int lensIndex = nearestLensIndex(u, v);
        if (lensIndex == -1) {
            return null;
        }
        IFishEyeLens lens = fishEyeMode.getLens(lensIndex);
        double radius1 = lensRadius(u, v, lens);
        Log.i("fffff", "radius:" + radius1);
        //求解theta,phi
        //1. u 转换像素点
        //2. 得到相对于中心点的坐标点
        //3.通过arctan得到该点辐角
        double theta = Math.atan2(v * lens.getOriginHeight() - lens.getCenterY(), u * lens.getOriginWidth() - lens.getCenterX());
        Log.i("sssssss", " theta:" + theta);
        //求phi通过radius1
        //calc angle
        double angle = inverseLensAngle(lens, radius1);
        double phi = Math.toRadians(angle);

        Log.i("sssssss", "phi:" + phi + " r:" + radius1);

        float z = radius * (float) Math.cos(phi);
        //球面坐标转空间直角坐标
        float temp = radius * (float) Math.sin(phi);
        float x = temp * (float) Math.cos(theta);
        float y = temp * (float) Math.sin(theta);

        Vector3 vector3 = new Vector3(x, y, z);
        Log.i("sssssss", " x:" + x + " y :" + y + " z:" + z);
        //另一个微调矩阵
        Matrix4 anotherAdjustMatrix = new Matrix4();
        anotherAdjustMatrix.rotate(Vector3.Y, -90);
        anotherAdjustMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        anotherAdjustMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        anotherAdjustMatrix.rotate(Vector3.X, -lens.getRollAngle());
        //求出逆矩阵
        anotherAdjustMatrix.inverse();
        anotherAdjustMatrix.rotateVector(vector3);

        Matrix4 extraRotateMatrix = new Matrix4();
        // This matches createUVs, where lens 0 is sampled through a 180° Z rotation.
        if (lensIndex == 0) {
            extraRotateMatrix.rotate(Vector3.Axis.Z, 180);
        }

        extraRotateMatrix.inverse();
        extraRotateMatrix.rotateVector(vector3);
        return vector3;
    }


}
