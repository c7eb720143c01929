/*
 * Two-value enum, GL2_OES and GL2_2D, with no fields or methods.
 */
package com.melsatra.arcompose;

public enum TextureType {
    GL2_OES,
    GL2_2D
}
