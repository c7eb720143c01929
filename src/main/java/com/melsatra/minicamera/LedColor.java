/*
 * The three LED colors, declared in the order red, green, blue.
 */
package com.melsatra.minicamera;

public enum LedColor {
    Red,
    Green,
    Blue
}
