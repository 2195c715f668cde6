package androidx.viewpager;

/**
 * Resource lookup constants
 */
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int alpha = 0x7f040028;

    public static int font = 0x7f040085;

    public static int fontProviderAuthority = 0x7f040087;

    public static int fontProviderCerts = 0x7f040088;

    public static int fontProviderFetchStrategy = 0x7f04008a;

    public static int fontProviderFetchTimeout = 0x7f04008b;

    public static int fontProviderPackage = 0x7f04008c;

    public static int fontProviderQuery = 0x7f04008d;

    public static int fontStyle = 0x7f04008f;

    public static int fontVariationSettings = 0x7f040090;

    public static int fontWeight = 0x7f040091;

    public static int ttcIndex = 0x7f04012a;
  }

  public static final class color {
    private color() {}

    public static int notification_action_color_filter = 0x7f06004e;

    public static int notification_icon_bg_color = 0x7f06004f;

    public static int ripple_material_light = 0x7f06005c;

    public static int secondary_text_default_material_light = 0x7f06005e;
  }

  public static final class dimen {
    private dimen() {}

    public static int compat_button_inset_horizontal_material = 0x7f07004e;

    public static int compat_button_inset_vertical_material = 0x7f07004f;

    public static int compat_button_padding_horizontal_material = 0x7f070050;

    public static int compat_button_padding_vertical_material = 0x7f070051;

    public static int compat_control_corner_material = 0x7f070052;

    public static int compat_notification_large_icon_max_height = 0x7f070053;

    public static int compat_notification_large_icon_max_width = 0x7f070054;

    public static int notification_action_icon_size = 0x7f07005f;

    public static int notification_action_text_size = 0x7f070060;

    public static int notification_big_circle_margin = 0x7f070061;

    public static int notification_content_margin_start = 0x7f070062;

    public static int notification_large_icon_height = 0x7f070063;

    public static int notification_large_icon_width = 0x7f070064;

    public static int notification_main_column_padding_top = 0x7f070065;

    public static int notification_media_narrow_margin = 0x7f070066;

    public static int notification_right_icon_size = 0x7f070067;

    public static int notification_right_side_padding_top = 0x7f070068;

    public static int notification_small_icon_background_padding = 0x7f070069;

    public static int notification_small_icon_size_as_large = 0x7f07006a;

    public static int notification_subtext_size = 0x7f07006b;

    public static int notification_top_pad = 0x7f07006c;

    public static int notification_top_pad_large_text = 0x7f07006d;
  }

  public static final class drawable {
    private drawable() {}

    public static int notification_action_background = 0x7f080088;

    public static int notification_bg = 0x7f080089;

    public static int notification_bg_low = 0x7f08008a;

    public static int notification_bg_low_normal = 0x7f08008b;

    public static int notification_bg_low_pressed = 0x7f08008c;

    public static int notification_bg_normal = 0x7f08008d;

    public static int notification_bg_normal_pressed = 0x7f08008e;

    public static int notification_icon_background = 0x7f08008f;

    public static int notification_template_icon_bg = 0x7f080091;

    public static int notification_template_icon_low_bg = 0x7f080092;

    public static int notification_tile_bg = 0x7f080093;

    public static int notify_panel_notification_icon_bg = 0x7f080094;
  }

  public static final class id {
    private id() {}

    public static int action_container = 0x7f0a002e;

    public static int action_divider = 0x7f0a0030;

    public static int action_image = 0x7f0a0031;

    public static int action_text = 0x7f0a0037;

    public static int actions = 0x7f0a0038;

    public static int async = 0x7f0a004c;

    public static int blocking = 0x7f0a004f;

    public static int chronometer = 0x7f0a0055;

    public static int forever = 0x7f0a006b;

    public static int icon = 0x7f0a0073;

    public static int icon_group = 0x7f0a0074;

    public static int info = 0x7f0a0078;

    public static int italic = 0x7f0a007b;

    public static int line1 = 0x7f0a007d;

    public static int line3 = 0x7f0a007e;

    public static int normal = 0x7f0a0087;

    public static int notification_background = 0x7f0a0088;

    public static int notification_main_column = 0x7f0a0089;

    public static int notification_main_column_container = 0x7f0a008a;

    public static int right_icon = 0x7f0a0093;

    public static int right_side = 0x7f0a0094;

    public static int tag_transition_group = 0x7f0a00bb;

    public static int tag_unhandled_key_event_manager = 0x7f0a00bc;

    public static int tag_unhandled_key_listeners = 0x7f0a00bd;

    public static int text = 0x7f0a00bf;

    public static int text2 = 0x7f0a00c0;

    public static int time = 0x7f0a00c3;

    public static int title = 0x7f0a00c4;
  }

  public static final class integer {
    private integer() {}

    public static int status_bar_notification_info_maxnum = 0x7f0b0006;
  }

  public static final class layout {
    private layout() {}

    public static int notification_action = 0x7f0d0021;

    public static int notification_action_tombstone = 0x7f0d0022;

    public static int notification_template_custom_big = 0x7f0d0023;

    public static int notification_template_icon_group = 0x7f0d0024;

    public static int notification_template_part_chronometer = 0x7f0d0025;

    public static int notification_template_part_time = 0x7f0d0026;
  }

  public static final class string {
    private string() {}

    public static int status_bar_notification_info_overflow = 0x7f10008f;
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_Compat_Notification = 0x7f1100f1;

    public static int TextAppearance_Compat_Notification_Info = 0x7f1100f2;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7f1100f3;

    public static int TextAppearance_Compat_Notification_Time = 0x7f1100f4;

    public static int TextAppearance_Compat_Notification_Title = 0x7f1100f5;

    public static int Widget_Compat_NotificationActionContainer = 0x7f110163;

    public static int Widget_Compat_NotificationActionText = 0x7f110164;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] ColorStateListItem = new int[] {
        0x010101a5,
        0x0101031f,
        0x01010647,
        0x7f040028,
        0x7f0400a4
    };

    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color = 0;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_lStar = 4;

    public static int[] FontFamily = new int[] {
        0x7f040087,
        0x7f040088,
        0x7f040089,
        0x7f04008a,
        0x7f04008b,
        0x7f04008c,
        0x7f04008d,
        0x7f04008e
    };

    public static int FontFamilyFont_android_font = 0;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int[] FontFamilyFont = new int[] {
        0x01010532,
        0x01010533,
        0x0101053f,
        0x0101056f,
        0x01010570,
        0x7f040085,
        0x7f04008f,
        0x7f040090,
        0x7f040091,
        0x7f04012a
    };

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int FontFamily_fontProviderAuthority = 0;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFallbackQuery = 2;

    public static int FontFamily_fontProviderFetchStrategy = 3;

    public static int FontFamily_fontProviderFetchTimeout = 4;

    public static int FontFamily_fontProviderPackage = 5;

    public static int FontFamily_fontProviderQuery = 6;

    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int[] GradientColor = new int[] {
        0x0101019d,
        0x0101019e,
        0x010101a1,
        0x010101a2,
        0x010101a3,
        0x010101a4,
        0x01010201,
        0x0101020b,
        0x01010510,
        0x01010511,
        0x01010512,
        0x01010513
    };

    public static int GradientColorItem_android_color = 0;

    public static int GradientColorItem_android_offset = 1;

    public static int[] GradientColorItem = new int[] {
        0x010101a5,
        0x01010514
    };

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_startColor = 0;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;
  }
}
