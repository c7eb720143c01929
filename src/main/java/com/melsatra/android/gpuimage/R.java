package com.melsatra.android.gpuimage;

public final class R {

    public static final class drawable {
        public static final int _1977blowout = 2131230726;
        public static final int _1977map = 2131230727;
        public static final int amaromap = 2131230837;
        public static final int blackboard1024 = 2131230862;
        public static final int brannanblowout = 2131230863;
        public static final int brannancontrast = 2131230864;
        public static final int brannanluma = 2131230865;
        public static final int brannanprocess = 2131230866;
        public static final int brannanscreen = 2131230867;
        public static final int earlybirdblowout = 2131230999;
        public static final int earlybirdcurves = 2131231000;
        public static final int earlybirdmap = 2131231001;
        public static final int earlybirdoverlaymap = 2131231002;
        public static final int edgeburn = 2131231003;
        public static final int hefegradientmap = 2131231016;
        public static final int hefemap = 2131231017;
        public static final int hefemetal = 2131231018;
        public static final int hefesoftlight = 2131231019;
        public static final int hudsonbackground = 2131231024;
        public static final int hudsonmap = 2131231025;
        public static final int inkwellmap = 2131231033;
        public static final int item_cover_35598 = 2131231034;
        public static final int kelvinmap = 2131231047;
        public static final int lomomap = 2131231072;
        public static final int nashvillemap = 2131231084;
        public static final int overlaymap = 2131231121;
        public static final int risemap = 2131231163;
        public static final int sierramap = 2131231191;
        public static final int sierravignette = 2131231192;
        public static final int softlight = 2131231193;
        public static final int sutrocurves = 2131231357;
        public static final int sutroedgeburn = 2131231358;
        public static final int sutrometal = 2131231359;
        public static final int toastercolorshift = 2131231370;
        public static final int toastercurves = 2131231371;
        public static final int toastermetal = 2131231372;
        public static final int toasteroverlaymapwarm = 2131231373;
        public static final int toastersoftlight = 2131231374;
        public static final int valenciagradientmap = 2131231500;
        public static final int valenciamap = 2131231501;
        public static final int vignettemap = 2131231505;
        public static final int waldenmap = 2131231507;
        public static final int xpromap = 2131231513;
    }

    public static final class raw {
        public static final int art_fragment_shader = 2131689473;
        public static final int filter_beautify_1 = 2131689482;
        public static final int filter_beautify_2 = 2131689483;
        public static final int filter_beautify_3 = 2131689484;
        public static final int filter_beautify_4 = 2131689485;
        public static final int filter_beautify_5 = 2131689486;
        public static final int filter_fw_1977_fragment_shader = 2131689487;
        public static final int filter_fw_amaro_fragment_shader = 2131689488;
        public static final int filter_fw_brannan_fragment_shader = 2131689489;
        public static final int filter_fw_early_bird_fragment_shader = 2131689490;
        public static final int filter_fw_hefe_fragment_shader = 2131689491;
        public static final int filter_fw_hudson_fragment_shader = 2131689492;
        public static final int filter_fw_inkwell_fragment_shader = 2131689493;
        public static final int filter_fw_lomofi_fragment_shader = 2131689494;
        public static final int filter_fw_rise_fragment_shader = 2131689495;
        public static final int filter_fw_sierra_fragment_shader = 2131689496;
        public static final int filter_fw_sutro_fragment_shader = 2131689497;
        public static final int filter_fw_toaster_fragment_shader = 2131689498;
        public static final int filter_fw_valencia_fragment_shader = 2131689499;
        public static final int filter_fw_walden_fragment_shader = 2131689500;
        public static final int filter_fw_xproii_fragment_shader = 2131689501;
        public static final int filter_lord_kelvin_fragment_shader = 2131689502;
        public static final int filter_nashville_fragment_shader = 2131689503;
        public static final int filter_normal_fragment_shader = 2131689504;
        public static final int filter_normal_oes_fragment_shader = 2131689505;
        public static final int filter_normal_vertex_shader = 2131689506;
        public static final int manga_fragment_shader = 2131689510;
        public static final int monet_fragment_shader = 2131689513;
        public static final int pop_fragment_shader = 2131689516;
        public static final int van_fragment_shader = 2131689536;
        public static final int warm_fragment_shader = 2131689540;
    }

    public static final class string {
        public static final int app_name = 2131755087;
    }
}
