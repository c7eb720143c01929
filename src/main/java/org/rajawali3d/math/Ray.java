package org.rajawali3d.math;

import org.rajawali3d.math.vector.Vector3;

/**
 * A ray through the scene, built from a point on the screen, and its crossings with a sphere.
 */
public class Ray {

    public final Vector3 origin;
    public final Vector3 direction;

    public Ray(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
        // The caller's vector is normalized in place and kept, not copied. intersectSphere needs a
        // unit direction.
        this.direction.normalize();
    }

    /**
     * Unprojects a screen point given in 0..1 of the viewport (y down) on the near and far planes
     * with the inverse of the view-projection matrix.
     */
    public static Ray fromScreen(double normX, double normY, Matrix4 vpMatrix) {
        Matrix4 inverse = vpMatrix.clone().inverse();
        double ndcX = normX * 2.0 - 1.0;
        // Screen y runs down and NDC y runs up, so y is flipped. normY 0 gives 1 and normY 1 gives
        // -1.
        double ndcY = 1.0 - normY * 2.0;
        // NDC z of -1 is the near plane and 1 is the far plane. The ray runs from the near point
        // toward the far one.
        Vector3 near = new Vector3(ndcX, ndcY, -1.0).project(inverse);
        Vector3 far = new Vector3(ndcX, ndcY, 1.0).project(inverse);
        return new Ray(near, far.subtract(near));
    }

    /**
     * Returns the points where the ray crosses the sphere, nearest first, or null when it misses.
     */
    public static Vector3[] intersectSphere(Ray ray, Vector3 center, double radius) {
        Vector3 oc = Vector3.subtractAndCreate(ray.origin, center);
        double b = oc.dot(ray.direction);
        double c = oc.dot(oc) - radius * radius;
        // With |d| = 1 the quadratic t² + 2bt + c = 0 needs no leading term, and this is a quarter
        // of its discriminant. Example: origin (0,0,-5), d (0,0,1), center 0, radius 1 give b =
        // -5, c = 24, disc = 1, t = 4 and 6.
        double disc = b * b - c;
        if (disc < 0) {
            return null;
        }
        double root = Math.sqrt(disc);
        // root >= 0, so t0 <= t1. A tangent ray gives the same point twice.
        double t0 = -b - root;
        double t1 = -b + root;
        return new Vector3[]{pointAt(ray, t0), pointAt(ray, t1)};
    }

    private static Vector3 pointAt(Ray ray, double t) {
        return Vector3.addAndCreate(ray.origin, Vector3.multiplyAndCreate(ray.direction, t));
    }
}
