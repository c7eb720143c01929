package com.melsatra.insta360.sdk;

public final class R {
    public static final class attr {
        public static final int antiAliasingType=0x7f04002c;
        public static final int bitsAlpha=0x7f040058;
        public static final int bitsBlue=0x7f040059;
        public static final int bitsDepth=0x7f04005a;
        public static final int bitsGreen=0x7f04005b;
        public static final int bitsRed=0x7f04005c;
        public static final int frameRate=0x7f04010d;
        public static final int isTransparent=0x7f04012c;
        public static final int multiSampleCount=0x7f04018c;
        public static final int renderMode=0x7f0401be;
        public static final int usedTextureView=0x7f040292;
    }
    public static final class id {
        public static final int RENDER_CONTINUOUS=0x7f09000e;
        public static final int RENDER_WHEN_DIRTY=0x7f09000f;
        public static final int coverage=0x7f09016e;
        public static final int multisample=0x7f090324;
    }
    public static final class raw {
        public static final int _3d_image_fragment_shader=0x7f0f0000;
        public static final int black=0x7f0f0002;
        public static final int blend_add_fragment_shader=0x7f0f0003;
        public static final int blend_screen_fragment_shader=0x7f0f0004;
        public static final int blur_fragment_shader=0x7f0f0005;
        public static final int color_threshold_shader=0x7f0f0007;
        public static final int copy_fragment_shader=0x7f0f0008;
        public static final int dual_uv_alpha_blend_fragment_shader=0x7f0f0009;
        public static final int grey_scale_fragment_shader=0x7f0f0023;
        public static final int logo2=0x7f0f0024;
        public static final int logo_vertex_shader=0x7f0f0025;
        public static final int minimal_vertex_shader=0x7f0f0028;
        public static final int pano_3d_image_fragment_shader=0x7f0f002a;
        public static final int planar_image_fragment_shader=0x7f0f002b;
        public static final int rm_purple_fragment_shader=0x7f0f002d;
        public static final int sepia_fragment_shader=0x7f0f002e;
        public static final int simple_fragment_shader=0x7f0f002f;
        public static final int simple_logo_shader=0x7f0f0030;
        public static final int simple_planar_logo_shader=0x7f0f0031;
        public static final int simple_vertex_shader=0x7f0f0032;
        public static final int simple_vertex_shader_with_dualuv_and_alpha=0x7f0f0033;
        public static final int spherical_image_fragment_shader=0x7f0f0034;
        public static final int stitch_3d_image_fragment_shader=0x7f0f0035;
        public static final int stitch_parallax_plane_image_fragment_shader=0x7f0f0036;
        public static final int stitch_plane_image_fragment_shader=0x7f0f0037;
        public static final int stitch_plane_image_fragment_shader2=0x7f0f0038;
        public static final int stitch_plane_image_fragment_shader_with_dualuv_and_alpha=0x7f0f0039;
        public static final int stitch_plane_image_fragment_shader_with_uv_blend=0x7f0f003a;
        public static final int stitch_plane_image_vertex_shader_with_uv_blend=0x7f0f003b;
        public static final int stitch_plane_video_fragment_shader=0x7f0f003c;
        public static final int stitch_single_plane_image_fragment_shader=0x7f0f003d;
        public static final int stitch_sphere_image_fragment_shader=0x7f0f003e;
        public static final int vignette_fragment_shader=0x7f0f0041;
        public static final int vr1_fragment_shader=0x7f0f0042;
        public static final int vr_vertex_shader=0x7f0f0043;
    }
    public static final class string {
        public static final int app_name=0x7f10004f;
    }
    public static final class styleable {
        public static final int[] PanoramaView = { 0x7f04010d, 0x7f0401be, 0x7f040292 };
        public static final int PanoramaView_frameRate = 0;
        public static final int PanoramaView_renderMode = 1;
        public static final int PanoramaView_usedTextureView = 2;
        public static final int[] RajawaliSurfaceView = { 0x7f04002c, 0x7f040058, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f04005c, 0x7f04010d, 0x7f04012c, 0x7f04018c, 0x7f0401be };
        public static final int RajawaliSurfaceView_antiAliasingType = 0;
        public static final int RajawaliSurfaceView_bitsAlpha = 1;
        public static final int RajawaliSurfaceView_bitsBlue = 2;
        public static final int RajawaliSurfaceView_bitsDepth = 3;
        public static final int RajawaliSurfaceView_bitsGreen = 4;
        public static final int RajawaliSurfaceView_bitsRed = 5;
        public static final int RajawaliSurfaceView_frameRate = 6;
        public static final int RajawaliSurfaceView_isTransparent = 7;
        public static final int RajawaliSurfaceView_multiSampleCount = 8;
        public static final int RajawaliSurfaceView_renderMode = 9;
        public static final int[] RajawaliTextureView = { 0x7f04002c, 0x7f040058, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f04005c, 0x7f04010d, 0x7f04018c, 0x7f0401be };
        public static final int RajawaliTextureView_antiAliasingType = 0;
        public static final int RajawaliTextureView_bitsAlpha = 1;
        public static final int RajawaliTextureView_bitsBlue = 2;
        public static final int RajawaliTextureView_bitsDepth = 3;
        public static final int RajawaliTextureView_bitsGreen = 4;
        public static final int RajawaliTextureView_bitsRed = 5;
        public static final int RajawaliTextureView_frameRate = 6;
        public static final int RajawaliTextureView_multiSampleCount = 7;
        public static final int RajawaliTextureView_renderMode = 8;
    }
}
