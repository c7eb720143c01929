/*
 * Holds the custom message-receiving permission name as a string constant.
 */
package com.melsatra.insta360air;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.melsatra.insta360air.permission.RECEIVE_MSG";
    }
}
