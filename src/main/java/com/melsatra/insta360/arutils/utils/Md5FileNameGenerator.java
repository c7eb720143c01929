package com.melsatra.insta360.arutils.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns any text (a URL, a path, a key) into a file-name-safe name: the 32 lower-case hex digits
 * of the MD5 of its UTF-8 bytes.
 */
public class Md5FileNameGenerator {

    public String generate(String text) {
        try {
            // UTF-8 is fixed, so the same text gives the same name whatever the default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The masks drop sign extension, and forDigit gives lower-case digits. For
                // example, 0xA5 becomes "a5", and 16 bytes become 32 characters.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
