/*
 * Declares a session helper class that has no fields or methods.
 */
package com.netease.nim.session;

public class SessionHelper {
}
