/*
 * Declares a public class in the meta service package with no members.
 */
package com.melsatra.insta360air.service.meta;

public class UpgradeManager {

}
