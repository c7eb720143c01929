/*
 * Retained at runtime and limited to types, so code can read its one int value from an annotated
 * class by reflection.
 */
package com.melsatra.insta360air.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 出场动画注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransitionExit {
    int value();
}
