/*
 * Gives each named string a fixed int identifier, in the shape of an Android generated resource
 * class, so code can pass the int to resource lookups instead of the name. Across the fields here,
 * identifiers rise with the character-code order of the names, so uppercase labels sort before
 * lowercase ones. Two declaration styles are used: fields with initializers and fields assigned in
 * a static block. Their numbers interleave, so each style fills gaps left by the other.
 */
package com.huawei.ahdp.plugins;

/**
 * Holds only static int fields and is final with a private constructor, so it can neither be
 * subclassed nor instantiated, and every access goes through the class name.
 */
public final class R$string {
    /**
     * These 39 entries run one apart, from 2131689625 here to 2131689663 for
     * abc_toolbar_collapse_description. Identifiers must stay unique across the class, because a
     * duplicate value would make two names resolve to the same string.
     */
    public static final int abc_action_bar_home_description = 2131689625;
    public static final int abc_action_bar_up_description = 2131689626;
    public static final int abc_action_menu_overflow_description = 2131689627;
    public static final int abc_action_mode_done = 2131689628;
    public static final int abc_activity_chooser_view_see_all = 2131689629;
    public static final int abc_activitychooserview_choose_application = 2131689630;
    public static final int abc_capital_off = 2131689631;
    public static final int abc_capital_on = 2131689632;
    public static final int abc_font_family_body_1_material = 2131689633;
    public static final int abc_font_family_body_2_material = 2131689634;
    public static final int abc_font_family_button_material = 2131689635;
    public static final int abc_font_family_caption_material = 2131689636;
    public static final int abc_font_family_display_1_material = 2131689637;
    public static final int abc_font_family_display_2_material = 2131689638;
    public static final int abc_font_family_display_3_material = 2131689639;
    public static final int abc_font_family_display_4_material = 2131689640;
    public static final int abc_font_family_headline_material = 2131689641;
    public static final int abc_font_family_menu_material = 2131689642;
    public static final int abc_font_family_subhead_material = 2131689643;
    public static final int abc_font_family_title_material = 2131689644;
    public static final int abc_menu_alt_shortcut_label = 2131689645;
    public static final int abc_menu_ctrl_shortcut_label = 2131689646;
    public static final int abc_menu_delete_shortcut_label = 2131689647;
    public static final int abc_menu_enter_shortcut_label = 2131689648;
    public static final int abc_menu_function_shortcut_label = 2131689649;
    public static final int abc_menu_meta_shortcut_label = 2131689650;
    public static final int abc_menu_shift_shortcut_label = 2131689651;
    public static final int abc_menu_space_shortcut_label = 2131689652;
    public static final int abc_menu_sym_shortcut_label = 2131689653;
    public static final int abc_prepend_shortcut_label = 2131689654;
    public static final int abc_search_hint = 2131689655;
    public static final int abc_searchview_description_clear = 2131689656;
    public static final int abc_searchview_description_query = 2131689657;
    public static final int abc_searchview_description_search = 2131689658;
    public static final int abc_searchview_description_submit = 2131689659;
    public static final int abc_searchview_description_voice = 2131689660;
    public static final int abc_shareactionprovider_share_with = 2131689661;
    public static final int abc_shareactionprovider_share_with_application = 2131689662;
    public static final int abc_toolbar_collapse_description = 2131689663;
    /**
     * The sequence jumps from 2131689663 to 2131689674 here, and no field in this class uses the
     * skipped values, so code must not assume identifiers are contiguous or compute one from
     * another by offset.
     */
    public static final int appbar_scrolling_view_behavior = 2131689674;
    public static final int bottom_sheet_behavior = 2131689683;
    public static final int character_counter_content_description = 2131689686;
    public static final int character_counter_pattern = 2131689687;
    /**
     * game_kb_got_it and game_kb_next_page, set in the static block to 2131689736 and 2131689737,
     * fall between these fab_transformation fields and hide_bottom_view_on_scroll_behavior at
     * 2131689787, which matches their name order.
     */
    public static final int fab_transformation_scrim_behavior = 2131689731;
    public static final int fab_transformation_sheet_behavior = 2131689732;
    public static final int hide_bottom_view_on_scroll_behavior = 2131689787;
    /**
     * From here the hw_ names make up most of the class, and gaps in their numbering are filled by
     * static-block fields. For example, hw_delete_keyboard_info is 2131689820 and hw_edit_keyboard
     * is 2131689822, while 2131689821 belongs to hw_delete_success in the static block.
     */
    public static final int hw_alpha_preview = 2131689814;
    public static final int hw_alpha_set_title = 2131689815;
    public static final int hw_alpha_tip = 2131689816;
    public static final int hw_create_my_keyboard = 2131689817;
    public static final int hw_delete_keyboard = 2131689818;
    public static final int hw_delete_keyboard_confirm = 2131689819;
    public static final int hw_delete_keyboard_info = 2131689820;
    public static final int hw_edit_keyboard = 2131689822;
    public static final int hw_input_name_hin = 2131689823;
    /**
     * hw_key_left at 2131689825 follows hw_internal_keyboard_version, which the static block sets
     * to 2131689824. Likewise, hw_key_name_tip takes 2131689828, between hw_key_name_duplicate and
     * hw_keyboard_back.
     */
    public static final int hw_key_left = 2131689825;
    public static final int hw_key_name = 2131689826;
    public static final int hw_key_name_duplicate = 2131689827;
    public static final int hw_keyboard_back = 2131689829;
    public static final int hw_keyboard_course = 2131689831;
    public static final int hw_keyboard_edit = 2131689832;
    public static final int hw_keyboard_exit = 2131689833;
    public static final int hw_keyboard_rocker_drag_type = 2131689837;
    public static final int hw_keyboard_rocker_key_type = 2131689838;
    public static final int hw_keyboard_save = 2131689839;
    public static final int hw_keyboard_set_key_immedia_mode = 2131689840;
    public static final int hw_keyboard_set_key_mode = 2131689841;
    public static final int hw_keyboard_set_key_remove = 2131689843;
    public static final int hw_keyboard_set_key_size = 2131689844;
    public static final int hw_keyboard_set_key_toggle_mode = 2131689845;
    public static final int hw_keyboard_switch = 2131689846;
    /**
     * Each digit label is paired with a _shift label one higher, which gives 20 consecutive
     * identifiers, from 2131689847 for hw_keylabel_0 to 2131689866 for hw_keylabel_9_shift.
     */
    public static final int hw_keylabel_0 = 2131689847;
    public static final int hw_keylabel_0_shift = 2131689848;
    public static final int hw_keylabel_1 = 2131689849;
    public static final int hw_keylabel_1_shift = 2131689850;
    public static final int hw_keylabel_2 = 2131689851;
    public static final int hw_keylabel_2_shift = 2131689852;
    public static final int hw_keylabel_3 = 2131689853;
    public static final int hw_keylabel_3_shift = 2131689854;
    public static final int hw_keylabel_4 = 2131689855;
    public static final int hw_keylabel_4_shift = 2131689856;
    public static final int hw_keylabel_5 = 2131689857;
    public static final int hw_keylabel_5_shift = 2131689858;
    public static final int hw_keylabel_6 = 2131689859;
    public static final int hw_keylabel_6_shift = 2131689860;
    public static final int hw_keylabel_7 = 2131689861;
    public static final int hw_keylabel_7_shift = 2131689862;
    public static final int hw_keylabel_8 = 2131689863;
    public static final int hw_keylabel_8_shift = 2131689864;
    public static final int hw_keylabel_9 = 2131689865;
    public static final int hw_keylabel_9_shift = 2131689866;
    /**
     * Uppercase letter labels take 26 consecutive identifiers, 2131689867 for A through 2131689892
     * for Z, because uppercase letters sort before every lowercase name. Lowercase labels are not
     * consecutive: hw_keylabel_a is 2131689893 but hw_keylabel_b is 2131689909, since alt,
     * apostrophe and the arrow labels sort between them.
     */
    public static final int hw_keylabel_A = 2131689867;
    public static final int hw_keylabel_B = 2131689868;
    public static final int hw_keylabel_C = 2131689869;
    public static final int hw_keylabel_D = 2131689870;
    public static final int hw_keylabel_E = 2131689871;
    public static final int hw_keylabel_F = 2131689872;
    public static final int hw_keylabel_G = 2131689873;
    public static final int hw_keylabel_H = 2131689874;
    public static final int hw_keylabel_I = 2131689875;
    public static final int hw_keylabel_J = 2131689876;
    public static final int hw_keylabel_K = 2131689877;
    public static final int hw_keylabel_L = 2131689878;
    public static final int hw_keylabel_M = 2131689879;
    public static final int hw_keylabel_N = 2131689880;
    public static final int hw_keylabel_O = 2131689881;
    public static final int hw_keylabel_P = 2131689882;
    public static final int hw_keylabel_Q = 2131689883;
    public static final int hw_keylabel_R = 2131689884;
    public static final int hw_keylabel_S = 2131689885;
    public static final int hw_keylabel_T = 2131689886;
    public static final int hw_keylabel_U = 2131689887;
    public static final int hw_keylabel_V = 2131689888;
    public static final int hw_keylabel_W = 2131689889;
    public static final int hw_keylabel_X = 2131689890;
    public static final int hw_keylabel_Y = 2131689891;
    public static final int hw_keylabel_Z = 2131689892;
    public static final int hw_keylabel_a = 2131689893;
    public static final int hw_keylabel_alt = 2131689894;
    public static final int hw_keylabel_apostrophe = 2131689895;
    public static final int hw_keylabel_apostrophe_shift = 2131689896;
    /**
     * Each arrow label forms a triple with its backup and hint labels. hw_keylabel_arrow_down is
     * 2131689897, the static block sets hw_keylabel_arrow_down_backup to 2131689898, and the hint
     * is 2131689899. Left, right and up repeat the pattern from 2131689900 to 2131689908.
     */
    public static final int hw_keylabel_arrow_down = 2131689897;
    public static final int hw_keylabel_arrow_down_hint = 2131689899;
    public static final int hw_keylabel_arrow_left = 2131689900;
    public static final int hw_keylabel_arrow_left_hint = 2131689902;
    public static final int hw_keylabel_arrow_right = 2131689903;
    public static final int hw_keylabel_arrow_right_hint = 2131689905;
    public static final int hw_keylabel_arrow_up = 2131689906;
    public static final int hw_keylabel_arrow_up_hint = 2131689908;
    public static final int hw_keylabel_b = 2131689909;
    public static final int hw_keylabel_back = 2131689910;
    public static final int hw_keylabel_back_splash = 2131689911;
    public static final int hw_keylabel_back_splash_shift = 2131689912;
    /**
     * hw_keylabel_backspace, set to 2131689913 in the static block, sits between back_splash_shift
     * at 2131689912 and blank_space at 2131689914, so back and backspace have separate
     * identifiers.
     */
    public static final int hw_keylabel_blank_space = 2131689914;
    public static final int hw_keylabel_c = 2131689915;
    public static final int hw_keylabel_comma = 2131689916;
    public static final int hw_keylabel_comma_shift = 2131689917;
    public static final int hw_keylabel_ctrl = 2131689918;
    public static final int hw_keylabel_d = 2131689919;
    public static final int hw_keylabel_delete = 2131689920;
    public static final int hw_keylabel_divide = 2131689921;
    public static final int hw_keylabel_divide_shift = 2131689922;
    public static final int hw_keylabel_e = 2131689923;
    public static final int hw_keylabel_end = 2131689924;
    public static final int hw_keylabel_enter = 2131689925;
    public static final int hw_keylabel_esc = 2131689926;
    public static final int hw_keylabel_f = 2131689927;
    /**
     * Function keys are ordered by the text of their names, not by key number. f1 is 2131689928,
     * then f10, f11 and f12 take 2131689929 to 2131689931 before f2 at 2131689932. Code that
     * derives a function key's identifier by adding an offset to f1 would pick the wrong label.
     */
    public static final int hw_keylabel_f1 = 2131689928;
    public static final int hw_keylabel_f10 = 2131689929;
    public static final int hw_keylabel_f11 = 2131689930;
    public static final int hw_keylabel_f12 = 2131689931;
    public static final int hw_keylabel_f2 = 2131689932;
    public static final int hw_keylabel_f3 = 2131689933;
    public static final int hw_keylabel_f4 = 2131689934;
    public static final int hw_keylabel_f5 = 2131689935;
    public static final int hw_keylabel_f6 = 2131689936;
    public static final int hw_keylabel_f7 = 2131689937;
    public static final int hw_keylabel_f8 = 2131689938;
    public static final int hw_keylabel_f9 = 2131689939;
    public static final int hw_keylabel_g = 2131689940;
    public static final int hw_keylabel_h = 2131689941;
    public static final int hw_keylabel_home = 2131689942;
    public static final int hw_keylabel_i = 2131689943;
    public static final int hw_keylabel_insert = 2131689944;
    public static final int hw_keylabel_j = 2131689945;
    public static final int hw_keylabel_k = 2131689946;
    /**
     * The keyboard_ labels mix both declaration styles. Static-block fields take 2131689947 for
     * arrow, 2131689949 for fire, 2131689950 for hline, 2131689954 for vline and 2131689955 for
     * wasd, placed around direction, key, mouse and move_fire declared here.
     */
    public static final int hw_keylabel_keyboard_direction = 2131689948;
    public static final int hw_keylabel_keyboard_key = 2131689951;
    public static final int hw_keylabel_keyboard_mouse = 2131689952;
    public static final int hw_keylabel_keyboard_move_fire = 2131689953;
    public static final int hw_keylabel_l = 2131689956;
    public static final int hw_keylabel_left_bracket = 2131689957;
    public static final int hw_keylabel_left_bracket_shift = 2131689958;
    public static final int hw_keylabel_m = 2131689960;
    public static final int hw_keylabel_minus = 2131689962;
    public static final int hw_keylabel_minus_shift = 2131689963;
    public static final int hw_keylabel_n = 2131689964;
    public static final int hw_keylabel_o = 2131689965;
    public static final int hw_keylabel_p = 2131689966;
    public static final int hw_keylabel_page_down = 2131689967;
    public static final int hw_keylabel_page_up = 2131689968;
    public static final int hw_keylabel_period = 2131689969;
    public static final int hw_keylabel_period_shift = 2131689970;
    public static final int hw_keylabel_plus = 2131689971;
    public static final int hw_keylabel_plus_shift = 2131689972;
    public static final int hw_keylabel_q = 2131689973;
    public static final int hw_keylabel_r = 2131689974;
    public static final int hw_keylabel_right_bracket = 2131689975;
    public static final int hw_keylabel_right_bracket_shift = 2131689976;
    public static final int hw_keylabel_s = 2131689978;
    /**
     * hw_keylabel_scroll_down at 2131689979 and hw_keylabel_scroll_up at 2131689981 each have a
     * _show partner one higher, at 2131689980 and 2131689982, assigned in the static block.
     */
    public static final int hw_keylabel_scroll_down = 2131689979;
    public static final int hw_keylabel_scroll_up = 2131689981;
    public static final int hw_keylabel_semicolon = 2131689983;
    public static final int hw_keylabel_semicolon_shift = 2131689984;
    public static final int hw_keylabel_shift = 2131689985;
    public static final int hw_keylabel_space = 2131689986;
    public static final int hw_keylabel_t = 2131689987;
    public static final int hw_keylabel_tab = 2131689988;
    public static final int hw_keylabel_tilde = 2131689989;
    public static final int hw_keylabel_tilde_shift = 2131689990;
    public static final int hw_keylabel_u = 2131689991;
    public static final int hw_keylabel_v = 2131689992;
    public static final int hw_keylabel_w = 2131689993;
    /**
     * hw_keylabel_x is 2131689995 rather than one above w at 2131689993, because hw_keylabel_win
     * takes 2131689994 in the static block.
     */
    public static final int hw_keylabel_x = 2131689995;
    public static final int hw_keylabel_y = 2131689996;
    public static final int hw_keylabel_z = 2131689997;
    /**
     * hw_use_keyboard follows 2131690000, the static-block value of hw_save_success. The
     * hw_virtual_keyboard fields then take 2131690005 to 2131690008, after
     * hw_use_keyboard_tip_got_it.
     */
    public static final int hw_use_keyboard = 2131690001;
    public static final int hw_use_keyboard_tip1 = 2131690002;
    public static final int hw_use_keyboard_tip2 = 2131690003;
    public static final int hw_use_keyboard_tip_got_it = 2131690004;
    /**
     * The remaining initialized fields lie above the hw_ range, from 2131690032 to 2131690107,
     * with wide gaps that no field here fills.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131690032;
    public static final int password_toggle_content_description = 2131690040;
    public static final int path_password_eye = 2131690041;
    public static final int path_password_eye_mask_strike_through = 2131690042;
    public static final int path_password_eye_mask_visible = 2131690043;
    public static final int path_password_strike_through = 2131690044;
    public static final int qwert_game_kb = 2131690070;
    public static final int qwert_system_switch = 2131690074;
    public static final int search_menu_title = 2131690083;
    public static final int status_bar_notification_info_overflow = 2131690107;
    /**
     * Fields from here on are final but have no initializer, so they are not constant variables.
     * Their values are not inlined into callers, and they cannot serve as switch case labels or
     * annotation values. The compiler requires the static block below to assign each one exactly
     * once, so omitting or repeating an assignment is a compile error. Reading one triggers
     * initialization of this class if it has not yet run.
     */
    public static final int game_kb_got_it;
    public static final int game_kb_next_page;
    public static final int hw_delete_success;
    public static final int hw_internal_keyboard_version;
    public static final int hw_key_name_tip;
    public static final int hw_keyboard_category_num;
    public static final int hw_keyboard_limit_key_num_tip;
    public static final int hw_keyboard_my;
    public static final int hw_keyboard_official;
    public static final int hw_keyboard_set_key_ok;
    public static final int hw_keylabel_arrow_down_backup;
    public static final int hw_keylabel_arrow_left_backup;
    public static final int hw_keylabel_arrow_right_backup;
    public static final int hw_keylabel_arrow_up_backup;
    public static final int hw_keylabel_backspace;
    public static final int hw_keylabel_keyboard_arrow;
    public static final int hw_keylabel_keyboard_fire;
    public static final int hw_keylabel_keyboard_hline;
    public static final int hw_keylabel_keyboard_vline;
    public static final int hw_keylabel_keyboard_wasd;
    public static final int hw_keylabel_leftkey;
    public static final int hw_keylabel_middlekey;
    public static final int hw_keylabel_rightkey;
    public static final int hw_keylabel_scroll_down_show;
    public static final int hw_keylabel_scroll_up_show;
    public static final int hw_keylabel_win;
    public static final int hw_save_no_keyboard_tip;
    public static final int hw_save_over_count_tip;
    public static final int hw_save_success;
    public static final int hw_virtual_keyboard_cancel;
    public static final int hw_virtual_keyboard_name_over;
    public static final int hw_virtual_keyboard_save_tip;
    public static final int hw_virtual_keyboard_tip;

