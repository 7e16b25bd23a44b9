/*
 * Maps drawable names to fixed int resource IDs, so code can pass an ID wherever a drawable
 * resource ID is expected. The class has no methods and no state: every field is a compile-time
 * constant, so each caller's compiled code holds the number itself rather than reading this class
 * at run time. A value changed here therefore reaches only callers that are recompiled. The 306
 * IDs share the high half 0x7f08 and rise by one per line from 0x7f080006 to 0x7f080137, so no two
 * fields share a value.
 */
package com.huawei.cloud;

/**
 * Declared final and given only static fields, so the class serves purely as a namespace; every
 * field is read as R$drawable.name.
 */
public final class R$drawable
{

    /**
     * The empty private constructor blocks instances, so nothing here ever holds per-object data.
     */
    private R$drawable()
    {
    }

    /**
     * This is the smallest value in the table. With the largest at 0x7f080137 the range covers
     * 0x137 - 0x6 + 1 = 306 values, which equals the number of fields, so the low halves run with
     * no gaps and no repeats.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    /**
     * Each field is a static final int with a constant initializer, so the Java language treats it
     * as a constant variable. That lets callers use these names as case labels and annotation
     * values, not only as ordinary ints.
     */
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material = 0x7f080008;
    public static final int abc_btn_check_material = 0x7f080009;
    /**
     * The numeric suffixes in these names are part of the text only, not offsets. The _000 entry
     * is 0x7f08000a and the _015 entry is 0x7f08000b, so the values differ by 1 while the suffixes
     * differ by 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
    public static final int abc_btn_colored_material = 0x7f08000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
    public static final int abc_btn_radio_material = 0x7f08000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
    /**
     * The same holds for the switch pair: suffixes 00001 and 00012 map to the adjacent IDs 0x11
     * and 0x12.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
    public static final int abc_cab_background_internal_bg = 0x7f080013;
    public static final int abc_cab_background_top_material = 0x7f080014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
    public static final int abc_control_background_material = 0x7f080016;
    public static final int abc_dialog_material_background = 0x7f080017;
    public static final int abc_edit_text_material = 0x7f080018;
    public static final int abc_ic_ab_back_material = 0x7f080019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
    public static final int abc_ic_clear_material = 0x7f08001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
    public static final int abc_ic_go_search_api_material = 0x7f08001d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_menu_overflow_material = 0x7f080020;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_search_api_material = 0x7f080024;
    public static final int abc_ic_star_black_16dp = 0x7f080025;
    public static final int abc_ic_star_black_36dp = 0x7f080026;
    public static final int abc_ic_star_black_48dp = 0x7f080027;
    public static final int abc_ic_star_half_black_16dp = 0x7f080028;
    public static final int abc_ic_star_half_black_36dp = 0x7f080029;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
    public static final int abc_ic_voice_search_api_material = 0x7f08002b;
    public static final int abc_item_background_holo_dark = 0x7f08002c;
    public static final int abc_item_background_holo_light = 0x7f08002d;
    public static final int abc_list_divider_material = 0x7f08002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
    public static final int abc_list_focused_holo = 0x7f080030;
    public static final int abc_list_longpressed_holo = 0x7f080031;
    public static final int abc_list_pressed_holo_dark = 0x7f080032;
    public static final int abc_list_pressed_holo_light = 0x7f080033;
    /**
     * The long names sharing the abc_list_ prefix still take one ID each, in the same single
     * sequence. Name length and prefix have no effect on the value.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
    public static final int abc_list_selector_holo_dark = 0x7f080038;
    public static final int abc_list_selector_holo_light = 0x7f080039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
    public static final int abc_ratingbar_indicator_material = 0x7f08003c;
    public static final int abc_ratingbar_material = 0x7f08003d;
    public static final int abc_ratingbar_small_material = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
    public static final int abc_seekbar_thumb_material = 0x7f080044;
    public static final int abc_seekbar_tick_mark_material = 0x7f080045;
    public static final int abc_seekbar_track_material = 0x7f080046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
    public static final int abc_spinner_textfield_background_material = 0x7f080048;
    public static final int abc_switch_thumb_material = 0x7f080049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
    public static final int abc_tab_indicator_material = 0x7f08004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
    public static final int abc_text_cursor_material = 0x7f08004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_material = 0x7f080058;
    /**
     * The listing follows the character order of the names. abc_vector_test (0x59) comes before
     * about_logo (0x5a) because at the fourth character '_' (0x5F) sorts before 'o' (0x6F).
     */
    public static final int abc_vector_test = 0x7f080059;
    public static final int about_logo = 0x7f08005a;
    public static final int active_list_menu = 0x7f08005b;
    public static final int addsubutils_left_selector = 0x7f08005c;
    public static final int addsubutils_right_selector = 0x7f08005d;
    public static final int app_mainpage = 0x7f08005e;
    /**
     * arrow0 to arrow5 hold the consecutive values 0x5f to 0x64, so arrow0 + 3 = 0x7f080062 is
     * arrow3 in this table. That arithmetic is tied to this exact list, while referring to each
     * field by name stays correct whatever the numbers are.
     */
    public static final int arrow0 = 0x7f08005f;
    public static final int arrow1 = 0x7f080060;
    public static final int arrow2 = 0x7f080061;
    public static final int arrow3 = 0x7f080062;
    public static final int arrow4 = 0x7f080063;
    public static final int arrow5 = 0x7f080064;
    public static final int avd_hide_password = 0x7f080065;
    public static final int avd_show_password = 0x7f080066;
    public static final int back_img = 0x7f080067;
    public static final int back_logo = 0x7f080068;
    public static final int backtosbc_btn = 0x7f080069;
    /**
     * The cancel and confirm button triples each take three adjacent IDs (0x6a to 0x6c, then 0x6d
     * to 0x6f). Nothing in this class links a state name to its base drawable beyond the shared
     * prefix.
     */
    public static final int bg_btn_cancel = 0x7f08006a;
    public static final int bg_btn_cancel_press = 0x7f08006b;
    public static final int bg_btn_cancel_unpress = 0x7f08006c;
    public static final int bg_btn_confirm = 0x7f08006d;
    public static final int bg_btn_confirm_press = 0x7f08006e;
    public static final int bg_btn_confirm_unpress = 0x7f08006f;
    public static final int bg_drawer_layout = 0x7f080070;
    public static final int bg_gesture_guide = 0x7f080071;
    public static final int bg_my_desk_normal = 0x7f080072;
    public static final int bg_my_desk_selected = 0x7f080073;
    public static final int black_drawable = 0x7f080074;
    public static final int btn_lic_shape = 0x7f080075;
    public static final int btn_shape = 0x7f080076;
    public static final int btn_shape_lic_pressed = 0x7f080077;
    public static final int btn_shape_pressed = 0x7f080078;
    /**
     * The six button_action fields and six button_sub_action fields are interleaved in name order
     * ("dark" before "selector" before "touch"). So the plain and _dark variants are not a fixed
     * distance apart: button_action to button_action_dark is 1, but button_action_dark to
     * button_action_selector is 3.
     */
    public static final int button_action = 0x7f080079;
    public static final int button_action_dark = 0x7f08007a;
    public static final int button_action_dark_selector = 0x7f08007b;
    public static final int button_action_dark_touch = 0x7f08007c;
    public static final int button_action_selector = 0x7f08007d;
    public static final int button_action_touch = 0x7f08007e;
    public static final int button_sub_action = 0x7f08007f;
    public static final int button_sub_action_dark = 0x7f080080;
    public static final int button_sub_action_dark_selector = 0x7f080081;
    public static final int button_sub_action_dark_touch = 0x7f080082;
    public static final int button_sub_action_selector = 0x7f080083;
    public static final int button_sub_action_touch = 0x7f080084;
    public static final int center_cursor_speed = 0x7f080085;
    public static final int center_disconnect = 0x7f080086;
    public static final int center_fps_normal = 0x7f080087;
    public static final int center_fps_selected = 0x7f080088;
    public static final int center_help = 0x7f080089;
    public static final int center_network_normal = 0x7f08008a;
    public static final int center_network_selected = 0x7f08008b;
    public static final int center_setting = 0x7f08008c;
    public static final int child_bg = 0x7f08008d;
    public static final int circle_cursor = 0x7f08008e;
    public static final int circle_keyboard = 0x7f08008f;
    public static final int circle_more = 0x7f080090;
    public static final int circle_touch = 0x7f080091;
    public static final int close_normal = 0x7f080092;
    public static final int cloudpc_button_selector = 0x7f080093;
    public static final int custom_scroll_style = 0x7f080094;
    public static final int design_bottom_navigation_item_background = 0x7f080095;
    public static final int design_fab_background = 0x7f080096;
    public static final int design_ic_visibility = 0x7f080097;
    public static final int design_ic_visibility_off = 0x7f080098;
    public static final int design_password_eye = 0x7f080099;
    public static final int design_snackbar_background = 0x7f08009a;
    /**
     * The desktop fields come in close/error/good triples, but desktop_tag (0x7f0800a1) sits
     * between the linux and uos triples. Base-plus-offset across groups is wrong:
     * desktop_kylin_close 0x9b + 6 gives 0xa1, which is desktop_tag, not desktop_uos_close at
     * 0xa2.
     */
    public static final int desktop_kylin_close = 0x7f08009b;
    public static final int desktop_kylin_error = 0x7f08009c;
    public static final int desktop_kylin_good = 0x7f08009d;
    public static final int desktop_linux_close = 0x7f08009e;
    public static final int desktop_linux_error = 0x7f08009f;
    public static final int desktop_linux_good = 0x7f0800a0;
    public static final int desktop_tag = 0x7f0800a1;
    public static final int desktop_uos_close = 0x7f0800a2;
    public static final int desktop_uos_error = 0x7f0800a3;
    public static final int desktop_uos_good = 0x7f0800a4;
    public static final int desktop_win_close = 0x7f0800a5;
    public static final int desktop_win_error = 0x7f0800a6;
    public static final int desktop_win_good = 0x7f0800a7;
    public static final int dialog_background = 0x7f0800a8;
    public static final int dialog_btn_selector = 0x7f0800a9;
    public static final int divider_horizontal = 0x7f0800aa;
    public static final int dot_shape = 0x7f0800ab;
    public static final int double_line = 0x7f0800ac;
    public static final int down_arrow = 0x7f0800ad;
    public static final int fake_floating_button = 0x7f0800ae;
    /**
     * The float_ fields span 0xaf to 0xbd, fifteen values. float_kb and float_kb_disable are
     * neighbours only because no name sorts between them.
     */
    public static final int float_back = 0x7f0800af;
    public static final int float_cam = 0x7f0800b0;
    public static final int float_center = 0x7f0800b1;
    public static final int float_center_touch = 0x7f0800b2;
    public static final int float_cursor = 0x7f0800b3;
    public static final int float_disconnect = 0x7f0800b4;
    public static final int float_home = 0x7f0800b5;
    public static final int float_kb = 0x7f0800b6;
    public static final int float_kb_disable = 0x7f0800b7;
    public static final int float_net = 0x7f0800b8;
    public static final int float_old_sbc_apps = 0x7f0800b9;
    public static final int float_sbc_apps = 0x7f0800ba;
    public static final int float_setting = 0x7f0800bb;
    public static final int float_touch = 0x7f0800bc;
    public static final int float_vdi_app = 0x7f0800bd;
    /**
     * gesture_w0 to gesture_w6 are seven consecutive values, 0xbe to 0xc4. As with the arrow
     * fields, indexing from gesture_w0 only works while this exact run stays intact.
     */
    public static final int gesture_w0 = 0x7f0800be;
    public static final int gesture_w1 = 0x7f0800bf;
    public static final int gesture_w2 = 0x7f0800c0;
    public static final int gesture_w3 = 0x7f0800c1;
    public static final int gesture_w4 = 0x7f0800c2;
    public static final int gesture_w5 = 0x7f0800c3;
    public static final int gesture_w6 = 0x7f0800c4;
    /**
     * The hw_ prefixed fields that follow form one contiguous block, 0xc6 to 0xe3, because they
     * share a prefix and no other name sorts among them.
     */
    public static final int huawei_logo = 0x7f0800c5;
    public static final int hw_alpha_btn_bg = 0x7f0800c6;
    public static final int hw_alpha_set_shape = 0x7f0800c7;
    public static final int hw_btn_bg_back = 0x7f0800c8;
    public static final int hw_btn_bg_create = 0x7f0800c9;
    public static final int hw_btn_bg_editview = 0x7f0800ca;
    public static final int hw_btn_bg_key_mode = 0x7f0800cb;
    public static final int hw_btn_bg_lock_mode = 0x7f0800cc;
    public static final int hw_btn_bg_red = 0x7f0800cd;
    public static final int hw_btn_bg_switch_menu = 0x7f0800ce;
    public static final int hw_btn_blue_bg = 0x7f0800cf;
    public static final int hw_btn_red_bg = 0x7f0800d0;
    public static final int hw_button_bg_radius_50 = 0x7f0800d1;
    public static final int hw_course_menu_round_bg = 0x7f0800d2;
    public static final int hw_key_aim_hline_img = 0x7f0800d3;
    public static final int hw_key_aim_line_bg = 0x7f0800d4;
    public static final int hw_key_aim_vline_img = 0x7f0800d5;
    public static final int hw_key_circle_bg = 0x7f0800d6;
    public static final int hw_key_circle_solid_bg = 0x7f0800d7;
    public static final int hw_key_round_bg = 0x7f0800d8;
    public static final int hw_keyboard_item_normal_shape = 0x7f0800d9;
    public static final int hw_keyboard_item_selected_shape = 0x7f0800da;
    public static final int hw_keyboard_main_shape = 0x7f0800db;
    public static final int hw_line_white_horizental = 0x7f0800dc;
    public static final int hw_main_menu_round_bg = 0x7f0800dd;
    public static final int hw_seek_bar_alpha_bg = 0x7f0800de;
    public static final int hw_seek_bar_alpha_circle = 0x7f0800df;
    public static final int hw_submenu_bg = 0x7f0800e0;
    public static final int hw_title_bar_bg = 0x7f0800e1;
    public static final int hw_toast_bg = 0x7f0800e2;
    public static final int hw_use_keyboard_popupwindow_bg = 0x7f0800e3;
    /**
     * The entry part keeps rising by one across prefix changes: hw_use_keyboard_popupwindow_bg is
     * 0xe3 and ic_mtrl_chip_checked_black is 0xe4.
     */
    public static final int ic_mtrl_chip_checked_black = 0x7f0800e4;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0800e5;
    public static final int ic_mtrl_chip_close_circle = 0x7f0800e6;
    public static final int icon = 0x7f0800e7;
    public static final int icon_dialog_disconnect = 0x7f0800e8;
    public static final int icon_dialog_login_success = 0x7f0800e9;
    public static final int key_background = 0x7f0800ea;
    public static final int key_preview_bg = 0x7f0800eb;
    public static final int keyboard_background = 0x7f0800ec;
    public static final int keyboard_toolbar_pin = 0x7f0800ed;
    public static final int keyboard_toolbar_pin_selected = 0x7f0800ee;
    public static final int keyboard_toolbar_settings = 0x7f0800ef;
    public static final int menu_logo = 0x7f0800f0;
    public static final int microphone = 0x7f0800f1;
    public static final int microphone_highlight = 0x7f0800f2;
    public static final int mtrl_snackbar_background = 0x7f0800f3;
    public static final int mtrl_tabs_default_indicator = 0x7f0800f4;
    public static final int navigation_empty_icon = 0x7f0800f5;
    /**
     * network_general, network_good and network_poor sit in name order, not in any quality order.
     * A caller choosing among them by level has to map each level to its field explicitly.
     */
    public static final int network_general = 0x7f0800f6;
    public static final int network_good = 0x7f0800f7;
    public static final int network_poor = 0x7f0800f8;
    public static final int notification_action_background = 0x7f0800f9;
    public static final int notification_bg = 0x7f0800fa;
    public static final int notification_bg_low = 0x7f0800fb;
    public static final int notification_bg_low_normal = 0x7f0800fc;
    public static final int notification_bg_low_pressed = 0x7f0800fd;
    public static final int notification_bg_normal = 0x7f0800fe;
    public static final int notification_bg_normal_pressed = 0x7f0800ff;
    /**
     * The entry part passes one byte here: the field above is 0x7f0800ff and this one is
     * 0x7f080100. Code that extracts the entry must mask with 0xFFFF, so 0x7f080100 & 0xFFFF =
     * 0x100 = 256. Masking with 0xFF would give 0, the same as an entry of 0x000.
     */
    public static final int notification_icon_background = 0x7f080100;
    public static final int notification_template_icon_bg = 0x7f080101;
    public static final int notification_template_icon_low_bg = 0x7f080102;
    public static final int notification_tile_bg = 0x7f080103;
    public static final int notify_panel_notification_icon_bg = 0x7f080104;
    /**
     * Because order follows names, related gestures can sit far apart: one_finger_click is 0x105,
     * three_finger_click 0x11e and two_finger_drag 0x12d. No numeric relation between gesture IDs
     * should be assumed.
     */
    public static final int one_finger_click = 0x7f080105;
    public static final int one_finger_drag = 0x7f080106;
    public static final int one_finger_longpress = 0x7f080107;
    public static final int option_pointer_normal = 0x7f080108;
    public static final int option_pointer_selected = 0x7f080109;
    public static final int pointer_arrow = 0x7f08010a;
    public static final int qwert_switch_item_bg = 0x7f08010b;
    public static final int refresh_disabled = 0x7f08010c;
    public static final int refresh_normal = 0x7f08010d;
    public static final int roker_bg = 0x7f08010e;
    public static final int sbc_app_list_default = 0x7f08010f;
    public static final int sbc_app_list_title = 0x7f080110;
    public static final int selector_group = 0x7f080111;
    public static final int selector_item = 0x7f080112;
    public static final int session_toolbar_cursor = 0x7f080113;
    public static final int set_back = 0x7f080114;
    public static final int shape_app_item = 0x7f080115;
    public static final int shape_gray_gradient = 0x7f080116;
    public static final int shape_pop_bg = 0x7f080117;
    public static final int switch_close_logo = 0x7f080118;
    /**
     * The custom track on/off fields (0x119, 0x11a) are separated from switch_track (0x11d) by
     * switch_open_logo and switch_thumb. Each pairing has to be made by name.
     */
    public static final int switch_custom_track_off = 0x7f080119;
    public static final int switch_custom_track_on = 0x7f08011a;
    public static final int switch_open_logo = 0x7f08011b;
    public static final int switch_thumb = 0x7f08011c;
    public static final int switch_track = 0x7f08011d;
    public static final int three_finger_click = 0x7f08011e;
    /**
     * The tip_ fields run from 0x11f to 0x128, ten values. tip_all_know_pc sorts before
     * tip_all_known because the shorter common part is followed by '_' against 'n'.
     */
    public static final int tip_all_know_pc = 0x7f08011f;
    public static final int tip_all_known = 0x7f080120;
    public static final int tip_cursor = 0x7f080121;
    public static final int tip_disconnect = 0x7f080122;
    public static final int tip_float_btn = 0x7f080123;
    public static final int tip_float_btn_pc = 0x7f080124;
    public static final int tip_i_know = 0x7f080125;
    public static final int tip_keyboard = 0x7f080126;
    public static final int tip_network = 0x7f080127;
    public static final int tip_settings = 0x7f080128;
    public static final int title_arraw = 0x7f080129;
    public static final int tooltip_frame_dark = 0x7f08012a;
    public static final int tooltip_frame_light = 0x7f08012b;
    /**
     * toy holds 0x7f08012c, one step after tooltip_frame_light, since "toy" sorts after "tooltip"
     * at the third character.
     */
    public static final int toy = 0x7f08012c;
    public static final int two_finger_drag = 0x7f08012d;
    public static final int two_finger_kneading = 0x7f08012e;
    public static final int underline = 0x7f08012f;
    public static final int up_arrow = 0x7f080130;
    /**
     * The six upsdk_ fields fill 0x131 to 0x136 as one block, leaving wifi as the only name
     * sorting after them.
     */
    public static final int upsdk_btn_emphasis_normal_layer = 0x7f080131;
    public static final int upsdk_cancel_bg = 0x7f080132;
    public static final int upsdk_cancel_normal = 0x7f080133;
    public static final int upsdk_cancel_pressed_bg = 0x7f080134;
    public static final int upsdk_third_download_bg = 0x7f080135;
    public static final int upsdk_update_all_button = 0x7f080136;
    /**
     * wifi holds the largest value, 0x7f080137, which is 311 in decimal. Any new field needs a
     * value not already used: two of these constants with the same value in one switch would be
     * duplicate case labels, a compile error in Java.
     */
    public static final int wifi = 0x7f080137;
}
