package com.megvii.landmark;

public final class R {
    public static final class string {
        public static final int app_name = 2131755087;
    }

    public static final class raw {
        public static final int megviifacepp_0_4_1_model = 2131689511;
    }
}
