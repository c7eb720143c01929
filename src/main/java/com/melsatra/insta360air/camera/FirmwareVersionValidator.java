/*
 * Accepts a release name made of a or m in either case, one digit, a dot, digits, an underscore,
 * digits, then _PCBv, a digit, a dot and digits, e.g. "A1.2_34_PCBv1.0".
 */
package com.melsatra.insta360air.camera;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareVersionValidator {

    public static boolean isValid(String version) {
        Pattern pattern = Pattern.compile("^(a|A|m|M)\\d\\.\\d+_\\d+_PCBv\\d\\.\\d+$");
        Matcher matcher = pattern.matcher(version);
        return matcher.matches();
    }

}
