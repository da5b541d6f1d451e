/*
 * Holds UI resource ids as mutable static ints that other code reads instead of referring to R
 * directly. Each value is a literal, not a reference to a generated constant. It keeps the number
 * written here and does not follow the ids a build assigns. Because the fields are not final, any
 * code can reassign one at runtime, and every later read sees the new id.
 */
package app.resources;

public abstract class UiResources {

    /**
     * Tab, title-bar, action-bar and list-divider ids share this block with unrelated entries.
     * Their order has no effect; each field is read by name.
     */
    public static int solvidor_tab_text = 2131100298;

    public static int recent_calls_tv_empty = 2131100268;


    public static int solvidor_list_divider_end = 2131100295;

    public static int messages_row_date = 2131100199;


    public static int solvidor_title_bar_bottom = 2131100300;
    public static int solvidor_title_bar_top = 2131100301;

    public static int background_grey = 2131099684;


    public static int solvidor_tab_badge = 2131100297;

    public static int solvidor_action_bar = 2131100290;

    public static int transparent = 2131100289;

    public static int background_white = 2131099687;

    /**
     * Ids used by the account validation screen: terms link, pre-link text, trouble button, header
     * and general text.
     */
    public static int account_validation_tos_link = 2131099677;
    public static int account_validation_tv_toslink_pre = 2131099679;
    public static int account_validation_btn_trouble = 2131099676;
    public static int account_validation_tv_header = 2131099678;
    public static int account_text = 2131099675;


    public static int messages_row_count = 2131100198;
    public static int messages_row_name = 2131100201;
    public static int messages_row_message = 2131100200;
    public static int messages_header = 2131100197;

    public static int solvidor_button_white_textcolor = 2131100293;
    public static int solvidor_button_silver_textcolor = 2131100292;
    public static int solvidor_button_black_textcolor = 2131100291;

    public static int registration_tv_messages = 2131100271;
    public static int registration_tv_header = 2131100270;

    public static int solvidor_windows_background = 2131100302;


    public static int item_background_default_white = 2131099771;
    public static int light_grey_tabe_view_summary = 2131099773;

    /**
     * Normal and pressed ids for the answer and reject buttons; the pressed entries pair with the
     * plain ones by name.
     */
    public static int btn_answer_pressed = 2131099699;
    public static int btn_reject_pressed = 2131099701;
    public static int btn_answer = 2131099698;
    public static int btn_reject = 2131099700;

    public static int list_item_background_pressed = 2131099774;

    public static int network_preference_option = 2131100253;

    public static int item_separator_color = 2131099772;

    public static int solvidor_list_divider_center = 2131100294;
    public static int solvidor_list_divider_start = 2131100296;
    public static int solvidor_title_bar = 2131100299;

    public static int register_for_wifi_button = 2131100269;

    public static int outgoing_network_preferences_text_color = 2131100257;

    public static int incall_keypad_textcolor = 2131099770;

    /**
     * Separate ids for on-net and off-net in-call backgrounds; the caller picks one of the two.
     */
    public static int incall_background_onnet = 2131099769;
    public static int incall_background_offnet = 2131099768;

    public static int rates_tv_header = 2131100267;
}
