/*
 * Marker annotation without members, kept at runtime and allowed on types, so a class's marking
 * can be checked by reflection.
 */
package com.melsatra.insta360air.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckCameraDevice {
}
