/*
 * Maps each view, button, list and tag-key name to a fixed int, so code can name a view instead of
 * a bare number. As in LayoutIds, the class is abstract with only static fields, and the fields
 * are not final, so they cannot be switch case labels and any code can reassign them. Values run
 * from 2131296268 to 2131297073 and follow the sorted field names, except that solvidor_ names
 * come after voice_mail_. Some numbers are skipped, and the order of declaration often differs
 * from value order. No value repeats here or equals a LayoutIds or MenuIds value.
 */
package app.resources;

public abstract class ViewIds
{

    /**
     * The two legal_home_ buttons take consecutive values, 2131296630 and 2131296631, and layout1
     * at 2131296627 sorts just below them.
     */
    public static int legal_home_btn_patents = 2131296630;
    public static int legal_home_btn_tos = 2131296631;

	/**
	 * Each digit key's id is 2131296486 plus twice the digit, and its _number view has the next
	 * value, because the two names sort side by side. For example, digit 5 gives 2131296496 and
	 * 2131296497. Key ids therefore step by 2, not by 1.
	 */
	public static int dialer_key_1 = 2131296488;
	public static int dialer_key_2 = 2131296490;
	public static int dialer_key_3 = 2131296492;
	public static int dialer_key_4 = 2131296494;
	public static int dialer_key_5 = 2131296496;
	public static int dialer_key_6 = 2131296498;
	public static int dialer_key_7 = 2131296500;
	public static int dialer_key_8 = 2131296502;
	public static int dialer_key_9 = 2131296504;
	/**
	 * dialer_key_star, 2131296511, is the highest key_ id: letters sort after digits, so
	 * backspace, call, call_text, contacts, hash and star follow key_9_number in that order.
	 */
	public static int dialer_key_star = 2131296511;
	/**
	 * dialer_key_0 is the lowest key id, 2131296486, because '0' sorts before '1', even though it
	 * is declared after star.
	 */
	public static int dialer_key_0 = 2131296486;
	public static int dialer_key_hash = 2131296510;
	public static int dialer_key_call = 2131296507;
    public static int dialer_key_call_text = 2131296508;
	public static int dialer_key_contacts = 2131296509;
	public static int dialer_key_backspace = 2131296506;
	/**
	 * dialer_fl_keyrow, 2131296485, sits just below the key_ block and just above the copy_paste
	 * views, 2131296482 to 2131296484, which are the lowest dialer_ values.
	 */
	public static int dialer_fl_keyrow = 2131296485;
	/**
	 * keypad_ names sort after key_ names because '_' precedes 'p'. keypad_btn_end is 2131296512,
	 * and its text view, declared far below, takes 2131296513.
	 */
	public static int dialer_keypad_btn_end = 2131296512;
	public static int dialer_keypad_btn_hide = 2131296514;
	/**
	 * dialer_tv_keyrow, 2131296518, is the highest of the dialer_ values, which span 2131296482 to
	 * 2131296518.
	 */
	public static int dialer_tv_keyrow = 2131296518;
	public static int dialer_keyrow_placeholder = 2131296517;
	/**
	 * The _number fields all take odd values, from 2131296487 for 0 to 2131296505 for 9, one above
	 * the matching key.
	 */
	public static int dialer_key_1_number = 2131296489;
	public static int dialer_key_2_number = 2131296491;
	public static int dialer_key_3_number = 2131296493;
	public static int dialer_key_4_number = 2131296495;
	public static int dialer_key_5_number = 2131296497;
	public static int dialer_key_6_number = 2131296499;
	public static int dialer_key_7_number = 2131296501;
	public static int dialer_key_8_number = 2131296503;
	public static int dialer_key_9_number = 2131296505;
	public static int dialer_key_0_number = 2131296487;
	
	/**
	 * incoming_call_ ids span 2131296610 to 2131296616. incoming_call_layout_background_logo,
	 * declared much lower in the file, fills 2131296612 inside this span.
	 */
	public static int incoming_call_reject = 2131296614;
	public static int incoming_call_answer = 2131296610;
	public static int incoming_call_contact_picture = 2131296611;
	public static int incoming_call_layout_center_message = 2131296613;
	public static int incoming_call_tv_name = 2131296615;
	public static int incoming_call_tv_number_type = 2131296616;
	
