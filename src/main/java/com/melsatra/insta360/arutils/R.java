package com.melsatra.insta360.arutils;

public final class R {

    public static final class string {
        public static final int app_name = 2131755087;
    }
}
