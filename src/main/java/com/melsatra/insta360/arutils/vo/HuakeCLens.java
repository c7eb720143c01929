/*
 * Sets up a fisheye lens with field of view 210, blend width 25 and its own quartic coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class HuakeCLens extends FishEyeLensBase {

    public HuakeCLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,210, 25f);

        double a = 0.0004;
        double b = 0.0192;
        double c = -7.897 * Math.pow(10, -6);
        double d = -1.045 * Math.pow(10, -7);
        double e = -2.494 * Math.pow(10, -9);
        // Highest power first, as map reads them; map(0) returns the constant 0.0004.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "C端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
