package com.socdm.d.adgeneration;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int adg_native_ad_template_banner_cta = 2131230812;
        public static final int adg_native_ad_template_rect_cta = 2131230813;

        private drawable() {}
    }

    public static final class id {
        public static final int adg_native_ad_template_banner_view = 2131296343;
        public static final int adg_native_ad_template_banner_view_cta_text = 2131296344;
        public static final int adg_native_ad_template_banner_view_media_container = 2131296345;
        public static final int adg_native_ad_template_banner_view_sponsored = 2131296346;
        public static final int adg_native_ad_template_banner_view_title = 2131296347;
        // Rectangular template ID
        public static final int adg_native_ad_template_rect_view = 2131296348;
        public static final int adg_native_ad_template_rect_view_cta_text = 2131296349;
        public static final int adg_native_ad_template_rect_view_media_container = 2131296350;
        public static final int adg_native_ad_template_rect_view_sponsored = 2131296351;
        public static final int adg_native_ad_template_rect_view_title = 2131296352;

        private id() {}
    }

    public static final class layout {
        public static final int adg_native_ad_template_banner_view = 2131492949;
        // Rectangular template layout
        public static final int adg_native_ad_template_rect_view = 2131492950;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755064;

        private string() {}
    }
}
