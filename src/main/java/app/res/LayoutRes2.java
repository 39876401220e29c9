/*
 * Gives each layout name a fixed int value so other code can name a layout instead of writing the
 * number. All 180 members from activity_buyer_profile to view_selector are public static final
 * ints set from literals, which makes them compile-time constants: javac copies each value into
 * every class that reads it, and the fields may be used as switch case labels. Fields are sorted
 * by comparing names character by character in code-point order, and values rise in that same
 * order. As a result, no two fields share a value, which a switch over several of them needs,
 * since duplicate constant case labels do not compile.
 */
package app.res;

/**
 * Final, with only static members. Code reads LayoutRes2.fragment_chat and similar fields
 * directly, and because each is a compile-time constant, the reading class holds the number itself
 * rather than a field lookup, so it must be recompiled to see a changed value.
 */
public final class LayoutRes2 {

    /**
     * Lowest value here, 2131296256. The first nine fields run without a break up to
     * activity_image_edit at 2131296264.
     */
    public static final int activity_buyer_profile = 2131296256;
    public static final int activity_chat_share_product = 2131296257;
    public static final int activity_comm_main = 2131296258;
    public static final int activity_coupon = 2131296259;
    public static final int activity_exhibition = 2131296260;
    public static final int activity_favorite_answer = 2131296261;
    public static final int activity_gallery = 2131296262;
    public static final int activity_gif_viewer = 2131296263;
    public static final int activity_image_edit = 2131296264;
    /**
     * 2131296265 is skipped between activity_image_edit and this field.
     */
    public static final int activity_order_check = 2131296266;
    public static final int activity_photo_viewer = 2131296267;
    public static final int activity_profile = 2131296268;
    public static final int activity_recommend_product = 2131296269;
    public static final int activity_seller_profile = 2131296270;
    /**
     * Four values, 2131296271 to 2131296274, are skipped after activity_seller_profile.
     */
    public static final int activity_video = 2131296275;
    /**
     * 2131296276 is skipped between activity_video and album_item.
     */
    public static final int album_item = 2131296277;
    public static final int block_user_list_item = 2131296278;
    public static final int buyer_setting_item = 2131296279;
    public static final int cart_info_popup_view = 2131296280;
    public static final int chat_add_block_layout = 2131296281;
    public static final int chat_list_footer = 2131296282;
    public static final int chat_right_slide_list_item = 2131296283;
    public static final int chat_right_slide_menu = 2131296284;
    public static final int chat_toast = 2131296285;
    public static final int coupon_image_price = 2131296286;
    public static final int coupon_image_rate = 2131296287;
    public static final int coupon_list_item = 2131296288;
    /**
     * 2131296289 is skipped after coupon_list_item, so dialog_bottom_check is two above it rather
     * than one.
     */
    public static final int dialog_bottom_check = 2131296290;
    public static final int dialog_bottom_ok = 2131296291;
    public static final int dialog_bottom_okcancel = 2131296292;
    public static final int dialog_content_type1 = 2131296293;
    public static final int dialog_content_type2 = 2131296294;
    public static final int dialog_content_type3 = 2131296295;
    public static final int dialog_content_type4 = 2131296296;
    public static final int dialog_content_type5 = 2131296297;
    public static final int dialog_content_type6 = 2131296298;
    public static final int dialog_coupon_alert = 2131296299;
    public static final int dialog_coupon_detail = 2131296300;
    public static final int dialog_insert_faq = 2131296301;
    public static final int dialog_lauch_map = 2131296302;
    /**
     * 2131296303 is skipped after dialog_lauch_map.
     */
    public static final int dialog_profile_buyer = 2131296304;
    public static final int dialog_tp_alert = 2131296305;
    public static final int dialog_tp_alert_seller_exit = 2131296306;
    public static final int dialog_tp_memo = 2131296307;
    public static final int dialog_window = 2131296308;
    public static final int faq_item = 2131296309;
    public static final int favorite_answer_item_edit = 2131296310;
    public static final int favorite_answer_item_text = 2131296311;
    /**
     * fragment_base_expandable_list precedes fragment_base_list because names are compared
     * character by character and 'e' sorts before 'l' at the first position where the two differ;
     * their values follow the same order, 2131296312 then 2131296313.
     */
    public static final int fragment_base_expandable_list = 2131296312;
    public static final int fragment_base_list = 2131296313;
    public static final int fragment_buyer_profile = 2131296314;
    /**
     * A name that is a prefix of others, such as fragment_chat, comes before every longer name
     * that extends it. So fragment_chat at 2131296315 is exactly one below
     * fragment_chat_item_child_coupon at 2131296316.
     */
    public static final int fragment_chat = 2131296315;
    public static final int fragment_chat_item_child_coupon = 2131296316;
    public static final int fragment_chat_item_child_date = 2131296317;
    public static final int fragment_chat_item_child_image = 2131296318;
    public static final int fragment_chat_item_child_invite = 2131296319;
    public static final int fragment_chat_item_child_map = 2131296320;
    public static final int fragment_chat_item_child_order = 2131296321;
    public static final int fragment_chat_item_child_order_option = 2131296322;
    public static final int fragment_chat_item_child_postback = 2131296323;
    public static final int fragment_chat_item_child_product = 2131296324;
    public static final int fragment_chat_item_child_recom_product = 2131296325;
    public static final int fragment_chat_item_child_share = 2131296326;
    public static final int fragment_chat_item_child_structured_msg = 2131296327;
    public static final int fragment_chat_item_child_system = 2131296328;
    public static final int fragment_chat_item_child_text = 2131296329;
    public static final int fragment_chat_item_child_typing = 2131296330;
    /**
     * The child-item fields above run without a gap from 2131296316 to 2131296330. The receive,
     * send and system fields follow at 331 to 333 because 'r' and 's' sort after 'c' in the
     * position after fragment_chat_item_.
     */
    public static final int fragment_chat_item_receive = 2131296331;
    public static final int fragment_chat_item_send = 2131296332;
    public static final int fragment_chat_item_system = 2131296333;
    public static final int fragment_create_coupon = 2131296334;
    public static final int fragment_issue_coupon = 2131296335;
    public static final int fragment_my_page_root = 2131296336;
    public static final int fragment_regist_faq = 2131296337;
    public static final int fragment_room_item = 2131296338;
    public static final int fragment_search_view = 2131296339;
    public static final int fragment_seller_list = 2131296340;
    public static final int fragment_seller_more = 2131296341;
    public static final int fragment_seller_setting_profile = 2131296342;
    public static final int fragment_seller_setting_service_time = 2131296343;
    public static final int imageitem = 2131296344;
    /**
     * 2131296345 is skipped between imageitem and this field. imageitem sorts before the item_
     * names because 'm' comes before 't' at the second character.
     */
    public static final int item_tab_chat = 2131296346;
    public static final int item_tab_coupon_crete = 2131296347;
    public static final int item_tab_coupon_issue = 2131296348;
    public static final int item_tab_favorite_seller = 2131296349;
    public static final int item_tab_more = 2131296350;
    public static final int item_tab_recent_seller = 2131296351;
    public static final int item_tab_recommend_seller = 2131296352;
    public static final int item_tab_seller = 2131296353;
    public static final int layout_attach = 2131296354;
    public static final int layout_attach_emoticon = 2131296355;
    public static final int layout_attach_emoticon_item = 2131296356;
    public static final int layout_attach_emoticon_panel = 2131296357;
    public static final int layout_attach_menu = 2131296358;
    public static final int layout_attach_menu_item = 2131296359;
    /**
     * 2131296360 is skipped after layout_attach_menu_item.
     */
    public static final int layout_buyer_profile_header = 2131296361;
    public static final int layout_chat_banner = 2131296362;
    public static final int layout_chat_list_header = 2131296363;
    public static final int layout_cux_viewpager_indicator = 2131296364;
    public static final int layout_exhibition_list_header = 2131296365;
    public static final int layout_exhibition_list_item = 2131296366;
    /**
     * 2131296367 is skipped after layout_exhibition_list_item.
     */
    public static final int layout_imageviewer_item = 2131296368;
    public static final int layout_indicator_item = 2131296369;
    public static final int layout_loading_ec2 = 2131296370;
    public static final int layout_mart_search_btn_tooltip = 2131296371;
    public static final int layout_multi_keypad = 2131296372;
    public static final int layout_opengraph = 2131296373;
    public static final int layout_pre_view_toast = 2131296374;
    public static final int layout_product_floating = 2131296375;
    /**
     * Two values, 2131296376 and 2131296377, are skipped after layout_product_floating.
     */
    public static final int layout_recent_search_view = 2131296378;
    public static final int layout_seller_list_view = 2131296379;
    public static final int layout_setting_toast = 2131296380;
    /**
     * This is the widest gap in the class: seven values, 2131296381 to 2131296387, lie between
     * layout_setting_toast and this field.
     */
    public static final int layout_view_header = 2131296388;
    public static final int layout_view_header_chat = 2131296389;
    public static final int layout_viewpager_indicator = 2131296390;
    public static final int list_empty_layout = 2131296391;
    public static final int list_seller_empty_layout = 2131296392;
    public static final int mart_search_list_footer = 2131296393;
    public static final int mart_search_list_item_edit = 2131296394;
    public static final int mart_search_list_item_text = 2131296395;
    public static final int mart_search_suggestion_list_item = 2131296396;
    public static final int menulist_dialog = 2131296397;
    public static final int menulist_dialog_item = 2131296398;
    public static final int new_order_list_item = 2131296399;
    public static final int notification_action = 2131296400;
    public static final int notification_action_tombstone = 2131296401;
    public static final int notification_media_action = 2131296402;
    public static final int notification_media_cancel_action = 2131296403;
    public static final int notification_template_big_media = 2131296404;
    public static final int notification_template_big_media_custom = 2131296405;
    public static final int notification_template_big_media_narrow = 2131296406;
    public static final int notification_template_big_media_narrow_custom = 2131296407;
    public static final int notification_template_custom_big = 2131296408;
    public static final int notification_template_icon_group = 2131296409;
    public static final int notification_template_lines_media = 2131296410;
    public static final int notification_template_media = 2131296411;
    public static final int notification_template_media_custom = 2131296412;
    public static final int notification_template_part_chronometer = 2131296413;
    public static final int notification_template_part_time = 2131296414;
    public static final int order_list_footer = 2131296415;
    public static final int order_list_item = 2131296416;
    public static final int order_list_option_item = 2131296417;
    public static final int partial_message_input_view = 2131296418;
    public static final int partial_quick_replies = 2131296419;
    public static final int partial_share_product_item = 2131296420;
    public static final int partial_swipeback_layout = 2131296421;
    public static final int permission_dialog = 2131296422;
    public static final int pinch_viewer = 2131296423;
    public static final int popup_menulist_item = 2131296424;
    public static final int popup_notice = 2131296425;
    public static final int product_category_item = 2131296426;
    public static final int product_grid_title = 2131296427;
    public static final int profile_dialog_product_item = 2131296428;
    /**
     * 2131296429 is skipped after profile_dialog_product_item.
     */
    public static final int quickreplies_view_pager = 2131296430;
    public static final int regist_faq_list_footer = 2131296431;
    public static final int seller_list_header = 2131296432;
    public static final int seller_list_item = 2131296433;
    public static final int seller_list_item_chat_bot = 2131296434;
    public static final int seller_list_item_chat_bot_divider = 2131296435;
    public static final int seller_list_item_chat_bot_scroll = 2131296436;
    public static final int seller_list_item_product = 2131296437;
    public static final int seller_list_item_product_more = 2131296438;
    public static final int seller_list_view = 2131296439;
    public static final int share_product_header_item = 2131296440;
    public static final int share_product_item = 2131296441;
    /**
     * 2131296442 is skipped after share_product_item. talk_service_dialog also sorts before
     * talkplus_media_controller because '_' has a lower code point than 'p'.
     */
    public static final int talk_service_dialog = 2131296443;
    public static final int talkplus_media_controller = 2131296444;
    /**
     * 2131296445 is skipped before this field. tp_ names follow talk names because 'p' comes after
     * 'a' at the second character.
     */
    public static final int tp_activity_setting = 2131296446;
    public static final int tp_layout_banner_view = 2131296447;
    public static final int tp_linear_layout = 2131296448;
    public static final int tp_list_blank_header = 2131296449;
    public static final int tp_videopopup = 2131296450;
    public static final int vertical_image_button = 2131296451;
    public static final int view_chat_overlap = 2131296452;
    public static final int view_chat_overlap_item = 2131296453;
    /**
     * 2131296454 is skipped between view_chat_overlap_item and view_guide.
     */
    public static final int view_guide = 2131296455;
    public static final int view_network_error = 2131296456;
    public static final int view_profile = 2131296457;
    public static final int view_roomlist_header = 2131296458;
    /**
     * Highest value in the class. The span from 2131296256 to here covers 204 values, of which 180
     * are used, leaving the 24 skipped values noted above.
     */
    public static final int view_selector = 2131296459;

    /**
     * Public no-argument constructor with no body. An instance holds nothing, since every field is
     * static and read through the class name.
     */
    public LayoutRes2() {
    }
}
