/*
 * Empty class: it declares no fields or methods.
 */
package com.melsatra.insta360air.check;

public class AppUpgrade {

}
