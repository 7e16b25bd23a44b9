/*
 * Gives each listed name a fixed int identifier for one string entry, with no logic, state or call
 * order of its own. Callers read the public static final fields by name. Each field is a constant
 * variable set from an int literal, so javac copies its value into every class that reads it, and
 * changing a number here does not reach already compiled callers until they are recompiled. Fields
 * are declared in ASCII order of their names and their values rise strictly in that same order, so
 * no two names share a value.
 */
package com.huawei.ahdp.core;

/**
 * Marked final so no subclass can exist; with the private constructor declared last, the class is
 * never instantiated and every field is reached statically, for example R$string.hdp_commons_ok.
 */
public final class R$string {
  /**
   * This is the smallest value here because names starting with an uppercase letter sort first in
   * ASCII ('A' to 'Z' are 65 to 90, 'a' to 'z' are 97 to 122). Values are not contiguous:
   * Speech_Warn is 2131689561, which is 35 higher, and no field in this class holds the numbers
   * between, so an identifier plus one is not a reliable way to reach the next name.
   */
  public static final int Disconnect_title = 2131689526;
  
  public static final int Speech_Warn = 2131689561;
  
  /**
   * From here through abc_toolbar_collapse_description the 39 names take the 39 consecutive values
   * 2131689625 to 2131689663 (2131689663 − 2131689625 + 1 = 39), so within this run each value is
   * exactly one above the one before.
   */
  public static final int abc_action_bar_home_description = 2131689625;
  
  public static final int abc_action_bar_up_description = 2131689626;
  
  public static final int abc_action_menu_overflow_description = 2131689627;
  
  public static final int abc_action_mode_done = 2131689628;
  
  public static final int abc_activity_chooser_view_see_all = 2131689629;
  
  /**
   * Sorts after abc_activity_chooser_view_see_all because the two names first differ right after
   * "abc_activity", where '_' (95) is less than 'c' (99); that places this value one higher,
   * 2131689630 against 2131689629.
   */
  public static final int abc_activitychooserview_choose_application = 2131689630;
  
  public static final int abc_capital_off = 2131689631;
  
  public static final int abc_capital_on = 2131689632;
  
  /**
   * The twelve font-family names run from 2131689633 to 2131689644; body_1 comes before body_2,
   * and display_1 to display_4 follow the same rule, because each digit sorts by its character
   * code.
   */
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
   * Jumps 4 above the previous value, 2131689667 against 2131689663, so group boundaries can carry
   * gaps and only the field names give a reliable link to a value.
   */
  public static final int action_manage_users = 2131689667;
  
  public static final int appbar_scrolling_view_behavior = 2131689674;
  
  public static final int audiorecord_permission_lack_warning = 2131689675;
  
  public static final int auto_turn_off_screen = 2131689678;
  
  public static final int back_to_wihome = 2131689679;
  
  /**
   * back_to_wihome (2131689679) sorts before background_run (2131689680) because, after the shared
   * "back", '_' (95) is less than 'g' (103).
   */
  public static final int background_run = 2131689680;
  
  public static final int bottom_sheet_behavior = 2131689683;
  
  public static final int camera_permission_lack_warning = 2131689685;
  
  public static final int character_counter_content_description = 2131689686;
  
  public static final int character_counter_pattern = 2131689687;
  
  /**
   * The six classifiedFileType names take consecutive values 2131689690 to 2131689695 in the
   * alphabetical order apk, doc, media, picture, video, zip.
   */
  public static final int classifiedFileType_apk = 2131689690;
  
  public static final int classifiedFileType_doc = 2131689691;
  
  public static final int classifiedFileType_media = 2131689692;
  
  public static final int classifiedFileType_picture = 2131689693;
  
  public static final int classifiedFileType_video = 2131689694;
  
  public static final int classifiedFileType_zip = 2131689695;
  
  public static final int close_directly = 2131689696;
  
  /**
   * cloud_desk_gesture follows close_directly although both begin "clo", because at the next
   * character 'u' (117) is greater than 's' (115).
   */
  public static final int cloud_desk_gesture = 2131689697;
  
  public static final int confirm_reboot = 2131689698;
  
  public static final int confirm_shutdown = 2131689699;
  
  public static final int confirm_switch_vm = 2131689700;
  
  public static final int control_center = 2131689701;
  