	/**
	 * in_call_ ids form one unbroken span, 2131296587 to 2131296609, just below incoming_call_ at
	 * 2131296610, because '_' sorts before 'c'.
	 */
	public static int in_call_tl_buttons = 2131296602;
	public static int in_call_tv_mute = 2131296606;
	public static int in_call_tv_keypad = 2131296604;
	public static int in_call_tv_hold = 2131296603;
	public static int in_call_tv_media = 2131296605;
	public static int in_call_picture = 2131296598;
	public static int in_call_tv_time = 2131296609;
	public static int in_call_seperator = 2131296601;
	public static int in_call_tv_name = 2131296607;
	public static int in_call_tv_number = 2131296608;
	
	public static int in_call_quality_indicator = 2131296599;
	public static int in_call_quality_message = 2131296600;
	public static int in_call_keypad = 2131296589;
	/**
	 * Within in_call_, btn_end, 2131296587, is lowest and tv_time, 2131296609, is highest. The
	 * three media_ outputs take 2131296595 to 2131296597, directly after media itself.
	 */
	public static int in_call_btn_end = 2131296587;
	public static int in_call_media = 2131296594;
	public static int in_call_media_bluetooth = 2131296595;
	public static int in_call_media_earpiece = 2131296596;
	public static int in_call_media_speaker = 2131296597;
	public static int in_call_layout_header = 2131296593;
	public static int in_call_layout = 2131296590;
	public static int in_call_layout_background = 2131296591;
	public static int in_call_layout_background_logo = 2131296592;
	public static int in_call_btn_end_text = 2131296588;
	
	/**
	 * main_root belongs to the main_ span, 2131296660 to 2131296670, while qa_info_build_info,
	 * declared beside it, sits at 2131296796 with the other qa_info_ ids.
	 */
	public static int main_root = 2131296669;
	public static int qa_info_build_info = 2131296796;
	
	// rates
	public static int rates_tv_header = 2131296822;
	/**
	 * rates_ ids span 2131296813 to 2131296822. btn_call is lowest and tv_header is highest,
	 * whatever order they are declared in.
	 */
	public static int rates_et_destination_number = 2131296815;
	public static int rates_layout = 2131296817;
	public static int rates_layout_tv_country = 2131296821;
	public static int rates_layout_iv_country = 2131296818;
	public static int rates_layout_rate = 2131296819;
	public static int rates_layout_rate_minute = 2131296820;
	public static int rates_ib_contacts = 2131296816;
	public static int rates_btn_call = 2131296813;
	public static int rates_btn_check = 2131296814;
	
	/**
	 * The rate_header_ ids, 2131296810 to 2131296812, sit just below rates_ because '_' sorts
	 * before 's'.
	 */
	public static int rate_header_tv_rate_value = 2131296812;
	public static int rate_header_tv_rate_header = 2131296811;
	public static int rate_header_iv_flag = 2131296810;
	
	/**
	 * countries_ ids, 2131296460 to 2131296463, precede the country_ ids, 2131296464 to
	 * 2131296466, because at the sixth letter 'i' sorts before 'y'.
	 */
	public static int countries_et_search = 2131296460;
	public static int countries_listview = 2131296461;
	public static int countries_row_iv_flag = 2131296462;
	public static int countries_row_tv_name = 2131296463;
	public static int country_flag_img = 2131296464;
	public static int country_name_tv = 2131296466;
	public static int country_item_layout = 2131296465;
	
