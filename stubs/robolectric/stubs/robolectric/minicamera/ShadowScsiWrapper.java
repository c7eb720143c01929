/*
 * Stand-in for the native firmware burner (libscsiwrapper) behind
 * com.melsatra.minicamera.airfwupgrade.ScsiWrapper: the stand-in camera has no burn mode, so a
 * burn fails with "no such device".
 */
package stubs.robolectric.minicamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.melsatra.minicamera.airfwupgrade.ScsiWrapper", isInAndroidSdk = false)
public class ShadowScsiWrapper {

    private static final int ENODEV = 19;

    @Implementation
    protected static int nativeJniMain(String[] args) {
        return -ENODEV;
    }
}
