package org.rajawali3d.primitives;

import java.util.Stack;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Ray;
import org.rajawali3d.math.vector.Vector3;

/**
 * Sphere that can turn a screen point into the points where its ray crosses the sphere, and a
 * texture coordinate into the point of the sphere that carries it. It keeps the view-projection
 * matrix of its last draw for the first.
 */
public class PickingSphere extends Sphere {

    private final float radius;
    /**
     * A copy of the view-projection matrix from the last draw, so pickVertices can run between
     * draws.
     */
    private final Matrix4 vpMatrix = new Matrix4();

    public PickingSphere(float radius, int segmentsW, int segmentsH) {
        super(radius, segmentsW, segmentsH);
        this.radius = radius;
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        // A draw without a matrix keeps the previous one.
        if (vpMatrix != null) {
            // Copied, not kept, so later changes to the caller's matrix do not move the picking.
            this.vpMatrix.setAll(vpMatrix);
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }

    /**
     * The points, nearest first, where the ray through the screen point (in pixels of the
     * viewport x, y, width, height) crosses the sphere; empty when it misses, null when the
     * viewport is missing.
     */
    public synchronized Stack<Vector3> pickVertices(double screenX, double screenY, int[] viewport) {
        // The viewport must be {x, y, width, height}.
        if (viewport == null || viewport.length < 4) {
            return null;
        }
        // Pixels become 0..1 of the viewport. Example: viewport {0, 0, 1920, 1080} and point (960,
        // 540) give (0.5, 0.5), the ray through the center.
        Ray ray = Ray.fromScreen((screenX - viewport[0]) / viewport[2], (screenY - viewport[1]) / viewport[3], vpMatrix);
        Stack<Vector3> picked = new Stack<>();
        Vector3[] points = Ray.intersectSphere(ray, getPosition(), radius);
        if (points != null) {
            for (Vector3 point : points) {
                picked.add(point);
            }
        }
        return picked;
    }

    /**
     * The point, in the sphere's own coordinates, whose texture coordinate is (u, v): u runs
     * against the longitude (the sphere's texture coordinates go from 1 to 0 around it), v from
     * the top pole (0) to the bottom one (1).
     */
    public Vector3 uvToVector(float u, float v) {
        // u = 0.75 and v = 0.5 give longitude π/2 and latitude π/2, so the point is about (0, 0,
        // radius). v = 0 gives (0, radius, 0), the top pole.
        double longitude = 2 * Math.PI * (1 - u);
        double latitude = Math.PI * v;
        double ring = radius * Math.sin(latitude);
        return new Vector3(ring * Math.cos(longitude), radius * Math.cos(latitude), ring * Math.sin(longitude));
    }
}
