/*
 * Empty class with no data; its type is all it conveys.
 */
package com.melsatra.insta360air.event;

public class ShareItemClickEvent {
}