	//registration
	public static int registration_et_number = 2131296843;
	/**
	 * registration_ ids span 2131296841 to 2131296846, starting at btn_next.
	 */
	public static int registration_btn_next = 2131296841;
	public static int registration_layout_cb_message = 2131296844;
	public static int registration_tv_messages = 2131296846;
	public static int registration_checkbox_messages = 2131296842;
	public static int registration_tv_header = 2131296845;
	//account validation
	public static int account_validation_et_solvidor_number = 2131296326;
	/**
	 * account_validation_ ids span 2131296322 to 2131296331. tv_toslink, 2131296330, is one below
	 * tv_toslink_pre, because a name sorts before its longer extensions.
	 */
	public static int account_validation_et_password = 2131296325;
	public static int account_validation_btn_next = 2131296322;
	public static int account_validation_btn_trouble = 2131296323;
	public static int account_validation_tv_header = 2131296329;
	public static int account_validation_checkbox_tos = 2131296324;
	public static int account_validation_layout_cb_tos = 2131296327;
	public static int account_validation_tv_toslink_pre = 2131296331;
	public static int account_validation_layout_register = 2131296328;
	public static int account_validation_tv_toslink = 2131296330;
	
	//splash screen
	public static int splash_screen_progressbar = 2131296926;
	/**
	 * splash_screen_ ids run from progressbar, 2131296926, to tv_version, 2131296930.
	 * servers_scroll sorts before servers_text.
	 */
	public static int splash_screen_servers = 2131296927;
	public static int splash_screen_servers_text = 2131296929;
	public static int splash_screen_servers_scroll = 2131296928;
	public static int splash_screen_tv_version = 2131296930;	
	
	//tos
	public static int terms_of_service_btn_confirm = 2131296972;
	/**
	 * The two terms_of_service_ ids are consecutive: 2131296972 and 2131296973.
	 */
	public static int terms_of_service_layout = 2131296973;
	
	//RUP
	public static int rup_btn_next = 2131296868;
	/**
	 * The rup_ pair takes 2131296868 and 2131296869.
	 */
	public static int rup_layout = 2131296869;
	
	//QA
	public static int qa_screen_btn_clear_data = 2131296802;
	/**
	 * qa_screen_ ids span 2131296801 to 2131296808. qa_screen_exit holds the top value, since
	 * every btn_ name sorts before exit.
	 */
	public static int qa_screen_btn_crash = 2131296803;
	public static int qa_screen_btn_send_logs = 2131296804;
	/**
	 * qa_info_ ids run from 2131296796 to 2131296800. Here qa_info_solvidor_id sorts normally
	 * after sip_password, so the late placement of solvidor_ applies only to names that start with
	 * it.
	 */
	public static int qa_info_device_id = 2131296797;
	public static int qa_info_sip_password = 2131296799;
	public static int qa_info_session_id = 2131296798;
	public static int qa_info_solvidor_id = 2131296800;
	public static int qa_screen_exit = 2131296808;
    public static int qa_screen_btn_show_whats_new = 2131296805;
    public static int qa_screen_btn_show_whats_new_next_launch = 2131296806;
    public static int qa_screen_btn_bad_voxip = 2131296801;
    public static int qa_screen_btn_voxip_crash = 2131296807;
	
	//settings activity
	public static int settings_layout_home = 2131296907;
	/**
	 * settings_ ids span 2131296893 to 2131296908. settings_home_btn_qa_separator, declared much
	 * lower in the file, takes 2131296903, between qa and sms.
	 */
	public static int settings_btn_rates = 2131296893;
	public static int settings_btn_rates_separator = 2131296894;
	public static int settings_home_btn_network = 2131296901;
	public static int settings_home_btn_access_number = 2131296895;
	public static int settings_home_btn_access_number_separator = 2131296896;
	public static int settings_home_btn_manage_account = 2131296900;
	public static int settings_home_btn_sms = 2131296904;
	public static int settings_home_btn_legal = 2131296899;
	public static int settings_home_btn_tour = 2131296906;
	public static int settings_home_btn_contact_us = 2131296897;
	public static int settings_home_btn_faq = 2131296898;
	public static int settings_home_btn_tell_friends = 2131296905;
	public static int settings_home_btn_qa = 2131296902;
	public static int settings_view_flipper = 2131296908;
	
	//access number list activity
	public static int access_number_list_cities_list_view = 2131296280;
	/**
	 * cities_list_item_text, 2131296445, is far from access_number_list_cities_list_view,
	 * 2131296280, because the two names start differently.
	 */
	public static int cities_list_item_text = 2131296445;
	
