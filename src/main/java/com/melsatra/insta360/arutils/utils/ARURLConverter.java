package com.melsatra.insta360.arutils.utils;

import java.io.UnsupportedEncodingException;

/**
 * Makes a URL safe for the native reader: characters that may not stand in a URL (spaces,
 * non-ASCII text such as Chinese file names) are percent-encoded as UTF-8, while the URL's own
 * structure (scheme, slashes, query, existing %XX escapes) is kept.
 */
public class ARURLConverter {

    /**
     * '%' is kept so existing escapes are not encoded twice. A lone '%' also passes through
     * unchanged.
     */
    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=%";

    public static String getURLEncoderString(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url.length());
        // Steps by code point, so a surrogate pair is encoded as one 4-byte UTF-8 sequence.
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            int count = Character.charCount(codePoint);
            // The < 0x80 test is needed because isLetterOrDigit is also true for CJK letters. For
            // example, "中" becomes "%E4%B8%AD" and a space becomes "%20".
            if (codePoint < 0x80 && (Character.isLetterOrDigit(codePoint) || KEPT.indexOf(codePoint) >= 0)) {
                builder.append((char) codePoint);
            } else {
                try {
                    for (byte b : url.substring(i, i + count).getBytes("UTF-8")) {
                        builder.append('%');
                        // The & 0xF drops the sign extension of bytes above 0x7F.
                        builder.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
                        builder.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            i += count;
        }
        return builder.toString();
    }
}
