/*
 * Holds named integer IDs as public static fields of an abstract class that has no other members.
 * The fields are not final, so they are not compile-time constants: readers get the current value
 * at run time, any class can assign a new one, and they cannot serve as switch case labels.
 */
package app.resources2;

public abstract class ResourceIds {
    /**
     * Values rise in the order the names sort as plain strings, which is why suffixed entries are
     * listed alphabetically rather than by number.
     */
    public static int accessibility_action_clickable_span = 2131296289;
    public static int accessibility_custom_action_0 = 2131296290;
    public static int accessibility_custom_action_1 = 2131296291;
    public static int accessibility_custom_action_10 = 2131296292;
    public static int accessibility_custom_action_11 = 2131296293;
    public static int accessibility_custom_action_12 = 2131296294;
    public static int accessibility_custom_action_13 = 2131296295;
    public static int accessibility_custom_action_14 = 2131296296;
    public static int accessibility_custom_action_15 = 2131296297;
    public static int accessibility_custom_action_16 = 2131296298;
    public static int accessibility_custom_action_17 = 2131296299;
    public static int accessibility_custom_action_18 = 2131296300;
    public static int accessibility_custom_action_19 = 2131296301;
    /**
     * accessibility_custom_action_2 comes after _19 and before _20 because string order compares
     * character by character, and its value sits between theirs as well.
     */
    public static int accessibility_custom_action_2 = 2131296302;
    public static int accessibility_custom_action_20 = 2131296303;
    public static int accessibility_custom_action_21 = 2131296304;
    public static int accessibility_custom_action_22 = 2131296305;
    public static int accessibility_custom_action_23 = 2131296306;
    public static int accessibility_custom_action_24 = 2131296307;
    public static int accessibility_custom_action_25 = 2131296308;
    public static int accessibility_custom_action_26 = 2131296309;
    public static int accessibility_custom_action_27 = 2131296310;
    public static int accessibility_custom_action_28 = 2131296311;
    public static int accessibility_custom_action_29 = 2131296312;
    public static int accessibility_custom_action_3 = 2131296313;
    public static int accessibility_custom_action_30 = 2131296314;
    public static int accessibility_custom_action_31 = 2131296315;
    public static int accessibility_custom_action_4 = 2131296316;
    public static int accessibility_custom_action_5 = 2131296317;
    public static int accessibility_custom_action_6 = 2131296318;
    public static int accessibility_custom_action_7 = 2131296319;
    public static int accessibility_custom_action_8 = 2131296320;
    public static int accessibility_custom_action_9 = 2131296321;
    /**
     * The numbering has gaps: this value is 19 above accessibility_custom_action_9, so adjacent
     * fields cannot be assumed to differ by one.
     */
    public static int action_container = 2131296340;
    public static int action_divider = 2131296342;
    public static int action_image = 2131296343;
    public static int action_text = 2131296349;
    public static int actions = 2131296350;
    public static int async = 2131296373;
    public static int blocking = 2131296394;
    public static int chronometer = 2131296443;
    public static int dialog_button = 2131296519;
    public static int forever = 2131296564;
    public static int fragment_container_view_tag = 2131296565;
    public static int icon = 2131296580;
    public static int icon_group = 2131296581;
    public static int info = 2131296617;
    public static int italic = 2131296621;
    /**
     * line3 follows line1 by exactly one, with no line2 field between them.
     */
    public static int line1 = 2131296633;
    public static int line3 = 2131296634;
    public static int normal = 2131296745;
    public static int notification_background = 2131296746;
    public static int notification_main_column = 2131296747;
    public static int notification_main_column_container = 2131296748;
    public static int right_icon = 2131296864;
    public static int right_side = 2131296865;
    public static int special_effects_controller_view_tag = 2131296925;
    /**
     * The four tag_accessibility fields run from 2131296959 to 2131296962 in a row, and
     * tag_screen_reader_focusable then jumps to 2131296966.
     */
    public static int tag_accessibility_actions = 2131296959;
    public static int tag_accessibility_clickable_spans = 2131296960;
    public static int tag_accessibility_heading = 2131296961;
    public static int tag_accessibility_pane_title = 2131296962;
    public static int tag_screen_reader_focusable = 2131296966;
    public static int tag_transition_group = 2131296968;
    public static int tag_unhandled_key_event_manager = 2131296969;
    public static int tag_unhandled_key_listeners = 2131296970;
    public static int text = 2131296978;
    public static int text2 = 2131296979;
    public static int time = 2131296994;
    public static int title = 2131296995;
    /**
     * The three view_tree fields hold consecutive values, 2131297023 to 2131297025.
     */
    public static int view_tree_lifecycle_owner = 2131297023;
    public static int view_tree_saved_state_registry_owner = 2131297024;
    public static int view_tree_view_model_store_owner = 2131297025;
    /**
     * Highest value in the class; 2131297026 is skipped before it, so adding one to the previous
     * field would give the wrong ID.
     */
    public static int visible_removing_fragment_view_tag = 2131297027;
}
