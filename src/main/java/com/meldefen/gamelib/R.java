package com.meldefen.gamelib;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f010006;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f010007;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int scopeUris = 0x7f010008;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f08001b;
        public static final int common_google_signin_btn_text_dark_default = 0x7f08000b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f08000c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f08000d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f08000e;
        public static final int common_google_signin_btn_text_light = 0x7f08001c;
        public static final int common_google_signin_btn_text_light_default = 0x7f08000f;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f080010;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080011;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f080012;
        public static final int common_plus_signin_btn_text_dark = 0x7f08001d;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f080013;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080014;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f080015;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f080016;
        public static final int common_plus_signin_btn_text_light = 0x7f08001e;
        public static final int common_plus_signin_btn_text_light_default = 0x7f080017;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f080018;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f080019;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f08001a;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02002f;
        public static final int common_google_signin_btn_icon_dark = 0x7f020030;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020031;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020032;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020033;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020034;
        public static final int common_google_signin_btn_icon_light = 0x7f020035;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020036;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020037;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020038;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020039;
        public static final int common_google_signin_btn_text_dark = 0x7f02003a;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02003b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02003c;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02003d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02003e;
        public static final int common_google_signin_btn_text_light = 0x7f02003f;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020040;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020041;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020042;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020043;
        public static final int common_ic_googleplayservices = 0x7f020044;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020045;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020046;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020047;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020048;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020049;
        public static final int common_plus_signin_btn_icon_light = 0x7f02004a;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02004b;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02004c;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f02004d;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02004e;
        public static final int common_plus_signin_btn_text_dark = 0x7f02004f;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020050;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020051;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020052;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020053;
        public static final int common_plus_signin_btn_text_light = 0x7f020054;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020055;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020056;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020057;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020058;
        public static final int ic_plusone_medium_off_client = 0x7f02005a;
        public static final int ic_plusone_small_off_client = 0x7f02005b;
        public static final int ic_plusone_standard_off_client = 0x7f02005c;
        public static final int ic_plusone_tall_off_client = 0x7f02005d;
        public static final int notify_panel_notification_icon_bg = 0x7f02005f;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int appIcon = 0x7f0b003e;
        public static final int approveCellular = 0x7f0b0037;
        public static final int auto = 0x7f0b0006;
        public static final int buttonRow = 0x7f0b003a;
        public static final int cancelButton = 0x7f0b0036;
        public static final int dark = 0x7f0b0007;
        public static final int description = 0x7f0b0044;
        public static final int downloaderDashboard = 0x7f0b002f;
        public static final int icon_only = 0x7f0b0003;
        public static final int light = 0x7f0b0008;
        public static final int none = 0x7f0b0002;
        public static final int notificationLayout = 0x7f0b003d;
        public static final int progressAsFraction = 0x7f0b0030;
        public static final int progressAsPercentage = 0x7f0b0031;
        public static final int progressAverageSpeed = 0x7f0b0033;
        public static final int wifiSettingsButton = 0x7f0b003c;
        public static final int pauseButton = 0x7f0b0035;
        public static final int progressBar = 0x7f0b0032;
        public static final int progressTimeRemaining = 0x7f0b0034;
        public static final int resumeOverCellular = 0x7f0b003b;
        public static final int textPausedParagraph1 = 0x7f0b0038;
        public static final int textPausedParagraph2 = 0x7f0b0039;
        public static final int progress_text = 0x7f0b003f;
        public static final int time_remaining = 0x7f0b0041;
        public static final int standard = 0x7f0b0004;
        public static final int title = 0x7f0b0040;
        public static final int wide = 0x7f0b0005;
        public static final int progress_bar = 0x7f0b0043;
        public static final int progress_bar_frame = 0x7f0b0042;
        public static final int statusText = 0x7f0b002e;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }
    public static final class layout {
        public static final int main = 0x7f03000f;
        public static final int status_bar_ongoing_event_progress_bar  = 0x7f030010;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f040001;
    }
    public static final class string {
        public static final int accept = 0x7f050000;
        public static final int common_google_play_services_api_unavailable_text = 0x7f050001;
        public static final int common_google_play_services_enable_button = 0x7f050002;
        public static final int common_google_play_services_enable_text = 0x7f050003;
        public static final int common_google_play_services_enable_title = 0x7f050004;
        public static final int common_google_play_services_install_button = 0x7f050005;
        public static final int common_google_play_services_install_text_phone = 0x7f050006;
        public static final int common_google_play_services_install_text_tablet = 0x7f050007;
        public static final int common_google_play_services_install_title = 0x7f050008;
        public static final int common_google_play_services_invalid_account_text = 0x7f050009;
        public static final int common_google_play_services_invalid_account_title = 0x7f05000a;
        public static final int common_google_play_services_network_error_text = 0x7f05000b;
        public static final int common_google_play_services_network_error_title = 0x7f05000c;
        public static final int common_google_play_services_notification_ticker = 0x7f05000d;
        public static final int common_google_play_services_resolution_required_text = 0x7f05000e;
        public static final int common_google_play_services_resolution_required_title = 0x7f05000f;
        public static final int common_google_play_services_restricted_profile_text = 0x7f050010;
        public static final int common_google_play_services_restricted_profile_title = 0x7f050011;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f050012;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f050013;
        public static final int common_google_play_services_unknown_issue = 0x7f050014;
        public static final int common_google_play_services_unsupported_text = 0x7f050015;
        public static final int common_google_play_services_unsupported_title = 0x7f050016;
        public static final int common_google_play_services_update_button = 0x7f050017;
        public static final int common_google_play_services_update_text = 0x7f050018;
        public static final int common_google_play_services_update_title = 0x7f050019;
        public static final int common_google_play_services_updating_text = 0x7f05001a;
        public static final int common_google_play_services_updating_title = 0x7f05001b;
        public static final int common_google_play_services_wear_update_text = 0x7f05001c;
        public static final int common_open_on_phone = 0x7f05001d;
        public static final int common_signin_button_text = 0x7f05001e;
        public static final int common_signin_button_text_long = 0x7f05001f;
        public static final int create_calendar_message = 0x7f050020;
        public static final int create_calendar_title = 0x7f050021;
        public static final int decline = 0x7f050022;
        public static final int store_picture_message = 0x7f050023;
        public static final int store_picture_title = 0x7f050024;
        public static final int id_Ok = 0x7f05004b;
        public static final int id_rate = 0x7f05004e;
        public static final int id_remindmelater = 0x7f050051;
        public static final int id_nothanks = 0x7f05004d;
        public static final int id_Yes = 0x7f05004c;
        public static final int id_No = 0x7f05004a;
        public static final int id_Cancel = 0x7f050049;
        public static final int id_ratetext1 = 0x7f05004f;
        public static final int id_ratetext2 = 0x7f050050;
        public static final int q_AreYouSure = 0x7f050055;
        public static final int q_NetworkNotAvailable = 0x7f050056;
        public static final int state_completed = 0x7f050057;
        public static final int state_connecting = 0x7f050058;
        public static final int state_downloading = 0x7f050059;
        public static final int state_failed = 0x7f05005a;
        public static final int state_failed_cancelled = 0x7f05005b;
        public static final int state_failed_fetching_url = 0x7f05005c;
        public static final int state_failed_sdcard_full = 0x7f05005d;
        public static final int state_failed_unlicensed = 0x7f05005e;
        public static final int state_fetching_url = 0x7f05005f;
        public static final int state_idle = 0x7f050060;
        public static final int state_paused_by_request = 0x7f050061;
        public static final int state_paused_network_setup_failure = 0x7f050062;
        public static final int state_paused_network_unavailable = 0x7f050063;
        public static final int state_paused_roaming = 0x7f050064;
        public static final int state_paused_sdcard_unavailable = 0x7f050065;
        public static final int state_paused_wifi_disabled = 0x7f050066;
        public static final int state_paused_wifi_unavailable = 0x7f050067;
        public static final int state_unknown = 0x7f050068;
        public static final int notification_download_complete = 0x7f050053;
        public static final int notification_download_failed = 0x7f050054;
        public static final int kilobytes_per_second = 0x7f050052;
        public static final int time_remaining = 0x7f050074;
        public static final int time_remaining_notification = 0x7f050075;
        public static final int text_validation_complete = 0x7f050071;
        public static final int text_validation_failed = 0x7f050072;
        public static final int text_verifying_download = 0x7f050073;
        public static final int text_button_cancel = 0x7f050069;
        public static final int text_button_cancel_verify = 0x7f05006a;
        public static final int text_button_pause = 0x7f05006b;
        public static final int text_button_resume = 0x7f05006c;
        public static final int text_button_wifi_settings = 0x7f05006e;
        public static final int text_button_resume_cellular = 0x7f05006d;
        public static final int text_paused_cellular = 0x7f05006f;
        public static final int text_paused_cellular_2 = 0x7f050070;
        public static final int crash_notif_title = 0x7f050046;
        public static final int crash_notif_ticker_text = 0x7f050045;
        public static final int crash_notif_text = 0x7f050044;
        public static final int crash_dialog_ok_toast = 0x7f050041;
        public static final int crash_toast_text = 0x7f050047;
        public static final int crash_dialog_text = 0x7f050042;
        public static final int crash_dialog_title = 0x7f050043;
        public static final int crash_dialog_comment_prompt = 0x7f050040;
    }
    public static final class style {
        public static final int ButtonBackground = 0x7f070002;
        public static final int NotificationText = 0x7f070003;
        public static final int NotificationTextSecondary = 0x7f070000;
        public static final int NotificationTextShadow = 0x7f070004;
        public static final int NotificationTitle = 0x7f070005;
        public static final int Theme_AppInvite_Preview = 0x7f070006;
        public static final int Theme_AppInvite_Preview_Base = 0x7f070001;
        public static final int Theme_IAPTheme = 0x7f070007;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010006, 0x7f010007, 0x7f010008 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
