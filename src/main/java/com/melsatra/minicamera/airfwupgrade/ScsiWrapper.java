package com.melsatra.minicamera.airfwupgrade;

/**
 * Entry of the native firmware burner (libscsiwrapper), run like a command line program:
 * -m boot file, -a aboot file, -f firmware file, -u first user sector, -w wait seconds,
 * -S usb device path. Returns 0 when the burn succeeded.
 */
class ScsiWrapper {

    static {
        System.loadLibrary("scsiwrapper");
    }

    static native int nativeJniMain(String[] args);
}
