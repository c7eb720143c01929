package com.melsatra.insta360air.app;

/**
 * Build-time switches.
 */
public interface Config {
    // Umeng SDK log output
    boolean IS_UMENG_DEBUG_MODE = false;
}
