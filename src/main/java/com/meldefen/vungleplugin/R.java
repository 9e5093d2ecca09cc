package com.meldefen.vungleplugin;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131230747;
        public static final int common_google_signin_btn_text_dark_default = 2131230731;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230732;
        public static final int common_google_signin_btn_text_dark_focused = 2131230733;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230734;
        public static final int common_google_signin_btn_text_light = 2131230748;
        public static final int common_google_signin_btn_text_light_default = 2131230735;
        public static final int common_google_signin_btn_text_light_disabled = 2131230736;
        public static final int common_google_signin_btn_text_light_focused = 2131230737;
        public static final int common_google_signin_btn_text_light_pressed = 2131230738;
        public static final int common_plus_signin_btn_text_dark = 2131230749;
        public static final int common_plus_signin_btn_text_dark_default = 2131230739;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131230740;
        public static final int common_plus_signin_btn_text_dark_focused = 2131230741;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131230742;
        public static final int common_plus_signin_btn_text_light = 2131230750;
        public static final int common_plus_signin_btn_text_light_default = 2131230743;
        public static final int common_plus_signin_btn_text_light_disabled = 2131230744;
        public static final int common_plus_signin_btn_text_light_focused = 2131230745;
        public static final int common_plus_signin_btn_text_light_pressed = 2131230746;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837551;
        public static final int common_google_signin_btn_icon_dark = 2130837552;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837553;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837554;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837555;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837556;
        public static final int common_google_signin_btn_icon_light = 2130837557;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837558;
        public static final int common_google_signin_btn_icon_light_focused = 2130837559;
        public static final int common_google_signin_btn_icon_light_normal = 2130837560;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837561;
        public static final int common_google_signin_btn_text_dark = 2130837562;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837563;
        public static final int common_google_signin_btn_text_dark_focused = 2130837564;
        public static final int common_google_signin_btn_text_dark_normal = 2130837565;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837566;
        public static final int common_google_signin_btn_text_light = 2130837567;
        public static final int common_google_signin_btn_text_light_disabled = 2130837568;
        public static final int common_google_signin_btn_text_light_focused = 2130837569;
        public static final int common_google_signin_btn_text_light_normal = 2130837570;
        public static final int common_google_signin_btn_text_light_pressed = 2130837571;
        public static final int common_ic_googleplayservices = 2130837572;
        public static final int common_plus_signin_btn_icon_dark = 2130837573;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837574;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837575;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837576;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837577;
        public static final int common_plus_signin_btn_icon_light = 2130837578;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837579;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837580;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837581;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837582;
        public static final int common_plus_signin_btn_text_dark = 2130837583;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837584;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837585;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837586;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837587;
        public static final int common_plus_signin_btn_text_light = 2130837588;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837589;
        public static final int common_plus_signin_btn_text_light_focused = 2130837590;
        public static final int common_plus_signin_btn_text_light_normal = 2130837591;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837592;
        public static final int ic_plusone_medium_off_client = 2130837594;
        public static final int ic_plusone_small_off_client = 2130837595;
        public static final int ic_plusone_standard_off_client = 2130837596;
        public static final int ic_plusone_tall_off_client = 2130837597;
        public static final int notify_panel_notification_icon_bg = 2130837599;
    }

    public static final class id {
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int appIcon = 2131427390;
        public static final int approveCellular = 2131427383;
        public static final int auto = 2131427334;
        public static final int buttonRow = 2131427386;
        public static final int cancelButton = 2131427382;
        public static final int dark = 2131427335;
        public static final int description = 2131427396;
        public static final int downloaderDashboard = 2131427375;
        public static final int icon_only = 2131427331;
        public static final int light = 2131427336;
        public static final int none = 2131427330;
        public static final int notificationLayout = 2131427389;
        public static final int pauseButton = 2131427381;
        public static final int progressAsFraction = 2131427376;
        public static final int progressAsPercentage = 2131427377;
        public static final int progressAverageSpeed = 2131427379;
        public static final int progressBar = 2131427378;
        public static final int progressTimeRemaining = 2131427380;
        public static final int progress_bar = 2131427395;
        public static final int progress_bar_frame = 2131427394;
        public static final int progress_text = 2131427391;
        public static final int resumeOverCellular = 2131427387;
        public static final int standard = 2131427332;
        public static final int statusText = 2131427374;
        public static final int textPausedParagraph1 = 2131427384;
        public static final int textPausedParagraph2 = 2131427385;
        public static final int time_remaining = 2131427393;
        public static final int title = 2131427392;
        public static final int wide = 2131427333;
        public static final int wifiSettingsButton = 2131427388;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class layout {
        public static final int main = 2130903055;
        public static final int status_bar_ongoing_event_progress_bar = 2130903056;
    }

    public static final class raw {
        public static final int gtm_analytics = 2130968577;
    }

    public static final class string {
        public static final int accept = 2131034112;
        public static final int common_google_play_services_api_unavailable_text = 2131034113;
        public static final int common_google_play_services_enable_button = 2131034114;
        public static final int common_google_play_services_enable_text = 2131034115;
        public static final int common_google_play_services_enable_title = 2131034116;
        public static final int common_google_play_services_install_button = 2131034117;
        public static final int common_google_play_services_install_text_phone = 2131034118;
        public static final int common_google_play_services_install_text_tablet = 2131034119;
        public static final int common_google_play_services_install_title = 2131034120;
        public static final int common_google_play_services_invalid_account_text = 2131034121;
        public static final int common_google_play_services_invalid_account_title = 2131034122;
        public static final int common_google_play_services_network_error_text = 2131034123;
        public static final int common_google_play_services_network_error_title = 2131034124;
        public static final int common_google_play_services_notification_ticker = 2131034125;
        public static final int common_google_play_services_resolution_required_text = 2131034126;
        public static final int common_google_play_services_resolution_required_title = 2131034127;
        public static final int common_google_play_services_restricted_profile_text = 2131034128;
        public static final int common_google_play_services_restricted_profile_title = 2131034129;
        public static final int common_google_play_services_sign_in_failed_text = 2131034130;
        public static final int common_google_play_services_sign_in_failed_title = 2131034131;
        public static final int common_google_play_services_unknown_issue = 2131034132;
        public static final int common_google_play_services_unsupported_text = 2131034133;
        public static final int common_google_play_services_unsupported_title = 2131034134;
        public static final int common_google_play_services_update_button = 2131034135;
        public static final int common_google_play_services_update_text = 2131034136;
        public static final int common_google_play_services_update_title = 2131034137;
        public static final int common_google_play_services_updating_text = 2131034138;
        public static final int common_google_play_services_updating_title = 2131034139;
        public static final int common_google_play_services_wear_update_text = 2131034140;
        public static final int common_open_on_phone = 2131034141;
        public static final int common_signin_button_text = 2131034142;
        public static final int common_signin_button_text_long = 2131034143;
        public static final int create_calendar_message = 2131034144;
        public static final int create_calendar_title = 2131034145;
        public static final int crash_dialog_comment_prompt = 2131034176;
        public static final int crash_dialog_ok_toast = 2131034177;
        public static final int crash_dialog_text = 2131034178;
        public static final int crash_dialog_title = 2131034179;
        public static final int crash_notif_text = 2131034180;
        public static final int crash_notif_ticker_text = 2131034181;
        public static final int crash_notif_title = 2131034182;
        public static final int crash_toast_text = 2131034183;
        public static final int decline = 2131034146;
        public static final int id_Cancel = 2131034185;
        public static final int id_No = 2131034186;
        public static final int id_Ok = 2131034187;
        public static final int id_Yes = 2131034188;
        public static final int id_nothanks = 2131034189;
        public static final int id_rate = 2131034190;
        public static final int id_ratetext1 = 2131034191;
        public static final int id_ratetext2 = 2131034192;
        public static final int id_remindmelater = 2131034193;
        public static final int kilobytes_per_second = 2131034194;
        public static final int notification_download_complete = 2131034195;
        public static final int notification_download_failed = 2131034196;
        public static final int q_AreYouSure = 2131034197;
        public static final int q_NetworkNotAvailable = 2131034198;
        public static final int state_completed = 2131034199;
        public static final int state_connecting = 2131034200;
        public static final int state_downloading = 2131034201;
        public static final int state_failed = 2131034202;
        public static final int state_failed_cancelled = 2131034203;
        public static final int state_failed_fetching_url = 2131034204;
        public static final int state_failed_sdcard_full = 2131034205;
        public static final int state_failed_unlicensed = 2131034206;
        public static final int state_fetching_url = 2131034207;
        public static final int state_idle = 2131034208;
        public static final int state_paused_by_request = 2131034209;
        public static final int state_paused_network_setup_failure = 2131034210;
        public static final int state_paused_network_unavailable = 2131034211;
        public static final int state_paused_roaming = 2131034212;
        public static final int state_paused_sdcard_unavailable = 2131034213;
        public static final int state_paused_wifi_disabled = 2131034214;
        public static final int state_paused_wifi_unavailable = 2131034215;
        public static final int state_unknown = 2131034216;
        public static final int store_picture_message = 2131034147;
        public static final int store_picture_title = 2131034148;
        public static final int text_button_cancel = 2131034217;
        public static final int text_button_cancel_verify = 2131034218;
        public static final int text_button_pause = 2131034219;
        public static final int text_button_resume = 2131034220;
        public static final int text_button_resume_cellular = 2131034221;
        public static final int text_button_wifi_settings = 2131034222;
        public static final int text_paused_cellular = 2131034223;
        public static final int text_paused_cellular_2 = 2131034224;
        public static final int text_validation_complete = 2131034225;
        public static final int text_validation_failed = 2131034226;
        public static final int text_verifying_download = 2131034227;
        public static final int time_remaining = 2131034228;
        public static final int time_remaining_notification = 2131034229;
    }

    public static final class style {
        public static final int ButtonBackground = 2131165186;
        public static final int NotificationText = 2131165187;
        public static final int NotificationTextSecondary = 2131165184;
        public static final int NotificationTextShadow = 2131165188;
        public static final int NotificationTitle = 2131165189;
        public static final int Theme_AppInvite_Preview = 2131165190;
        public static final int Theme_AppInvite_Preview_Base = 2131165185;
        public static final int Theme_IAPTheme = 2131165191;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
    }
}
