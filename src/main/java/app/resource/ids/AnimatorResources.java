/*
 * Maps animator resource names to integer identifiers, each held in a public static field that
 * callers read by name. The class only carries these values and has no behaviour.
 */
package app.resource.ids;

/**
 * Being abstract, the class cannot be instantiated, so its values are reached only through static
 * access.
 */
public abstract class AnimatorResources
{
  /**
   * Values rise with declaration order and are all distinct, with a gap after 0x7f020002. Because
   * the fields are not final, reads are not inlined as constants.
   */
  public static int
    design_appbar_state_list_animator=0x7f020000,
    design_fab_hide_motion_spec=0x7f020001,
    design_fab_show_motion_spec=0x7f020002,
    linear_indeterminate_line1_head_interpolator=0x7f020009,
    linear_indeterminate_line1_tail_interpolator=0x7f02000a,
    linear_indeterminate_line2_head_interpolator=0x7f02000b,
    linear_indeterminate_line2_tail_interpolator=0x7f02000c,
    m3_btn_elevated_btn_state_list_anim=0x7f02000d,
    m3_btn_state_list_anim=0x7f02000e,
    m3_card_elevated_state_list_anim=0x7f02000f,
    m3_card_state_list_anim=0x7f020010,
    m3_chip_state_list_anim=0x7f020011,
    m3_elevated_chip_state_list_anim=0x7f020012,
    mtrl_btn_state_list_anim=0x7f020013,
    mtrl_btn_unelevated_state_list_anim=0x7f020014,
    mtrl_card_state_list_anim=0x7f020015,
    mtrl_chip_state_list_anim=0x7f020016,
    mtrl_extended_fab_change_size_collapse_motion_spec=0x7f020017,
    mtrl_extended_fab_change_size_expand_motion_spec=0x7f020018,
    mtrl_extended_fab_hide_motion_spec=0x7f020019,
    mtrl_extended_fab_show_motion_spec=0x7f02001a,
    mtrl_extended_fab_state_list_animator=0x7f02001b,
    mtrl_fab_hide_motion_spec=0x7f02001c,
    mtrl_fab_show_motion_spec=0x7f02001d,
    mtrl_fab_transformation_sheet_collapse_spec=0x7f02001e,
    mtrl_fab_transformation_sheet_expand_spec=0x7f02001f;
}
