/*
 * Enumerates the two record types, Origin and ReEncoded.
 */
package com.melsatra.minicamera;

public enum RecordType {
    Origin, ReEncoded
}
