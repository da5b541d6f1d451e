/*
 * Holds named integer ids for drawable resources, one public static int field per drawable, so
 * other code can refer to an image or state list by name instead of by raw number. Nothing here
 * computes anything: each field is set to a literal when the class is initialized, and callers
 * read the fields directly through the class name. The class is abstract but has no abstract
 * methods, so it cannot be instantiated directly and serves only as a holder for these static
 * fields. The values rise strictly from the first field to the last, so no two fields share an id
 * and any value maps back to at most one name. Because no field is final, each is an ordinary
 * static variable that any code can reassign.
 */
package app.resources;

/**
 * Drawable resource ids.
 */
public abstract class DrawableIds {
  /**
   * Without final, none of these fields is a compile-time constant. Each read happens at run time
   * rather than being inlined into the caller, and no field here can be used as a case label in a
   * switch, which needs constant expressions; compare ids with == or an if chain instead. From
   * this first value, 2131230807, ids grow by exactly one per field up to 2131230862.
   */
  public static int badge_menubar_blue = 2131230807;
  public static int balloon_quality_indicator_average = 2131230808;
  public static int balloon_quality_indicator_good = 2131230809;
  public static int balloon_quality_indicator_poor = 2131230810;
  public static int bg_access_number_confirm = 2131230811;
  public static int bg_access_number_confirm_default = 2131230812;
  public static int bg_access_number_confirm_pressed = 2131230813;
  public static int bg_alert_msg = 2131230814;
  /**
   * Neighbouring fields in this run differ by exactly one, so no integer lies free between them. A
   * new id inserted here without renumbering the fields after it would duplicate a neighbour and
   * break the rule that every value is distinct.
   */
  public static int bg_call_button_blue = 2131230815;
  public static int bg_call_button_default_blue = 2131230816;
  public static int bg_call_button_default_blue_layered = 2131230817;
  public static int bg_call_button_default_green = 2131230818;
  public static int bg_call_button_default_green_layered = 2131230819;
  public static int bg_call_button_default_red = 2131230820;
  public static int bg_call_button_focused = 2131230821;
  public static int bg_call_button_focused_layered = 2131230822;
  public static int bg_call_button_green = 2131230823;
  public static int bg_call_button_green_no_texture = 2131230824;
  public static int bg_call_button_pressed = 2131230825;
  public static int bg_call_button_pressed_layered = 2131230826;
  public static int bg_call_button_red = 2131230827;
  public static int bg_call_button_red_default_layered = 2131230828;
  public static int bg_call_button_red_no_texture = 2131230829;
  public static int bg_countries_search = 2131230830;
  public static int bg_dialer = 2131230831;
  public static int bg_dialog_letters = 2131230832;
  public static int bg_incoming_call_roaming = 2131230833;
  public static int bg_messages_header_shadow = 2131230834;
  public static int bg_messaging_compose_message = 2131230835;
  public static int bg_messaging_compose_message_default = 2131230836;
  public static int bg_messaging_compose_message_focused = 2131230837;
  public static int bg_messaging_compose_message_pressed = 2131230838;
  public static int bg_offnet_logo = 2131230839;
  public static int bg_orange = 2131230840;
  public static int bg_outgoing_call_remaining_credit = 2131230841;
  public static int bg_overview = 2131230842;
  public static int bg_overview2 = 2131230843;
  public static int bg_overview_1 = 2131230844;
  public static int bg_overview_2 = 2131230845;
  public static int bg_pager_border = 2131230846;
  public static int bg_recents_bar = 2131230847;
  public static int bg_scrollbar_default = 2131230848;
  public static int bg_scrollbar_selected = 2131230849;
  public static int bg_shadow = 2131230850;
  public static int bg_shadow_reduced = 2131230851;
  public static int bg_splash = 2131230852;
  public static int bg_splash_screen = 2131230853;
  public static int bg_splash_screen_gradient = 2131230854;
  public static int bg_white = 2131230855;
  public static int block_add_icn = 2131230856;
  public static int block_cancel_icn = 2131230857;
  public static int block_v_icn = 2131230858;
  public static int btn_answer_background_selector = 2131230859;
  public static int btn_check = 2131230860;
  public static int btn_check_disabled = 2131230861;
  public static int btn_check_selector = 2131230862;
  /**
   * The sequence jumps from 2131230862 to 2131230867. No field in this class holds 2131230863
   * through 2131230866, so a search over these fields for one of those four values finds no name.
   */
  public static int btn_help = 2131230867;
  public static int btn_help_default = 2131230868;
  public static int btn_help_disable = 2131230869;
  public static int btn_help_focused = 2131230870;
  public static int btn_help_pressed = 2131230871;
  public static int btn_play = 2131230872;
  public static int btn_play_pressed = 2131230873;
  public static int btn_play_selector = 2131230874;
  /**
   * A second gap of four: 2131230874 is followed by 2131230879, leaving 2131230875 through
   * 2131230878 unmatched by any field here.
   */
  public static int btn_refresh = 2131230879;
  public static int btn_refresh_pressed = 2131230880;
  public static int btn_refresh_selector = 2131230881;
  public static int btn_reject_background_selector = 2131230882;
  public static int button_dialer_backspace = 2131230883;
  public static int button_dialer_backspace_default = 2131230884;
  public static int button_dialer_backspace_focused = 2131230885;
  public static int button_dialer_backspace_pressed = 2131230886;
  public static int button_dialer_contacts = 2131230887;
  public static int button_dialer_contacts_default = 2131230888;
  public static int button_dialer_contacts_focused = 2131230889;
  public static int button_dialer_contacts_pressed = 2131230890;
  public static int button_dialer_keypad = 2131230891;
  public static int button_dialer_keypad_default = 2131230892;
  public static int button_dialer_keypad_default_layered = 2131230893;
  public static int button_dialer_keypad_focused = 2131230894;
  public static int button_dialer_keypad_focused_layered = 2131230895;
  public static int button_dialer_keypad_pressed = 2131230896;
  public static int button_dialer_keypad_pressed_layered = 2131230897;
  public static int button_menubar = 2131230898;
  public static int button_menubar_marker = 2131230899;
  public static int call_block_item_button_not_pressed = 2131230900;
  public static int call_block_item_button_pressed = 2131230901;
  public static int call_block_title_button_colors = 2131230902;
  public static int call_dialpad_background_center_default_offnet = 2131230903;
  public static int call_dialpad_background_center_default_onnet = 2131230904;
  public static int call_dialpad_background_center_focused = 2131230905;
  public static int call_dialpad_background_center_offnet = 2131230906;
  public static int call_dialpad_background_center_onnet = 2131230907;
  public static int call_dialpad_background_center_pressed = 2131230908;
  public static int call_dialpad_background_left_default_offnet = 2131230909;
  public static int call_dialpad_background_left_default_onnet = 2131230910;
  public static int call_dialpad_background_left_focused = 2131230911;
  public static int call_dialpad_background_left_offnet = 2131230912;
  public static int call_dialpad_background_left_onnet = 2131230913;
  public static int call_dialpad_background_left_pressed = 2131230914;
  public static int call_dialpad_background_right_default_offnet = 2131230915;
  public static int call_dialpad_background_right_default_onnet = 2131230916;
  public static int call_dialpad_background_right_focused = 2131230917;
  public static int call_dialpad_background_right_offnet = 2131230918;
  public static int call_dialpad_background_right_onnet = 2131230919;
  public static int call_dialpad_background_right_pressed = 2131230920;
  public static int call_dialpad_icon_bluetooth = 2131230921;
  public static int call_dialpad_icon_bluetooth_default = 2131230922;
  public static int call_dialpad_icon_bluetooth_disabled = 2131230923;
  public static int call_dialpad_icon_bluetooth_focused = 2131230924;
  public static int call_dialpad_icon_dialpad = 2131230925;
  public static int call_dialpad_icon_dialpad_default = 2131230926;
  public static int call_dialpad_icon_dialpad_focused = 2131230927;
  public static int call_dialpad_icon_earpiece = 2131230928;
  public static int call_dialpad_icon_earpiece_default = 2131230929;
  public static int call_dialpad_icon_earpiece_disabled = 2131230930;
  public static int call_dialpad_icon_earpiece_focused = 2131230931;
  public static int call_dialpad_icon_hold = 2131230932;
  public static int call_dialpad_icon_hold_default = 2131230933;
  public static int call_dialpad_icon_hold_disabled = 2131230934;
  public static int call_dialpad_icon_hold_focused = 2131230935;
  public static int call_dialpad_icon_mute = 2131230936;
  public static int call_dialpad_icon_mute_default = 2131230937;
  public static int call_dialpad_icon_mute_disabled = 2131230938;
  public static int call_dialpad_icon_mute_focused = 2131230939;
  public static int call_dialpad_icon_speaker = 2131230940;
  public static int call_dialpad_icon_speaker_default = 2131230941;
  public static int call_dialpad_icon_speaker_disabled = 2131230942;
  public static int call_dialpad_icon_speaker_focused = 2131230943;
  public static int call_ic_end = 2131230944;
  public static int call_media_icon_bluetooth = 2131230945;
  public static int call_media_icon_bluetooth_default = 2131230946;
  public static int call_media_icon_bluetooth_disabled = 2131230947;
  public static int call_media_icon_earpiece = 2131230948;
  public static int call_media_icon_speaker = 2131230949;
  public static int call_settings_checkmark = 2131230950;
  public static int call_settings_info_icon = 2131230951;
  public static int call_settings_list_selector = 2131230952;
  public static int check = 2131230953;
  public static int check_checked = 2131230954;
  public static int check_default = 2131230955;
  public static int check_pressed = 2131230956;
  /**
   * The value jumps by 20, from 2131230956 to 2131230976, so the 19 integers in between belong to
   * no field in this class.
   */
  public static int contacts_row_textcolor = 2131230976;
  /**
   * A gap of five unused values, 2131230977 through 2131230981, precedes this one.
   */
  public static int dialer_keypad_letters_textcolor = 2131230982;
  public static int dialer_keypad_number_textcolor = 2131230983;
  public static int dialer_keyrow = 2131230984;
  /**
   * 2131230985 and 2131230986 are skipped here; this name also has a double underscore, so a
   * reference must spell it exactly that way.
   */
  public static int ic__orange_checkbox_disabled_checked = 2131230987;
  public static int ic_about = 2131230988;
  public static int ic_add = 2131230989;
  public static int ic_call = 2131230990;
  public static int ic_checkbox = 2131230991;
  public static int ic_checkbox_blue_disabled_checked = 2131230992;
  public static int ic_checkbox_checked = 2131230993;
  public static int ic_checkbox_checked_disabled = 2131230994;
  public static int ic_checkbox_checked_disabled_focused = 2131230995;
  public static int ic_checkbox_checked_focused = 2131230996;
  public static int ic_checkbox_checked_normal = 2131230997;
  public static int ic_checkbox_checked_pressed = 2131230998;
  public static int ic_checkbox_disabled = 2131230999;
  public static int ic_checkbox_orange = 2131231000;
  public static int ic_checkbox_orange_disabled_checked = 2131231001;
  public static int ic_checkbox_unchecked = 2131231002;
  public static int ic_checkbox_unchecked_disabled = 2131231003;
  public static int ic_checkbox_unchecked_disabled_focused = 2131231004;
  public static int ic_checkbox_unchecked_focused = 2131231005;
  public static int ic_checkbox_unchecked_normal = 2131231006;
  public static int ic_checkbox_unchecked_pressed = 2131231007;
  /**
   * A single value, 2131231008, is skipped between this field and the previous one.
   */
  public static int ic_contact = 2131231009;
  public static int ic_contact_img = 2131231010;
  public static int ic_contacts = 2131231011;
  public static int ic_contacts_pressed = 2131231012;
  public static int ic_contacts_search = 2131231013;
  public static int ic_contacts_selector = 2131231014;
  public static int ic_dialer = 2131231015;
  /**
   * This is the widest jump in the class: 2131231015 to 2131231267 skips 251 integers. A reverse
   * lookup for any value in that range comes back empty, and code that walks the ids assuming they
   * are dense would find no field for those values.
   */
  public static int ic_help = 2131231267;
  public static int ic_home = 2131231268;
  public static int ic_incoming_call_answer = 2131231269;
  public static int ic_incoming_voice_call = 2131231270;
  public static int ic_info = 2131231271;
  /**
   * 2131231272 through 2131231275 are not used by any field, a gap of four.
   */
  public static int ic_more = 2131231276;
  public static int ic_more_exit = 2131231277;
  public static int ic_more_network_preferences_default = 2131231278;
  public static int ic_more_network_preferences_pressed = 2131231279;
  public static int ic_more_patents = 2131231280;
  public static int ic_more_patents_default = 2131231281;
  public static int ic_more_patents_pressed = 2131231282;
  public static int ic_more_setup = 2131231283;
  public static int ic_more_setup_default = 2131231284;
  public static int ic_more_setup_pressed = 2131231285;
  public static int ic_more_signout_default = 2131231286;
  public static int ic_more_signout_pressed = 2131231287;
  public static int ic_more_tos = 2131231288;
  public static int ic_more_tos_default = 2131231289;
  public static int ic_more_tos_pressed = 2131231290;
  /**
   * Another gap of four, 2131231291 through 2131231294, comes before this value.
   */
  public static int ic_notification = 2131231295;
  public static int ic_notification_missed_call = 2131231296;
  public static int ic_orange_checkbox = 2131231297;
  public static int ic_orange_checkbox_checked = 2131231298;
  public static int ic_orange_checkbox_checked_focused = 2131231299;
  public static int ic_orange_checkbox_checked_pressed = 2131231300;
  public static int ic_orange_checkbox_disabled = 2131231301;
  public static int ic_orange_checkbox_unchecked = 2131231302;
  public static int ic_orange_checkbox_unchecked_focused = 2131231303;
  public static int ic_orange_checkbox_unchecked_pressed = 2131231304;
  public static int ic_quality_indicator_average = 2131231305;
  public static int ic_quality_indicator_good = 2131231306;
  public static int ic_quality_indicator_poor = 2131231307;
  public static int ic_rates = 2131231308;
  public static int ic_recents = 2131231309;
  public static int ic_search = 2131231310;
  public static int ic_share = 2131231311;
  public static int ic_sms = 2131231312;
  public static int ic_vme_launcher = 2131231313;
  public static int ic_voicemail = 2131231314;
  public static int ic_wifi = 2131231315;
  public static int ic_wifi_black = 2131231316;
  public static int icn_answer = 2131231317;
  public static int icn_block = 2131231318;
  public static int icn_call_turnaround_recents = 2131231319;
  public static int icn_clear_recents = 2131231320;
  public static int icn_recents_blocked = 2131231321;
  public static int icn_recents_blocked_big = 2131231322;
  public static int icn_recents_incoming_call = 2131231323;
  public static int icn_recents_missed_call = 2131231324;
  public static int icn_recents_outgoing_call = 2131231325;
  public static int icn_reject = 2131231326;
  public static int icn_turnaround = 2131231327;
  public static int icn_turnaround_call = 2131231328;
  public static int icon_arrow = 2131231329;
  public static int icon_call = 2131231330;
  public static int img_extensions = 2131231331;
  public static int img_home_account_error = 2131231332;
  public static int img_no_contacts = 2131231333;
  public static int img_overview_graph = 2131231334;
  public static int img_overview_graph_text = 2131231335;
  public static int img_overview_icons = 2131231336;
  public static int img_overview_logo = 2131231337;
  public static int img_overview_logo_1 = 2131231338;
  public static int img_overview_logo_2 = 2131231339;
  public static int img_permission = 2131231340;
  public static int img_voicemail_error = 2131231341;
  public static int img_whats_new_settings = 2131231342;
  public static int incall_button_end = 2131231343;
  public static int incall_button_end_default = 2131231344;
  public static int incall_button_end_focused = 2131231345;
  public static int incall_button_end_pressed = 2131231346;
  public static int incall_header_background_bottom = 2131231347;
  public static int incall_header_background_offnet = 2131231348;
  public static int incall_header_background_onnet = 2131231349;
  public static int incall_header_background_top = 2131231350;
  public static int incall_header_background_top_layared = 2131231351;
  public static int incall_header_background_top_offnet = 2131231352;
  public static int incall_header_background_top_onnet = 2131231353;
  public static int incoming_call_button_answer = 2131231354;
  public static int incoming_call_button_answer_default = 2131231355;
  public static int incoming_call_button_answer_focused = 2131231356;
  public static int incoming_call_button_answer_pressed = 2131231357;
  public static int incoming_call_button_end_focused = 2131231358;
  public static int incoming_call_button_end_pressed = 2131231359;
  public static int incoming_call_img = 2131231360;
  public static int item_background_default = 2131231361;
  public static int item_background_default_bluish = 2131231362;
  public static int item_background_default_redish = 2131231363;
  public static int item_background_focused = 2131231364;
  public static int item_background_pressed = 2131231365;
  public static int item_recent_background_pressed = 2131231366;
  public static int item_row_background = 2131231367;
  public static int item_seperator_drawable = 2131231368;
  public static int list_divider = 2131231369;
  public static int list_item_row_background = 2131231370;
  public static int list_item_row_background_bluish = 2131231371;
  public static int list_item_row_background_redish = 2131231372;
  public static int list_row_header_background = 2131231373;
  public static int location_thumb_place_holder = 2131231374;
  public static int logo = 2131231375;
  public static int logo_extensions = 2131231376;
  /**
   * The value jumps from 2131231376 to 2131231406, leaving 29 integers with no field.
   */
  public static int no_blocked = 2131231406;
  /**
   * Twelve values, 2131231407 through 2131231418, are skipped before this one.
   */
  public static int overview_logo = 2131231419;
  public static int picture_frame_mask_new = 2131231420;
  public static int picture_frame_mask_simple = 2131231421;
  public static int picture_frame_new = 2131231422;
  public static int profile_picture = 2131231423;
  public static int profile_picture_big_inner = 2131231424;
  public static int profile_picture_placeholder_transparent = 2131231425;
  public static int progress_medium_black = 2131231426;
  public static int recents_list_item_row_background = 2131231427;
  public static int retry_call_button_end = 2131231428;
  public static int retry_call_button_end_default = 2131231429;
  public static int retry_call_header_background_offnet = 2131231430;
  public static int setup_edittext = 2131231431;
  public static int spinner_1 = 2131231432;
  public static int spinner_2 = 2131231433;
  public static int spinner_black_48 = 2131231434;
  public static int tab_divider = 2131231435;
  public static int tab_ic_rates_default = 2131231436;
  public static int tab_ic_wifi_default = 2131231437;
  /**
   * Two values, 2131231438 and 2131231439, are skipped here.
   */
  public static int text_black = 2131231440;
  public static int text_black_no_pressed = 2131231441;
  public static int text_red = 2131231442;
  public static int text_sms_pref_summary = 2131231443;
  public static int text_time = 2131231444;
  public static int texture = 2131231445;
  /**
   * 2131231446 and 2131231447 have no field in this class.
   */
  public static int tour_1 = 2131231448;
  public static int tour_2 = 2131231449;
  public static int tour_3 = 2131231450;
  public static int tour_ca_1 = 2131231451;
  public static int tour_ca_2 = 2131231452;
  public static int tour_ca_es_1 = 2131231453;
  public static int tour_ca_es_2 = 2131231454;
  public static int tour_ca_fr_1 = 2131231455;
  public static int tour_ca_fr_2 = 2131231456;
  public static int tour_es_1 = 2131231457;
  public static int tour_es_2 = 2131231458;
  public static int tour_es_3 = 2131231459;
  public static int tour_indicator = 2131231460;
  public static int tour_indicator_checked = 2131231461;
  public static int tour_indicator_default = 2131231462;
  public static int tour_step_off = 2131231463;
  public static int tour_step_on = 2131231464;
  public static int tour_uk_1 = 2131231465;
  public static int tour_uk_2 = 2131231466;
  public static int tour_vme_answercalls_mic = 2131231467;
  public static int tour_vme_blockcalls_mic = 2131231468;
  public static int tour_vme_callerid_mic = 2131231469;
  public static int tour_vme_dnd_mic = 2131231470;
  public static int tour_vme_makecalls_mic = 2131231471;
  public static int tour_vme_uk_blockcalls_mic = 2131231472;
  public static int tour_vme_uk_makecalls_mic = 2131231473;
  public static int tour_vme_uk_wifi_mic = 2131231474;
  public static int tour_vme_welcome_mic = 2131231475;
  public static int tour_vme_wifi_mic = 2131231476;
  /**
   * Here the names leave alphabetical order, since these would sort before the tour entries. The
   * values still continue the sequence with no gap: 2131231477 is one past the last tour value.
   * From here on, sorting the fields by name and sorting them by value give different orders, so
   * any code that relies on one of those orders has to choose which one.
   */
  public static int solvidor_button_blue = 2131231477;
  public static int solvidor_button_blue_default = 2131231478;
  public static int solvidor_button_blue_disabled = 2131231479;
  public static int solvidor_button_blue_focused = 2131231480;
  public static int solvidor_button_blue_overview = 2131231481;
  public static int solvidor_button_blue_overview_default = 2131231482;
  public static int solvidor_button_blue_overview_disabled = 2131231483;
  public static int solvidor_button_blue_overview_focused = 2131231484;
  public static int solvidor_button_blue_overview_pressed = 2131231485;
  public static int solvidor_button_blue_pressed = 2131231486;
  public static int solvidor_button_green = 2131231487;
  public static int solvidor_button_green_default = 2131231488;
  public static int solvidor_button_green_disabled = 2131231489;
  public static int solvidor_button_green_focused = 2131231490;
  public static int solvidor_button_green_pressed = 2131231491;
  public static int solvidor_button_grey = 2131231492;
  public static int solvidor_button_grey_default = 2131231493;
  public static int solvidor_button_grey_disabled = 2131231494;
  public static int solvidor_button_grey_focused = 2131231495;
  public static int solvidor_button_grey_pressed = 2131231496;
  public static int solvidor_button_lightblue = 2131231497;
  public static int solvidor_button_lightblue_2 = 2131231498;
  public static int solvidor_button_lightblue_2_default = 2131231499;
  public static int solvidor_button_lightblue_2_disabled = 2131231500;
  public static int solvidor_button_lightblue_2_focused = 2131231501;
  public static int solvidor_button_lightblue_2_pressed = 2131231502;
  public static int solvidor_button_lightblue_default = 2131231503;
  public static int solvidor_button_lightblue_disabled = 2131231504;
  public static int solvidor_button_lightblue_focused = 2131231505;
  public static int solvidor_button_lightblue_pressed = 2131231506;
  public static int solvidor_button_orange = 2131231507;
  public static int solvidor_button_orange_default = 2131231508;
  public static int solvidor_button_orange_disabled = 2131231509;
  public static int solvidor_button_orange_focused = 2131231510;
  public static int solvidor_button_orange_pressed = 2131231511;
  public static int solvidor_button_red = 2131231512;
  public static int solvidor_button_red_default = 2131231513;
  public static int solvidor_button_red_disabled = 2131231514;
  public static int solvidor_button_red_focused = 2131231515;
  public static int solvidor_button_red_pressed = 2131231516;
  public static int solvidor_button_silver = 2131231517;
  public static int solvidor_button_silver_default = 2131231518;
  public static int solvidor_button_silver_disabled = 2131231519;
  public static int solvidor_button_silver_focused = 2131231520;
  public static int solvidor_button_silver_pressed = 2131231521;
  public static int solvidor_button_small_blue = 2131231522;
  public static int solvidor_button_small_blue_default = 2131231523;
  public static int solvidor_button_small_blue_disabled = 2131231524;
  public static int solvidor_button_small_blue_focused = 2131231525;
  public static int solvidor_button_small_blue_pressed = 2131231526;
  public static int solvidor_button_small_grey = 2131231527;
  public static int solvidor_button_small_grey_default = 2131231528;
  public static int solvidor_button_small_grey_disabled = 2131231529;
  public static int solvidor_button_small_grey_focused = 2131231530;
  public static int solvidor_button_small_grey_pressed = 2131231531;
  public static int solvidor_button_small_orange = 2131231532;
  public static int solvidor_button_small_orange_default = 2131231533;
  public static int solvidor_button_small_orange_disabled = 2131231534;
  public static int solvidor_button_small_orange_focused = 2131231535;
  public static int solvidor_button_small_orange_pressed = 2131231536;
  public static int solvidor_edittext = 2131231537;
  public static int solvidor_edittext_default = 2131231538;
  public static int solvidor_edittext_disabled = 2131231539;
  public static int solvidor_edittext_no_focus = 2131231540;
  public static int solvidor_edittext_pressed = 2131231541;
  public static int solvidor_list_divider = 2131231542;
  public static int solvidor_logo = 2131231543;
  public static int solvidor_tab_default = 2131231544;
  public static int solvidor_tab_focused = 2131231545;
  public static int solvidor_tab_marker_default = 2131231546;
  public static int solvidor_tab_marker_selected = 2131231547;
  public static int solvidor_vm_edittext_default = 2131231548;
  public static int solvidor_vm_edittext_disabled = 2131231549;
  public static int solvidor_vm_edittext_selected = 2131231550;
  public static int solvidor_vme_editext_selector = 2131231551;
  /**
   * No field is final, so reassigning any of them changes what every later reader sees. The class
   * keeps no second copy to restore from, and two fields could end up holding the same value at
   * run time even though their initial values are all distinct.
   */
  public static int whats_new_en = 2131231552;
  public static int whats_new_es = 2131231553;
  /**
   * This is the last and highest id, 2131231554, which is 747 above the first. The 409 fields
   * therefore cover 409 of the 748 integers from 2131230807 to 2131231554, and the 339 left over
   * equal the sum of the gaps noted above. The top value is 16252093 below Integer.MAX_VALUE, so
   * every id fits in a signed int without overflow.
   */
  public static int whats_new_fr = 2131231554;
}
