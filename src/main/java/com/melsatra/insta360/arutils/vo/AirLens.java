/*
 * Sets up a fisheye lens with field of view 200, blend width 10 and its own quartic mapping
 * coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class AirLens extends FishEyeLensBase {

    public AirLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,200, 10f);

        double a=0.0;
        double b=0.016599999740719795;
        double c=-1.129699945449829*Math.pow(10,-5);
        double d=1.3324999809265137 * Math.pow(10,-7);
        double e = -2.015000104904175*Math.pow(10,-9);
        // Order is highest power first, matching map; a = 0 gives map(0) = 0.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "Air LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
