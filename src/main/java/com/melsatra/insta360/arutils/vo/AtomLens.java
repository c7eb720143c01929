/*
 * Sets up a fisheye lens with field of view 220, blend width 10 and its own quartic coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class AtomLens extends FishEyeLensBase {

    public AtomLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,220, 10f);

        double a = -0.0025;
        double b = 0.0169;
        double c = -3.6790 * Math.pow(10, -5);
        double d = 6.7575 * Math.pow(10, -7);
        double e = -4.1093 * Math.pow(10, -9);
        // Highest power first; the nonzero constant a makes map(0) return -0.0025.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "Atom LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
