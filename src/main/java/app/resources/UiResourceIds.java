/*
 * Exposes style resource ids from the generated R class as static int fields, so other code can
 * name them through this class. Each field is copied from R.style when the class is first
 * initialized, and holds that id until something assigns to it.
 */
package app.resources;

import com.solvidor.MobileExtension.R;

/**
 * Abstract with only static members, so it is never instantiated. The fields are not final, so a
 * caller reads the current value at run time instead of an id inlined at compile time.
 */
public abstract class UiResourceIds {
    /**
     * Each field name is the R field name, which the resource compiler forms from the style name
     * by turning dots into underscores.
     */
    public static int CallSettingsListViewStyle = R.style.CallSettingsListViewStyle;
    public static int Copy_Paste_Balloon_Text = R.style.Copy_Paste_Balloon_Text;
    public static int Dialer_Keypad_Button = R.style.Dialer_Keypad_Button;
    public static int In_Call_Button_Text = R.style.In_Call_Button_Text;
    public static int In_Call_Button_Text_End = R.style.In_Call_Button_Text_End;
    public static int In_Call_Divider = R.style.In_Call_Divider;
    public static int In_Call_Keypad_Row = R.style.In_Call_Keypad_Row;
    public static int In_Call_Quality_Text = R.style.In_Call_Quality_Text;
    public static int Incoming_Call_Button_Text = R.style.Incoming_Call_Button_Text;
    public static int Incoming_Call_Keypad_Row = R.style.Incoming_Call_Keypad_Row;
    public static int ListSeparator = R.style.ListSeparator;
    public static int Material_light_dialog = R.style.Material_light_dialog;
    public static int Retry_Call_Button_Text = R.style.Retry_Call_Button_Text;
    public static int TextAppearance_Dialer_Call = R.style.TextAppearance_Dialer_Call;
    public static int TextAppearance_Dialer_Letters = R.style.TextAppearance_Dialer_Letters;
    public static int TextAppearance_Dialer_Letters_Plus = R.style.TextAppearance_Dialer_Letters_Plus;
    public static int TextAppearance_Dialer_Number = R.style.TextAppearance_Dialer_Number;
    public static int TextAppearance_Dialer_keypad = R.style.TextAppearance_Dialer_keypad;
    public static int Theme_CallSettingsListStyle = R.style.Theme_CallSettingsListStyle;
    public static int Theme_Transparent = R.style.Theme_Transparent;
    /**
     * Theme_Solvidor and the fields after it with the same prefix map to styles named with dots,
     * such as Theme.Solvidor.NoTitle.
     */
    public static int Theme_Solvidor = R.style.Theme_Solvidor;
    public static int Theme_SolvidorOrange = R.style.Theme_SolvidorOrange;
    public static int Theme_Solvidor_AccessNumberReminder = R.style.Theme_Solvidor_AccessNumberReminder;
    public static int Theme_Solvidor_CallingIntermediate = R.style.Theme_Solvidor_CallingIntermediate;
    public static int Theme_Solvidor_Lockscreen = R.style.Theme_Solvidor_Lockscreen;
    public static int Theme_Solvidor_Mobile_Extension_Settings = R.style.Theme_Solvidor_Mobile_Extension_Settings;
    public static int Theme_Solvidor_NoAnimation = R.style.Theme_Solvidor_NoAnimation;
    public static int Theme_Solvidor_NoTitle = R.style.Theme_Solvidor_NoTitle;
    public static int Theme_Solvidor_Share = R.style.Theme_Solvidor_Share;
    public static int Theme_Solvidor_Tour = R.style.Theme_Solvidor_Tour;
    public static int Theme_Solvidor_Transparent_Normal = R.style.Theme_Solvidor_Transparent_Normal;
    public static int ToolTipLayoutDefaultStyle_TextColor1 = R.style.ToolTipLayoutDefaultStyle_TextColor1;
    public static int ToolTipOverlayCustomStyle = R.style.ToolTipOverlayCustomStyle;
    /**
     * These names contain no underscore, so each matches its style resource name exactly.
     */
    public static int SolvidorFullScreen = R.style.SolvidorFullScreen;
    public static int SolvidorMaterial = R.style.SolvidorMaterial;
    public static int SolvidorMaterialAlertDialogStyle = R.style.SolvidorMaterialAlertDialogStyle;
    public static int SolvidorMaterialAlertDialogTitleStyle = R.style.SolvidorMaterialAlertDialogTitleStyle;
    public static int SolvidorTranslucent = R.style.SolvidorTranslucent;
    public static int SolvidorTransparent = R.style.SolvidorTransparent;
    public static int WindowTitleBackground = R.style.WindowTitleBackground;
    public static int WindowTitleBackgroundOrange = R.style.WindowTitleBackgroundOrange;
    /**
     * Lower-case names map to styles declared with lower-case names; R keeps each name's case
     * unchanged.
     */
    public static int blocked_number_row_name = R.style.blocked_number_row_name;
    public static int blocked_number_row_type = R.style.blocked_number_row_type;
    public static int blocked_number_row_unblock_button = R.style.blocked_number_row_unblock_button;
    public static int blueNewTip = R.style.blueNewTip;
    public static int blueToolTip = R.style.blueToolTip;
    public static int incall_image_frame = R.style.incall_image_frame;
    public static int incoming_call_image_frame = R.style.incoming_call_image_frame;
    public static int overview_graph_image = R.style.overview_graph_image;
    public static int rate_us_dialog = R.style.rate_us_dialog;
    public static int recent_calls_row_blocked = R.style.recent_calls_row_blocked;
    public static int recent_calls_row_date = R.style.recent_calls_row_date;
    public static int recent_calls_row_name = R.style.recent_calls_row_name;
    public static int recent_calls_row_time = R.style.recent_calls_row_time;
    public static int recent_missed_calls_row_name = R.style.recent_missed_calls_row_name;
    public static int settings_button = R.style.settings_button;
    public static int sms_preference_summary = R.style.sms_preference_summary;
    public static int sms_preference_title = R.style.sms_preference_title;
    public static int title = R.style.title;
    public static int toolbar_title = R.style.toolbar_title;
    /**
     * Names in the solvidor_button family map to distinct style resources, each with its own id.
     */
    public static int solvidor_button = R.style.solvidor_button;
    public static int solvidor_button_blue_small = R.style.solvidor_button_blue_small;
    public static int solvidor_button_green = R.style.solvidor_button_green;
    public static int solvidor_button_grey = R.style.solvidor_button_grey;
    public static int solvidor_button_grey_small = R.style.solvidor_button_grey_small;
    public static int solvidor_button_orange = R.style.solvidor_button_orange;
    public static int solvidor_button_orange_small = R.style.solvidor_button_orange_small;
    public static int solvidor_button_red = R.style.solvidor_button_red;
    public static int solvidor_button_silver = R.style.solvidor_button_silver;
    public static int solvidor_button_silver_rate_us = R.style.solvidor_button_silver_rate_us;
    public static int solvidor_button_silver_text_only = R.style.solvidor_button_silver_text_only;
    public static int solvidor_button_text_only = R.style.solvidor_button_text_only;
    public static int solvidor_checkbox = R.style.solvidor_checkbox;
    public static int solvidor_dialog = R.style.solvidor_dialog;
    public static int solvidor_edittext = R.style.solvidor_edittext;
    public static int solvidor_list = R.style.solvidor_list;
    public static int solvidor_list_row_header = R.style.solvidor_list_row_header;
    public static int solvidor_list_row_header_text = R.style.solvidor_list_row_header_text;
    public static int solvidor_progress = R.style.solvidor_progress;
    /**
     * Fields may be declared in any order, since each is looked up by name and none depends on
     * another.
     */
    public static int solvidor_vm_edittext = R.style.solvidor_vm_edittext;
}
