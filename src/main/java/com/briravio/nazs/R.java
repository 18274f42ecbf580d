package com.briravio.nazs;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int adSize = 2130968620;
        public static final int adSizes = 2130968621;
        public static final int adUnitId = 2130968622;
        public static final int buttonSize = 2130968683;
        public static final int circleCrop = 2130968722;
        public static final int colorScheme = 2130968745;
        public static final int imageAspectRatio = 2130968864;
        public static final int imageAspectRatioAdjust = 2130968865;
        public static final int scopeUris = 2130969041;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099725;
        public static final int common_google_signin_btn_text_dark_default = 2131099726;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099727;
        public static final int common_google_signin_btn_text_dark_focused = 2131099728;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099729;
        public static final int common_google_signin_btn_text_light = 2131099730;
        public static final int common_google_signin_btn_text_light_default = 2131099731;
        public static final int common_google_signin_btn_text_light_disabled = 2131099732;
        public static final int common_google_signin_btn_text_light_focused = 2131099733;
        public static final int common_google_signin_btn_text_light_pressed = 2131099734;
        public static final int common_google_signin_btn_tint = 2131099735;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230951;
        public static final int common_google_signin_btn_icon_dark = 2131230952;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230953;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230954;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230955;
        public static final int common_google_signin_btn_icon_disabled = 2131230956;
        public static final int common_google_signin_btn_icon_light = 2131230957;
        public static final int common_google_signin_btn_icon_light_focused = 2131230958;
        public static final int common_google_signin_btn_icon_light_normal = 2131230959;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230960;
        public static final int common_google_signin_btn_text_dark = 2131230961;
        public static final int common_google_signin_btn_text_dark_focused = 2131230962;
        public static final int common_google_signin_btn_text_dark_normal = 2131230963;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230964;
        public static final int common_google_signin_btn_text_disabled = 2131230965;
        public static final int common_google_signin_btn_text_light = 2131230966;
        public static final int common_google_signin_btn_text_light_focused = 2131230967;
        public static final int common_google_signin_btn_text_light_normal = 2131230968;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230969;
        public static final int googleg_disabled_color_18 = 2131230991;
        public static final int googleg_standard_color_18 = 2131230992;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296353;
        public static final int adjust_width = 2131296354;
        public static final int auto = 2131296441;
        public static final int dark = 2131296751;
        public static final int icon_only = 2131296992;
        public static final int light = 2131297119;
        public static final int none = 2131297239;
        public static final int standard = 2131297638;
        public static final int wide = 2131297899;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755064;
        public static final int common_google_play_services_enable_button = 2131755292;
        public static final int common_google_play_services_enable_text = 2131755293;
        public static final int common_google_play_services_enable_title = 2131755294;
        public static final int common_google_play_services_install_button = 2131755295;
        public static final int common_google_play_services_install_text = 2131755296;
        public static final int common_google_play_services_install_title = 2131755297;
        public static final int common_google_play_services_notification_ticker = 2131755299;
        public static final int common_google_play_services_unknown_issue = 2131755300;
        public static final int common_google_play_services_unsupported_text = 2131755301;
        public static final int common_google_play_services_update_button = 2131755302;
        public static final int common_google_play_services_update_text = 2131755303;
        public static final int common_google_play_services_update_title = 2131755304;
        public static final int common_google_play_services_updating_text = 2131755305;
        public static final int common_google_play_services_wear_update_text = 2131755306;
        public static final int common_open_on_phone = 2131755307;
        public static final int common_signin_button_text = 2131755309;
        public static final int common_signin_button_text_long = 2131755310;
        public static final int s1 = 2131756278;
        public static final int s2 = 2131756279;
        public static final int s3 = 2131756280;
        public static final int s4 = 2131756281;
        public static final int s5 = 2131756282;
        public static final int s6 = 2131756283;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131820896;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        private styleable() {
        }
    }
}
