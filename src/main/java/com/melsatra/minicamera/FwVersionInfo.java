package com.melsatra.minicamera;

/**
 * Firmware version as the camera reports it: a comparable number and the release name
 * (e.g. "m1.03_0004_PCBv1.00").
 */
public class FwVersionInfo {
    /**
     * Both fields are filled in by nativeReadVersion. Releases are ordered by versionValue.
     */
    public long versionValue;
    public String releaseName;
}
