package com.melsatra.insta360.imagecache;

public final class R {

    /** @generated */
    public static final class string {
        public static final int app_name = 2131755087;
    }

}
