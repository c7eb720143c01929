/*
 * Sets up a fisheye lens with field of view 220, blend width 25 and its own quartic coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class HongjingLens extends FishEyeLensBase {

    public HongjingLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,220, 25f);

        double a = 0.0;
        double b = 0.0169;
        double c = -3.77 * Math.pow(10, -5);
        double d = 6.883 * Math.pow(10, -7);
        double e = -4.166 * Math.pow(10, -9);
        // Highest power first; map(10) works out to about 0.1659, mostly from the linear term
        // 0.169.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "HJ LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