	//access number confirmation activity
	public static int access_number_confirmation_details_layout = 2131296275;
	/**
	 * access_number_confirmation_ ids fill 2131296273 to 2131296279, from city_tv to prompt_tv.
	 */
	public static int access_number_confirmation_city_tv = 2131296273;
	public static int access_number_confirmation_description_tv = 2131296274;
	public static int access_number_confirmation_number_tv = 2131296278;
	public static int access_number_confirmation_next_btn = 2131296277;
	public static int access_number_confirmation_prompt_tv = 2131296279;
	public static int access_number_confirmation_header_tv = 2131296276;
	
	//access number selected activity
	public static int access_number_selected_details_layout = 2131296286;
	public static int access_number_selected_city_tv = 2131296285;
	public static int access_number_selected_number_tv = 2131296287;
	/**
	 * access_number_prompt_cb is declared among the selected_ fields, but its name gives it
	 * 2131296283, just below the selected_ ids, 2131296284 to 2131296288.
	 */
	public static int access_number_prompt_cb = 2131296283;
	public static int access_number_selected_btn_next = 2131296284;
	public static int access_number_selected_tv = 2131296288;
	
	/**
	 * The overview ids take 2131296281 and 2131296282, between access_number_list_ and
	 * access_number_prompt_cb.
	 */
	public static int access_number_overview_tv = 2131296282;
	public static int access_number_overview_btn_next = 2131296281;
	
	/**
	 * The reminder_confirmation_ ids, 2131296651 to 2131296656, fall inside the reminder_ span,
	 * 2131296645 to 2131296659, because "co" sorts between "ci" and "nu".
	 */
	public static int local_access_number_reminder_confirmation = 2131296651;
	public static int local_access_number_reminder_confirmation_title = 2131296656;
	public static int local_access_number_reminder_confirmation_city = 2131296653;
	public static int local_access_number_reminder_confirmation_number = 2131296655;
	public static int local_access_number_reminder_confirmation_cancel_button = 2131296652;
	public static int local_access_number_reminder_confirmation_next_button = 2131296654;
	
	/**
	 * local_access_number_reminder has the same name as a LayoutIds field but a different value,
	 * so callers must pick the class on purpose.
	 */
	public static int local_access_number_reminder = 2131296645;
	public static int local_access_number_reminder_title = 2131296659;
	public static int local_access_number_reminder_city = 2131296650;
	public static int local_access_number_reminder_number = 2131296657;
	public static int local_access_number_reminder_text = 2131296658;
	public static int local_access_number_reminder_change_button = 2131296647;
	public static int local_access_number_reminder_call_button = 2131296646;
	public static int local_access_number_reminder_checkbox = 2131296648;
	public static int local_access_number_reminder_checkbox_text = 2131296649;
	
	/**
	 * footer_tv, 2131296641, falls between details_layout and number_tv in the
	 * local_access_number_ span, 2131296638 to 2131296644.
	 */
	public static int local_access_number_footer_tv = 2131296641;
	
	public static int local_access_number_prompt_cb = 2131296643;
	public static int local_access_number_city_tv = 2131296638;
	public static int local_access_number_number_tv = 2131296642;
	public static int local_access_number_description_tv = 2131296639;
	public static int local_access_number_details_layout = 2131296640;
	public static int local_access_number_prompt_tv = 2131296644;
	
	/**
	 * add_blocked_number_ ids, 2131296357 and 2131296358, precede add_blocked_numbers_ ids,
	 * 2131296359 and 2131296360, which precede add_boomrang_ ids, 2131296361 and 2131296362.
	 */
	public static int add_blocked_number_edit_text = 2131296358;
	public static int add_blocked_number_edit_clear = 2131296357;
	public static int add_blocked_numbers_title_text = 2131296360;
	public static int add_blocked_numbers_title_button = 2131296359;
	public static int add_boomrang_numbers_title_text = 2131296362;
	public static int add_boomrang_numbers_title_button = 2131296361;
	
