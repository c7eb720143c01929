/*
 * Has no fields or methods, so only its type means anything.
 */
package com.melsatra.insta360air.event;

public class WeiboBindEvent {
}
