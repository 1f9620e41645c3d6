package ru.welsavia.admodule;

public final class R {

    private R() {}

    public static final class attr {
        public static final int adSize = 2130968611;
        public static final int adSizes = 2130968612;
        public static final int adUnitId = 2130968613;
        public static final int font = 2130968958;
        public static final int fontProviderAuthority = 2130968960;
        public static final int fontProviderCerts = 2130968961;
        public static final int fontProviderFetchStrategy = 2130968962;
        public static final int fontProviderFetchTimeout = 2130968963;
        public static final int fontProviderPackage = 2130968964;
        public static final int fontProviderQuery = 2130968965;
        public static final int fontStyle = 2130968966;
        public static final int fontWeight = 2130968968;

        private attr() {}
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131100199;
        public static final int notification_icon_bg_color = 2131100200;
        public static final int notification_material_background_media_default_color = 2131100201;
        public static final int primary_text_default_material_dark = 2131100215;
        public static final int ripple_material_light = 2131100221;
        public static final int secondary_text_default_material_dark = 2131100224;
        public static final int secondary_text_default_material_light = 2131100225;

        private color() {}
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165350;
        public static final int compat_button_inset_vertical_material = 2131165351;
        public static final int compat_button_padding_horizontal_material = 2131165352;
        public static final int compat_button_padding_vertical_material = 2131165353;
        public static final int compat_control_corner_material = 2131165354;
        public static final int notification_action_icon_size = 2131165656;
        public static final int notification_action_text_size = 2131165657;
        public static final int notification_big_circle_margin = 2131165658;
        public static final int notification_content_margin_start = 2131165659;
        public static final int notification_large_icon_height = 2131165660;
        public static final int notification_large_icon_width = 2131165661;
        public static final int notification_main_column_padding_top = 2131165662;
        public static final int notification_media_narrow_margin = 2131165663;
        public static final int notification_right_icon_size = 2131165664;
        public static final int notification_right_side_padding_top = 2131165665;
        public static final int notification_small_icon_background_padding = 2131165666;
        public static final int notification_small_icon_size_as_large = 2131165667;
        public static final int notification_subtext_size = 2131165668;
        public static final int notification_top_pad = 2131165669;
        public static final int notification_top_pad_large_text = 2131165670;

        private dimen() {}
    }
    public static final class drawable {
        public static final int notification_action_background = 2131231270;
        public static final int notification_bg = 2131231271;
        public static final int notification_bg_low = 2131231272;
        public static final int notification_bg_low_normal = 2131231273;
        public static final int notification_bg_low_pressed = 2131231274;
        public static final int notification_bg_normal = 2131231275;
        public static final int notification_bg_normal_pressed = 2131231276;
        public static final int notification_icon_background = 2131231277;
        public static final int notification_template_icon_bg = 2131231278;
        public static final int notification_template_icon_low_bg = 2131231279;
        public static final int notification_tile_bg = 2131231280;
        public static final int notify_panel_notification_icon_bg = 2131231281;

        private drawable() {}
    }
    public static final class id {
        public static final int action0 = 2131296301;
        public static final int action_container = 2131296309;
        public static final int action_divider = 2131296311;
        public static final int action_image = 2131296312;
        public static final int action_text = 2131296320;
        public static final int actions = 2131296321;
        public static final int async = 2131296356;
        public static final int blocking = 2131296367;
        public static final int cancel_action = 2131296410;
        public static final int chronometer = 2131296460;
        public static final int end_padder = 2131296524;
        public static final int forever = 2131296582;
        public static final int icon = 2131296596;
        public static final int icon_group = 2131296597;
        public static final int info = 2131296606;
        public static final int italic = 2131296611;
        public static final int line1 = 2131296623;
        public static final int line3 = 2131296624;
        public static final int media_actions = 2131296692;
        public static final int normal = 2131296800;
        public static final int notification_background = 2131296801;
        public static final int notification_main_column = 2131296802;
        public static final int notification_main_column_container = 2131296803;
        public static final int right_icon = 2131296876;
        public static final int right_side = 2131296877;
        public static final int status_bar_latest_event_content = 2131296960;
        public static final int text = 2131296990;
        public static final int text2 = 2131296991;
        public static final int time = 2131297010;
        public static final int title = 2131297015;

        private id() {}
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361801;
        public static final int status_bar_notification_info_maxnum = 2131361818;

        private integer() {}
    }
    public static final class layout {
        public static final int notification_action = 2131493036;
        public static final int notification_action_tombstone = 2131493037;
        public static final int notification_media_action = 2131493038;
        public static final int notification_media_cancel_action = 2131493039;
        public static final int notification_template_big_media = 2131493040;
        public static final int notification_template_big_media_custom = 2131493041;
        public static final int notification_template_big_media_narrow = 2131493042;
        public static final int notification_template_big_media_narrow_custom = 2131493043;
        public static final int notification_template_custom_big = 2131493044;
        public static final int notification_template_icon_group = 2131493045;
        public static final int notification_template_lines_media = 2131493046;
        public static final int notification_template_media = 2131493047;
        public static final int notification_template_media_custom = 2131493048;
        public static final int notification_template_part_chronometer = 2131493049;
        public static final int notification_template_part_time = 2131493050;

        private layout() {}
    }
    public static final class string {
        public static final int app_name = 2131820589;
        public static final int com_crashlytics_android_build_id = 2131820663;
        public static final int common_google_play_services_unknown_issue = 2131820672;
        public static final int s1 = 2131820986;
        public static final int s2 = 2131820987;
        public static final int s3 = 2131820988;
        public static final int s4 = 2131820989;
        public static final int s5 = 2131820990;
        public static final int s6 = 2131820991;
        public static final int s7 = 2131820992;
        public static final int status_bar_notification_info_overflow = 2131821016;

        private string() {}
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886496;
        public static final int TextAppearance_Compat_Notification_Info = 2131886497;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886498;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886499;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886500;
        public static final int TextAppearance_Compat_Notification_Media = 2131886501;
        public static final int TextAppearance_Compat_Notification_Time = 2131886502;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886503;
        public static final int TextAppearance_Compat_Notification_Title = 2131886504;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886505;
        public static final int Theme_IAPTheme = 2131886562;
        public static final int Widget_Compat_NotificationActionContainer = 2131886736;
        public static final int Widget_Compat_NotificationActionText = 2131886737;

        private style() {}
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130968611, 2130968612, 2130968613 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = { 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968958, 2130968966, 2130968967, 2130968968, 2130969392 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {}
    }
}
