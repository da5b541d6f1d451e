/*
 * Maps each layout name to a fixed int, so code can name a layout by field instead of by a bare
 * number. The class is abstract and has only static fields, so it is used without an instance. The
 * fields are not final, which means they are not compile-time constants: they cannot be switch
 * case labels, each use reads the field, and any code can reassign them. All values lie from
 * 2131492892 to 2131493065, above every ViewIds value and below MenuIds.main_menu, so no id here
 * equals one in those classes.
 */
package app.resources;

public abstract class LayoutIds 
{
    /**
     * Values follow the sorted field names, not the order of declaration: legal_info gets
     * 2131492943, while tour, declared right after it, gets 2131493056, near the top of the range.
     */
    public static int legal_info = 2131492943;
    public static int tour = 2131493056;
	
	public static int dialer = 2131492937;
	public static int incoming_call = 2131492941;
	public static int copy_paste_balloon = 2131492917;
	
	/**
	 * incall is 2131492940, one below incoming_call, because at the fourth letter 'a' sorts before
	 * 'o'.
	 */
	public static int incall = 2131492940;
	public static int main = 2131492951;
	public static int rates = 2131493022;
	public static int splash_screen = 2131493036;
	public static int countries_layout = 2131492918;
	public static int countries_row = 2131492919;
	/**
	 * rate_header, 2131493021, sits just below rates, 2131493022, because '_' sorts before 's'.
	 */
	public static int rate_header = 2131493021;
	public static int settings = 2131493034;
	
	public static int registration = 2131493028;
	public static int activity_make_call = 2131492898;
	public static int phone_number_validation = 2131493019;
	public static int account_validation = 2131492896;
	public static int welcome = 2131493062;
	
	public static int terms_of_service = 2131493038;
    public static int session_unauthorized = 2131493033;

    public static int access_number_list_activity = 2131492893;
	public static int cities_list_item = 2131492916;
	public static int access_number_confirmation = 2131492892;
	public static int access_number_selected = 2131492895;
	public static int access_number_overview = 2131492894;
	public static int local_access_number_reminder = 2131492945;
	/**
	 * ViewIds declares fields with these same two names but with other values, 2131296645 and
	 * 2131296651, so the class qualifier decides which id a caller gets.
	 */
	public static int local_access_number_reminder_confirmation = 2131492946;

    public static int blocked_numbers_view = 2131492904;
    public static int blocked_numbers_title_layout = 2131492903;
    public static int blocked_number_row_layout = 2131492901;
    public static int blocked_numbers_footer_layout = 2131492902;
	public static int add_blocked_number_title_layout = 2131492900;
	public static int add_blocked_number_layout = 2131492899;

	/**
	 * The numbering skips 2131492921 to 2131492936 between countries_spinner_item and dialer, so
	 * neighbouring names need not have neighbouring values.
	 */
	public static int countries_spinner_item = 2131492920;
    public static int fast_scroll_view = 2131492939;
	
	public static int qa_build_info = 2131493020;
	
	//ManageHomeAccount
	public static int manage_home_account_activity = 2131492952;
	public static int online_account_activity = 2131493012;
	
	public static int permission_dialog = 2131493018;
    public static int item_seperator = 2131492942;
	
	public static int call_settings_layout = 2131492908;
	public static int call_settings_list_header_layout = 2131492909;
	public static int retry_call = 2131493029;

    public static int outgoing_caller_id_layout = 2131493013;
	public static int outgoing_caller_id_list_cell = 2131493014;
	
	public static int outgoing_network_selection_layout = 2131493015;
	public static int outgoing_network_selection_list_cell = 2131493016;
	
	public static int tour_page = 2131493057;
	public static int whats_new = 2131493063;
	public static int whats_new_page_1 = 2131493064;
	public static int whats_new_page_2 = 2131493065;
	
	public static int fair_use_policy = 2131492938;
	
	public static int local_access_number_more_menu = 2131492944;
	
	public static int overview = 2131493017;
	public static int sms_preferences = 2131493035;

    public static int recents_context_menu_layout = 2131493027;
    public static int recent_calls = 2131493023;
    //One row for the list view.
    public static int recent_calls_row_page1 = 2131493025;
    public static int recent_calls_row_page2 = 2131493026;
    /**
     * recent_calls_row takes 2131493024, between recent_calls at 2131493023 and the page1 and
     * page2 rows at 2131493025 and 2131493026, because a name sorts before any longer name that
     * starts with it.
     */
    public static int recent_calls_row = 2131493024;

    public static int call_settings_incoming_calls_list_cell = 2131492907;
    public static int call_settings_outgoing_call_list_cell = 2131492910;

    public static int activity_call_turnaround = 2131492897;

    public static int call_turnaround_item_layout = 2131492914;
    public static int call_turnaround_footer_layout = 2131492912;
    public static int call_turnaround_add_number_activity_layout = 2131492911;

    /**
     * solvidor_dialog, 2131493060, and solvidor_tab, 2131493061, come after video_player_layout
     * and voice_mail_activity. These are the only values here that break name order, and ViewIds
     * places its solvidor_ names the same way.
     */
    public static int solvidor_dialog = 2131493060;
    public static int video_player_layout = 2131493058;

    public static int call_turnaround_footer_reasonable_policy_layout = 2131492913;

    public static int solvidor_tab = 2131493061;
	
	public static int calling_intermediate = 2131492915;
	
    public static int voice_mail_activity = 2131493059;

}
