/*
 * Stand-in for the phone's android.graphics.Matrix (Skia's): Robolectric's legacy matrix, except
 * that setting a matrix from itself keeps it, as on a device. The legacy shadow clears the matrix
 * before it copies the source, so m.set(m) left the identity; uCrop's image view sets its current
 * matrix from itself after each move, zoom and turn of the picture.
 */
package stubs.robolectric.graphics;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

@Implements(value = Matrix.class, isInAndroidSdk = false)
public class ShadowSelfSetMatrix extends ShadowLegacyMatrix {

    @RealObject
    private Matrix realMatrix;

    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src != realMatrix) {
            super.set(src);
        }
    }
}