    static {
        // Runs once, when the class is first initialized, before any of these fields can be read
        // through the class. Every value assigned here lies inside the span of the initialized
        // fields, between 2131689625 and 2131690107, rather than in a separate range.
        game_kb_got_it = 2131689736;
        game_kb_next_page = 2131689737;
        hw_delete_success = 2131689821;
        hw_internal_keyboard_version = 2131689824;
        hw_key_name_tip = 2131689828;
        hw_keyboard_category_num = 2131689830;
        hw_keyboard_limit_key_num_tip = 2131689834;
        hw_keyboard_my = 2131689835;
        hw_keyboard_official = 2131689836;
        hw_keyboard_set_key_ok = 2131689842;
        hw_keylabel_arrow_down_backup = 2131689898;
        hw_keylabel_arrow_left_backup = 2131689901;
        hw_keylabel_arrow_right_backup = 2131689904;
        hw_keylabel_arrow_up_backup = 2131689907;
        hw_keylabel_backspace = 2131689913;
        hw_keylabel_keyboard_arrow = 2131689947;
        hw_keylabel_keyboard_fire = 2131689949;
        hw_keylabel_keyboard_hline = 2131689950;
        hw_keylabel_keyboard_vline = 2131689954;
        hw_keylabel_keyboard_wasd = 2131689955;
        hw_keylabel_leftkey = 2131689959;
        hw_keylabel_middlekey = 2131689961;
        hw_keylabel_rightkey = 2131689977;
        hw_keylabel_scroll_down_show = 2131689980;
        hw_keylabel_scroll_up_show = 2131689982;
        hw_keylabel_win = 2131689994;
        hw_save_no_keyboard_tip = 2131689998;
        hw_save_over_count_tip = 2131689999;
        hw_save_success = 2131690000;
        // The four hw_virtual_keyboard values, 2131690005 to 2131690008, are the highest assigned
        // in this block and still fall below mtrl_chip_close_icon_content_description at
        // 2131690032.
        hw_virtual_keyboard_cancel = 2131690005;
        hw_virtual_keyboard_name_over = 2131690006;
        hw_virtual_keyboard_save_tip = 2131690007;
        hw_virtual_keyboard_tip = 2131690008;
    }

    /**
     * Private and empty, so nothing outside this class can create an instance, and the class is
     * used only through its static fields.
     */
    private R$string() {
    }
}
