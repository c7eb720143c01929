/*
 * Stand-in for the phone's android.graphics.Matrix, over Robolectric's legacy graphics (the only
 * graphics on this host: its native graphics runtime has no Linux arm64 build). The legacy matrix
 * gets one case wrong: set(m) with the matrix itself reset it to the identity before copying from
 * itself, where a phone copies the matrix onto itself and leaves it as it was. uCrop's image view
 * hands its own matrix to setImageMatrix, which sets it from itself, so its scale was lost.
 */
package stubs.robolectric.graphics;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

@Implements(Matrix.class)
public class ShadowStandInMatrix extends ShadowLegacyMatrix {

    @RealObject
    private Matrix realMatrix;

    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src == realMatrix) {
            return;
        }
        super.set(src);
    }
}