	/**
	 * blocked_number_ ids, 2131296382 to 2131296384, precede blocked_numbers_ ids, 2131296385 to
	 * 2131296393, because '_' sorts before 's'. boomrang_title_text follows at 2131296395.
	 */
	public static int blocked_number_row_name = 2131296382;
	public static int blocked_number_row_type = 2131296383;
	public static int blocked_number_unblock_button = 2131296384;
	public static int blocked_numbers_footer_text = 2131296385;
	public static int blocked_numbers_list_content_text = 2131296386;
	public static int blocked_numbers_list_empty_view = 2131296387;
	public static int blocked_numbers_list_title_text = 2131296388;
	public static int blocked_numbers_list_view = 2131296389;
	public static int blocked_numbers_row_picture = 2131296390;
	public static int blocked_numbers_row_picture_container = 2131296391;
	public static int blocked_numbers_title_button = 2131296392;
	public static int blocked_numbers_title_text = 2131296393;
	public static int boomrang_title_text = 2131296395;
	
	//main activity
	public static int toolbar = 2131296999;
	/**
	 * tab_ sorts before tabsLayout because '_' precedes 's'. The tab_ fields take 2131296952 to
	 * 2131296957 and tabsLayout takes 2131296958. The solvidor_tab_ fields lie far above, at
	 * 2131297047 to 2131297052.
	 */
	public static int tabsLayout = 2131296958;
	/**
	 * Inside the solvidor_tab_ span, background is lowest, then badge, icon, icon_text and marker,
	 * with text highest, which differs from the order of declaration.
	 */
	public static int solvidor_tab_icon = 2131297049;
	public static int solvidor_tab_icon_text = 2131297050;
	public static int solvidor_tab_text = 2131297052;
	public static int solvidor_tab_marker = 2131297051;
	public static int solvidor_tab_badge = 2131297048;
	public static int solvidor_tab_background = 2131297047;
	/**
	 * Among the tab_ ids, rates, 2131296954, is below recent, 2131296955, because at the third
	 * letter 'a' sorts before 'e'.
	 */
	public static int tab_keypad = 2131296952;
	public static int tab_recent = 2131296955;
	public static int tab_rates = 2131296954;
	public static int tab_more = 2131296953;
	public static int tab_voice_mail = 2131296956;
	public static int tab_wifi = 2131296957;
	
	/**
	 * main_menu_item_ ids, 2131296662 and 2131296663, and main_permission_ ids, 2131296664 to
	 * 2131296666, lie between main_dialer, 2131296661, and main_rates, 2131296667.
	 */
	public static int main_bg_dialer = 2131296660;
	public static int main_recent_calls = 2131296668;
	public static int main_dialer = 2131296661;
	public static int main_rates = 2131296667;
	public static int main_settings = 2131296670;
	public static int main_menu_item_exit = 2131296663;
	public static int main_menu_item_clear_recents = 2131296662;
	
	public static int main_permission_layout = 2131296664;
	public static int main_permission_request_allow = 2131296665;
	public static int main_permission_request_message = 2131296666;
	

	/**
	 * mobile_countries_spinner, 2131296703, stands apart from the countries_ ids because its name
	 * starts with "mobile".
	 */
	public static int mobile_countries_spinner = 2131296703;
	
	/**
	 * retry_call_ ids span 2131296847 to 2131296860. root, declared first, takes 2131296858, and
	 * tv_title is highest.
	 */
	public static int retry_call_root = 2131296858;
	public static int retry_call_answer_text = 2131296848;
	public static int retry_call_reject_text = 2131296857;
	public static int retry_call_tv_name = 2131296859;
	public static int retry_call_contact_picture = 2131296849;
	public static int retry_call_reject = 2131296855;
	public static int retry_call_answer = 2131296847;
	public static int retry_call_header = 2131296850;
	public static int retry_call_header_solvidor = 2131296851;
	public static int retry_call_reject_layout = 2131296856;
	public static int retry_call_layout_background = 2131296852;
	public static int retry_call_layout_background_logo = 2131296853;
	public static int retry_call_layout_background_name_logo = 2131296854;
	public static int retry_call_tv_title = 2131296860;
	
