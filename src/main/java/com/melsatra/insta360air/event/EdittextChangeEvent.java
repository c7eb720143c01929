/*
 * Has no fields or methods; receivers can only react to its type.
 */
package com.melsatra.insta360air.event;

public class EdittextChangeEvent {
}
