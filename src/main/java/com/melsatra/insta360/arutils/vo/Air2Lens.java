/*
 * Sets up a fisheye lens with field of view 214, blend width 10 and its own quartic mapping
 * coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class Air2Lens extends FishEyeLensBase {

    public Air2Lens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,214, 10f);
        double a = 0.0;
        double b = 0.016899999231100082;
        double c = -1.8188999891281128 * Math.pow(10, -5);
        double d = 2.482800006866455 * Math.pow(10, -7);
        double e = -2.6403000354766846 * Math.pow(10, -9);
        // Highest power first, as map expects; with a = 0, map(0) returns 0.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "Air2 LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