	// whats_new
	public static int whats_new_pager = 2131297071;
	/**
	 * whats_new_ ids run from indicators, 2131297065, to try_now, 2131297073. tour_pager_layout,
	 * declared here, belongs to the tour_ span, 2131297003 to 2131297006.
	 */
	public static int whats_new_indicators = 2131297065;
	public static int whats_new_try_now = 2131297073;
	public static int tour_pager_layout = 2131297006;
	
	/**
	 * welcome_ ids span 2131297053 to 2131297064. need_phone_validation_group, 2131297058, sorts
	 * below new_text and no_need_phone_validation_group.
	 */
	public static int welcome_layout = 2131297057;
	public static int welcome_new_text = 2131297059;
	public static int welcome_next_extra = 2131297060;
	public static int welcome_phone_number = 2131297062;
	public static int welcome_phone_number_extra = 2131297063;
	public static int welcome_btn_next = 2131297053;
	public static int welcome_btn_ok = 2131297054;
	public static int welcome_btn_validate_phone_number = 2131297055;
	public static int welcome_btn_validate_phone_number_text = 2131297056;
	public static int welcome_txt_no_need_phone_validation = 2131297064;
	public static int welcome_no_need_phone_validation_group = 2131297061;
	public static int welcome_need_phone_validation_group = 2131297058;
	
	/**
	 * In the tour_ span, pager, 2131297005, is one below pager_layout, 2131297006.
	 */
	public static int tour_page_content = 2131297004;
	public static int tour_indicators = 2131297003;
	public static int tour_pager = 2131297005;
	
	
	/**
	 * outgoing_network_selection_ ids span 2131296758 to 2131296762, with list highest, because
	 * "l" sorts after "c" and "i".
	 */
	public static int outgoing_network_selection_list = 2131296762;
	public static int outgoing_network_selection_cell = 2131296758;
	public static int outgoing_network_selection_cell_title = 2131296759;
	public static int outgoing_network_selection_info_image = 2131296761;
	public static int outgoing_network_selection_checker_image = 2131296760;
	
	/**
	 * outgoing_caller_id_ ids take 2131296753 to 2131296757, just below the network selection ids.
	 */
	public static int outgoing_caller_id_cell = 2131296753;
	public static int outgoing_caller_id_cell_checker = 2131296754;
	public static int outgoing_caller_id_cell_number = 2131296755;
	public static int outgoing_caller_id_cell_title = 2131296756;
	public static int outgoing_caller_id_list = 2131296757;
	
	public static int settings_home_btn_qa_separator = 2131296903;
	
	
	public static int permission_dialog_image = 2131296785;
	public static int permission_dialog_message = 2131296786;
	/**
	 * call_settings_ ids span 2131296404 to 2131296413 but are declared in three separate places.
	 * incoming_call_checbox, spelled as it stands, is lowest.
	 */
	public static int call_settings_incoming_call_title = 2131296405;
	public static int call_settings_incoming_call_checbox = 2131296404;
	public static int call_settings_incoming_summary = 2131296407;
	public static int call_settings_wifi_registration_layout = 2131296413;
	public static int preference_category_text = 2131296793;
	
	/**
	 * activity_call_turnaround_ ids take 2131296351 to 2131296354, running from enable_switch to
	 * root.
	 */
	public static int activity_call_turnaround_root = 2131296354;
	public static int activity_call_turnaround_list_view = 2131296353;
	public static int activity_call_turnaround_enable_switch = 2131296351;
	public static int activity_call_turnaround_explanation = 2131296352;
	
	public static int call_settings_incoming_list = 2131296406;
	public static int call_settings_validate_phone_number = 2131296411;
	/**
	 * call_turnaround_item_ ids fill 2131296420 to 2131296425. They follow the add_number_ ids,
	 * 2131296414 to 2131296417, and the footer ids, 2131296418 and 2131296419.
	 */
	public static int call_turnaround_item_image = 2131296420;
	public static int call_turnaround_item_name = 2131296421;
	public static int call_turnaround_item_number = 2131296422;
	public static int call_turnaround_item_number_type = 2131296423;
	public static int call_turnaround_item_remove = 2131296424;
	public static int call_turnaround_item_remove_separator = 2131296425;
	
