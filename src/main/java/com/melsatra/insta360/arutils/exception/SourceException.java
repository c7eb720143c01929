package com.melsatra.insta360.arutils.exception;

import com.melsatra.insta360.arutils.source.ISource;

/**
 * A source that could not be loaded. Codes 101 to 104 come from loading the texture; any other
 * code is the player's own error code.
 */
public class SourceException extends Exception {

    public SourceException(int errorCode, ISource source) {
        // A null source prints "source:null" rather than failing.
        super(describe(errorCode) + " (" + errorCode + ") source:" + (source != null ? source.getData() : null));
    }

    private static String describe(int errorCode) {
        // Only 101 to 104 get their own text. A new texture code needs a case here, or it will
        // read as "player error".
        switch (errorCode) {
            case 101:
                return "file not found";
            case 102:
                return "decode failed";
            case 103:
                return "unsupported source";
            case 104:
                return "load texture failed";
            default:
                return "player error";
        }
    }
}