  public static final int control_mydesk = 2131689702;
  
  public static final int cursor_fast = 2131689706;
  
  public static final int cursor_slow = 2131689707;
  
  public static final int disconnect_vm = 2131689715;
  
  /**
   * The three duplex_mode names occupy 2131689718 to 2131689720, ordered long_edge, none,
   * short_edge by spelling only.
   */
  public static final int duplex_mode_long_edge = 2131689718;
  
  public static final int duplex_mode_none = 2131689719;
  
  public static final int duplex_mode_short_edge = 2131689720;
  
  public static final int extendkeysettings_title = 2131689730;
  
  public static final int fab_transformation_scrim_behavior = 2131689731;
  
  public static final int fab_transformation_sheet_behavior = 2131689732;
  
  public static final int firstPathOfClassifiedPath = 2131689733;
  
  /**
   * game_kb_got_it and game_kb_next_page come before game_keyboard (2131689738) because after the
   * shared "game_k" the letter 'b' (98) is less than 'e' (101).
   */
  public static final int game_kb_got_it = 2131689736;
  
  public static final int game_kb_next_page = 2131689737;
  
  public static final int game_keyboard = 2131689738;
  
  /**
   * The twelve gesture0 to gesture5l names fill 2131689741 to 2131689752 (2131689752 − 2131689741
   * + 1 = 12); each plain form such as gesture0 sorts just before its l form because a name sorts
   * before any longer name it prefixes, and gesture_showstart follows gesture5l because '5' (53)
   * is less than '_' (95).
   */
  public static final int gesture0 = 2131689741;
  
  public static final int gesture0l = 2131689742;
  
  public static final int gesture1 = 2131689743;
  
  public static final int gesture1l = 2131689744;
  
  public static final int gesture2 = 2131689745;
  
  public static final int gesture2l = 2131689746;
  
  public static final int gesture3 = 2131689747;
  
  public static final int gesture3l = 2131689748;
  
  public static final int gesture4 = 2131689749;
  
  public static final int gesture4l = 2131689750;
  
  public static final int gesture5 = 2131689751;
  
  public static final int gesture5l = 2131689752;
  
  public static final int gesture_showstart = 2131689753;
  
  public static final int gesture_title = 2131689754;
  
  /**
   * The two grantPermisionToExternalSDCard names differ first after "Tips", where 'F' (70) is less
   * than 'M' (77), so the FaidedMsg entry takes the lower value, 2131689755.
   */
  public static final int grantPermisionToExternalSDCard_TipsFaidedMsg = 2131689755;
  
  public static final int grantPermisionToExternalSDCard_TipsMsg = 2131689756;
  
  /**
   * The 27 hdp_commons names take the consecutive values 2131689757 to 2131689783 in alphabetical
   * order of their suffixes, from about to yes.
   */
  public static final int hdp_commons_about = 2131689757;
  
  public static final int hdp_commons_cancel = 2131689758;
  
  public static final int hdp_commons_confirm = 2131689759;
  
  public static final int hdp_commons_continue = 2131689760;
  
  public static final int hdp_commons_copy = 2131689761;
  
  public static final int hdp_commons_delete = 2131689762;
  
  public static final int hdp_commons_disconnect = 2131689763;
  
  public static final int hdp_commons_edit = 2131689764;
  
  public static final int hdp_commons_error = 2131689765;
  
  public static final int hdp_commons_exit = 2131689766;
  
  public static final int hdp_commons_force_restart = 2131689767;
  
  public static final int hdp_commons_force_shutdown = 2131689768;
  
  public static final int hdp_commons_help = 2131689769;
  
  public static final int hdp_commons_login = 2131689770;
  
  public static final int hdp_commons_logoff = 2131689771;
  
  public static final int hdp_commons_no = 2131689772;
  
  public static final int hdp_commons_off = 2131689773;
  
  public static final int hdp_commons_ok = 2131689774;
  
  public static final int hdp_commons_on = 2131689775;
  
  public static final int hdp_commons_prompt = 2131689776;
  
  public static final int hdp_commons_restart = 2131689777;
  
  public static final int hdp_commons_retry = 2131689778;
  
  public static final int hdp_commons_save = 2131689779;
  
  public static final int hdp_commons_settings = 2131689780;
  
  public static final int hdp_commons_shutdown = 2131689781;
  