	public static int call_settings_outgoing_summary = 2131296409;
	public static int call_settings_outgoing_title = 2131296410;
	public static int call_settings_outgoing_list = 2131296408;
	public static int call_settings_validate_phone_number_help = 2131296412;
	/**
	 * pnva_make_phone_validation_call, 2131296788, sits below pnva_progress and
	 * pnva_text_make_phone_validation_call, 2131296789 and 2131296790.
	 */
	public static int pnva_make_phone_validation_call = 2131296788;
	
	/**
	 * calling_intermediate_progressbar, 2131296426, comes right after the call_turnaround_ ids,
	 * because "call_" sorts before "calli".
	 */
	public static int calling_intermediate_progressbar = 2131296426;
	/**
	 * Each whats_new_page_ body id is one below its title id: 2131297067 and 2131297068 for page
	 * 1, 2131297069 and 2131297070 for page 2.
	 */
	public static int whats_new_page_1_title = 2131297068;
	public static int whats_new_page_1_body = 2131297067;
	public static int whats_new_page_2_title = 2131297070;
	public static int whats_new_page_2_body = 2131297069;
	public static int whats_new_learn_more = 2131297066;
	public static int whats_new_play = 2131297072;
	
	/**
	 * recent_calls_row_ ids span 2131296824 to 2131296836, from block_button_layout to type.
	 */
	public static int recent_calls_row_block_image = 2131296825;
    public static int recent_calls_row_time = 2131296835;
    public static int recent_calls_row_block_text = 2131296826;
    public static int recent_calls_row_name = 2131296831;
    public static int recent_calls_row_direction = 2131296830;
    public static int recent_calls_row_picture = 2131296834;
    public static int recent_calls_row_type = 2131296836;
    public static int recent_calls_row_pager = 2131296833;
    public static int recent_calls_row_block_button_layout = 2131296824;
    public static int recent_calls_row_number = 2131296832;
    public static int recent_calls_row_date = 2131296829;
    public static int recent_calls_row_count = 2131296828;
    public static int recent_calls_row_contact_info = 2131296827;

    /**
     * The TAG_ ids are the lowest values here, 2131296268 and 2131296269, because uppercase
     * letters sort before lowercase.
     */
    public static int TAG_LIST_HOLDER = 2131296269;
    public static int TAG_IMAGE_VIEW_LOOKUP = 2131296268;

    /**
     * recents_context_menu_ ids, 2131296837 to 2131296839, follow recent_calls_row_type,
     * 2131296836, because "recent_" sorts before "recents".
     */
    public static int recents_context_menu_block = 2131296837;
    public static int recents_context_menu_call_turnaround = 2131296838;
    public static int recents_context_menu_clear_all = 2131296839;

	public static int incoming_call_layout_background_logo = 2131296612;
	
	/**
	 * overview_ ids span 2131296765 to 2131296773. description2 sits directly after description,
	 * and rup_1 and rup_2 are highest.
	 */
	public static int overview_rup_1 = 2131296772;
	public static int overview_rup_2 = 2131296773;
	public static int overview_description2 = 2131296768;
	
	public static int overview_description = 2131296767;
	public static int overview_disclaimer = 2131296769;
	public static int overview_btn_next = 2131296766;
	public static int overview_background = 2131296765;
	public static int overview_layout = 2131296770;
	public static int overview_root = 2131296771;

    public static int layout1 = 2131296627;

    /**
     * sms_preferences_ ids run from 2131296916 to 2131296919. receive_smsons_checkbox is highest,
     * since "sms_" sorts before "smso".
     */
    public static int sms_preferences_receive_sms_layout = 2131296916;
    public static int sms_preferences_receive_sms_summary_text = 2131296917;
    public static int sms_preferences_receive_smsons_checkbox = 2131296919;
    public static int sms_preferences_receive_sms_title_text = 2131296918;
	/**
	 * inputSearch, 2131296618, sits just above the incoming_call_ span, because "inp" sorts after
	 * "inc".
	 */
	public static int inputSearch = 2131296618;


