package com.melsatra.insta360air.service.meta.upgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The comparisons the upgrade prompts rest on: an offered version is newer when this is negative.
 */
public class VersionComparatorTest {

    @Test
    public void appVersionsCompareNumberByNumber() {
        AppVersionComparator comparator = new AppVersionComparator();
        // Results are exactly -1, 0 or 1. Compared as text, 1.9.3 would come after 1.10.0; by
        // number it comes before.
        assertEquals(-1, comparator.compare("1.9.3", "1.10.0"));
        assertEquals(1, comparator.compare("2.0.0", "1.99.99"));
        assertEquals(0, comparator.compare("1.2.5", "1.2.5"));
        // a version that is not three numbers counts as 0.0.0
        assertEquals(-1, comparator.compare("1.2", "0.0.1"));
    }

    @Test
    public void firmwareVersionsCompareByReleaseBuildAndBoard() {
        FirmwareVersionComparator comparator = new FirmwareVersionComparator();
        assertEquals(-1, comparator.compare("m1.03_0004_PCBv1.00", "m1.04_0001_PCBv1.00"));
        // Within the same release the build number decides: 0010 comes after 0009.
        assertEquals(1, comparator.compare("m1.03_0010_PCBv1.00", "m1.03_0009_PCBv1.00"));
        assertEquals(0, comparator.compare("m1.03_0004_PCBv1.00", "m1.03_0004_PCBv1.00"));
        // a camera whose version names no board is older than any release that does
        assertEquals(-1, comparator.compare("2017-06-15", "m1.03_0004_PCBv1.00"));
    }
}
