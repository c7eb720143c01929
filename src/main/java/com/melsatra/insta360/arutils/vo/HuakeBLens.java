/*
 * Sets up a fisheye lens with field of view 236, blend width 30 and its own quartic coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class HuakeBLens extends FishEyeLensBase {

    public HuakeBLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,236, 30f);

        double a = 0.0007;
        double b = 0.0183;
        double c = 8.474 * Math.pow(10, -6);
        double d = -5.955 * Math.pow(10, -7);
        double e = 1.014 * Math.pow(10, -9);
        // Highest power first, as map reads them; map(0) returns the constant 0.0007.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "华科B端LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
