/*
 * Declares a fixed table of named int identifiers as public compile-time constants on one final
 * class, which other code reads by name. The class has no methods and no state beyond these
 * fields. Values rise strictly in the same order as the names and never repeat. Runs of adjacent
 * names take consecutive integers, with jumps at a few points where the name prefix changes.
 * Because every field is a static final int with a literal initializer, javac copies each value
 * into the classes that read it, so changing a number here only reaches those classes when they
 * are recompiled too.
 */
package app.res;

/**
 * Holds nothing but constant fields and defines no methods, so it only supplies values. Being
 * final, it cannot be subclassed, but nothing stops another class from creating an instance of it.
 * The fields are usually read as ResourceIds.NAME or through a static import. Every value here is
 * distinct, so any group of these fields can serve as case labels in one switch. Giving a new
 * field a value already in use would make such a switch fail to compile with a duplicate-label
 * error.
 */
public final class ResourceIds {
    /**
     * The upper-case block runs from 2131492864 to 2131492926 with a step of one, 63 fields in
     * all. Each name is in character order, and its value is its position in this block added to
     * CNRC. For example, ECBR is CNRC plus 1 and WMRC is CNRC plus 62. Code that steps through
     * these values arithmetically depends on that spacing. Inserting a field inside the block
     * would shift every value after it.
     */
    public static final int CNRC = 2131492864;
    public static final int ECBR = 2131492865;
    public static final int ECCP = 2131492866;
    public static final int ECGV = 2131492867;
    public static final int ECII = 2131492868;
    public static final int ECNA = 2131492869;
    public static final int ECRC = 2131492870;
    public static final int ECRV = 2131492871;
    public static final int ECSG = 2131492872;
    public static final int ECTT = 2131492873;
    public static final int FDRC = 2131492874;
    public static final int NBRC = 2131492875;
    public static final int OBCS = 2131492876;
    public static final int OBDV = 2131492877;
    public static final int OBIS = 2131492878;
    public static final int PCCA = 2131492879;
    public static final int PCCC = 2131492880;
    public static final int PCCD = 2131492881;
    public static final int PCCR = 2131492882;
    public static final int PCIC = 2131492883;
    public static final int PCRC = 2131492884;
    public static final int PCRD = 2131492885;
    public static final int PCRE = 2131492886;
    public static final int PCRQ = 2131492887;
    public static final int PDAC = 2131492888;
    public static final int PDBC = 2131492889;
    public static final int PDDC = 2131492890;
    public static final int PDDD = 2131492891;
    public static final int PDDF = 2131492892;
    public static final int PDDM = 2131492893;
    public static final int PDNA = 2131492894;
    public static final int PDPS = 2131492895;
    public static final int PEDF = 2131492896;
    public static final int PEDN = 2131492897;
    public static final int PEFQ = 2131492898;
    public static final int PEPD = 2131492899;
    public static final int PERQ = 2131492900;
    public static final int PIAS = 2131492901;
    public static final int PIDQ = 2131492902;
    public static final int PIQS = 2131492903;
    public static final int POCG = 2131492904;
    public static final int POCK = 2131492905;
    public static final int POVO = 2131492906;
    public static final int PRCR = 2131492907;
    public static final int PRDF = 2131492908;
    public static final int PRDN = 2131492909;
    public static final int PRFA = 2131492910;
    public static final int PRPD = 2131492911;
    public static final int PRRC = 2131492912;
    public static final int PRRQ = 2131492913;
    public static final int RCCN = 2131492914;
    public static final int RCER = 2131492915;
    public static final int RCET = 2131492916;
    public static final int RCFD = 2131492917;
    public static final int RCHD = 2131492918;
    public static final int RCNB = 2131492919;
    public static final int RCRC = 2131492920;
    public static final int RCSW = 2131492921;
    public static final int RCTB = 2131492922;
    public static final int RCTV = 2131492923;
    public static final int RCWM = 2131492924;
    public static final int TVRC = 2131492925;
    /**
     * WMRC is the largest value in the upper-case block. Any new upper-case field placed after it
     * in name order has two free integers, 2131492927 and 2131492928, before it would clash with
     * app_name.
     */
    public static final int WMRC = 2131492926;
    /**
     * Jumps by three from WMRC. Between app_name (2131492929) and emoticon_text (2131492968) lie
     * 38 integers that no field of this class takes. So the distance between these two
     * neighbouring names is 39, not 1.
     */
    public static final int app_name = 2131492929;
    /**
     * These five fields hold consecutive values 2131492968 to 2131492972 in name order. The bare
     * name is lowest, and each suffixed variant follows it by one. For instance, emoticon_text_ko
     * is emoticon_text plus 3.
     */
    public static final int emoticon_text = 2131492968;
    public static final int emoticon_text_en = 2131492969;
    public static final int emoticon_text_ja = 2131492970;
    public static final int emoticon_text_ko = 2131492971;
    public static final int emoticon_text_tr = 2131492972;
    /**
     * After emoticon_text_tr (2131492972), the values jump by 90 to 2131493062. Code must not
     * compute this value from the emoticon fields by any fixed offset.
     */
    public static final int status_bar_notification_info_overflow = 2131493062;
    /**
     * These six activity-title fields run consecutively from 2131493067 to 2131493072. They sit
     * five above status_bar_notification_info_overflow, with four unused integers between.
     */
    public static final int title_activity_camera_capture = 2131493067;
    public static final int title_activity_gallery = 2131493068;
    public static final int title_activity_image_edit = 2131493069;
    public static final int title_activity_photo_viewer = 2131493070;
    public static final int title_activity_regist_text = 2131493071;
    public static final int title_activity_seller_setting = 2131493072;
    /**
     * tp_adaptereditimage_load_fail sits four above the last title field. It is the first tp_
     * field in name order because 'a' sorts before 'd' in "add". From tp_add at 2131493077 to
     * tp_yesterday at 2131493567, values rise by exactly one per field. So within the tp_ range,
     * any field's value equals its position after tp_add plus 2131493077.
     */
    public static final int tp_adaptereditimage_load_fail = 2131493076;
    /**
     * tp_add (2131493077) and tp_add_basket (2131493078) are adjacent integers with no free value
     * between them. A new name sorting between them could not follow the ascending pattern without
     * renumbering everything after it.
     */
    public static final int tp_add = 2131493077;
    public static final int tp_add_basket = 2131493078;
    public static final int tp_add_buddy_text = 2131493079;
    public static final int tp_add_faq = 2131493080;
    public static final int tp_add_favorite_seller = 2131493081;
    public static final int tp_alarm = 2131493082;
    public static final int tp_alarm_fail_result = 2131493083;
    public static final int tp_alarm_remove_result = 2131493084;
    public static final int tp_alarm_result = 2131493085;
    public static final int tp_alert_delete_room = 2131493086;
    public static final int tp_alert_delete_room_title = 2131493087;
    public static final int tp_alert_no_working_seller_office = 2131493088;
    public static final int tp_alert_not_supported = 2131493089;
    public static final int tp_all_day_service = 2131493090;
    public static final int tp_all_day_service_time = 2131493091;
    public static final int tp_all_product = 2131493092;
    public static final int tp_and = 2131493093;
    public static final int tp_api_server_error = 2131493094;
    public static final int tp_api_server_error_text = 2131493095;
    public static final int tp_app_name = 2131493096;
    public static final int tp_app_name_11st = 2131493097;
    public static final int tp_app_name_seller_office = 2131493098;
    public static final int tp_app_name_shockingdeal = 2131493099;
    public static final int tp_app_title = 2131493100;
    public static final int tp_ask_message = 2131493101;
    public static final int tp_ask_send_order = 2131493102;
    public static final int tp_best_seller = 2131493103;
    public static final int tp_block = 2131493104;
    public static final int tp_block_bot = 2131493105;
    public static final int tp_block_fail_result = 2131493106;
    public static final int tp_block_result = 2131493107;
    public static final int tp_block_seller_empty_text = 2131493108;
    public static final int tp_block_warning_message = 2131493109;
    public static final int tp_block_warning_message_seller = 2131493110;
    public static final int tp_btn_issue_coupon = 2131493111;
    public static final int tp_btn_mart_search = 2131493112;
    public static final int tp_btn_my_11st = 2131493113;
    public static final int tp_btn_show_detail = 2131493114;
    public static final int tp_buddy_add = 2131493115;
    public static final int tp_buyer_push_no = 2131493116;
    public static final int tp_buyer_push_yes = 2131493117;
    /**
     * The item suffixes 0, 1 and 2 map to 2131493118, 2131493119 and 2131493120. So
     * tp_buyer_setting_item0 plus the suffix gives each value. This holds only while nothing is
     * inserted among the three.
     */
    public static final int tp_buyer_setting_item0 = 2131493118;
    public static final int tp_buyer_setting_item1 = 2131493119;
    public static final int tp_buyer_setting_item2 = 2131493120;
    public static final int tp_call = 2131493121;
    public static final int tp_camera = 2131493122;
    public static final int tp_cancel = 2131493123;
    public static final int tp_cart_delivery_free = 2131493124;
    public static final int tp_cart_delivery_popup = 2131493125;
    public static final int tp_cart_delivery_price_format = 2131493126;
    public static final int tp_cart_error_text = 2131493127;
    public static final int tp_cart_webview_title = 2131493128;
    public static final int tp_change = 2131493129;
    public static final int tp_chat = 2131493130;
    public static final int tp_chat_ask_another_product = 2131493131;
    public static final int tp_chat_block_layout_info = 2131493132;
    public static final int tp_chat_exhibition = 2131493133;
    public static final int tp_chat_input_end_buddy = 2131493134;
    public static final int tp_chat_input_placeholder = 2131493135;
    public static final int tp_chat_input_placeholder_seller = 2131493136;
    public static final int tp_chat_issue_coupon = 2131493137;
    public static final int tp_chat_item_coupon_title = 2131493138;
    public static final int tp_chat_item_order_title = 2131493139;
    public static final int tp_chat_item_order_title_buyer = 2131493140;
    /**
     * The unsuffixed tp_chat_item_product_title (2131493141) precedes title1 to title3 (2131493142
     * to 2131493144). So titleN equals the unsuffixed value plus N here, for N from 1 to 3.
     */
    public static final int tp_chat_item_product_title = 2131493141;
    public static final int tp_chat_item_product_title1 = 2131493142;
    public static final int tp_chat_item_product_title2 = 2131493143;
    public static final int tp_chat_item_product_title3 = 2131493144;
    public static final int tp_chat_location = 2131493145;
    public static final int tp_chat_recommend_product = 2131493146;
    public static final int tp_chat_register_title = 2131493147;
    public static final int tp_chat_search_delivery = 2131493148;
    public static final int tp_chat_setting = 2131493149;
    public static final int tp_chat_share_product = 2131493150;
    public static final int tp_chat_toast_title = 2131493151;
    /**
     * tp_chatbot_close comes after every tp_chat_ field, because underscore (code 95) sorts before
     * lowercase 'b' (code 98). Its value 2131493152 is one above tp_chat_toast_title.
     */
    public static final int tp_chatbot_close = 2131493152;
    public static final int tp_chatfragment_clear_favor = 2131493153;
    public static final int tp_chatfragment_clear_favor_alert = 2131493154;
    public static final int tp_chatfragment_clear_favor_fail = 2131493155;
    /**
     * The four etiquette alert fields take 2131493156 to 2131493159. Suffix 1 maps to the lowest,
     * so suffix n gives tp_chatfragment_etiquette_alert_1 plus n minus 1.
     */
    public static final int tp_chatfragment_etiquette_alert_1 = 2131493156;
    public static final int tp_chatfragment_etiquette_alert_2 = 2131493157;
    public static final int tp_chatfragment_etiquette_alert_3 = 2131493158;
    public static final int tp_chatfragment_etiquette_alert_4 = 2131493159;
    public static final int tp_chatfragment_favorite_answer_regist_complets = 2131493160;
    public static final int tp_chatfragment_file_empty_alert = 2131493161;
    /**
     * The filter alert fields 1 to 3 take 2131493162 to 2131493164, one per suffix.
     * tp_chatfragment_layout_writing follows at 2131493165.
     */
    public static final int tp_chatfragment_filter_alert_1 = 2131493162;
    public static final int tp_chatfragment_filter_alert_2 = 2131493163;
    public static final int tp_chatfragment_filter_alert_3 = 2131493164;
    public static final int tp_chatfragment_layout_writing = 2131493165;
    public static final int tp_chatfragment_message_delete_complete = 2131493166;
    public static final int tp_chatfragment_message_delete_fail = 2131493167;
    public static final int tp_chatfragment_message_share = 2131493168;
    public static final int tp_chatfragment_message_text = 2131493169;
    /**
     * The two regist_favor_alert fields (2131493170, 2131493171) are followed by
     * regist_favor_complete, coupon and fail at 2131493172 to 2131493174. So the numbered suffixes
     * do not form a block of their own beyond these two.
     */
    public static final int tp_chatfragment_regist_favor_alert_1 = 2131493170;
    public static final int tp_chatfragment_regist_favor_alert_2 = 2131493171;
    public static final int tp_chatfragment_regist_favor_complete = 2131493172;
    public static final int tp_chatfragment_regist_favor_coupon = 2131493173;
    public static final int tp_chatfragment_regist_favor_fail = 2131493174;
    public static final int tp_chatfragment_search_seller_info_fail = 2131493175;
    public static final int tp_chatfragment_transfer_dlg_title = 2131493176;
    public static final int tp_check_claim = 2131493177;
    public static final int tp_check_delivery = 2131493178;
    public static final int tp_choose_coupon = 2131493179;
    public static final int tp_clear_block = 2131493180;
    public static final int tp_close = 2131493181;
    public static final int tp_complete = 2131493182;
    public static final int tp_complete_download = 2131493183;
    public static final int tp_complete_facebook_share = 2131493184;
    public static final int tp_concierge = 2131493185;
    public static final int tp_concierge_tab_bubble = 2131493186;
    public static final int tp_concierge_waiting_message_format = 2131493187;
    public static final int tp_connect_operator = 2131493188;
    public static final int tp_copy = 2131493189;
    public static final int tp_copy_address = 2131493190;
    public static final int tp_coupon = 2131493191;
    public static final int tp_coupon_already_download_msg = 2131493192;
    /**
     * Format1 and format2 of the coupon banner are consecutive at 2131493193 and 2131493194. The
     * same holds for the coupon header pair at 2131493213 and 2131493214, with nineteen fields
     * between the two pairs.
     */
    public static final int tp_coupon_banner_format1 = 2131493193;
    public static final int tp_coupon_banner_format2 = 2131493194;
    /**
     * tp_coupon_create_text has no digit and holds 2131493195. The 2, 3 and 4 variants follow at
     * 2131493196 to 2131493198, so variant n is the unsuffixed value plus n minus 1.
     */
    public static final int tp_coupon_create_text = 2131493195;
    public static final int tp_coupon_create_text2 = 2131493196;
    public static final int tp_coupon_create_text3 = 2131493197;
    public static final int tp_coupon_create_text4 = 2131493198;
    public static final int tp_coupon_description_percent = 2131493199;
    public static final int tp_coupon_description_price = 2131493200;
    /**
     * Suffixes 0 through 8 hold 2131493201 through 2131493209. So tp_coupon_detail_description_0
     * plus the suffix gives each of the nine values, for example suffix 5 gives 2131493206.
     */
    public static final int tp_coupon_detail_description_0 = 2131493201;
    public static final int tp_coupon_detail_description_1 = 2131493202;
    public static final int tp_coupon_detail_description_2 = 2131493203;
    public static final int tp_coupon_detail_description_3 = 2131493204;
    public static final int tp_coupon_detail_description_4 = 2131493205;
    public static final int tp_coupon_detail_description_5 = 2131493206;
    public static final int tp_coupon_detail_description_6 = 2131493207;
    public static final int tp_coupon_detail_description_7 = 2131493208;
    public static final int tp_coupon_detail_description_8 = 2131493209;
    public static final int tp_coupon_detail_dialog_title = 2131493210;
    public static final int tp_coupon_download_msg = 2131493211;
    public static final int tp_coupon_download_msg2 = 2131493212;
    public static final int tp_coupon_header_format1 = 2131493213;
    public static final int tp_coupon_header_format2 = 2131493214;
    public static final int tp_create = 2131493215;
    public static final int tp_data_warning = 2131493216;
    public static final int tp_date_msg_format = 2131493217;
    public static final int tp_day_format = 2131493218;
    public static final int tp_default_all_day_end_times = 2131493219;
    public static final int tp_default_all_day_start_times = 2131493220;
    public static final int tp_default_end_times = 2131493221;
    public static final int tp_default_start_times = 2131493222;
    public static final int tp_delay_message_buyer = 2131493223;
    public static final int tp_delay_message_seller = 2131493224;
    public static final int tp_delete = 2131493225;
    public static final int tp_dialog_bottom_check_text = 2131493226;
    public static final int tp_direct_seller_warning = 2131493227;
    public static final int tp_do_chat = 2131493228;
    public static final int tp_do_not_show_again = 2131493229;
    public static final int tp_do_search = 2131493230;
    public static final int tp_download = 2131493231;
    public static final int tp_edit = 2131493232;
    public static final int tp_edit_picture_title = 2131493233;
    public static final int tp_empty_favorite_seller = 2131493234;
    public static final int tp_empty_product = 2131493235;
    public static final int tp_empty_product_sell = 2131493236;
    public static final int tp_empty_recent_seller = 2131493237;
    public static final int tp_empty_recommend_seller = 2131493238;
    public static final int tp_empty_register_product = 2131493239;
    public static final int tp_end = 2131493240;
    public static final int tp_end_buddy_service = 2131493241;
    public static final int tp_end_concierge = 2131493242;
    public static final int tp_end_service_time = 2131493243;
    public static final int tp_error_empty_cart = 2131493244;
    public static final int tp_etc = 2131493245;
    public static final int tp_exhibition_button = 2131493246;
    public static final int tp_exhibition_coupon = 2131493247;
    public static final int tp_exhibition_empty = 2131493248;
    public static final int tp_exhibition_header = 2131493249;
    public static final int tp_exhibition_title = 2131493250;
    public static final int tp_exit = 2131493251;
    public static final int tp_exit_chat = 2131493252;
    public static final int tp_exit_format = 2131493253;
    public static final int tp_exit_room = 2131493254;
    public static final int tp_exit_warning_message = 2131493255;
    public static final int tp_expiration_date = 2131493256;
    public static final int tp_fail_room_create = 2131493257;
    public static final int tp_fail_seller_option = 2131493258;
    public static final int tp_faq = 2131493259;
    /**
     * The first, second and third FAQ info fields hold 2131493260 to 2131493262. Their word
     * suffixes sort alphabetically as first, second, third, which happens to match counting order.
     */
    public static final int tp_faq_info_first = 2131493260;
    public static final int tp_faq_info_second = 2131493261;
    public static final int tp_faq_info_third = 2131493262;
    public static final int tp_faq_intro = 2131493263;
    public static final int tp_faq_title = 2131493264;
    public static final int tp_favorite = 2131493265;
    public static final int tp_favorite_coupon = 2131493266;
    public static final int tp_favorite_coupon_alert = 2131493267;
    public static final int tp_favorite_product_format = 2131493268;
    public static final int tp_favorite_seller = 2131493269;
    /**
     * The three first-chat dialog fields run 2131493270 to 2131493272, one per suffix from 1.
     */
    public static final int tp_firstchat_dlg_1 = 2131493270;
    public static final int tp_firstchat_dlg_2 = 2131493271;
    public static final int tp_firstchat_dlg_3 = 2131493272;
    public static final int tp_gallery_layout_title = 2131493273;
    public static final int tp_galleryadapter_max_count = 2131493274;
    public static final int tp_group_chat = 2131493275;
    public static final int tp_group_chat_format = 2131493276;
    public static final int tp_guide = 2131493277;
    public static final int tp_guide_block = 2131493278;
    public static final int tp_guide_chat_impossible = 2131493279;
    public static final int tp_guide_personal_information = 2131493280;
    public static final int tp_help = 2131493281;
    public static final int tp_hint_input_message = 2131493282;
    public static final int tp_holiday = 2131493283;
    public static final int tp_id = 2131493284;
    public static final int tp_image_save_complete = 2131493285;
    public static final int tp_init_bundle_fail_text = 2131493286;
    public static final int tp_input_search_keyword = 2131493287;
    public static final int tp_invite_format1 = 2131493288;
    public static final int tp_invite_format2 = 2131493289;
    public static final int tp_issue = 2131493290;
    public static final int tp_issue_coupon = 2131493291;
    public static final int tp_keypadblock_block = 2131493292;
    public static final int tp_keypadblock_etiquette = 2131493293;
    public static final int tp_keypadblock_exit = 2131493294;
    public static final int tp_keypadblock_operator_end = 2131493295;
    public static final int tp_keypadblock_operator_start = 2131493296;
    public static final int tp_keyword = 2131493297;
    public static final int tp_launch_map_dialog_title = 2131493298;
    public static final int tp_leave_fail = 2131493299;
    public static final int tp_location = 2131493300;
    public static final int tp_location_dialog_format = 2131493301;
    public static final int tp_map_clipboard_toast = 2131493302;
    public static final int tp_mart_search_edit_hint = 2131493303;
    public static final int tp_mart_search_placeholder = 2131493304;
    public static final int tp_mart_search_title = 2131493305;
    public static final int tp_max_faq = 2131493306;
    public static final int tp_max_length_multi_keypad = 2131493307;
    public static final int tp_max_price_string = 2131493308;
    public static final int tp_me = 2131493309;
    public static final int tp_message_empty = 2131493310;
    public static final int tp_minimall = 2131493311;
    public static final int tp_minimall_home = 2131493312;
    public static final int tp_modify = 2131493313;
    public static final int tp_more = 2131493314;
    public static final int tp_network_error_in_chatroom = 2131493315;
    public static final int tp_new_bot = 2131493316;
    public static final int tp_new_concierge = 2131493317;
    public static final int tp_no_issue_coupon = 2131493318;
    public static final int tp_no_phone_number = 2131493319;
    public static final int tp_no_response = 2131493320;
    public static final int tp_no_talk_person = 2131493321;
    public static final int tp_not_install_kakaotalk = 2131493322;
    public static final int tp_not_install_line = 2131493323;
    public static final int tp_not_permit_message = 2131493324;
    public static final int tp_notification_channel_description = 2131493325;
    public static final int tp_notification_channel_name = 2131493326;
    public static final int tp_ok = 2131493327;
    public static final int tp_ok_count = 2131493328;
    public static final int tp_operator_connection = 2131493329;
    public static final int tp_option_save_fail = 2131493330;
    public static final int tp_option_save_success = 2131493331;
    public static final int tp_order_check_activity_title = 2131493332;
    public static final int tp_order_check_empty_buyer = 2131493333;
    public static final int tp_order_check_empty_seller = 2131493334;
    public static final int tp_order_check_title_buyer = 2131493335;
    public static final int tp_order_check_title_seller = 2131493336;
    /**
     * The two order footer fields sit at 2131493337 and 2131493338, with tp_out_of_memory
     * following directly at 2131493339.
     */
    public static final int tp_order_footer_1 = 2131493337;
    public static final int tp_order_footer_2 = 2131493338;
    public static final int tp_out_of_memory = 2131493339;
    public static final int tp_percent_format = 2131493340;
    public static final int tp_permission_denied = 2131493341;
    public static final int tp_permission_grant = 2131493342;
    public static final int tp_permission_storage = 2131493343;
    public static final int tp_permission_sub_message = 2131493344;
    public static final int tp_permission_sub_message_seller = 2131493345;
    public static final int tp_permission_text = 2131493346;
    public static final int tp_permission_title = 2131493347;
    public static final int tp_photo = 2131493348;
    public static final int tp_photo_viewer_image_delete_complete = 2131493349;
    public static final int tp_photo_viewer_image_delete_fail = 2131493350;
    public static final int tp_photo_viewer_image_downloding = 2131493351;
    public static final int tp_photo_viewer_image_not_found = 2131493352;
    public static final int tp_photoviewer_layout_title = 2131493353;
    public static final int tp_popularity_product = 2131493354;
    public static final int tp_price = 2131493355;
    /**
     * The unsuffixed tp_price_format (2131493356) comes before format1 (2131493357) and format2
     * (2131493358). So formatN equals the unsuffixed value plus N.
     */
    public static final int tp_price_format = 2131493356;
    public static final int tp_price_format1 = 2131493357;
    public static final int tp_price_format2 = 2131493358;
    public static final int tp_product = 2131493359;
    public static final int tp_product_cart = 2131493360;
    public static final int tp_product_like = 2131493361;
    public static final int tp_product_recent = 2131493362;
    public static final int tp_profile = 2131493363;
    public static final int tp_profile_change_complete = 2131493364;
    public static final int tp_profile_change_fail = 2131493365;
    public static final int tp_profile_contact_info = 2131493366;
    public static final int tp_profile_name = 2131493367;
    public static final int tp_profile_setting = 2131493368;
    public static final int tp_profile_talk_manager_time_title = 2131493369;
    public static final int tp_profile_talk_manager_time_title_concierge = 2131493370;
    public static final int tp_rating_content = 2131493371;
    public static final int tp_ready_transfer = 2131493372;
    public static final int tp_receive_agreement_complete = 2131493373;
    public static final int tp_receive_delete_complete = 2131493374;
    public static final int tp_recent_search = 2131493375;
    public static final int tp_recent_sell_date = 2131493376;
    public static final int tp_recent_seller = 2131493377;
    public static final int tp_recom_product_search_hint = 2131493378;
    public static final int tp_recommend_info_messsage = 2131493379;
    public static final int tp_recommend_select_buyer = 2131493380;
    public static final int tp_recommend_select_seller = 2131493381;
    public static final int tp_recommend_seller = 2131493382;
    public static final int tp_register_favorite = 2131493383;
    public static final int tp_register_favorite_answer_change_fail = 2131493384;
    public static final int tp_register_favorite_answer_delete_fail = 2131493385;
    public static final int tp_register_favorite_answer_filter_alert = 2131493386;
    public static final int tp_register_favorite_answer_max_count_alert = 2131493387;
    public static final int tp_register_favorite_answer_max_length_alert = 2131493388;
    public static final int tp_register_favorite_answer_regist_fail = 2131493389;
    public static final int tp_register_favorite_message = 2131493390;
    public static final int tp_register_text = 2131493391;
    public static final int tp_remove_favorite = 2131493392;
    public static final int tp_report = 2131493393;
    public static final int tp_resend = 2131493394;
    public static final int tp_response_message = 2131493395;
    public static final int tp_response_no_rate = 2131493396;
    public static final int tp_response_rate_format = 2131493397;
    public static final int tp_response_time_format = 2131493398;
    public static final int tp_room_delete_count_format = 2131493399;
    public static final int tp_room_fragment_layout_empty_list = 2131493400;
    public static final int tp_room_search_hint = 2131493401;
    public static final int tp_room_search_hint_buyer = 2131493402;
    public static final int tp_room_search_hint_seller = 2131493403;
    public static final int tp_room_search_placeholder = 2131493404;
    public static final int tp_room_search_placeholder_buyer = 2131493405;
    public static final int tp_room_search_placeholder_seller = 2131493406;
    public static final int tp_roomfragment_search_seller_info_fail = 2131493407;
    public static final int tp_save = 2131493408;
    public static final int tp_search = 2131493409;
    public static final int tp_search_address = 2131493410;
    /**
     * The two search-empty text fields are consecutive at 2131493411 and 2131493412, one per
     * suffix.
     */
    public static final int tp_search_empty_text1 = 2131493411;
    public static final int tp_search_empty_text2 = 2131493412;
    public static final int tp_search_result = 2131493413;
    public static final int tp_select_album = 2131493414;
    public static final int tp_select_button = 2131493415;
    public static final int tp_select_default_image = 2131493416;
    public static final int tp_select_product = 2131493417;
    /**
     * tp_select_product (2131493417) is followed by _1 and _2 at 2131493418 and 2131493419. The
     * suffix adds directly to the unsuffixed value.
     */
    public static final int tp_select_product_1 = 2131493418;
    public static final int tp_select_product_2 = 2131493419;
    public static final int tp_seller = 2131493420;
    public static final int tp_seller_buyer_info = 2131493421;
    public static final int tp_seller_faq_description = 2131493422;
    public static final int tp_seller_list_empty_text = 2131493423;
    public static final int tp_seller_list_no_search_text = 2131493424;
    public static final int tp_seller_manage = 2131493425;
    public static final int tp_seller_more_avg_response_format = 2131493426;
    public static final int tp_seller_more_delivery_format = 2131493427;
    public static final int tp_seller_more_recent_sell_format = 2131493428;
    public static final int tp_seller_more_register_faq = 2131493429;
    public static final int tp_seller_more_response_rate_format = 2131493430;
    public static final int tp_seller_more_setting_alarm = 2131493431;
    public static final int tp_seller_more_setting_manage_friend = 2131493432;
    /**
     * The three setting state fields take 2131493433 to 2131493435. tp_seller_more_setting_time
     * follows at 2131493436.
     */
    public static final int tp_seller_more_setting_state1 = 2131493433;
    public static final int tp_seller_more_setting_state2 = 2131493434;
    public static final int tp_seller_more_setting_state3 = 2131493435;
    public static final int tp_seller_more_setting_time = 2131493436;
    public static final int tp_seller_profile_sub_info = 2131493437;
    public static final int tp_seller_response_help = 2131493438;
    public static final int tp_seller_response_time_format1 = 2131493439;
    public static final int tp_seller_search_hint = 2131493440;
    /**
     * Service time info suffixes 0 to 3 hold 2131493441 to 2131493444. So
     * tp_seller_service_time_info_0 plus the suffix gives each one.
     */
    public static final int tp_seller_service_time_info_0 = 2131493441;
    public static final int tp_seller_service_time_info_1 = 2131493442;
    public static final int tp_seller_service_time_info_2 = 2131493443;
    public static final int tp_seller_service_time_info_3 = 2131493444;
    public static final int tp_seller_setting_alarm_title = 2131493445;
    public static final int tp_seller_setting_block_seller = 2131493446;
    public static final int tp_seller_setting_faq_title = 2131493447;
    public static final int tp_seller_setting_friend_message_layout_notice = 2131493448;
    public static final int tp_seller_setting_friend_message_layout_notice_description = 2131493449;
    public static final int tp_seller_setting_off_time_message_layout_notice = 2131493450;
    public static final int tp_seller_setting_off_time_message_layout_notice_description = 2131493451;
    public static final int tp_seller_setting_profile_image_title = 2131493452;
    public static final int tp_seller_setting_profile_layout_description = 2131493453;
    public static final int tp_seller_setting_profile_layout_edit_hint = 2131493454;
    /**
     * Image suffixes 1 to 6 run 2131493455 to 2131493460. Image n is image1 plus n minus 1, for
     * example image6 is 2131493455 plus 5.
     */
    public static final int tp_seller_setting_profile_layout_image1 = 2131493455;
    public static final int tp_seller_setting_profile_layout_image2 = 2131493456;
    public static final int tp_seller_setting_profile_layout_image3 = 2131493457;
    public static final int tp_seller_setting_profile_layout_image4 = 2131493458;
    public static final int tp_seller_setting_profile_layout_image5 = 2131493459;
    public static final int tp_seller_setting_profile_layout_image6 = 2131493460;
    public static final int tp_seller_setting_profile_layout_subject = 2131493461;
    public static final int tp_seller_setting_profile_layout_subject2 = 2131493462;
    public static final int tp_seller_setting_service_time_title = 2131493463;
    public static final int tp_seller_setting_service_time_use_service = 2131493464;
    public static final int tp_seller_setting_servicetime_layout_counseling_time = 2131493465;
    /**
     * In the description run, 2_1 sits between 2 and 3 at 2131493468, and 6_1 and 6_2 sit between
     * 6 and 7 at 2131493473 and 2131493474. As a result, description3 is 2131493469, not
     * description1 plus 2 (2131493468). Likewise description9 is 2131493477, nine values after
     * description1. So a suffix cannot be turned into an offset across this run.
     */
    public static final int tp_seller_setting_servicetime_layout_description1 = 2131493466;
    public static final int tp_seller_setting_servicetime_layout_description2 = 2131493467;
    public static final int tp_seller_setting_servicetime_layout_description2_1 = 2131493468;
    public static final int tp_seller_setting_servicetime_layout_description3 = 2131493469;
    public static final int tp_seller_setting_servicetime_layout_description4 = 2131493470;
    public static final int tp_seller_setting_servicetime_layout_description5 = 2131493471;
    public static final int tp_seller_setting_servicetime_layout_description6 = 2131493472;
    public static final int tp_seller_setting_servicetime_layout_description6_1 = 2131493473;
    public static final int tp_seller_setting_servicetime_layout_description6_2 = 2131493474;
    public static final int tp_seller_setting_servicetime_layout_description7 = 2131493475;
    public static final int tp_seller_setting_servicetime_layout_description8 = 2131493476;
    public static final int tp_seller_setting_servicetime_layout_description9 = 2131493477;
    public static final int tp_seller_setting_servicetime_layout_description9_1 = 2131493478;
    public static final int tp_seller_setting_servicetime_layout_enable_btn = 2131493479;
    public static final int tp_seller_setting_servicetime_layout_help = 2131493480;
    /**
     * help_description1 (2131493481) and help_description3 (2131493482) are adjacent, and no
     * description2 field appears between them. So the suffix digits here do not translate into
     * offsets.
     */
    public static final int tp_seller_setting_servicetime_layout_help_description1 = 2131493481;
    public static final int tp_seller_setting_servicetime_layout_help_description3 = 2131493482;
    public static final int tp_seller_setting_servicetime_layout_notice_edit_hint = 2131493483;
    /**
     * The notice radio pair (2131493484, 2131493485) and the radiobtn pair (2131493486,
     * 2131493487) are consecutive. The word "radio" sorts before "radiobtn", so the notice pair
     * comes first.
     */
    public static final int tp_seller_setting_servicetime_layout_notice_radio1 = 2131493484;
    public static final int tp_seller_setting_servicetime_layout_notice_radio2 = 2131493485;
    public static final int tp_seller_setting_servicetime_layout_radiobtn1 = 2131493486;
    public static final int tp_seller_setting_servicetime_layout_radiobtn2 = 2131493487;
    public static final int tp_seller_setting_welcome_message_layout_notice = 2131493488;
    public static final int tp_seller_setting_welcome_message_layout_notice_description = 2131493489;
    public static final int tp_seller_state_leave = 2131493490;
    public static final int tp_seller_state_not_use = 2131493491;
    public static final int tp_seller_state_online = 2131493492;
    public static final int tp_sellerprofileImagefragment_upload_fail = 2131493493;
    public static final int tp_sellersettingservicetime_search_seller_info_fail = 2131493494;
    public static final int tp_sellersettingservicetime_seller_setting_fail = 2131493495;
    public static final int tp_send = 2131493496;
    public static final int tp_send_location_content_format = 2131493497;
    public static final int tp_send_message_counselor = 2131493498;
    public static final int tp_send_message_help = 2131493499;
    public static final int tp_send_message_talk_manager = 2131493500;
    public static final int tp_send_product_title = 2131493501;
    public static final int tp_setting = 2131493502;
    public static final int tp_setting_profile_message_empty = 2131493503;
    public static final int tp_setting_profile_message_fail = 2131493504;
    public static final int tp_setting_profile_message_format = 2131493505;
    public static final int tp_setting_profile_message_save = 2131493506;
    public static final int tp_share = 2131493507;
    public static final int tp_share_activity_recommend = 2131493508;
    public static final int tp_share_product = 2131493509;
    public static final int tp_share_product_empty = 2131493510;
    public static final int tp_shipping_average_date = 2131493511;
    public static final int tp_show_all_product = 2131493512;
    public static final int tp_show_detail = 2131493513;
    public static final int tp_show_help = 2131493514;
    public static final int tp_show_like = 2131493515;
    /**
     * Popup content suffixes 0 to 4 hold 2131493516 to 2131493520. The date format field follows
     * at 2131493521.
     */
    public static final int tp_sms_push_popup_content_0 = 2131493516;
    public static final int tp_sms_push_popup_content_1 = 2131493517;
    public static final int tp_sms_push_popup_content_2 = 2131493518;
    public static final int tp_sms_push_popup_content_3 = 2131493519;
    public static final int tp_sms_push_popup_content_4 = 2131493520;
    public static final int tp_sms_push_popup_date_format = 2131493521;
    public static final int tp_so_create_coupon = 2131493522;
    public static final int tp_so_empty_message = 2131493523;
    public static final int tp_so_profile_description_1 = 2131493524;
    public static final int tp_so_profile_description_2 = 2131493525;
    public static final int tp_so_service_time_changed = 2131493526;
    public static final int tp_so_service_time_error = 2131493527;
    public static final int tp_sold_out = 2131493528;
    public static final int tp_start_service_time = 2131493529;
    /**
     * These suffixes sort as text, not as numbers. So _15 is 2131493530, _150 is 2131493531 and
     * _80 is 2131493532, which makes _150 lower than _80. The init fields that follow sort the
     * same way: _15, _150, _40, _80 at 2131493533 to 2131493536.
     */
    public static final int tp_string_count_format_15 = 2131493530;
    public static final int tp_string_count_format_150 = 2131493531;
    public static final int tp_string_count_format_80 = 2131493532;
    public static final int tp_string_count_init_15 = 2131493533;
    public static final int tp_string_count_init_150 = 2131493534;
    public static final int tp_string_count_init_40 = 2131493535;
    public static final int tp_string_count_init_80 = 2131493536;
    public static final int tp_tab_seller = 2131493537;
    public static final int tp_talk_counselor = 2131493538;
    public static final int tp_talk_manager = 2131493539;
    public static final int tp_talk_service_dialog_layout_agree_btn = 2131493540;
    public static final int tp_talk_service_dialog_layout_description1 = 2131493541;
    public static final int tp_talk_service_dialog_layout_description2 = 2131493542;
    public static final int tp_talk_service_dialog_layout_description3 = 2131493543;
    public static final int tp_talk_service_dialog_layout_disagree_btn = 2131493544;
    public static final int tp_talk_service_dialog_layout_title = 2131493545;
    public static final int tp_text_google_map = 2131493546;
    public static final int tp_text_kakao_map = 2131493547;
    public static final int tp_text_naver_map = 2131493548;
    public static final int tp_text_tmap = 2131493549;
    public static final int tp_time_format = 2131493550;
    public static final int tp_time_format_h = 2131493551;
    public static final int tp_time_format_hm = 2131493552;
    /**
     * The left, middle and right tooltip fields are in alphabetical order, which here matches
     * their positional order, at 2131493553 to 2131493555.
     */
    public static final int tp_tooltip_multi_keypad_left = 2131493553;
    public static final int tp_tooltip_multi_keypad_middle = 2131493554;
    public static final int tp_tooltip_multi_keypad_right = 2131493555;
    public static final int tp_transfer = 2131493556;
    public static final int tp_unblock_fail_result = 2131493557;
    public static final int tp_unblock_result = 2131493558;
    public static final int tp_unblock_warning_message = 2131493559;
    public static final int tp_unknown_user = 2131493560;
    public static final int tp_unrecognized_user_error = 2131493561;
    public static final int tp_warning_finish_operator = 2131493562;
    /**
     * Weekday, weekday_closed, weekend and weekend_closed take 2131493563 to 2131493566. Each
     * closed variant is its base field plus one.
     */
    public static final int tp_weekday = 2131493563;
    public static final int tp_weekday_closed = 2131493564;
    public static final int tp_weekend = 2131493565;
    public static final int tp_weekend_closed = 2131493566;
    /**
     * tp_yesterday holds the largest value in the class, 2131493567. That is 15990080 below
     * Integer.MAX_VALUE (2147483647). Adding more than that to any value here overflows int and
     * wraps to a negative number.
     */
    public static final int tp_yesterday = 2131493567;
}
