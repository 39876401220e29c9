/*
 * Exposes drawable resource ids as public static final int fields, each copying the R.drawable
 * entry that has exactly the same name. It has no methods and no mutable state; the only work
 * happens when each field is initialized from R. If the matching R.drawable fields are
 * compile-time constants, these fields are too, and callers get the values inlined at compile
 * time. Otherwise the values are read from R when this class initializes. The fields are listed in
 * ascending name order.
 */
package app.res;

import app.res.R;

/** Drawable resource ids. */
public final class DrawableRes2 {
	/**
	 * A field name must match its R.drawable entry exactly, because the initializer names that
	 * entry directly. If the entry is removed or renamed in the resources, this line fails to
	 * compile, rather than code that reads the field. Renaming only the field leaves the resource
	 * name as it was, but breaks every caller that uses the old field name.
	 */
	public static final int android_bubblereceive = R.drawable.android_bubblereceive;
	public static final int android_bubblesendblue =  R.drawable.android_bubblesendblue;
	public static final int android_bubblesendwhite = R.drawable.android_bubblesendwhite;
	public static final int android_ic_camera = R.drawable.android_ic_camera;
	public static final int android_so_profile_mask = R.drawable.android_so_profile_mask;
	/**
	 * The class offers no array or lookup by index, so a caller that picks a variant by number
	 * builds the name itself. For example, choosing 3 from the bg_bubble_bottom_ set means reading
	 * bg_bubble_bottom_3. The bg_bubble_bottom_ and bg_bubble_cart_picker_ sets are numbered 1 to
	 * 4 with no 0, so a zero-based index must be shifted by one first.
	 */
	public static final int bg_border_cccccc = R.drawable.bg_border_cccccc;
	public static final int bg_border_rect_gray = R.drawable.bg_border_rect_gray;
	public static final int bg_bubble_bottom_1 =  R.drawable.bg_bubble_bottom_1;
	public static final int bg_bubble_bottom_2 =  R.drawable.bg_bubble_bottom_2;
	public static final int bg_bubble_bottom_3 =  R.drawable.bg_bubble_bottom_3;
	public static final int bg_bubble_bottom_4 =  R.drawable.bg_bubble_bottom_4;
	public static final int bg_bubble_cart_picker_1 = R.drawable.bg_bubble_cart_picker_1;
	public static final int bg_bubble_cart_picker_2 =  R.drawable.bg_bubble_cart_picker_2;
	public static final int bg_bubble_cart_picker_3 =  R.drawable.bg_bubble_cart_picker_3;
	public static final int bg_bubble_cart_picker_4 = R.drawable.bg_bubble_cart_picker_4;
	/**
	 * bg_bubble_cart_select shares the bg_bubble_cart_ prefix with the numbered picker set but is
	 * a separate entry, not a fifth member of that set.
	 */
	public static final int bg_bubble_cart_select = R.drawable.bg_bubble_cart_select;
	public static final int bg_bubble_date = R.drawable.bg_bubble_date;
	/**
	 * The plain bg_bubble_in sits beside a numbered 1 to 4 set and two _receive/_send pairs, one
	 * with _etc in the name. Each name is its own resource field, so the unnumbered one is not an
	 * alias for bg_bubble_in_1.
	 */
	public static final int bg_bubble_in =  R.drawable.bg_bubble_in;
	public static final int bg_bubble_in_1 =  R.drawable.bg_bubble_in_1;
	public static final int bg_bubble_in_2 =  R.drawable.bg_bubble_in_2;
	public static final int bg_bubble_in_3 =  R.drawable.bg_bubble_in_3;
	public static final int bg_bubble_in_4 =  R.drawable.bg_bubble_in_4;
	public static final int bg_bubble_in_etc_receive =  R.drawable.bg_bubble_in_etc_receive;
	public static final int bg_bubble_in_etc_send =  R.drawable.bg_bubble_in_etc_send;
	public static final int bg_bubble_in_receive =  R.drawable.bg_bubble_in_receive;
	public static final int bg_bubble_in_send =  R.drawable.bg_bubble_in_send;
	public static final int bg_bubble_map = R.drawable.bg_bubble_map;
	public static final int bg_bubble_mask = R.drawable.bg_bubble_mask;
	/**
	 * The digits in these button names are part of each name as it stands. bg_button_32_1 is a
	 * separate entry from bg_button_32, not a derived variant, so changing one does not change the
	 * other.
	 */
	public static final int bg_button_32 = R.drawable.bg_button_32;
	public static final int bg_button_32_1 = R.drawable.bg_button_32_1;
	public static final int bg_button_40 = R.drawable.bg_button_40;
	public static final int bg_button_dimmed = R.drawable.bg_button_dimmed;
	public static final int bg_chat_header_favorite = R.drawable.bg_chat_header_favorite;
	public static final int bg_coupon = R.drawable.bg_coupon;
	public static final int bg_custom_profile_setting = R.drawable.bg_custom_profile_setting;
	public static final int bg_divider = R.drawable.bg_divider;
	public static final int bg_friend_badge = R.drawable.bg_friend_badge;
	public static final int bg_opengraph_bottom = R.drawable.bg_opengraph_bottom;
	public static final int bg_search_border = R.drawable.bg_search_border;
	public static final int bg_tab_concierge = R.drawable.bg_tab_concierge;
	public static final int bg_title = R.drawable.bg_title;
	public static final int bg_white_border_gray = R.drawable.bg_white_border_gray;
	public static final int bg_white_border_gray_disable = R.drawable.bg_white_border_gray_disable;
	/**
	 * The bt_ entries are distinct from the tp_bt_ entries further down, even where the rest of
	 * the name matches. For example, bt_close and tp_bt_close initialize from two different
	 * R.drawable fields.
	 */
	public static final int bt_close =  R.drawable.bt_close;
	public static final int bt_input_search_g = R.drawable.bt_input_search_g;
	/**
	 * bt_like and bt_like_press form a pair that differs only by the _press suffix. A caller that
	 * switches between them must read both fields, because the class does not link them.
	 */
	public static final int bt_like =  R.drawable.bt_like;
	public static final int bt_like_press =  R.drawable.bt_like_press;
	public static final int bt_menucamera = R.drawable.bt_menucamera;
	public static final int bt_menuconcierge_exit = R.drawable.bt_menuconcierge_exit;
	public static final int bt_menucoupon = R.drawable.bt_menucoupon;
	public static final int bt_menujjim = R.drawable.bt_menujjim;
	public static final int bt_menumessage = R.drawable.bt_menumessage;
	public static final int bt_menuorder = R.drawable.bt_menuorder;
	public static final int bt_menupicture = R.drawable.bt_menupicture;
	public static final int bt_menuquestion = R.drawable.bt_menuquestion;
	/**
	 * bubble_shape has four suffixed siblings: _blue, _white, and the two _tail_ forms. Sorting
	 * puts the tail pair between the colour variants.
	 */
	public static final int bubble_shape = R.drawable.bubble_shape;
	public static final int bubble_shape_blue = R.drawable.bubble_shape_blue;
	public static final int bubble_shape_tail_receive = R.drawable.bubble_shape_tail_receive;
	public static final int bubble_shape_tail_send = R.drawable.bubble_shape_tail_send;
	public static final int bubble_shape_white = R.drawable.bubble_shape_white;
	public static final int chat_mask_profile = R.drawable.chat_mask_profile;
	public static final int check_pressed_color = R.drawable.check_pressed_color;
	public static final int coupon_tab_text_color = R.drawable.coupon_tab_text_color;
	/**
	 * The custom_profile_ family holds the unsuffixed custom_profile plus three parallel sets
	 * indexed 0 to 3: plain, _chat_ and _round_. The same index lines up across them, so index 2
	 * gives custom_profile_2, custom_profile_chat_2 and custom_profile_round_2. No field exists
	 * for index 4 or above, so any index a caller computes must stay within 0 to 3.
	 */
	public static final int custom_profile =  R.drawable.custom_profile;
	public static final int custom_profile_0 =  R.drawable.custom_profile_0;
	public static final int custom_profile_1 =  R.drawable.custom_profile_1;
	public static final int custom_profile_2 =  R.drawable.custom_profile_2;
	public static final int custom_profile_3 =  R.drawable.custom_profile_3;
	public static final int custom_profile_chat_0 =  R.drawable.custom_profile_chat_0;
	public static final int custom_profile_chat_1 =  R.drawable.custom_profile_chat_1;
	public static final int custom_profile_chat_2 =  R.drawable.custom_profile_chat_2;
	public static final int custom_profile_chat_3 =  R.drawable.custom_profile_chat_3;
	/**
	 * Name sorting places custom_profile_not_known between the _chat_ and _round_ sets. Code that
	 * walks these fields in source order to build the 0 to 3 sets must skip it.
	 */
	public static final int custom_profile_not_known =  R.drawable.custom_profile_not_known;
	public static final int custom_profile_round_0 =  R.drawable.custom_profile_round_0;
	public static final int custom_profile_round_1 =  R.drawable.custom_profile_round_1;
	public static final int custom_profile_round_2 =  R.drawable.custom_profile_round_2;
	public static final int custom_profile_round_3 =  R.drawable.custom_profile_round_3;
	/**
	 * custom_radio_btn and custom_seller_profile_red share the custom_ prefix but do not belong to
	 * the indexed profile sets above.
	 */
	public static final int custom_radio_btn = R.drawable.custom_radio_btn;
	public static final int custom_seller_profile_red = R.drawable.custom_seller_profile_red;
	public static final int cux_shadow_bottom =  R.drawable.cux_shadow_bottom;
	public static final int default_banner =  R.drawable.default_banner;
	/**
	 * The spelling of this name, like every other here, must stay in step with the resource file
	 * name. The compiler only checks that the R.drawable field exists.
	 */
	public static final int delete_icon_opasity_15 = R.drawable.delete_icon_opasity_15;
	public static final int edittext_border = R.drawable.edittext_border;
	/**
	 * The emoticon_button_ run starts here and continues down to emoticon_button_zzz. Its order is
	 * purely alphabetical by the word after the prefix, so position in the list says nothing about
	 * how the entries are grouped or displayed. A caller needing a fixed order or a table must
	 * build it itself, since this class provides neither.
	 */
	public static final int emoticon_button_airplane = R.drawable.emoticon_button_airplane;
	public static final int emoticon_button_angel = R.drawable.emoticon_button_angel;
	public static final int emoticon_button_apple = R.drawable.emoticon_button_apple;
	public static final int emoticon_button_awkwardsmile = R.drawable.emoticon_button_awkwardsmile;
	public static final int emoticon_button_ax = R.drawable.emoticon_button_ax;
	public static final int emoticon_button_beer = R.drawable.emoticon_button_beer;
	public static final int emoticon_button_best = R.drawable.emoticon_button_best;
	public static final int emoticon_button_biglaugh = R.drawable.emoticon_button_biglaugh;
	public static final int emoticon_button_bigsmile = R.drawable.emoticon_button_bigsmile;
	public static final int emoticon_button_bigtear = R.drawable.emoticon_button_bigtear;
	public static final int emoticon_button_boy = R.drawable.emoticon_button_boy;
	public static final int emoticon_button_bunzzuk = R.drawable.emoticon_button_bunzzuk;
	public static final int emoticon_button_bus = R.drawable.emoticon_button_bus;
	public static final int emoticon_button_cake = R.drawable.emoticon_button_cake;
	public static final int emoticon_button_camera = R.drawable.emoticon_button_camera;
	public static final int emoticon_button_car = R.drawable.emoticon_button_car;
	public static final int emoticon_button_carrot = R.drawable.emoticon_button_carrot;
	public static final int emoticon_button_chaet = R.drawable.emoticon_button_chaet;
	public static final int emoticon_button_cheerup = R.drawable.emoticon_button_cheerup;
	public static final int emoticon_button_cherry = R.drawable.emoticon_button_cherry;
	/**
	 * emoticon_button_chicken and emoticon_button_chickenbeer are separate entries. A prefix match
	 * on names would pick up both.
	 */
	public static final int emoticon_button_chicken =  R.drawable.emoticon_button_chicken;
	public static final int emoticon_button_chickenbeer =  R.drawable.emoticon_button_chickenbeer;
	public static final int emoticon_button_chrome = R.drawable.emoticon_button_chrome;
	public static final int emoticon_button_cigar = R.drawable.emoticon_button_cigar;
	public static final int emoticon_button_clear = R.drawable.emoticon_button_clear;
	public static final int emoticon_button_cloud = R.drawable.emoticon_button_cloud;
	public static final int emoticon_button_coffee = R.drawable.emoticon_button_coffee;
	public static final int emoticon_button_cold = R.drawable.emoticon_button_cold;
	public static final int emoticon_button_cupcake = R.drawable.emoticon_button_cupcake;
	public static final int emoticon_button_ddung = R.drawable.emoticon_button_ddung;
	public static final int emoticon_button_depress = R.drawable.emoticon_button_depress;
	public static final int emoticon_button_devil = R.drawable.emoticon_button_devil;
	public static final int emoticon_button_difficult = R.drawable.emoticon_button_difficult;
	public static final int emoticon_button_dizzy = R.drawable.emoticon_button_dizzy;
	public static final int emoticon_button_dog = R.drawable.emoticon_button_dog;
	public static final int emoticon_button_drug =  R.drawable.emoticon_button_drug;
	public static final int emoticon_button_eggfried = R.drawable.emoticon_button_eggfried;
	public static final int emoticon_button_embarrassed = R.drawable.emoticon_button_embarrassed;
	public static final int emoticon_button_exclamationmark = R.drawable.emoticon_button_exclamationmark;
	public static final int emoticon_button_expect = R.drawable.emoticon_button_expect;
	public static final int emoticon_button_fallinlove = R.drawable.emoticon_button_fallinlove;
	public static final int emoticon_button_fear = R.drawable.emoticon_button_fear;
	public static final int emoticon_button_firecracker = R.drawable.emoticon_button_firecracker;
	public static final int emoticon_button_flower = R.drawable.emoticon_button_flower;
	public static final int emoticon_button_fruit = R.drawable.emoticon_button_fruit;
	public static final int emoticon_button_gift = R.drawable.emoticon_button_gift;
	public static final int emoticon_button_girl = R.drawable.emoticon_button_girl;
	public static final int emoticon_button_good =  R.drawable.emoticon_button_good;
	public static final int emoticon_button_hamburger = R.drawable.emoticon_button_hamburger;
	public static final int emoticon_button_hark = R.drawable.emoticon_button_hark;
	/**
	 * These five use digits 1 to 5 joined straight to the word, with no underscore and no zero. An
	 * index-based caller mapping 0 to 4 must add one, so 0 maps to emoticon_button_heart1.
	 */
	public static final int emoticon_button_heart1 = R.drawable.emoticon_button_heart1;
	public static final int emoticon_button_heart2 = R.drawable.emoticon_button_heart2;
	public static final int emoticon_button_heart3 =  R.drawable.emoticon_button_heart3;
	public static final int emoticon_button_heart4 = R.drawable.emoticon_button_heart4;
	public static final int emoticon_button_heart5 = R.drawable.emoticon_button_heart5;
	public static final int emoticon_button_hello = R.drawable.emoticon_button_hello;
	public static final int emoticon_button_hoot = R.drawable.emoticon_button_hoot;
	public static final int emoticon_button_hot = R.drawable.emoticon_button_hot;
	public static final int emoticon_button_house = R.drawable.emoticon_button_house;
	public static final int emoticon_button_hungry = R.drawable.emoticon_button_hungry;
	public static final int emoticon_button_icecream = R.drawable.emoticon_button_icecream;
	public static final int emoticon_button_irritation = R.drawable.emoticon_button_irritation;
	public static final int emoticon_button_jajangmyeon =  R.drawable.emoticon_button_jajangmyeon;
	public static final int emoticon_button_joke = R.drawable.emoticon_button_joke;
	public static final int emoticon_button_king = R.drawable.emoticon_button_king;
	public static final int emoticon_button_kitty = R.drawable.emoticon_button_kitty;
	public static final int emoticon_button_laugh = R.drawable.emoticon_button_laugh;
	public static final int emoticon_button_letter = R.drawable.emoticon_button_letter;
	public static final int emoticon_button_lip = R.drawable.emoticon_button_lip;
	public static final int emoticon_button_looser = R.drawable.emoticon_button_looser;
	public static final int emoticon_button_meanie = R.drawable.emoticon_button_meanie;
	public static final int emoticon_button_mic = R.drawable.emoticon_button_mic;
	public static final int emoticon_button_milk =  R.drawable.emoticon_button_milk;
	public static final int emoticon_button_money = R.drawable.emoticon_button_money;
	public static final int emoticon_button_moon = R.drawable.emoticon_button_moon;
	public static final int emoticon_button_mp3 = R.drawable.emoticon_button_mp3;
	public static final int emoticon_button_mung = R.drawable.emoticon_button_mung;
	public static final int emoticon_button_no = R.drawable.emoticon_button_no;
	public static final int emoticon_button_note = R.drawable.emoticon_button_note;
	public static final int emoticon_button_okay =  R.drawable.emoticon_button_okay;
	public static final int emoticon_button_papper = R.drawable.emoticon_button_papper;
	public static final int emoticon_button_phone = R.drawable.emoticon_button_phone;
	public static final int emoticon_button_pig = R.drawable.emoticon_button_pig;
	public static final int emoticon_button_pizza = R.drawable.emoticon_button_pizza;
	public static final int emoticon_button_questionmark = R.drawable.emoticon_button_questionmark;
	public static final int emoticon_button_rabbit = R.drawable.emoticon_button_rabbit;
	public static final int emoticon_button_rain = R.drawable.emoticon_button_rain;
	public static final int emoticon_button_ribbon = R.drawable.emoticon_button_ribbon;
	public static final int emoticon_button_rice = R.drawable.emoticon_button_rice;
	public static final int emoticon_button_rock = R.drawable.emoticon_button_rock;
	public static final int emoticon_button_rose = R.drawable.emoticon_button_rose;
	public static final int emoticon_button_scissor = R.drawable.emoticon_button_scissor;
	public static final int emoticon_button_scream = R.drawable.emoticon_button_scream;
	public static final int emoticon_button_ship = R.drawable.emoticon_button_ship;
	public static final int emoticon_button_shoe = R.drawable.emoticon_button_shoe;
	public static final int emoticon_button_shy = R.drawable.emoticon_button_shy;
	public static final int emoticon_button_sick = R.drawable.emoticon_button_sick;
	public static final int emoticon_button_sinister = R.drawable.emoticon_button_sinister;
	public static final int emoticon_button_skull = R.drawable.emoticon_button_skull;
	/**
	 * emoticon_button_sleep and emoticon_button_sleep2 are both present, and the unsuffixed one is
	 * not named sleep1. The same holds below for upset and upset2, and for zz and zzz. A numbered
	 * lookup must therefore treat the first member as the bare name.
	 */
	public static final int emoticon_button_sleep = R.drawable.emoticon_button_sleep;
	public static final int emoticon_button_sleep2 = R.drawable.emoticon_button_sleep2;
	public static final int emoticon_button_smile = R.drawable.emoticon_button_smile;
	public static final int emoticon_button_snow = R.drawable.emoticon_button_snow;
	public static final int emoticon_button_soju = R.drawable.emoticon_button_soju;
	public static final int emoticon_button_sorry = R.drawable.emoticon_button_sorry;
	public static final int emoticon_button_spoonchopsticks =  R.drawable.emoticon_button_spoonchopsticks;
	public static final int emoticon_button_star = R.drawable.emoticon_button_star;
	public static final int emoticon_button_strawberry = R.drawable.emoticon_button_strawberry;
	public static final int emoticon_button_surprise = R.drawable.emoticon_button_surprise;
	public static final int emoticon_button_sweat = R.drawable.emoticon_button_sweat;
	public static final int emoticon_button_tear = R.drawable.emoticon_button_tear;
	public static final int emoticon_button_teddybear = R.drawable.emoticon_button_teddybear;
	public static final int emoticon_button_timid = R.drawable.emoticon_button_timid;
	public static final int emoticon_button_tired = R.drawable.emoticon_button_tired;
	public static final int emoticon_button_tree = R.drawable.emoticon_button_tree;
	public static final int emoticon_button_tv = R.drawable.emoticon_button_tv;
	public static final int emoticon_button_upset = R.drawable.emoticon_button_upset;
	public static final int emoticon_button_upset2 = R.drawable.emoticon_button_upset2;
	public static final int emoticon_button_vomit = R.drawable.emoticon_button_vomit;
	public static final int emoticon_button_watermelon = R.drawable.emoticon_button_watermelon;
	public static final int emoticon_button_wink = R.drawable.emoticon_button_wink;
	public static final int emoticon_button_wonder = R.drawable.emoticon_button_wonder;
	public static final int emoticon_button_worry = R.drawable.emoticon_button_worry;
	public static final int emoticon_button_worst = R.drawable.emoticon_button_worst;
	public static final int emoticon_button_xnp = R.drawable.emoticon_button_xnp;
	public static final int emoticon_button_zz = R.drawable.emoticon_button_zz;
	public static final int emoticon_button_zzz =  R.drawable.emoticon_button_zzz;
	/**
	 * emotion_tab_indicator sorts just after the emoticon_button_ run because emoti-o follows
	 * emoti-c. It is a separate name, not part of that run, and a search for the emoticon prefix
	 * will not find it.
	 */
	public static final int emotion_tab_indicator = R.drawable.emotion_tab_indicator;
	/**
	 * The eight ic_11_talk_ entries are keyed by a trailing word, except the first, which carries
	 * an extra 04 in its name. That number is part of the name as it stands.
	 */
	public static final int ic_11_talk_04_product = R.drawable.ic_11_talk_04_product;
	public static final int ic_11_talk_camera = R.drawable.ic_11_talk_camera;
	public static final int ic_11_talk_comment = R.drawable.ic_11_talk_comment;
	public static final int ic_11_talk_coupon = R.drawable.ic_11_talk_coupon;
	public static final int ic_11_talk_location = R.drawable.ic_11_talk_location;
	public static final int ic_11_talk_orderlist = R.drawable.ic_11_talk_orderlist;
	public static final int ic_11_talk_photo = R.drawable.ic_11_talk_photo;
	public static final int ic_11_talk_promotion = R.drawable.ic_11_talk_promotion;
	/**
	 * The ic_ entries run from here to ic_talk_red. They are separate resources from the tp_ic_
	 * entries further down, even where the trailing word matches.
	 */
	public static final int ic_alert_error = R.drawable.ic_alert_error;
	public static final int ic_buyer_profile_default =  R.drawable.ic_buyer_profile_default;
	public static final int ic_content_plus = R.drawable.ic_content_plus;
	public static final int ic_content_x = R.drawable.ic_content_x;
	public static final int ic_emoticon_line = R.drawable.ic_emoticon_line;
	public static final int ic_emoticon_yellow = R.drawable.ic_emoticon_yellow;
	public static final int ic_gnb_close = R.drawable.ic_gnb_close;
	public static final int ic_gnb_leave = R.drawable.ic_gnb_leave;
	public static final int ic_gnb_more = R.drawable.ic_gnb_more;
	public static final int ic_infomation = R.drawable.ic_infomation;
	public static final int ic_pop_close = R.drawable.ic_pop_close;
	public static final int ic_profile_camera_red = R.drawable.ic_profile_camera_red;
	public static final int ic_seller_coupon = R.drawable.ic_seller_coupon;
	/**
	 * ic_seller_heart_off and ic_seller_heart_on are an off/on pair. A caller toggling between
	 * them holds the state itself and reads whichever field matches.
	 */
	public static final int ic_seller_heart_off = R.drawable.ic_seller_heart_off;
	public static final int ic_seller_heart_on = R.drawable.ic_seller_heart_on;
	public static final int ic_seller_phnoe = R.drawable.ic_seller_phnoe;
	public static final int ic_seller_talk = R.drawable.ic_seller_talk;
	public static final int ic_setting_bk = R.drawable.ic_setting_bk;
	public static final int ic_setting_red = R.drawable.ic_setting_red;
	/**
	 * These four use two-digit, zero-padded numbers 01 to 04, unlike the single-digit
	 * custom_profile_ sets. A caller converting a zero-based index i must use i + 1 formatted to
	 * two digits, so index 0 gives ic_so_menu_01.
	 */
	public static final int ic_so_menu_01 = R.drawable.ic_so_menu_01;
	public static final int ic_so_menu_02 = R.drawable.ic_so_menu_02;
	public static final int ic_so_menu_03 = R.drawable.ic_so_menu_03;
	public static final int ic_so_menu_04 = R.drawable.ic_so_menu_04;
	/**
	 * ic_so_profile_default has a _round sibling, while ic_so_profile_img has none. Code that
	 * picks a round form must not assume every ic_so_profile_ entry has one.
	 */
	public static final int ic_so_profile_default =  R.drawable.ic_so_profile_default;
	public static final int ic_so_profile_default_round =  R.drawable.ic_so_profile_default_round;
	public static final int ic_so_profile_img = R.drawable.ic_so_profile_img;
	public static final int ic_talk_bk = R.drawable.ic_talk_bk;
	public static final int ic_talk_memo = R.drawable.ic_talk_memo;
	public static final int ic_talk_red = R.drawable.ic_talk_red;
	/**
	 * ico_ and icon_ are different prefixes from ic_, and sorting puts them after every ic_ entry
	 * because the fourth character compares after the underscore.
	 */
	public static final int ico_menu_call = R.drawable.ico_menu_call;
	public static final int ico_seller_faq = R.drawable.ico_seller_faq;
	public static final int icon_11_logo_push = R.drawable.icon_11_logo_push;
	public static final int icon_chat_warning = R.drawable.icon_chat_warning;
	public static final int icon_thumbnail_default_photo =  R.drawable.icon_thumbnail_default_photo;
	public static final int img_conpon_m = R.drawable.img_conpon_m;
	public static final int img_coupon =  R.drawable.img_coupon;
	public static final int img_placeholder_clear =  R.drawable.img_placeholder_clear;
	/**
	 * img_star1 to img_star3 use the same no-underscore numbering as the heart set, starting at 1.
	 */
	public static final int img_star1 =  R.drawable.img_star1;
	public static final int img_star2 =  R.drawable.img_star2;
	public static final int img_star3 =  R.drawable.img_star3;
	/**
	 * indicator_dot_nor and indicator_dot_sel are a two-state pair distinguished only by suffix.
	 * The class does not decide which one applies.
	 */
	public static final int indicator_dot_nor =  R.drawable.indicator_dot_nor;
	public static final int indicator_dot_sel =  R.drawable.indicator_dot_sel;
	public static final int input_loding = R.drawable.input_loding;
	public static final int list_check_box = R.drawable.list_check_box;
	public static final int list_divider_normal_80 = R.drawable.list_divider_normal_80;
	public static final int list_item_check = R.drawable.list_item_check;
	public static final int list_item_text = R.drawable.list_item_text;
	public static final int loading_dots_dot =  R.drawable.loading_dots_dot;
	/**
	 * The four map_appicon_ entries differ only in their last word, and their order here is
	 * alphabetical.
	 */
	public static final int map_appicon_cacao = R.drawable.map_appicon_cacao;
	public static final int map_appicon_google = R.drawable.map_appicon_google;
	public static final int map_appicon_naver = R.drawable.map_appicon_naver;
	public static final int map_appicon_tmap = R.drawable.map_appicon_tmap;
	public static final int mdn_color_cursor = R.drawable.mdn_color_cursor;
	public static final int mypage_tab_text_color = R.drawable.mypage_tab_text_color;
	public static final int no_img_transparent =  R.drawable.no_img_transparent;
	/**
	 * The notification_ entries run to notification_tile_bg, followed by
	 * notify_panel_notification_icon_bg, which sorts after them because notifi comes before
	 * notify. The _bg_low and _bg_normal entries each have plain and further-suffixed forms that
	 * are separate fields.
	 */
	public static final int notification_action_background = R.drawable.notification_action_background;
	public static final int notification_bg = R.drawable.notification_bg;
	public static final int notification_bg_low = R.drawable.notification_bg_low;
	public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
	public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
	public static final int notification_bg_normal = R.drawable.notification_bg_normal;
	public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
	public static final int notification_icon_background = R.drawable.notification_icon_background;
	public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
	public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
	public static final int notification_tile_bg = R.drawable.notification_tile_bg;
	public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
	public static final int oval_red_camera = R.drawable.oval_red_camera;
	/**
	 * pagination_bk and pagination_wh are a two-value pair selected by the caller.
	 */
	public static final int pagination_bk =  R.drawable.pagination_bk;
	public static final int pagination_wh =  R.drawable.pagination_wh;
	public static final int product_category_item =  R.drawable.product_category_item;
	public static final int product_category_textcolor = R.drawable.product_category_textcolor;
	public static final int profile_image_check = R.drawable.profile_image_check;
	public static final int profile_image_uncheck = R.drawable.profile_image_uncheck;
	public static final int profile_seller_photo_pick_merge = R.drawable.profile_seller_photo_pick_merge;
	/**
	 * progressbar_chat_01 has the two-digit suffix form but no _02 sibling in this class.
	 */
	public static final int progressbar_chat_01 = R.drawable.progressbar_chat_01;
	public static final int put_orange01 = R.drawable.put_orange01;
	public static final int quick_replies_text = R.drawable.quick_replies_text;
	public static final int round_text = R.drawable.round_text;
	public static final int sample_profile =  R.drawable.sample_profile;
	public static final int scroll_style_ec2 = R.drawable.scroll_style_ec2;
	/**
	 * selector_tab_more uses tab, while the two entries after it use tap. These are the names as
	 * they stand, so a lookup must use each exact spelling.
	 */
	public static final int selector_tab_more = R.drawable.selector_tab_more;
	public static final int selector_tap_chat = R.drawable.selector_tap_chat;
	public static final int selector_tap_contact = R.drawable.selector_tap_contact;
	public static final int seller_profile_image_bg = R.drawable.seller_profile_image_bg;
	public static final int seller_profile_mask = R.drawable.seller_profile_mask;
	public static final int seller_setting_profile_edit_bg = R.drawable.seller_setting_profile_edit_bg;
	public static final int seller_setting_profile_edit_input_border = R.drawable.seller_setting_profile_edit_input_border;
	public static final int seller_setting_profile_editborder = R.drawable.seller_setting_profile_editborder;
	/**
	 * The three shadow_ entries differ by side, and there is no top variant here.
	 */
	public static final int shadow_bottom =  R.drawable.shadow_bottom;
	public static final int shadow_left =  R.drawable.shadow_left;
	public static final int shadow_right =  R.drawable.shadow_right;
	public static final int shape_circle_ec2 = R.drawable.shape_circle_ec2;
	/**
	 * share_check_off and share_check_on are a different pair from tp_share_checkbox_off and
	 * tp_share_checkbox_on further down. Each pair reads its own R entries.
	 */
	public static final int share_check_off = R.drawable.share_check_off;
	public static final int share_check_on = R.drawable.share_check_on;
	/**
	 * so_how_img1 to so_how_img3 follow the no-underscore numbering from 1.
	 */
	public static final int so_how_img1 = R.drawable.so_how_img1;
	public static final int so_how_img2 = R.drawable.so_how_img2;
	public static final int so_how_img3 = R.drawable.so_how_img3;
	public static final int so_timeset = R.drawable.so_timeset;
	public static final int system_button_dark_background = R.drawable.system_button_dark_background;
        /**
         * This line differs from its neighbours only in leading whitespace, which has no effect on
         * the field.
         */
        public static final int tag_close =  R.drawable.tag_close;
	public static final int tag_seller_coupon = R.drawable.tag_seller_coupon;
	public static final int title_pressed_on_black = R.drawable.title_pressed_on_black;
	/**
	 * The tp_ prefix begins here and runs to tp_tp_ic_exit, making it the largest run in the
	 * class. Sub-prefixes such as tp_bg_, tp_border_, tp_bt_, tp_btn_, tp_ic_ and tp_ico_ each
	 * form a contiguous block because of the sort.
	 */
	public static final int tp_abc_list_pressed_on_black = R.drawable.tp_abc_list_pressed_on_black;
	public static final int tp_add = R.drawable.tp_add;
	public static final int tp_and_icon_delete = R.drawable.tp_and_icon_delete;
	public static final int tp_background_tab_ec2 =  R.drawable.tp_background_tab_ec2;
	public static final int tp_badge_border_blue = R.drawable.tp_badge_border_blue;
	public static final int tp_basket = R.drawable.tp_basket;
	public static final int tp_basket_001 = R.drawable.tp_basket_001;
	/**
	 * The tp_bg_ block runs to tp_bg_white_border. Several of its entries come in related forms,
	 * such as the mart search button _off/_on, seller state offline/online, and setting edittext
	 * plain/_disable/_enable. Each form is a separate field that the caller chooses between.
	 */
	public static final int tp_bg_alarm_01 = R.drawable.tp_bg_alarm_01;
	public static final int tp_bg_btn_faq_add = R.drawable.tp_bg_btn_faq_add;
	public static final int tp_bg_btn_faq_modify = R.drawable.tp_bg_btn_faq_modify;
	public static final int tp_bg_btn_send = R.drawable.tp_bg_btn_send;
	public static final int tp_bg_button_white = R.drawable.tp_bg_button_white;
	public static final int tp_bg_delete_room_count_popup = R.drawable.tp_bg_delete_room_count_popup;
	public static final int tp_bg_ec2_search = R.drawable.tp_bg_ec2_search;
	public static final int tp_bg_exhibition_button = R.drawable.tp_bg_exhibition_button;
	public static final int tp_bg_exhibition_check = R.drawable.tp_bg_exhibition_check;
	public static final int tp_bg_mart_search_activity = R.drawable.tp_bg_mart_search_activity;
	public static final int tp_bg_mart_search_btn_off = R.drawable.tp_bg_mart_search_btn_off;
	public static final int tp_bg_mart_search_btn_on = R.drawable.tp_bg_mart_search_btn_on;
	public static final int tp_bg_mart_suggestion = R.drawable.tp_bg_mart_suggestion;
	public static final int tp_bg_order_list = R.drawable.tp_bg_order_list;
	public static final int tp_bg_product_floating = R.drawable.tp_bg_product_floating;
	public static final int tp_bg_search_ec2_right = R.drawable.tp_bg_search_ec2_right;
	public static final int tp_bg_search_on = R.drawable.tp_bg_search_on;
	public static final int tp_bg_seller_state_offline =  R.drawable.tp_bg_seller_state_offline;
	public static final int tp_bg_seller_state_online =  R.drawable.tp_bg_seller_state_online;
	public static final int tp_bg_send_click = R.drawable.tp_bg_send_click;
	public static final int tp_bg_service_time = R.drawable.tp_bg_service_time;
	public static final int tp_bg_setting_button = R.drawable.tp_bg_setting_button;
	public static final int tp_bg_setting_edittext = R.drawable.tp_bg_setting_edittext;
	public static final int tp_bg_setting_edittext_disable = R.drawable.tp_bg_setting_edittext_disable;
	public static final int tp_bg_setting_edittext_enable = R.drawable.tp_bg_setting_edittext_enable;
	public static final int tp_bg_spinner = R.drawable.tp_bg_spinner;
	/**
	 * The toggle backgrounds have left and right forms, each with an _off variant, plus a single
	 * tp_bg_toggle_on with no side. There is no tp_bg_toggle_left_on or tp_bg_toggle_right_on
	 * here.
	 */
	public static final int tp_bg_toggle_left = R.drawable.tp_bg_toggle_left;
	public static final int tp_bg_toggle_left_off = R.drawable.tp_bg_toggle_left_off;
	public static final int tp_bg_toggle_on = R.drawable.tp_bg_toggle_on;
	public static final int tp_bg_toggle_right = R.drawable.tp_bg_toggle_right;
	public static final int tp_bg_toggle_right_off = R.drawable.tp_bg_toggle_right_off;
	public static final int tp_bg_tooltip_bubble = R.drawable.tp_bg_tooltip_bubble;
	public static final int tp_bg_white_border = R.drawable.tp_bg_white_border;
	/**
	 * The tp_border_ block includes a tp_border_ic_seller_ set whose words overlap the ic_seller_
	 * entries above, such as coupon, heart_off, heart_on and talk. These are distinct resources
	 * from those unbordered ones.
	 */
	public static final int tp_border_default_profile =  R.drawable.tp_border_default_profile;
	public static final int tp_border_empty_product = R.drawable.tp_border_empty_product;
	public static final int tp_border_f4f4f4 = R.drawable.tp_border_f4f4f4;
	public static final int tp_border_ic_seller_coupon = R.drawable.tp_border_ic_seller_coupon;
	public static final int tp_border_ic_seller_heart_off =  R.drawable.tp_border_ic_seller_heart_off;
	public static final int tp_border_ic_seller_heart_on =  R.drawable.tp_border_ic_seller_heart_on;
	public static final int tp_border_ic_seller_location = R.drawable.tp_border_ic_seller_location;
	public static final int tp_border_ic_seller_mall = R.drawable.tp_border_ic_seller_mall;
	public static final int tp_border_ic_seller_phone =  R.drawable.tp_border_ic_seller_phone;
	public static final int tp_border_ic_seller_talk = R.drawable.tp_border_ic_seller_talk;
	public static final int tp_border_product_thumb = R.drawable.tp_border_product_thumb;
	/**
	 * The tp_bt_ block runs to tp_bt_title_setting. It sorts before tp_btn_ because an underscore
	 * compares below the letter n.
	 */
	public static final int tp_bt_arrow =  R.drawable.tp_bt_arrow;
	public static final int tp_bt_arrow_bk = R.drawable.tp_bt_arrow_bk;
	public static final int tp_bt_back_11st = R.drawable.tp_bt_back_11st;
	public static final int tp_bt_bluestorke = R.drawable.tp_bt_bluestorke;
	public static final int tp_bt_chat_close = R.drawable.tp_bt_chat_close;
	/**
	 * tp_bt_cloese_disable and tp_bt_cloese_enable keep their spelling as it stands. tp_bt_close
	 * and tp_bt_close_ec2, just below, are different entries.
	 */
	public static final int tp_bt_cloese_disable = R.drawable.tp_bt_cloese_disable;
	public static final int tp_bt_cloese_enable = R.drawable.tp_bt_cloese_enable;
	public static final int tp_bt_close = R.drawable.tp_bt_close;
	public static final int tp_bt_close_ec2 = R.drawable.tp_bt_close_ec2;
	public static final int tp_bt_contact_sync = R.drawable.tp_bt_contact_sync;
	/**
	 * tp_bt_etc_plus and the friend buttons come in plain and _press forms. tp_bt_friend_add and
	 * tp_bt_friend each have their own _press field.
	 */
	public static final int tp_bt_etc_plus = R.drawable.tp_bt_etc_plus;
	public static final int tp_bt_etc_plus_press = R.drawable.tp_bt_etc_plus_press;
	public static final int tp_bt_floating_friend = R.drawable.tp_bt_floating_friend;
	public static final int tp_bt_friend = R.drawable.tp_bt_friend;
	public static final int tp_bt_friend_add = R.drawable.tp_bt_friend_add;
	public static final int tp_bt_friend_add_press = R.drawable.tp_bt_friend_add_press;
	public static final int tp_bt_friend_press = R.drawable.tp_bt_friend_press;
	public static final int tp_bt_input_block = R.drawable.tp_bt_input_block;
	public static final int tp_bt_input_faq = R.drawable.tp_bt_input_faq;
	public static final int tp_bt_input_menu_g = R.drawable.tp_bt_input_menu_g;
	public static final int tp_bt_input_menu_x = R.drawable.tp_bt_input_menu_x;
	public static final int tp_bt_input_search_g =  R.drawable.tp_bt_input_search_g;
	public static final int tp_bt_input_search_new_g =  R.drawable.tp_bt_input_search_new_g;
	public static final int tp_bt_input_send_o = R.drawable.tp_bt_input_send_o;
	public static final int tp_bt_list_seller_add = R.drawable.tp_bt_list_seller_add;
	public static final int tp_bt_photo_register = R.drawable.tp_bt_photo_register;
	/**
	 * The tp_bt_player_ entries are separate fields for each control. tp_bt_player_play and
	 * tp_bt_player_play_l are two resources, not one scaled image.
	 */
	public static final int tp_bt_player_close = R.drawable.tp_bt_player_close;
	public static final int tp_bt_player_dot = R.drawable.tp_bt_player_dot;
	public static final int tp_bt_player_full = R.drawable.tp_bt_player_full;
	public static final int tp_bt_player_out =  R.drawable.tp_bt_player_out;
	public static final int tp_bt_player_pause =  R.drawable.tp_bt_player_pause;
	public static final int tp_bt_player_play =  R.drawable.tp_bt_player_play;
	public static final int tp_bt_player_play_l = R.drawable.tp_bt_player_play_l;
	public static final int tp_bt_profile_seller_add = R.drawable.tp_bt_profile_seller_add;
	public static final int tp_bt_profile_seller_cancel = R.drawable.tp_bt_profile_seller_cancel;
	public static final int tp_bt_search = R.drawable.tp_bt_search;
	public static final int tp_bt_search_bg = R.drawable.tp_bt_search_bg;
	public static final int tp_bt_search_bg_goods = R.drawable.tp_bt_search_bg_goods;
	public static final int tp_bt_search_del = R.drawable.tp_bt_search_del;
	public static final int tp_bt_seller_close = R.drawable.tp_bt_seller_close;
	public static final int tp_bt_seller_close_w = R.drawable.tp_bt_seller_close_w;
	public static final int tp_bt_set = R.drawable.tp_bt_set;
	public static final int tp_bt_side_exit = R.drawable.tp_bt_side_exit;
	/**
	 * tp_bt_side_off and tp_bt_side_on are a pair, and tp_bt_side_exit is a third, unrelated side
	 * entry.
	 */
	public static final int tp_bt_side_off = R.drawable.tp_bt_side_off;
	public static final int tp_bt_side_on = R.drawable.tp_bt_side_on;
	public static final int tp_bt_tabbar_close = R.drawable.tp_bt_tabbar_close;
	public static final int tp_bt_title_back_g = R.drawable.tp_bt_title_back_g;
	public static final int tp_bt_title_back_w =  R.drawable.tp_bt_title_back_w;
	public static final int tp_bt_title_basket_g = R.drawable.tp_bt_title_basket_g;
	public static final int tp_bt_title_close = R.drawable.tp_bt_title_close;
	public static final int tp_bt_title_menu = R.drawable.tp_bt_title_menu;
	public static final int tp_bt_title_search = R.drawable.tp_bt_title_search;
	public static final int tp_bt_title_seller_close = R.drawable.tp_bt_title_seller_close;
	public static final int tp_bt_title_seller_open = R.drawable.tp_bt_title_seller_open;
	public static final int tp_bt_title_setting = R.drawable.tp_bt_title_setting;
	/**
	 * Two naming forms sit side by side. tp_btn_11_talk_popup_01 and _02 use underscores and
	 * padded numbers, while tp_btn_11talk_popup01 to 03 omit both underscores. They are different
	 * resources, so switching a caller from one form to the other changes which drawable it gets.
	 */
	public static final int tp_btn_11_talk_popup_01 = R.drawable.tp_btn_11_talk_popup_01;
	public static final int tp_btn_11_talk_popup_02 = R.drawable.tp_btn_11_talk_popup_02;
	public static final int tp_btn_11talk_popup01 = R.drawable.tp_btn_11talk_popup01;
	public static final int tp_btn_11talk_popup02 = R.drawable.tp_btn_11talk_popup02;
	public static final int tp_btn_11talk_popup03 = R.drawable.tp_btn_11talk_popup03;
	public static final int tp_btn_11talk_popupclose = R.drawable.tp_btn_11talk_popupclose;
	/**
	 * The tp_btn_bg_ entries include plain and _oval forms for transparent and white. A caller
	 * picking the oval shape must name the _oval field directly.
	 */
	public static final int tp_btn_back = R.drawable.tp_btn_back;
	public static final int tp_btn_bg_basket = R.drawable.tp_btn_bg_basket;
	public static final int tp_btn_bg_friend_add = R.drawable.tp_btn_bg_friend_add;
	public static final int tp_btn_bg_normal = R.drawable.tp_btn_bg_normal;
	public static final int tp_btn_bg_transparent =  R.drawable.tp_btn_bg_transparent;
	public static final int tp_btn_bg_transparent_oval = R.drawable.tp_btn_bg_transparent_oval;
	public static final int tp_btn_bg_white = R.drawable.tp_btn_bg_white;
	public static final int tp_btn_bg_white_oval = R.drawable.tp_btn_bg_white_oval;
	public static final int tp_btn_block = R.drawable.tp_btn_block;
	public static final int tp_btn_chat_attach = R.drawable.tp_btn_chat_attach;
	public static final int tp_btn_chat_attach_close = R.drawable.tp_btn_chat_attach_close;
	public static final int tp_btn_emoticon = R.drawable.tp_btn_emoticon;
	public static final int tp_btn_emoticon_del =  R.drawable.tp_btn_emoticon_del;
	public static final int tp_btn_faq = R.drawable.tp_btn_faq;
	/**
	 * The height, sides and width picture buttons each come as an _n/_p pair, six fields in all. A
	 * caller holding a two-state flag maps false to _n and true to _p itself.
	 */
	public static final int tp_btn_height_picture_n =  R.drawable.tp_btn_height_picture_n;
	public static final int tp_btn_height_picture_p =  R.drawable.tp_btn_height_picture_p;
	/**
	 * tp_btn_send has _disable and _enable siblings, three fields in total. Which one applies is
	 * up to the caller.
	 */
	public static final int tp_btn_send = R.drawable.tp_btn_send;
	public static final int tp_btn_send_disable = R.drawable.tp_btn_send_disable;
	public static final int tp_btn_send_enable = R.drawable.tp_btn_send_enable;
	public static final int tp_btn_sides_picture_n =  R.drawable.tp_btn_sides_picture_n;
	public static final int tp_btn_sides_picture_p =  R.drawable.tp_btn_sides_picture_p;
	public static final int tp_btn_width_picture_n =  R.drawable.tp_btn_width_picture_n;
	public static final int tp_btn_width_picture_p =  R.drawable.tp_btn_width_picture_p;
	public static final int tp_buddy_profile_photo = R.drawable.tp_buddy_profile_photo;
	public static final int tp_button_click_color = R.drawable.tp_button_click_color;
        /**
         * Apart from its leading whitespace, this line follows the same pattern as the rest.
         */
        public static final int tp_camera_checkbox_off =  R.drawable.tp_camera_checkbox_off;
	public static final int tp_camera_checkbox_on =  R.drawable.tp_camera_checkbox_on;
	public static final int tp_cart_preview_basket = R.drawable.tp_cart_preview_basket;
	public static final int tp_cart_toast_triangle = R.drawable.tp_cart_toast_triangle;
	/**
	 * The tp_chat_ block includes progress in plain and _ing forms, and loading in plain, _01 and
	 * _02 forms. The plain tp_chat_loading is not the same field as tp_chat_loading_01.
	 */
	public static final int tp_chat_balloon_progress = R.drawable.tp_chat_balloon_progress;
	public static final int tp_chat_balloon_progress_ing = R.drawable.tp_chat_balloon_progress_ing;
	public static final int tp_chat_cancel = R.drawable.tp_chat_cancel;
	public static final int tp_chat_edit_cursor_color = R.drawable.tp_chat_edit_cursor_color;
	public static final int tp_chat_fail = R.drawable.tp_chat_fail;
	public static final int tp_chat_input_btn_bg = R.drawable.tp_chat_input_btn_bg;
	public static final int tp_chat_loading = R.drawable.tp_chat_loading;
	public static final int tp_chat_loading_01 = R.drawable.tp_chat_loading_01;
	public static final int tp_chat_loading_02 = R.drawable.tp_chat_loading_02;
	public static final int tp_chat_new_coupon =  R.drawable.tp_chat_new_coupon;
	/**
	 * tp_check_blue sorts before the tp_checkbox_ec2_ off/on pair because check_ compares below
	 * checkb.
	 */
	public static final int tp_check_blue = R.drawable.tp_check_blue;
	public static final int tp_checkbox_ec2_off =  R.drawable.tp_checkbox_ec2_off;
	public static final int tp_checkbox_ec2_on =  R.drawable.tp_checkbox_ec2_on;
	public static final int tp_click_map_btn = R.drawable.tp_click_map_btn;
	public static final int tp_coupon =  R.drawable.tp_coupon;
	public static final int tp_coupon_new =  R.drawable.tp_coupon_new;
	public static final int tp_cross = R.drawable.tp_cross;
	public static final int tp_divider_horizon = R.drawable.tp_divider_horizon;
	public static final int tp_divider_vertical = R.drawable.tp_divider_vertical;
	public static final int tp_dot_gray = R.drawable.tp_dot_gray;
	/**
	 * The tp_ic_ block runs to tp_ic_store, and sorting places it before tp_ico_.
	 */
	public static final int tp_ic_add_btn =  R.drawable.tp_ic_add_btn;
	/**
	 * Alert has four three-field sets: off and on, each with a plain, a _click and a _selector
	 * form. Exit and setting below follow the same plain, _click and _selector pattern. All are
	 * independent fields, so changing one resource does not update its siblings.
	 */
	public static final int tp_ic_alert_off = R.drawable.tp_ic_alert_off;
	public static final int tp_ic_alert_off_click = R.drawable.tp_ic_alert_off_click;
	public static final int tp_ic_alert_off_selector =  R.drawable.tp_ic_alert_off_selector;
	public static final int tp_ic_alert_on = R.drawable.tp_ic_alert_on;
	public static final int tp_ic_alert_on_click = R.drawable.tp_ic_alert_on_click;
	public static final int tp_ic_alert_on_selector =  R.drawable.tp_ic_alert_on_selector;
	public static final int tp_ic_arrow_next = R.drawable.tp_ic_arrow_next;
	public static final int tp_ic_bad =  R.drawable.tp_ic_bad;
	public static final int tp_ic_baro = R.drawable.tp_ic_baro;
	public static final int tp_ic_blocking = R.drawable.tp_ic_blocking;
	/**
	 * Seven tp_ic_ca_ entries are told apart only by a numeric suffix. The class attaches no
	 * meaning to those numbers, so callers must name the exact field.
	 */
	public static final int tp_ic_ca_151401 =  R.drawable.tp_ic_ca_151401;
	public static final int tp_ic_ca_151404 =  R.drawable.tp_ic_ca_151404;
	public static final int tp_ic_ca_151427 =  R.drawable.tp_ic_ca_151427;
	public static final int tp_ic_ca_151428 =  R.drawable.tp_ic_ca_151428;
	public static final int tp_ic_ca_151429 =  R.drawable.tp_ic_ca_151429;
	public static final int tp_ic_ca_151430 =  R.drawable.tp_ic_ca_151430;
	public static final int tp_ic_ca_151431 =  R.drawable.tp_ic_ca_151431;
	public static final int tp_ic_call = R.drawable.tp_ic_call;
	public static final int tp_ic_chat_friend_add = R.drawable.tp_ic_chat_friend_add;
	public static final int tp_ic_chat_friend_block = R.drawable.tp_ic_chat_friend_block;
	public static final int tp_ic_close = R.drawable.tp_ic_close;
	public static final int tp_ic_crown = R.drawable.tp_ic_crown;
	public static final int tp_ic_dot = R.drawable.tp_ic_dot;
	public static final int tp_ic_error =  R.drawable.tp_ic_error;
	public static final int tp_ic_excellent_seller = R.drawable.tp_ic_excellent_seller;
	public static final int tp_ic_exit = R.drawable.tp_ic_exit;
	public static final int tp_ic_exit_click = R.drawable.tp_ic_exit_click;
	public static final int tp_ic_exit_selector = R.drawable.tp_ic_exit_selector;
	public static final int tp_ic_good =  R.drawable.tp_ic_good;
	/**
	 * tp_ic_heart_off and tp_ic_heart_on form another off/on pair, separate from ic_seller_heart_
	 * and tp_border_ic_seller_heart_.
	 */
	public static final int tp_ic_heart_off =  R.drawable.tp_ic_heart_off;
	public static final int tp_ic_heart_on =  R.drawable.tp_ic_heart_on;
	public static final int tp_ic_location = R.drawable.tp_ic_location;
	/**
	 * The tp_ic_menu_ set has eight words: camera, coupon, event, item, location, order, photo and
	 * words. The tp_ico_menu_ set below repeats all eight and adds call, connect, exit, faq,
	 * mywish and new. A caller moving between the two sets can use only the eight shared words as
	 * a one-to-one swap.
	 */
	public static final int tp_ic_menu_camera =  R.drawable.tp_ic_menu_camera;
	public static final int tp_ic_menu_coupon =  R.drawable.tp_ic_menu_coupon;
	public static final int tp_ic_menu_event =  R.drawable.tp_ic_menu_event;
	public static final int tp_ic_menu_item =  R.drawable.tp_ic_menu_item;
	public static final int tp_ic_menu_location =  R.drawable.tp_ic_menu_location;
	public static final int tp_ic_menu_order =  R.drawable.tp_ic_menu_order;
	public static final int tp_ic_menu_photo =  R.drawable.tp_ic_menu_photo;
	public static final int tp_ic_menu_words =  R.drawable.tp_ic_menu_words;
	public static final int tp_ic_message = R.drawable.tp_ic_message;
	public static final int tp_ic_notbad =  R.drawable.tp_ic_notbad;
	public static final int tp_ic_profile_store_coupon = R.drawable.tp_ic_profile_store_coupon;
	public static final int tp_ic_recent =  R.drawable.tp_ic_recent;
	/**
	 * These three share the _ec2 suffix after different words, and they sort together because of
	 * the common tp_ic_s_ prefix.
	 */
	public static final int tp_ic_s_11st_ec2 =  R.drawable.tp_ic_s_11st_ec2;
	public static final int tp_ic_s_deal11st_ec2 =  R.drawable.tp_ic_s_deal11st_ec2;
	public static final int tp_ic_s_seller_ec2 =  R.drawable.tp_ic_s_seller_ec2;
	public static final int tp_ic_search = R.drawable.tp_ic_search;
	public static final int tp_ic_seller_mall = R.drawable.tp_ic_seller_mall;
	/**
	 * tp_ic_send_active and tp_ic_send_dis are a two-state pair using the suffixes as they stand.
	 */
	public static final int tp_ic_send_active =  R.drawable.tp_ic_send_active;
	public static final int tp_ic_send_dis = R.drawable.tp_ic_send_dis;
	public static final int tp_ic_setting = R.drawable.tp_ic_setting;
	public static final int tp_ic_setting_click = R.drawable.tp_ic_setting_click;
	public static final int tp_ic_setting_selector = R.drawable.tp_ic_setting_selector;
	public static final int tp_ic_store = R.drawable.tp_ic_store;
	/**
	 * The tp_ico_ block runs to tp_ico_so_time. It holds the 14-word menu set, seller event
	 * _off/_on, and seller more in moreoff/moreon forms without an underscore. It also holds an
	 * so_ group whose entries differ only by their last word.
	 */
	public static final int tp_ico_11_talk_popup_close = R.drawable.tp_ico_11_talk_popup_close;
	public static final int tp_ico_chatroom_setting = R.drawable.tp_ico_chatroom_setting;
	public static final int tp_ico_citem_close = R.drawable.tp_ico_citem_close;
	public static final int tp_ico_citem_open = R.drawable.tp_ico_citem_open;
	public static final int tp_ico_menu_call = R.drawable.tp_ico_menu_call;
	public static final int tp_ico_menu_camera = R.drawable.tp_ico_menu_camera;
	public static final int tp_ico_menu_connect =  R.drawable.tp_ico_menu_connect;
	public static final int tp_ico_menu_coupon = R.drawable.tp_ico_menu_coupon;
	public static final int tp_ico_menu_event = R.drawable.tp_ico_menu_event;
	public static final int tp_ico_menu_exit =  R.drawable.tp_ico_menu_exit;
	public static final int tp_ico_menu_faq =  R.drawable.tp_ico_menu_faq;
	public static final int tp_ico_menu_item =  R.drawable.tp_ico_menu_item;
	public static final int tp_ico_menu_location = R.drawable.tp_ico_menu_location;
	public static final int tp_ico_menu_mywish =  R.drawable.tp_ico_menu_mywish;
	public static final int tp_ico_menu_new =  R.drawable.tp_ico_menu_new;
	public static final int tp_ico_menu_order =  R.drawable.tp_ico_menu_order;
	public static final int tp_ico_menu_photo = R.drawable.tp_ico_menu_photo;
	public static final int tp_ico_menu_words = R.drawable.tp_ico_menu_words;
	public static final int tp_ico_noti_icon = R.drawable.tp_ico_noti_icon;
	public static final int tp_ico_noti_view = R.drawable.tp_ico_noti_view;
	/**
	 * The seller event pair uses _off/_on with an underscore, but the seller more pair just below
	 * joins off and on to the word. Code that builds these names from a state must handle both
	 * forms.
	 */
	public static final int tp_ico_seller_event_off = R.drawable.tp_ico_seller_event_off;
	public static final int tp_ico_seller_event_on = R.drawable.tp_ico_seller_event_on;
	public static final int tp_ico_seller_faq = R.drawable.tp_ico_seller_faq;
	public static final int tp_ico_seller_moreoff = R.drawable.tp_ico_seller_moreoff;
	public static final int tp_ico_seller_moreon = R.drawable.tp_ico_seller_moreon;
	public static final int tp_ico_sellermore_view = R.drawable.tp_ico_sellermore_view;
	public static final int tp_ico_so_noti = R.drawable.tp_ico_so_noti;
	public static final int tp_ico_so_regifaq = R.drawable.tp_ico_so_regifaq;
	public static final int tp_ico_so_response = R.drawable.tp_ico_so_response;
	public static final int tp_ico_so_responseinfo = R.drawable.tp_ico_so_responseinfo;
	public static final int tp_ico_so_time = R.drawable.tp_ico_so_time;
	/**
	 * tp_img_ entries include two sell/talk pairs, each in a plain and an _on form, so the plain
	 * name acts as the other state.
	 */
	public static final int tp_img_11_talk_popup_01 = R.drawable.tp_img_11_talk_popup_01;
	public static final int tp_img_11talk_popup_bg = R.drawable.tp_img_11talk_popup_bg;
	public static final int tp_img_border_96 = R.drawable.tp_img_border_96;
	public static final int tp_img_no_ec2 =  R.drawable.tp_img_no_ec2;
	public static final int tp_img_no_result = R.drawable.tp_img_no_result;
	public static final int tp_img_select = R.drawable.tp_img_select;
	public static final int tp_img_sell = R.drawable.tp_img_sell;
	public static final int tp_img_sell_on = R.drawable.tp_img_sell_on;
	public static final int tp_img_talk = R.drawable.tp_img_talk;
	public static final int tp_img_talk_on = R.drawable.tp_img_talk_on;
	/**
	 * tp_item_room to tp_message_down are single entries without siblings here.
	 */
	public static final int tp_item_room = R.drawable.tp_item_room;
	public static final int tp_main_gnb_11_talk = R.drawable.tp_main_gnb_11_talk;
	public static final int tp_map_ico_popup_close = R.drawable.tp_map_ico_popup_close;
	public static final int tp_menu_newconcierge = R.drawable.tp_menu_newconcierge;
	public static final int tp_message_down = R.drawable.tp_message_down;
	/**
	 * tp_navigation_off and tp_navigation_on are an off/on pair.
	 */
	public static final int tp_navigation_off =  R.drawable.tp_navigation_off;
	public static final int tp_navigation_on = R.drawable.tp_navigation_on;
	/**
	 * tp_no_bg_image and tp_no_bg_image_round follow the same plain-plus-_round pattern seen for
	 * the profile defaults.
	 */
	public static final int tp_no_bg_image =  R.drawable.tp_no_bg_image;
	public static final int tp_no_bg_image_round =  R.drawable.tp_no_bg_image_round;
	public static final int tp_num = R.drawable.tp_num;
	public static final int tp_oval_gray = R.drawable.tp_oval_gray;
	public static final int tp_oval_purchase = R.drawable.tp_oval_purchase;
	/**
	 * Six numbered frames from 01 to 06 each end in _ec2 after the number. An index i from 0 gives
	 * tp_pageloading_0(i+1)_ec2; for example, i = 5 gives tp_pageloading_06_ec2. No seventh field
	 * exists.
	 */
	public static final int tp_pageloading_01_ec2 =  R.drawable.tp_pageloading_01_ec2;
	public static final int tp_pageloading_02_ec2 =  R.drawable.tp_pageloading_02_ec2;
	public static final int tp_pageloading_03_ec2 =  R.drawable.tp_pageloading_03_ec2;
	public static final int tp_pageloading_04_ec2 =  R.drawable.tp_pageloading_04_ec2;
	public static final int tp_pageloading_05_ec2 =  R.drawable.tp_pageloading_05_ec2;
	public static final int tp_pageloading_06_ec2 =  R.drawable.tp_pageloading_06_ec2;
	/**
	 * The emoticon input has plain and _on forms, while the menu input has plain and _x forms. The
	 * second word differs, so the two pairs are not interchangeable.
	 */
	public static final int tp_partial_input_emoticon =  R.drawable.tp_partial_input_emoticon;
	public static final int tp_partial_input_emoticon_on =  R.drawable.tp_partial_input_emoticon_on;
	public static final int tp_partial_input_menu =  R.drawable.tp_partial_input_menu;
	public static final int tp_partial_input_menu_x =  R.drawable.tp_partial_input_menu_x;
	public static final int tp_pc_view_header_bg_left =  R.drawable.tp_pc_view_header_bg_left;
	public static final int tp_pc_view_header_right_close_btn_bg =  R.drawable.tp_pc_view_header_right_close_btn_bg;
	public static final int tp_photo_del = R.drawable.tp_photo_del;
	public static final int tp_photo_down = R.drawable.tp_photo_down;
	public static final int tp_popup_bubble = R.drawable.tp_popup_bubble;
	public static final int tp_product_selector = R.drawable.tp_product_selector;
	public static final int tp_profile_border = R.drawable.tp_profile_border;
	/**
	 * The gray and white profile photo masks here are separate from the red and white seller photo
	 * masks further down.
	 */
	public static final int tp_profile_photo_mask_gray = R.drawable.tp_profile_photo_mask_gray;
	public static final int tp_profile_photo_mask_white = R.drawable.tp_profile_photo_mask_white;
	public static final int tp_profile_question = R.drawable.tp_profile_question;
	/**
	 * tp_profile_seller_call, _home and _photo are single entries, and the photo variants that
	 * follow extend tp_profile_seller_photo.
	 */
	public static final int tp_profile_seller_call = R.drawable.tp_profile_seller_call;
	public static final int tp_profile_seller_home = R.drawable.tp_profile_seller_home;
	public static final int tp_profile_seller_photo = R.drawable.tp_profile_seller_photo;
	/**
	 * The numbered seller photo set has only a _chat form for 01. Indices 02 to 05 each have three
	 * forms: plain, _chat and _round. For example, index 4 gives tp_profile_seller_photo_04,
	 * _04_chat and _04_round. Asking for index 1 in plain or _round form has no matching field.
	 */
	public static final int tp_profile_seller_photo_01_chat = R.drawable.tp_profile_seller_photo_01_chat;
	public static final int tp_profile_seller_photo_02 =  R.drawable.tp_profile_seller_photo_02;
	public static final int tp_profile_seller_photo_02_chat = R.drawable.tp_profile_seller_photo_02_chat;
	public static final int tp_profile_seller_photo_02_round = R.drawable.tp_profile_seller_photo_02_round;
	public static final int tp_profile_seller_photo_03 = R.drawable.tp_profile_seller_photo_03;
	public static final int tp_profile_seller_photo_03_chat = R.drawable.tp_profile_seller_photo_03_chat;
	public static final int tp_profile_seller_photo_03_round = R.drawable.tp_profile_seller_photo_03_round;
	public static final int tp_profile_seller_photo_04 = R.drawable.tp_profile_seller_photo_04;
	public static final int tp_profile_seller_photo_04_chat = R.drawable.tp_profile_seller_photo_04_chat;
	public static final int tp_profile_seller_photo_04_round = R.drawable.tp_profile_seller_photo_04_round;
	public static final int tp_profile_seller_photo_05 = R.drawable.tp_profile_seller_photo_05;
	public static final int tp_profile_seller_photo_05_chat = R.drawable.tp_profile_seller_photo_05_chat;
	public static final int tp_profile_seller_photo_05_round = R.drawable.tp_profile_seller_photo_05_round;
	/**
	 * After the numbered set come _add, four lettered variants b to e with no a, two masks and a
	 * _red form. The letters do not line up with the numbers 02 to 05 in this class.
	 */
	public static final int tp_profile_seller_photo_add = R.drawable.tp_profile_seller_photo_add;
	public static final int tp_profile_seller_photo_b = R.drawable.tp_profile_seller_photo_b;
	public static final int tp_profile_seller_photo_c = R.drawable.tp_profile_seller_photo_c;
	public static final int tp_profile_seller_photo_d = R.drawable.tp_profile_seller_photo_d;
	public static final int tp_profile_seller_photo_e = R.drawable.tp_profile_seller_photo_e;
	public static final int tp_profile_seller_photo_mask_red = R.drawable.tp_profile_seller_photo_mask_red;
	public static final int tp_profile_seller_photo_mask_white = R.drawable.tp_profile_seller_photo_mask_white;
	public static final int tp_profile_seller_photo_red = R.drawable.tp_profile_seller_photo_red;
	/**
	 * The spelling tp_ptoduct_more_btn is the name as it stands, and it sorts after every
	 * tp_profile_ entry.
	 */
	public static final int tp_ptoduct_more_btn = R.drawable.tp_ptoduct_more_btn;
	/**
	 * tp_pui_minus and tp_pui_plus are a pair that differ only in their last word.
	 */
	public static final int tp_pui_minus =  R.drawable.tp_pui_minus;
	public static final int tp_pui_plus =  R.drawable.tp_pui_plus;
	/**
	 * tp_radio_off and tp_radio_on are the off/on pair for this control.
	 */
	public static final int tp_radio_off = R.drawable.tp_radio_off;
	public static final int tp_radio_on = R.drawable.tp_radio_on;
	public static final int tp_seekbar = R.drawable.tp_seekbar;
	/**
	 * Sorting puts tp_select_arrow and the two tp_select_profile_ entries before tp_selectbox_,
	 * because select_ compares below selectb.
	 */
	public static final int tp_select_arrow = R.drawable.tp_select_arrow;
	public static final int tp_select_profile_custom = R.drawable.tp_select_profile_custom;
	public static final int tp_select_profile_default =  R.drawable.tp_select_profile_default;
	public static final int tp_selectbox_close =  R.drawable.tp_selectbox_close;
	public static final int tp_selectbox_open =  R.drawable.tp_selectbox_open;
	public static final int tp_seller_profile_background =  R.drawable.tp_seller_profile_background;
	/**
	 * tp_share_checkbox_off and tp_share_checkbox_on mirror the share_check_ pair above but read
	 * different R entries.
	 */
	public static final int tp_share_checkbox_off = R.drawable.tp_share_checkbox_off;
	public static final int tp_share_checkbox_on = R.drawable.tp_share_checkbox_on;
	public static final int tp_submenu_btn_com = R.drawable.tp_submenu_btn_com;
	public static final int tp_submenu_btn_help = R.drawable.tp_submenu_btn_help;
	/**
	 * The switch has thumb and track fields in off, on and unqualified forms, six in all. The
	 * unqualified tp_switch_thumb and tp_switch_track are separate resources from the on and off
	 * forms.
	 */
	public static final int tp_switch_off_thumb = R.drawable.tp_switch_off_thumb;
	public static final int tp_switch_off_track = R.drawable.tp_switch_off_track;
	public static final int tp_switch_on_thumb = R.drawable.tp_switch_on_thumb;
	public static final int tp_switch_on_track = R.drawable.tp_switch_on_track;
	public static final int tp_switch_thumb = R.drawable.tp_switch_thumb;
	public static final int tp_switch_track = R.drawable.tp_switch_track;
	/**
	 * tp_tag_oval and tp_tag_oval_delete are a base-plus-variant pair. tp_tag_seller_coupon_n has
	 * no _p sibling here.
	 */
	public static final int tp_tag_oval =  R.drawable.tp_tag_oval;
	public static final int tp_tag_oval_delete =  R.drawable.tp_tag_oval_delete;
	public static final int tp_tag_seller_coupon_n = R.drawable.tp_tag_seller_coupon_n;
	/**
	 * tp_tag_suggestion has a _recent form, and both are independent fields.
	 */
	public static final int tp_tag_suggestion = R.drawable.tp_tag_suggestion;
	public static final int tp_tag_suggestion_recent =  R.drawable.tp_tag_suggestion_recent;
	/**
	 * The tip, toast, toggle and tooltip entries each stand alone or in small sets. The tooltip
	 * has a plain and a _tail form.
	 */
	public static final int tp_tip_bubble_triangle =  R.drawable.tp_tip_bubble_triangle;
	public static final int tp_tip_ico_baro = R.drawable.tp_tip_ico_baro;
	public static final int tp_toast_arrow = R.drawable.tp_toast_arrow;
	public static final int tp_toggle_button = R.drawable.tp_toggle_button;
	public static final int tp_toggle_text = R.drawable.tp_toggle_text;
	public static final int tp_tooltip_bubble = R.drawable.tp_tooltip_bubble;
	public static final int tp_tooltip_bubble_tail = R.drawable.tp_tooltip_bubble_tail;
	/**
	 * tp_tp_ic_exit has a doubled prefix and is a different field from tp_ic_exit, which reads its
	 * own R entry.
	 */
	public static final int tp_tp_ic_exit = R.drawable.tp_tp_ic_exit;
	/**
	 * As the last entry in name order, webview_loading shows where a new name later in the
	 * alphabet would go. Keeping new fields in sorted position preserves the ascending order the
	 * list has throughout.
	 */
	public static final int webview_loading =  R.drawable.webview_loading;
}