  public static final int hdp_commons_warning = 2131689782;
  
  public static final int hdp_commons_yes = 2131689783;
  
  /**
   * The three hdp_net names are ordered bad, excellent, generally by spelling alone, so comparing
   * their values 2131689784 to 2131689786 does not rank network quality.
   */
  public static final int hdp_net_bad = 2131689784;
  
  public static final int hdp_net_excellent = 2131689785;
  
  public static final int hdp_net_generally = 2131689786;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131689787;
  
  /**
   * Starts 27 above hide_bottom_view_on_scroll_behavior, 2131689814 against 2131689787, another
   * gap that no field in this class fills.
   */
  public static final int hw_alpha_preview = 2131689814;
  
  public static final int hw_alpha_set_title = 2131689815;
  
  public static final int hw_alpha_tip = 2131689816;
  
  public static final int hw_create_my_keyboard = 2131689817;
  
  public static final int hw_delete_keyboard = 2131689818;
  
  public static final int hw_delete_keyboard_confirm = 2131689819;
  
  public static final int hw_delete_keyboard_info = 2131689820;
  
  public static final int hw_delete_success = 2131689821;
  
  public static final int hw_edit_keyboard = 2131689822;
  
  public static final int hw_input_name_hin = 2131689823;
  
  /**
   * hw_internal_keyboard_version follows hw_input_name_hin since after "hw_in" the letter 't'
   * (116) is greater than 'p' (112).
   */
  public static final int hw_internal_keyboard_version = 2131689824;
  
  /**
   * hw_key_left and hw_key_name precede every hw_keyboard name because after "hw_key" the
   * underscore (95) is less than 'b' (98), and all hw_keyboard names in turn precede the
   * hw_keylabel names since 'b' is less than 'l' (108).
   */
  public static final int hw_key_left = 2131689825;
  
  public static final int hw_key_name = 2131689826;
  
  public static final int hw_key_name_duplicate = 2131689827;
  
  public static final int hw_key_name_tip = 2131689828;
  
  public static final int hw_keyboard_back = 2131689829;
  
  public static final int hw_keyboard_category_num = 2131689830;
  
  public static final int hw_keyboard_course = 2131689831;
  
  public static final int hw_keyboard_edit = 2131689832;
  
  public static final int hw_keyboard_exit = 2131689833;
  
  public static final int hw_keyboard_limit_key_num_tip = 2131689834;
  
  public static final int hw_keyboard_my = 2131689835;
  
  public static final int hw_keyboard_official = 2131689836;
  
  public static final int hw_keyboard_rocker_drag_type = 2131689837;
  
  public static final int hw_keyboard_rocker_key_type = 2131689838;
  
  public static final int hw_keyboard_save = 2131689839;
  
  public static final int hw_keyboard_set_key_immedia_mode = 2131689840;
  
  public static final int hw_keyboard_set_key_mode = 2131689841;
  
  public static final int hw_keyboard_set_key_ok = 2131689842;
  
  public static final int hw_keyboard_set_key_remove = 2131689843;
  
  public static final int hw_keyboard_set_key_size = 2131689844;
  
  public static final int hw_keyboard_set_key_toggle_mode = 2131689845;
  
  public static final int hw_keyboard_switch = 2131689846;
  
