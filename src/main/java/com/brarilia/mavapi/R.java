package com.brarilia.mavapi;

public final class R {
    public static final class attr {
        public static final int font = 0x7f030129;
        public static final int fontProviderAuthority = 0x7f03012b;
        public static final int fontProviderCerts = 0x7f03012c;
        public static final int fontProviderFetchStrategy = 0x7f03012d;
        public static final int fontProviderFetchTimeout = 0x7f03012e;
        public static final int fontProviderPackage = 0x7f03012f;
        public static final int fontProviderQuery = 0x7f030130;
        public static final int fontStyle = 0x7f030131;
        public static final int fontWeight = 0x7f030133;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0500e3;
        public static final int notification_icon_bg_color = 0x7f0500e4;
        public static final int ripple_material_light = 0x7f0500f4;
        public static final int secondary_text_default_material_light = 0x7f0500f7;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060090;
        public static final int compat_button_inset_vertical_material = 0x7f060091;
        public static final int compat_button_padding_horizontal_material = 0x7f060092;
        public static final int compat_button_padding_vertical_material = 0x7f060093;
        public static final int compat_control_corner_material = 0x7f060094;
        public static final int notification_action_icon_size = 0x7f06019f;
        public static final int notification_action_text_size = 0x7f0601a0;
        public static final int notification_big_circle_margin = 0x7f0601a1;
        public static final int notification_content_margin_start = 0x7f0601a2;
        public static final int notification_large_icon_height = 0x7f0601a3;
        public static final int notification_large_icon_width = 0x7f0601a4;
        public static final int notification_main_column_padding_top = 0x7f0601a5;
        public static final int notification_media_narrow_margin = 0x7f0601a6;
        public static final int notification_right_icon_size = 0x7f0601a7;
        public static final int notification_right_side_padding_top = 0x7f0601a8;
        public static final int notification_small_icon_background_padding = 0x7f0601a9;
        public static final int notification_small_icon_size_as_large = 0x7f0601aa;
        public static final int notification_subtext_size = 0x7f0601ab;
        public static final int notification_top_pad = 0x7f0601ac;
        public static final int notification_top_pad_large_text = 0x7f0601ad;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f070152;
        public static final int notification_bg = 0x7f070153;
        public static final int notification_bg_low = 0x7f070154;
        public static final int notification_bg_low_normal = 0x7f070155;
        public static final int notification_bg_low_pressed = 0x7f070156;
        public static final int notification_bg_normal = 0x7f070157;
        public static final int notification_bg_normal_pressed = 0x7f070158;
        public static final int notification_icon_background = 0x7f070159;
        public static final int notification_template_icon_bg = 0x7f07015a;
        public static final int notification_template_icon_low_bg = 0x7f07015b;
        public static final int notification_tile_bg = 0x7f07015c;
        public static final int notify_panel_notification_icon_bg = 0x7f07015d;
    }

    public static final class id {
        public static final int action_container = 0x7f08004e;
        public static final int action_divider = 0x7f080050;
        public static final int action_image = 0x7f080051;
        public static final int action_text = 0x7f080058;
        public static final int actions = 0x7f080059;
        public static final int async = 0x7f080074;
        public static final int blocking = 0x7f08009b;
        public static final int chronometer = 0x7f0800d3;
        public static final int forever = 0x7f080127;
        public static final int icon = 0x7f080166;
        public static final int icon_group = 0x7f080167;
        public static final int info = 0x7f08017d;
        public static final int italic = 0x7f080187;
        public static final int line1 = 0x7f0801bd;
        public static final int line3 = 0x7f0801be;
        public static final int normal = 0x7f08020b;
        public static final int notification_background = 0x7f08020c;
        public static final int notification_main_column = 0x7f08020d;
        public static final int notification_main_column_container = 0x7f08020e;
        public static final int right_icon = 0x7f080237;
        public static final int right_side = 0x7f080238;
        public static final int text = 0x7f08029d;
        public static final int text2 = 0x7f08029e;
        public static final int time = 0x7f0802b2;
        public static final int title = 0x7f0802b3;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f090015;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b00a6;
        public static final int notification_action_tombstone = 0x7f0b00a7;
        public static final int notification_template_custom_big = 0x7f0b00ae;
        public static final int notification_template_icon_group = 0x7f0b00af;
        public static final int notification_template_part_chronometer = 0x7f0b00b3;
        public static final int notification_template_part_time = 0x7f0b00b4;
    }

    public static final class string {
        public static final int app_name = 0x7f0f0043;
        public static final int status_bar_notification_info_overflow = 0x7f0f029c;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f100183;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100184;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100186;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100189;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f10018b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f10029b;
        public static final int Widget_Compat_NotificationActionText = 0x7f10029c;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f03012b, 0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f03012f,
            0x7f030130
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
            0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f030129,
            0x7f030131, 0x7f030132, 0x7f030133, 0x7f0302a6
        };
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
    }
}
