package com.melsatra.insta360air.app;

/**
 * How the current process was started: from the launcher icon, or by plugging in the camera.
 */
public enum LaunchMode {
    /**
     * valueOf accepts only these exact lowercase names.
     */
    iconLaunch,
    usbLaunch
}