  /**
   * Digit labels come first among hw_keylabel names because '0' to '9' (48 to 57) sort before
   * letters; the 20 entries run from 2131689847 to 2131689866, each digit directly followed by its
   * _shift form, so hw_keylabel_5 is 2131689857 and hw_keylabel_5_shift is 2131689858.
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
   * The 26 uppercase letters take 2131689867 to 2131689892 in order A to Z, and lowercase
   * hw_keylabel_a follows at 2131689893 because 'Z' (90) is less than 'a' (97); uppercase and
   * lowercase labels therefore sit in separate runs rather than in pairs.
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
  
  public static final int hw_keylabel_arrow_down = 2131689897;
  
  public static final int hw_keylabel_arrow_down_backup = 2131689898;
  
  public static final int hw_keylabel_arrow_down_hint = 2131689899;
  
  public static final int hw_keylabel_arrow_left = 2131689900;
  
  public static final int hw_keylabel_arrow_left_backup = 2131689901;
  
  public static final int hw_keylabel_arrow_left_hint = 2131689902;
  
  public static final int hw_keylabel_arrow_right = 2131689903;
  
  public static final int hw_keylabel_arrow_right_backup = 2131689904;
  
  public static final int hw_keylabel_arrow_right_hint = 2131689905;
  
  public static final int hw_keylabel_arrow_up = 2131689906;
  
  public static final int hw_keylabel_arrow_up_backup = 2131689907;
  
  public static final int hw_keylabel_arrow_up_hint = 2131689908;
  
  public static final int hw_keylabel_b = 2131689909;
  
  public static final int hw_keylabel_back = 2131689910;
  
  public static final int hw_keylabel_back_splash = 2131689911;
  
  public static final int hw_keylabel_back_splash_shift = 2131689912;
  
  /**
   * backspace sorts after back and both back_splash entries: after "back" the underscore (95)
   * comes before 's' (115), giving 2131689910, 2131689911, 2131689912 and then 2131689913.
   */
  public static final int hw_keylabel_backspace = 2131689913;
  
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
   * Function-key labels follow string order, not numeric order: f1, f10, f11, f12 take 2131689928
   * to 2131689931 and f2 comes next at 2131689932, so adding n − 1 to hw_keylabel_f1 does not give
   * key fn for any n above 1; for n = 2 it lands on hw_keylabel_f10.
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
   * The nine hw_keylabel_keyboard names fill 2131689947 to 2131689955, between hw_keylabel_k
   * (2131689946) and hw_keylabel_l (2131689956), because each begins with the name hw_keylabel_k
   * followed by more characters.
   */
  public static final int hw_keylabel_keyboard_arrow = 2131689947;
  
  public static final int hw_keylabel_keyboard_direction = 2131689948;
  
  public static final int hw_keylabel_keyboard_fire = 2131689949;
  
  public static final int hw_keylabel_keyboard_hline = 2131689950;
  
  public static final int hw_keylabel_keyboard_key = 2131689951;
  
  public static final int hw_keylabel_keyboard_mouse = 2131689952;
  
  public static final int hw_keylabel_keyboard_move_fire = 2131689953;
  
  public static final int hw_keylabel_keyboard_vline = 2131689954;
  
  public static final int hw_keylabel_keyboard_wasd = 2131689955;
  
  public static final int hw_keylabel_l = 2131689956;
  
  public static final int hw_keylabel_left_bracket = 2131689957;
  
  public static final int hw_keylabel_left_bracket_shift = 2131689958;
  
  /**
   * hw_keylabel_leftkey follows both left_bracket entries because after "left" the underscore (95)
   * is less than 'k' (107).
   */
  public static final int hw_keylabel_leftkey = 2131689959;
  
  public static final int hw_keylabel_m = 2131689960;
  
  public static final int hw_keylabel_middlekey = 2131689961;
  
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
  
  public static final int hw_keylabel_rightkey = 2131689977;
  
  public static final int hw_keylabel_s = 2131689978;
  
  /**
   * Each scroll entry is followed by its _show form, scroll_down 2131689979 then scroll_down_show
   * 2131689980, and the down pair precedes the up pair because 'd' (100) is less than 'u' (117).
   */
  public static final int hw_keylabel_scroll_down = 2131689979;
  
  public static final int hw_keylabel_scroll_down_show = 2131689980;
  
  public static final int hw_keylabel_scroll_up = 2131689981;
  
  public static final int hw_keylabel_scroll_up_show = 2131689982;
  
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
  
  public static final int hw_keylabel_win = 2131689994;
  
  public static final int hw_keylabel_x = 2131689995;
  
  public static final int hw_keylabel_y = 2131689996;
  
  public static final int hw_keylabel_z = 2131689997;
  
  public static final int hw_save_no_keyboard_tip = 2131689998;
  
  public static final int hw_save_over_count_tip = 2131689999;
  
  /**
   * Moves from 2131689999 to 2131690000 only by counting up one; the change of leading digits
   * marks no group boundary, since hw_save_success continues the same hw_save run.
   */
  public static final int hw_save_success = 2131690000;
  
  public static final int hw_use_keyboard = 2131690001;
  
  public static final int hw_use_keyboard_tip1 = 2131690002;
  
  public static final int hw_use_keyboard_tip2 = 2131690003;
  
  public static final int hw_use_keyboard_tip_got_it = 2131690004;
  
  public static final int hw_virtual_keyboard_cancel = 2131690005;
  
