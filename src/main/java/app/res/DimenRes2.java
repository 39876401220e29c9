/*
 * Holds a flat table of named int constants, one per dimension name, so other code can refer to a
 * value by field name instead of writing the number. Each field is public static final and set
 * from a literal, which makes it a compile-time constant: javac copies the value into every class
 * that reads it, and the field can serve as a switch case label. The 111 fields are sorted by
 * comparing names character by character in code-point order, and values rise in that same order
 * from 2131034112 to 2131034241. That span covers 130 values, so 19 have no field here, and no two
 * fields share a value.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; it has no instance state, and every member is reached
 * through the class name, as in DimenRes2.icon_size.
 */
public final class DimenRes2 {

    /**
     * Lowest value in the class. From here down to divider_height the values run without a break,
     * 2131034112 through 2131034145, which is 34 constants on 34 lines; after that the sequence
     * has holes.
     */
    public static final int LoadingDots_dots_size_default = 2131034112;
    public static final int LoadingDots_dots_space_default = 2131034113;
    public static final int LoadingDots_jump_height_default = 2131034114;
    /**
     * Because this is a compile-time constant, a caller compiled against an earlier value keeps
     * using that earlier number until it is recompiled, so a changed value here only takes effect
     * together with a rebuild of every class that reads it.
     */
    public static final int actionbarHeight = 2131034115;
    public static final int actions_spacing = 2131034116;
    public static final int activity_horizontal_margin = 2131034117;
    public static final int activity_vertical_margin = 2131034118;
    public static final int chat_actionbar_height = 2131034119;
    public static final int chat_bubble_time_margin = 2131034120;
    public static final int chat_float_button_marginRight = 2131034121;
    public static final int chat_float_button_marginTop = 2131034122;
    public static final int chat_header_text_size = 2131034123;
    public static final int chat_progressbar_cancel_button_size = 2131034124;
    public static final int chat_progressbar_width = 2131034125;
    public static final int chat_room_input_bar_height = 2131034126;
    public static final int chat_send_button_font_size = 2131034127;
    public static final int chat_send_button_width = 2131034128;
    public static final int chat_text_size = 2131034129;
    public static final int chat_view_profile_background_size = 2131034130;
    public static final int chat_view_profile_image_size = 2131034131;
    public static final int chat_view_register_bottom_height = 2131034132;
    public static final int chat_view_register_icon_size = 2131034133;
    public static final int chat_view_register_image_size = 2131034134;
    public static final int compat_button_inset_horizontal_material = 2131034135;
    public static final int compat_button_inset_vertical_material = 2131034136;
    public static final int compat_button_padding_horizontal_material = 2131034137;
    public static final int compat_button_padding_vertical_material = 2131034138;
    public static final int compat_control_corner_material = 2131034139;
    public static final int compat_notification_large_icon_max_height = 2131034140;
    public static final int compat_notification_large_icon_max_width = 2131034141;
    /**
     * Mixed-case names sit among lowercase ones by plain character comparison:
     * defaultTagsCloseImagePadding follows the compat_ names because 'd' comes after 'c', and its
     * capital letters only decide order against another defaultTags name, where 'C' sorts before
     * 'P'.
     */
    public static final int defaultTagsCloseImagePadding = 2131034142;
    public static final int defaultTagsPadding = 2131034143;
    public static final int defaultTagsTextSize = 2131034144;
    public static final int divider_height = 2131034145;
    /**
     * The sequence jumps here: divider_height is 2131034145 and this is 2131034154, so the eight
     * values 2131034146 to 2131034153 have no field in this class.
     */
    public static final int fab_actions_spacing = 2131034154;
    public static final int fab_icon_size = 2131034155;
    public static final int fab_labels_margin = 2131034156;
    public static final int fab_plus_icon_size = 2131034157;
    public static final int fab_plus_icon_stroke = 2131034158;
    public static final int fab_shadow_offset = 2131034159;
    public static final int fab_shadow_radius = 2131034160;
    public static final int fab_size_mini = 2131034161;
    public static final int fab_size_normal = 2131034162;
    public static final int fab_stroke_width = 2131034163;
    public static final int folder_row_img_size = 2131034164;
    /**
     * Three values, 2131034165 to 2131034167, are skipped between folder_row_img_size and this
     * field.
     */
    public static final int header_footer_left_right_padding = 2131034168;
    public static final int header_footer_top_bottom_padding = 2131034169;
    public static final int header_pull_to_refresh_image_padding = 2131034170;
    public static final int icon_size = 2131034171;
    public static final int image_content_button_height = 2131034172;
    public static final int image_content_height = 2131034173;
    public static final int image_content_widrh = 2131034174;
    public static final int image_height = 2131034175;
    public static final int image_preview_height = 2131034176;
    public static final int image_preview_width = 2131034177;
    public static final int image_width = 2131034178;
    public static final int indicator_corner_radius = 2131034179;
    public static final int indicator_internal_padding = 2131034180;
    public static final int indicator_right_padding = 2131034181;
    public static final int labels_margin = 2131034182;
    public static final int line_size = 2131034183;
    /**
     * One value, 2131034184, is skipped after line_size.
     */
    public static final int notification_action_icon_size = 2131034185;
    public static final int notification_action_text_size = 2131034186;
    public static final int notification_big_circle_margin = 2131034187;
    public static final int notification_content_margin_start = 2131034188;
    public static final int notification_large_icon_height = 2131034189;
    public static final int notification_large_icon_width = 2131034190;
    public static final int notification_main_column_padding_top = 2131034191;
    public static final int notification_media_narrow_margin = 2131034192;
    public static final int notification_right_icon_size = 2131034193;
    public static final int notification_right_side_padding_top = 2131034194;
    public static final int notification_small_icon_background_padding = 2131034195;
    public static final int notification_small_icon_size_as_large = 2131034196;
    public static final int notification_subtext_size = 2131034197;
    public static final int notification_top_pad = 2131034198;
    public static final int notification_top_pad_large_text = 2131034199;
    public static final int product_content_height = 2131034200;
    public static final int profileThumbnailWidthForGridView = 2131034201;
    public static final int refist_word_dlg_text = 2131034202;
    public static final int regist_word_dlg_title = 2131034203;
    public static final int room_actionbar_height = 2131034204;
    public static final int roomlist_image_size = 2131034205;
    public static final int roomlist_image_top_margin = 2131034206;
    public static final int roomlist_item_height = 2131034207;
    public static final int roomlist_item_margin = 2131034208;
    public static final int roomlist_item_text_bottom_margin = 2131034209;
    public static final int roomlist_item_text_top_margin = 2131034210;
    public static final int roomlist_item_unredcount_fontsize = 2131034211;
    public static final int roomlist_width_margin = 2131034212;
    /**
     * Five values, 2131034213 to 2131034217, are skipped between roomlist_width_margin and this
     * field.
     */
    public static final int shadow_offset = 2131034218;
    public static final int shadow_radius = 2131034219;
    /**
     * 2131034220 and 2131034221 have no field here; this gap sits between shadow_radius and
     * size_mini.
     */
    public static final int size_mini = 2131034222;
    public static final int size_normal = 2131034223;
    public static final int spacing = 2131034224;
    public static final int stroke_width = 2131034225;
    public static final int subtitle_corner_radius = 2131034226;
    public static final int subtitle_outline_width = 2131034227;
    public static final int subtitle_shadow_offset = 2131034228;
    public static final int subtitle_shadow_radius = 2131034229;
    public static final int text_margin = 2131034230;
    public static final int title_button_width = 2131034231;
    public static final int title_button_width_s = 2131034232;
    public static final int title_height = 2131034233;
    public static final int tp_bullet_indicator_dot_margin = 2131034234;
    public static final int tp_date_time_picker_size = 2131034235;
    public static final int tp_gallery_check = 2131034236;
    public static final int tp_gallery_item = 2131034237;
    public static final int tp_seller_profile_subtitle_size = 2131034238;
    public static final int tp_seller_profile_title_size = 2131034239;
    public static final int tp_title_button = 2131034240;
    /**
     * Highest value in the class, 129 above the lowest. A field added after this one in name order
     * would need a larger value to keep values rising with names.
     */
    public static final int tp_title_size = 2131034241;

    /**
     * Public no-argument constructor. An instance created with it carries no fields of its own,
     * since all data here is static.
     */
    public DimenRes2() {
    }
}
