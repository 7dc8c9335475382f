package androidx.viewpager;

/** Helper class that provides constant values accessed from code. */
public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 2130968623;
    public static int font = 2130968735;
    public static int fontProviderAuthority = 2130968737;
    public static int fontProviderCerts = 2130968738;
    public static int fontProviderFetchStrategy = 2130968740;
    public static int fontProviderFetchTimeout = 2130968741;
    public static int fontProviderPackage = 2130968742;
    public static int fontProviderQuery = 2130968743;
    public static int fontStyle = 2130968745;
    public static int fontVariationSettings = 2130968746;
    public static int fontWeight = 2130968747;
    public static int ttcIndex = 2130968958;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2131099744;
    public static int notification_icon_bg_color = 2131099745;
    public static int ripple_material_light = 2131099759;
    public static int secondary_text_default_material_light = 2131099761;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165267;
    public static int compat_button_inset_vertical_material = 2131165268;
    public static int compat_button_padding_horizontal_material = 2131165269;
    public static int compat_button_padding_vertical_material = 2131165270;
    public static int compat_control_corner_material = 2131165271;
    public static int compat_notification_large_icon_max_height = 2131165272;
    public static int compat_notification_large_icon_max_width = 2131165273;
    public static int notification_action_icon_size = 2131165324;
    public static int notification_action_text_size = 2131165325;
    public static int notification_big_circle_margin = 2131165326;
    public static int notification_content_margin_start = 2131165327;
    public static int notification_large_icon_height = 2131165328;
    public static int notification_large_icon_width = 2131165329;
    public static int notification_main_column_padding_top = 2131165330;
    public static int notification_media_narrow_margin = 2131165331;
    public static int notification_right_icon_size = 2131165332;
    public static int notification_right_side_padding_top = 2131165333;
    public static int notification_small_icon_background_padding = 2131165334;
    public static int notification_small_icon_size_as_large = 2131165335;
    public static int notification_subtext_size = 2131165336;
    public static int notification_top_pad = 2131165337;
    public static int notification_top_pad_large_text = 2131165338;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 2131230972;
    public static int notification_bg = 2131230973;
    public static int notification_bg_low = 2131230974;
    public static int notification_bg_low_normal = 2131230975;
    public static int notification_bg_low_pressed = 2131230976;
    public static int notification_bg_normal = 2131230977;
    public static int notification_bg_normal_pressed = 2131230978;
    public static int notification_icon_background = 2131230979;
    public static int notification_template_icon_bg = 2131230981;
    public static int notification_template_icon_low_bg = 2131230982;
    public static int notification_tile_bg = 2131230983;
    public static int notify_panel_notification_icon_bg = 2131230984;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 2131361839;
    public static int action_divider = 2131361841;
    public static int action_image = 2131361842;
    public static int action_text = 2131361848;
    public static int actions = 2131361849;
    public static int async = 2131361858;
    public static int blocking = 2131361861;
    public static int chronometer = 2131361875;
    public static int forever = 2131361955;
    public static int icon = 2131361965;
    public static int icon_group = 2131361966;
    public static int info = 2131361972;
    public static int italic = 2131361975;
    public static int line1 = 2131361980;
    public static int line3 = 2131361981;
    public static int normal = 2131361991;
    public static int notification_background = 2131361992;
    public static int notification_main_column = 2131361993;
    public static int notification_main_column_container = 2131361994;
    public static int right_icon = 2131362008;
    public static int right_side = 2131362009;
    public static int tag_transition_group = 2131362053;
    public static int tag_unhandled_key_event_manager = 2131362054;
    public static int tag_unhandled_key_listeners = 2131362055;
    public static int text = 2131362057;
    public static int text2 = 2131362058;
    public static int time = 2131362062;
    public static int title = 2131362063;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131427337;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 2131558444;
    public static int notification_action_tombstone = 2131558445;
    public static int notification_template_custom_big = 2131558452;
    public static int notification_template_icon_group = 2131558453;
    public static int notification_template_part_chronometer = 2131558457;
    public static int notification_template_part_time = 2131558458;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131822938;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131886359;
    public static int TextAppearance_Compat_Notification_Info = 2131886360;
    public static int TextAppearance_Compat_Notification_Line2 = 2131886362;
    public static int TextAppearance_Compat_Notification_Time = 2131886365;
    public static int TextAppearance_Compat_Notification_Title = 2131886367;
    public static int Widget_Compat_NotificationActionContainer = 2131886484;
    public static int Widget_Compat_NotificationActionText = 2131886485;

    private style() {}
  }

  public static final class styleable {
    /** Attributes that can be used with a ColorStateListItem. */
    public static int[] ColorStateListItem = {
      16843173, 16843551, 16844359, 2130968623,
      2130968773
    };
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#color}
      * attribute's value can be found in the {@link #ColorStateListItem} array.
    *
      * @attr name android:color
    */
    public static int ColorStateListItem_android_color = 0;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#alpha}
      * attribute's value can be found in the {@link #ColorStateListItem} array.
    *
      * @attr name android:alpha
    */
    public static int ColorStateListItem_android_alpha = 1;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#lStar}
      * attribute's value can be found in the {@link #ColorStateListItem} array.
    *
      * @attr name android:lStar
    */
    public static int ColorStateListItem_android_lStar = 2;
    /**
      * <p>This symbol is the offset where the {@link R.attr#alpha}
      * attribute's value can be found in the {@link #ColorStateListItem} array.
    */
    public static int ColorStateListItem_alpha = 3;
    /**
      * <p>This symbol is the offset where the {@code lStar}
      * attribute's value can be found in the {@link #ColorStateListItem} array.
    */
    public static int ColorStateListItem_lStar = 4;
    /** Attributes that can be used with a FontFamily. */
    public static int[] FontFamily = {
      2130968737, 2130968738, 2130968739, 2130968740,
      2130968741, 2130968742, 2130968743, 2130968744
    };
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderAuthority}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderAuthority = 0;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderCerts}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderCerts = 1;
    /**
      * <p>This symbol is the offset where the {@code fontProviderFallbackQuery}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderFallbackQuery = 2;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderFetchStrategy}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderFetchStrategy = 3;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderFetchTimeout}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderFetchTimeout = 4;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderPackage}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderPackage = 5;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontProviderQuery}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderQuery = 6;
    /**
      * <p>This symbol is the offset where the {@code fontProviderSystemFontFamily}
      * attribute's value can be found in the {@link #FontFamily} array.
    */
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    /** Attributes that can be used with a FontFamilyFont. */
    public static int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143,
      16844144, 2130968735, 2130968745, 2130968746,
      2130968747, 2130968958
    };
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#font}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    *
      * @attr name android:font
    */
    public static int FontFamilyFont_android_font = 0;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#fontWeight}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    *
      * @attr name android:fontWeight
    */
    public static int FontFamilyFont_android_fontWeight = 1;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#fontStyle}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    *
      * @attr name android:fontStyle
    */
    public static int FontFamilyFont_android_fontStyle = 2;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#ttcIndex}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    *
      * @attr name android:ttcIndex
    */
    public static int FontFamilyFont_android_ttcIndex = 3;
    /**
      * <p>This symbol is the offset where the {@link
      * androidx.viewpager.R.attr#fontVariationSettings}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    *
      * @attr name android:fontVariationSettings
    */
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    /**
      * <p>This symbol is the offset where the {@link R.attr#font}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    */
    public static int FontFamilyFont_font = 5;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontStyle}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    */
    public static int FontFamilyFont_fontStyle = 6;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontVariationSettings}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    */
    public static int FontFamilyFont_fontVariationSettings = 7;
    /**
      * <p>This symbol is the offset where the {@link R.attr#fontWeight}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    */
    public static int FontFamilyFont_fontWeight = 8;
    /**
      * <p>This symbol is the offset where the {@link R.attr#ttcIndex}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
    */
    public static int FontFamilyFont_ttcIndex = 9;
    /** Attributes that can be used with a GradientColor. */
    public static int[] GradientColor = {
      16843165, 16843166, 16843169, 16843170,
      16843171, 16843172, 16843265, 16843275,
      16844048, 16844049, 16844050, 16844051
    };
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#startX}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:startX
    */
    public static int GradientColor_android_startX = 8;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#startY}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:startY
    */
    public static int GradientColor_android_startY = 9;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#endX}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:endX
    */
    public static int GradientColor_android_endX = 10;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#endY}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:endY
    */
    public static int GradientColor_android_endY = 11;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#centerX}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:centerX
    */
    public static int GradientColor_android_centerX = 3;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#centerY}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:centerY
    */
    public static int GradientColor_android_centerY = 4;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#type}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:type
    */
    public static int GradientColor_android_type = 2;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#endColor}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:endColor
    */
    public static int GradientColor_android_endColor = 1;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#startColor}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:startColor
    */
    public static int GradientColor_android_startColor = 0;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#centerColor}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:centerColor
    */
    public static int GradientColor_android_centerColor = 7;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#tileMode}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:tileMode
    */
    public static int GradientColor_android_tileMode = 6;
    /**
      * <p>This symbol is the offset where the {@link
      * androidx.viewpager.R.attr#gradientRadius}
      * attribute's value can be found in the {@link #GradientColor} array.
    *
      * @attr name android:gradientRadius
    */
    public static int GradientColor_android_gradientRadius = 5;
    /** Attributes that can be used with a GradientColorItem. */
    public static int[] GradientColorItem = {
      16843173, 16844052
    };
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#color}
      * attribute's value can be found in the {@link #GradientColorItem} array.
    *
      * @attr name android:color
    */
    public static int GradientColorItem_android_color = 0;
    /**
      * <p>This symbol is the offset where the {@link androidx.viewpager.R.attr#offset}
      * attribute's value can be found in the {@link #GradientColorItem} array.
    *
      * @attr name android:offset
    */
    public static int GradientColorItem_android_offset = 1;

    private styleable() {}
  }
}