  public static final int hw_virtual_keyboard_name_over = 2131690006;
  
  public static final int hw_virtual_keyboard_save_tip = 2131690007;
  
  public static final int hw_virtual_keyboard_tip = 2131690008;
  
  public static final int imageview_description = 2131690009;
  
  public static final int internalStorageName = 2131690011;
  
  public static final int label_color = 2131690013;
  
  public static final int label_duplex = 2131690014;
  
  /**
   * lock_landscape (2131690019) precedes the logout names because after "lo" the letter 'c' (99)
   * is less than 'g' (103).
   */
  public static final int lock_landscape = 2131690019;
  
  public static final int logout_confirm_logoff = 2131690022;
  
  public static final int logout_confirm_msg = 2131690023;
  
  public static final int media_size_inch = 2131690024;
  
  public static final int menu_all_app = 2131690025;
  
  public static final int menu_cur_app = 2131690026;
  
  public static final int mobile_net_toast = 2131690028;
  
  public static final int mtrl_chip_close_icon_content_description = 2131690032;
  
  public static final int no_active_app_confirm_exit = 2131690036;
  
  public static final int no_active_app_exit = 2131690037;
  
  public static final int password_toggle_content_description = 2131690040;
  
  /**
   * The four path_password names fill 2131690041 to 2131690044; the two eye_mask entries sit
   * between path_password_eye and path_password_strike_through because path_password_eye prefixes
   * them and 'e' (101) is less than 's' (115).
   */
  public static final int path_password_eye = 2131690041;
  
  public static final int path_password_eye_mask_strike_through = 2131690042;
  
  public static final int path_password_eye_mask_visible = 2131690043;
  
  public static final int path_password_strike_through = 2131690044;
  
  public static final int permission_dialog_content = 2131690045;
  
  public static final int permission_dialog_title = 2131690046;
  
  public static final int print_fail = 2131690055;
  
  public static final int print_setting_pager_category = 2131690056;
  
  public static final int print_setting_pager_print_num = 2131690057;
  
  public static final int print_setting_start_print = 2131690058;
  
  /**
   * qwert_game_kb is 2131690070 and qwert_system_switch 2131690074, four apart, so even names
   * sharing a prefix need not have adjacent values.
   */
  public static final int qwert_game_kb = 2131690070;
  
  public static final int qwert_system_switch = 2131690074;
  
  public static final int reconnecting_msg_content = 2131690075;
  
  public static final int reconnecting_msg_title = 2131690076;
  
  /**
   * The resolution names run adaptive, fhd_1080p, hd_720p, name at 2131690077 to 2131690080; fhd
   * sorts before hd by its first letter, so these values do not order resolutions by size.
   */
  public static final int resolution_adaptive = 2131690077;
  
  public static final int resolution_fhd_1080p = 2131690078;
  
  public static final int resolution_hd_720p = 2131690079;
  
  public static final int resolution_name = 2131690080;
  
  public static final int save_passwd_tips = 2131690081;
  
  public static final int search_menu_title = 2131690083;
  
  public static final int see_it_again = 2131690085;
  
  public static final int set_print_attributes_title = 2131690098;
  
  public static final int start_print = 2131690106;
  
  public static final int status_bar_notification_info_overflow = 2131690107;
  
  public static final int tips_external_keyboard = 2131690108;
  
  public static final int tips_msg_reboot = 2131690109;
  
  public static final int tips_msg_shutdown = 2131690110;
  
  public static final int tips_msg_switch_vm = 2131690111;
  
  public static final int toast_net_access = 2131690112;
  
  public static final int toast_wireless_projection_access = 2131690113;
  
  /**
   * tryuse_timeout (2131690114) sorts directly before tryuse_timeout_prompt (2131690115) because a
   * name sorts before any longer name it prefixes.
   */
  public static final int tryuse_timeout = 2131690114;
  
  public static final int tryuse_timeout_prompt = 2131690115;
  
  /**
   * The largest value here, 36 above tryuse_timeout_prompt (2131690151 − 2131690115), and still
   * below Integer.MAX_VALUE (2147483647), so every value in the class fits a positive int.
   */
  public static final int vmname = 2131690151;
  
  /**
   * Private so no code outside this class can create an instance; the class has no instance
   * members, so an instance would carry nothing.
   */
  private R$string() {}
}