    /**
     * The two footer ids, 2131296418 and 2131296419, fall between the add_number_ and item_ ids of
     * call_turnaround_.
     */
    public static int call_turnaround_footer_layout_add_number_button = 2131296418;
    public static int call_turnaround_footer_layout_txt = 2131296419;


    /**
     * The solvidor_dialog_ fields run from 2131297034 to 2131297046. These two progress views take
     * 2131297037 and 2131297038, between btn_positive and layout. solvidor_dialog_title_tv_text,
     * declared near the end, holds the top value.
     */
    public static int solvidor_dialog_iv_progress_inner = 2131297037;
    public static int solvidor_dialog_iv_progress_outer = 2131297038;


    /**
     * call_turnaround_add_number_ ids span 2131296414 to 2131296417: button, clear, edt_number,
     * root.
     */
    public static int call_turnaround_add_number_root = 2131296417;
    public static int call_turnaround_add_number_clear = 2131296415;
    public static int call_turnaround_add_number_edt_number = 2131296416;
    public static int call_turnaround_add_number_button = 2131296414;

    /**
     * After the progress views come layout, layout_buttons and layout_title at 2131297039 to
     * 2131297041, then message, message_frame, title_iv_image and title_ll_underline.
     */
    public static int solvidor_dialog_layout = 2131297039;
    public static int solvidor_dialog_btn_negative = 2131297034;
    public static int solvidor_dialog_btn_neutral = 2131297035;
    public static int solvidor_dialog_btn_positive = 2131297036;
    public static int solvidor_dialog_layout_buttons = 2131297040;
    public static int solvidor_dialog_layout_title = 2131297041;
    public static int solvidor_dialog_message = 2131297042;
    public static int solvidor_dialog_title_ll_underline = 2131297045;
    public static int solvidor_dialog_message_frame = 2131297043;
    public static int solvidor_dialog_title_iv_image = 2131297044;

    public static int dialer_copy_paste_layout = 2131296483;
    public static int dialer_copy_paste_image = 2131296482;
    public static int dialer_copy_paste_text = 2131296484;

    /**
     * keypad_container, 2131296515, is one below keypad_row, 2131296516, and both lie below
     * keyrow_placeholder.
     */
    public static int dialer_keypad_row = 2131296516;
    public static int dialer_keypad_container = 2131296515;
	public static int dialer_keypad_btn_end_text = 2131296513;
    /**
     * fast_scroll_view_list takes 2131296551 and has no other fast_ id beside it.
     */
    public static int fast_scroll_view_list = 2131296551;
    public static int solvidor_dialog_title_tv_text = 2131297046;

	/**
	 * The two oaa_ ids are consecutive, 2131296749 and 2131296750.
	 */
	public static int oaa_progress = 2131296749;
	public static int oaa_web_view = 2131296750;

	/**
	 * manage_home_account_ ids take 2131296671 to 2131296676, from btn_reload to web_view.
	 */
	public static int manage_home_account_progress = 2131296675;
	public static int manage_home_account_web_view = 2131296676;
	public static int manage_home_account_error_view = 2131296674;
	public static int manage_home_account_error_msg = 2131296673;
	public static int manage_home_account_btn_retry = 2131296672;
	public static int manage_home_account_btn_reload = 2131296671;

    /**
     * voice_mail_ ids take 2131297028 to 2131297033, with the same six suffixes in the same value
     * order as manage_home_account_.
     */
    public static int voice_mail_progress = 2131297032;
    public static int voice_mail_web_view = 2131297033;
    public static int voice_mail_error_view = 2131297031;
    public static int voice_mail_error_msg = 2131297030;
    public static int voice_mail_btn_retry = 2131297029;
    public static int voice_mail_btn_reload = 2131297028;

    public static int pnva_progress = 2131296789;
    public static int pnva_text_make_phone_validation_call = 2131296790;

    /**
     * video_player_ ids, 2131297020 and 2131297021, sit below voice_mail_, because "vi" sorts
     * before "vo".
     */
    public static int video_player_video_progress = 2131297020;
    public static int video_player_video_view = 2131297021;

}
