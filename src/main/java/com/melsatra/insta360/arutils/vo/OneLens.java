/*
 * Sets up a fisheye lens with field of view 210, blend width 20 and its own quartic mapping
 * coefficients.
 */
package com.melsatra.insta360.arutils.vo;

import com.melsatra.insta360.arutils.utils.Insta360Log;

public class OneLens extends FishEyeLensBase {

    public OneLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 20f);

        double a = -2.8073999881744385 * Math.pow(10, -3);
        double b = 2.4316999912261963 * Math.pow(10, -2);
        double c = -5.045000076293945 * Math.pow(10, -5);
        double d = 1.1095000505447388 * Math.pow(10, -6);
        double e = -8.856800079345703 * Math.pow(10, -9);
        // Highest power first, as map reads them; map(0) returns a, about -0.0028, and b near
        // 0.0243 sets the slope there.
        mapParams = new double[]{e, d, c, b, a};
        Insta360Log.i("ARLOG", "ONE LEN lenVersion:" + lenVersion + " offsetVersion:" + offsetVersion);
    }
}
