/*
 * Gives each drawable resource a named int constant, so code can refer to a resource by name
 * instead of by a raw number. The class holds 1233 such constants and nothing else. Each is a
 * public static final int set from a literal, so the Java compiler copies the value into every
 * class that reads it, and those readers see a changed value only after they are recompiled. The
 * values run from 2131230726 to 2131231958, one apart, in the same order as the names sorted by
 * character code, so no two constants share a value. There are no methods, no mutable state and no
 * required order of calls.
 */
package com.jalvonex.supercarstore;

/**
 * Wrapper class for the resources directory named 'drawable'.
 */
public final class R$drawable {

  /**
   * Private and empty, so no code outside this class can create an instance. Every member is
   * static, so an instance would carry no data anyway. Members are read as R$drawable.name without
   * any object.
   */
  private R$drawable() {
  }

  /**
   * Lowest value in the class. Each later field equals this value plus its zero-based position.
   * Position k therefore holds 2131230726 + k; for example, the last field sits at position 1232
   * and holds 2131230726 + 1232 = 2131231958. That relation is true only for this exact set of
   * names, so callers should read the field by name rather than add offsets to another field.
   */
  public static final int a_level_icon = 2131230726;

  /**
   * Starts an unbroken run of 83 names with the abc_ prefix. The run goes from 2131230727 here to
   * 2131230809 at abc_vector_test, and (2131230809 − 2131230727) + 1 = 83. A range test such as id
   * >= 2131230727 && id <= 2131230809 matches exactly these names only while no name is added or
   * removed between them.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  /**
   * The suffixes _000 and _015 are compared as text, and here text order happens to agree with
   * numeric order, giving 2131230731 for this entry and 2131230732 for the next. Name order in
   * this class is character order, not number order; the nim_explosion_ entries further down show
   * the two disagreeing.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;

  public static final int abc_btn_colored_material = 2131230733;

  public static final int abc_btn_default_mtrl_shape = 2131230734;

  public static final int abc_btn_radio_material = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;

  /**
   * The _00001 and _00012 suffixes sort by character, so these two sit at 2131230738 and
   * 2131230739 with no entries between them. Only these two numbered forms exist, so stepping from
   * one frame number to another by value reaches the next name in the list, not a frame in
   * between.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;

  public static final int abc_cab_background_internal_bg = 2131230740;

  public static final int abc_cab_background_top_material = 2131230741;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230742;

  public static final int abc_control_background_material = 2131230743;

  public static final int abc_dialog_material_background = 2131230744;

  public static final int abc_edit_text_material = 2131230745;

  public static final int abc_ic_ab_back_material = 2131230746;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;

  public static final int abc_ic_clear_material = 2131230748;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;

  public static final int abc_ic_go_search_api_material = 2131230750;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;

  public static final int abc_ic_menu_overflow_material = 2131230753;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;

  public static final int abc_ic_search_api_material = 2131230757;

  /**
   * The three full-star sizes, 16dp, 36dp and 48dp, sit at 2131230758, 2131230759 and 2131230760.
   * The half-star forms follow at 2131230761 to 2131230763. The half-star value for a size is the
   * full-star value plus 3, for example 2131230758 + 3 = 2131230761, but only because no other
   * name sorts among these six.
   */
  public static final int abc_ic_star_black_16dp = 2131230758;

  public static final int abc_ic_star_black_36dp = 2131230759;

  public static final int abc_ic_star_black_48dp = 2131230760;

  public static final int abc_ic_star_half_black_16dp = 2131230761;

  public static final int abc_ic_star_half_black_36dp = 2131230762;

  public static final int abc_ic_star_half_black_48dp = 2131230763;

  public static final int abc_ic_voice_search_api_material = 2131230764;

  public static final int abc_item_background_holo_dark = 2131230765;

  public static final int abc_item_background_holo_light = 2131230766;

  public static final int abc_list_divider_mtrl_alpha = 2131230767;

  public static final int abc_list_focused_holo = 2131230768;

  public static final int abc_list_longpressed_holo = 2131230769;

  public static final int abc_list_pressed_holo_dark = 2131230770;

  public static final int abc_list_pressed_holo_light = 2131230771;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

  public static final int abc_list_selector_background_transition_holo_light = 2131230773;

  public static final int abc_list_selector_disabled_holo_dark = 2131230774;

  public static final int abc_list_selector_disabled_holo_light = 2131230775;

  public static final int abc_list_selector_holo_dark = 2131230776;

  public static final int abc_list_selector_holo_light = 2131230777;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

  public static final int abc_popup_background_mtrl_mult = 2131230779;

  /**
   * The three rating bar names sort as indicator, plain, small, giving 2131230780, 2131230781 and
   * 2131230782. This order comes from the names alone; it has no link to size or to how the
   * drawables are used, so code must pick each by name.
   */
  public static final int abc_ratingbar_indicator_material = 2131230780;

  public static final int abc_ratingbar_material = 2131230781;

  public static final int abc_ratingbar_small_material = 2131230782;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

  public static final int abc_seekbar_thumb_material = 2131230788;

  public static final int abc_seekbar_tick_mark_material = 2131230789;

  public static final int abc_seekbar_track_material = 2131230790;

  public static final int abc_spinner_mtrl_am_alpha = 2131230791;

  public static final int abc_spinner_textfield_background_material = 2131230792;

  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

  public static final int abc_textfield_default_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

  public static final int abc_textfield_search_material = 2131230808;

  public static final int abc_vector_test = 2131230809;

  /**
   * The abc_ run ends one field above at 2131230809, and this value is the next integer,
   * 2131230810. Values stay one apart even where the name prefix changes. A difference greater
   * than 1 between neighbouring fields anywhere in the class would break the position formula
   * noted on the first field.
   */
  public static final int add_car_wash_item_icon = 2131230810;

  public static final int add_icon = 2131230811;

  public static final int add_item_icon = 2131230812;

  public static final int add_member_card_icon = 2131230813;

  public static final int add_new_icon = 2131230814;

  public static final int add_pic_bg = 2131230815;

  public static final int add_remark_icon = 2131230816;

  public static final int alipay = 2131230817;

  public static final int approval_refuse_bg = 2131230818;

  /**
   * Starts twelve arrow names, from 2131230819 to 2131230830. arrow_down2 sorts before
   * arrow_down_blue because the character '2' (code 50) is below '_' (code 95). So arrow_down,
   * arrow_down2 and arrow_down_blue hold 2131230821, 2131230822 and 2131230823, and the same
   * pattern repeats for the right and up names.
   */
  public static final int arrow = 2131230819;

  public static final int arrow_bg = 2131230820;

  public static final int arrow_down = 2131230821;

  public static final int arrow_down2 = 2131230822;

  public static final int arrow_down_blue = 2131230823;

  public static final int arrow_left = 2131230824;

  public static final int arrow_right = 2131230825;

  public static final int arrow_right2 = 2131230826;

  public static final int arrow_right_blue = 2131230827;

  public static final int arrow_up = 2131230828;

  public static final int arrow_up2 = 2131230829;

  public static final int arrow_up_blue = 2131230830;

  /**
   * Status icons alternate with their _gray forms. Status n is therefore 2131230831 + 2(n − 1),
   * and its gray form is that value plus 1. For n = 3 this gives 2131230831 + 4 = 2131230835,
   * which matches attendance_status3, and 2131230836, which matches attendance_status3_gray. Any n
   * outside 1 to 3 lands on an unrelated name.
   */
  public static final int attendance_status1 = 2131230831;

  public static final int attendance_status1_gray = 2131230832;

  public static final int attendance_status2 = 2131230833;

  public static final int attendance_status2_gray = 2131230834;

  public static final int attendance_status3 = 2131230835;

  public static final int attendance_status3_gray = 2131230836;

  public static final int authentication_icon = 2131230837;

  public static final int avd_hide_password = 2131230838;

  public static final int avd_show_password = 2131230839;

  /**
   * The three level icons are not adjacent: a_level_icon is 2131230726, this one is 2131230840 and
   * c_level_icon is 2131230903. The gaps of 114 and 63 come from other names that sort between
   * them. Choosing an icon per level therefore needs an explicit mapping. Because these fields are
   * compile-time constants, they can serve directly as case labels in a switch.
   */
  public static final int b_level_icon = 2131230840;

  public static final int back_origin_normal = 2131230841;

  public static final int balance_rectangle_bg = 2131230842;

  public static final int banner = 2131230843;

  public static final int bar_back = 2131230844;

  public static final int base_setting_icon = 2131230845;

  /**
   * Starts 27 names with the bg_ prefix, from 2131230846 to 2131230872. bg_draw1, bg_draw13 and
   * bg_draw15 are compared by character, so 13 comes right after 1 and the three hold 2131230850,
   * 2131230851 and 2131230852. No name with a suffix between them exists.
   */
  public static final int bg_btn_dis = 2131230846;

  public static final int bg_btn_nor = 2131230847;

  public static final int bg_btn_pre = 2131230848;

  public static final int bg_checkbox = 2131230849;

  public static final int bg_draw1 = 2131230850;

  public static final int bg_draw13 = 2131230851;

  public static final int bg_draw15 = 2131230852;

  public static final int bg_item = 2131230853;

  public static final int bg_jd_picker = 2131230854;

  public static final int bg_list = 2131230855;

  public static final int bg_pay_success = 2131230856;

  public static final int bg_progressbar_upload = 2131230857;

  public static final int bg_rb_state = 2131230858;

  public static final int bg_room_blue = 2131230859;

  public static final int bg_room_blue_begin_with_stroke = 2131230860;

  public static final int bg_room_blue_middle = 2131230861;

  public static final int bg_room_blue_with_stroke = 2131230862;

  public static final int bg_room_red = 2131230863;

  public static final int bg_room_red_begin_with_stroke = 2131230864;

  public static final int bg_room_red_middle = 2131230865;

  public static final int bg_room_red_with_stroke = 2131230866;

  public static final int bg_sell_versions_introduce_balance = 2131230867;

  public static final int bg_sell_versions_lntroduce_top = 2131230868;

  public static final int bg_sell_versions_upgrade_top = 2131230869;

  public static final int bg_text_sell_versions_introduce_balance = 2131230870;

  public static final int bg_un_pay = 2131230871;

  public static final int bg_white_gray_stroke = 2131230872;

  /**
   * Sorts after every bg_ name because '_' (95) is below 'a' (97). That is why
   * bg_white_gray_stroke at 2131230872 is followed directly by this entry at 2131230873. Field
   * names must be written exactly as declared, since a reference to any other spelling fails to
   * compile.
   */
  public static final int bga_refresh_loding = 2131230873;

  /**
   * Numbered from 0, so bill_state_n is 2131230874 + n for n from 0 to 2. For n = 3 the same
   * formula gives 2131230877, which is bind_client_bg. Any lookup by arithmetic must therefore
   * bound n to 0 to 2 before adding.
   */
  public static final int bill_state_0 = 2131230874;

  public static final int bill_state_1 = 2131230875;

  public static final int bill_state_2 = 2131230876;

  public static final int bind_client_bg = 2131230877;

  public static final int bind_success = 2131230878;

  public static final int black_normal_sub = 2131230879;

  public static final int blue_btn_selector = 2131230880;

  public static final int blue_cancel_icon = 2131230881;

  public static final int blue_circle_img = 2131230882;

  public static final int blue_rectangle_bg = 2131230883;

  public static final int blue_text_btn_selector = 2131230884;

  public static final int booking_list_icon = 2131230885;

  public static final int booking_list_icon_red = 2131230886;

  /**
   * The four bottom icons are consecutive: bottom_iconNN is 2131230886 + NN for NN from 01 to 04,
   * giving 2131230887 to 2131230890. The two-digit suffix keeps them in numeric order as long as
   * the count stays below 100.
   */
  public static final int bottom_icon01 = 2131230887;

  public static final int bottom_icon02 = 2131230888;

  public static final int bottom_icon03 = 2131230889;

  public static final int bottom_icon04 = 2131230890;

  public static final int bought_icon = 2131230891;

  /**
   * btn2, btn2_focus and btn2_selector come before every btn_ name because '2' (50) sorts below
   * '_' (95). Values 2131230892 to 2131230894 belong to this trio, and btn_bg_record follows at
   * 2131230895.
   */
  public static final int btn2 = 2131230892;

  public static final int btn2_focus = 2131230893;

  public static final int btn2_selector = 2131230894;

  public static final int btn_bg_record = 2131230895;

  public static final int btn_bg_record2 = 2131230896;

  public static final int btn_loaction_normal = 2131230897;

  public static final int btn_loaction_pressed = 2131230898;

  public static final int btn_location_selector = 2131230899;

  public static final int btn_normal_black_bg = 2131230900;

  public static final int btn_normal_blue_bg = 2131230901;

  public static final int btn_upgrade = 2131230902;

  /**
   * 2131230903 − 2131230726 = 177, so this is the 178th field of 1233. The a, b and c level icons
   * are spread across the list, unlike the white_client_level_ trio near the end, whose values are
   * adjacent.
   */
  public static final int c_level_icon = 2131230903;

  public static final int cai_gou_dai_jie = 2131230904;

  public static final int cal_icon = 2131230905;

  public static final int calendar_bg_tag = 2131230906;

  public static final int calendar_confirmed_number_orangle = 2131230907;

  public static final int calendar_d = 2131230908;

  public static final int can_not_select_icon = 2131230909;

  /**
   * Single entries such as this one hold no numeric relation to any similarly named field
   * elsewhere. car_check_normal_state is 2131230910, while check_bg is 2131230917; the seven-value
   * gap comes only from the names that sort between them.
   */
  public static final int car_check_normal_state = 2131230910;

  public static final int car_type_bg = 2131230911;

  public static final int cha_close = 2131230912;

  public static final int chain_control_icon = 2131230913;

  public static final int chain_detail_icon = 2131230914;

  public static final int change_high_icon = 2131230915;

  public static final int change_low_icon = 2131230916;

  public static final int check_bg = 2131230917;

  public static final int check_false = 2131230918;

  public static final int check_pass = 2131230919;

  public static final int check_true = 2131230920;

  public static final int checkbox_style = 2131230921;

  public static final int chu_ku_ji_lu = 2131230922;

  /**
   * Starts nine circle names, from 2131230923 to 2131230931. The plain name circle sorts first
   * because a shorter name that is a prefix of another comes before it. circle_blue and
   * circle_blue_solid_bg follow at 2131230924 and 2131230925.
   */
  public static final int circle = 2131230923;

  public static final int circle_blue = 2131230924;

  public static final int circle_blue_solid_bg = 2131230925;

  public static final int circle_grey = 2131230926;

  public static final int circle_grey_solid_bg = 2131230927;

  public static final int circle_mark_background = 2131230928;

  public static final int circle_orangle = 2131230929;

  public static final int circle_text = 2131230930;

  public static final int circle_transparent_bg = 2131230931;

  /**
   * city_bg_l comes before cityitem_click because '_' (95) is below 'i' (105). The two hold
   * 2131230932 and 2131230933, even though one name has a separator after city and the other does
   * not.
   */
  public static final int city_bg_l = 2131230932;

  public static final int cityitem_click = 2131230933;

  public static final int client_num_icon = 2131230934;

  public static final int close_icon = 2131230935;

  public static final int close_more = 2131230936;

  public static final int cloud_icon_download = 2131230937;

  public static final int cloud_icon_downloaded = 2131230938;

  /**
   * Starts nine common_ names, from 2131230939 to 2131230947. common_et__conner_bg, with its
   * double underscore, sorts before common_et_bg because '_' (95) is below 'b' (98). That places
   * them at 2131230942 and 2131230943. The double underscore is part of the field name and must be
   * written that way.
   */
  public static final int common_black_btn_selector = 2131230939;

  public static final int common_btn_selector = 2131230940;

  public static final int common_btn_selector_for_scan = 2131230941;

  public static final int common_et__conner_bg = 2131230942;

  public static final int common_et_bg = 2131230943;

  public static final int common_et_bg_selector = 2131230944;

  public static final int common_et_conner_bg_selector = 2131230945;

  public static final int common_item_select_bg_selector = 2131230946;

  public static final int common_wihte_bg = 2131230947;

  /**
   * console_tab1_btn to console_tab4_btn hold 2131230950 to 2131230953. console_tab8_btn is
   * 2131230954, only 4 above tab1, because there are no tab5 to tab7 names. Deriving tab n as
   * 2131230950 + (n − 1) gives 2131230957 for n = 8, which is console_tab_color2, so tab numbers
   * must be mapped name by name.
   */
  public static final int console_function_head_item_selector = 2131230948;

  public static final int console_function_item_selector = 2131230949;

  public static final int console_tab1_btn = 2131230950;

  public static final int console_tab2_btn = 2131230951;

  public static final int console_tab3_btn = 2131230952;

  public static final int console_tab4_btn = 2131230953;

  public static final int console_tab8_btn = 2131230954;

  public static final int console_tab9_btn = 2131230955;

  public static final int console_tab_color = 2131230956;

  public static final int console_tab_color2 = 2131230957;

  public static final int consumption_item_selector = 2131230958;

  public static final int contact_ll_selector = 2131230959;

  /**
   * Starts 56 names with the corner_ prefix, from 2131230960 to 2131231015, the largest group
   * outside the library-prefixed runs. Within it, corner_bg sorts before corner_bg_left_select and
   * corner_blue_bg before corner_blue_btn_bg, because 'g' (103) is below 't' (116).
   */
  public static final int corner_balance_recharge_tips_bg = 2131230960;

  public static final int corner_bg = 2131230961;

  public static final int corner_bg_left_select = 2131230962;

  public static final int corner_bg_right = 2131230963;

  public static final int corner_bg_right_select = 2131230964;

  public static final int corner_blue_bg = 2131230965;

  public static final int corner_blue_btn_bg = 2131230966;

  public static final int corner_blue_btn_bg2 = 2131230967;

  public static final int corner_blue_btn_bg_selector = 2131230968;

  public static final int corner_blue_btn_bg_selector2 = 2131230969;

  public static final int corner_blue_light_btn_bg = 2131230970;

  public static final int corner_blue_no_solid_bg = 2131230971;

  public static final int corner_blue_solid_bg = 2131230972;

  public static final int corner_blue_solid_white_btn_selector = 2131230973;

  public static final int corner_blue_stroke_white_bg = 2131230974;

  public static final int corner_deep_blue_bg = 2131230975;

  public static final int corner_gray_bg = 2131230976;

  public static final int corner_gray_bg2 = 2131230977;

  public static final int corner_gray_bg3 = 2131230978;

  public static final int corner_gray_btn_bg = 2131230979;

  public static final int corner_gray_disable_btn = 2131230980;

  public static final int corner_green_bg = 2131230981;

  public static final int corner_green_bg2 = 2131230982;

  public static final int corner_grey_bg_20dp = 2131230983;

  public static final int corner_grey_solid_bg = 2131230984;

  public static final int corner_grey_unable_bg = 2131230985;

  public static final int corner_light_blue_btn_bg = 2131230986;

  public static final int corner_light_blue_btn_bg2 = 2131230987;

  public static final int corner_no_solid_no_left_line_bg = 2131230988;

  public static final int corner_no_solid_no_right_line_bg = 2131230989;

  /**
   * corner_no_solid_, corner_no_stroke_, corner_normal_ and corner_not_deep_ sort in that order.
   * The reason is that '_' (95) is below 'r' (114), and 'r' is below 't' (116). A reader scanning
   * for "normal" by eye may expect it after all "no_" names, and here it is, at 2131230991.
   */
  public static final int corner_no_stroke_white_bg = 2131230990;

  public static final int corner_normal_bg_left = 2131230991;

  public static final int corner_not_deep_grey_solid_bg = 2131230992;

  public static final int corner_red_bg = 2131230993;

  public static final int corner_red_bg2 = 2131230994;

  public static final int corner_red_solid_bg = 2131230995;

  public static final int corner_red_solid_white_btn_selector = 2131230996;

  public static final int corner_service_category_item_bg = 2131230997;

  /**
   * The normal, press and selector forms share a prefix and sort in that order, at 2131230998,
   * 2131230999 and 2131231000. The step to a round-looking number has no meaning; it is simply the
   * next integer in the sequence.
   */
  public static final int corner_show_vip_order_bg_normal = 2131230998;

  public static final int corner_show_vip_order_bg_press = 2131230999;

  public static final int corner_show_vip_order_selector = 2131231000;

  public static final int corner_source_type_item_bg = 2131231001;

  public static final int corner_transparent_black_bg = 2131231002;

  public static final int corner_update_bg = 2131231003;

  public static final int corner_value_services_selected_bg = 2131231004;

  public static final int corner_value_services_unselect_bg = 2131231005;

  public static final int corner_white_bg = 2131231006;

  public static final int corner_white_bg2 = 2131231007;

  public static final int corner_white_bg_20dp = 2131231008;

  public static final int corner_white_bg_selector = 2131231009;

  public static final int corner_white_btn_bg_selector_20dp = 2131231010;

  public static final int corner_white_stroke_red_bg = 2131231011;

  /**
   * corner_white_ names sort before corner_with_ names because 'h' (104) is below 't' (116). The
   * last corner_ entry, corner_with_solid_update_bg, is 2131231015, and coupon_detail_bg follows
   * at 2131231016.
   */
  public static final int corner_with_solid_no_left_line_bg = 2131231012;

  public static final int corner_with_solid_no_right_line_bg = 2131231013;

  public static final int corner_with_solid_no_top_line_white_bg = 2131231014;

  public static final int corner_with_solid_update_bg = 2131231015;

  public static final int coupon_detail_bg = 2131231016;

  public static final int cyan_btn_selected = 2131231017;

  public static final int cyan_btn_selector = 2131231018;

  public static final int cyan_btx_selector = 2131231019;

  /**
   * dai_chu_ku and dai_tui_huo sort before daijiezhang_circle_bg because '_' (95) is below 'j'
   * (106). They hold 2131231020, 2131231021 and 2131231022.
   */
  public static final int dai_chu_ku = 2131231020;

  public static final int dai_tui_huo = 2131231021;

  public static final int daijiezhang_circle_bg = 2131231022;

  public static final int deep_grey_rectangle_bg = 2131231023;

  /**
   * Starts seven default_ names, from 2131231024 to 2131231030. default_header and
   * default_header_unenable sit at 2131231026 and 2131231027. A selection between the enabled and
   * not-enabled forms can add 1 here only because no other name sorts between them.
   */
  public static final int default_cache_image = 2131231024;

  public static final int default_check = 2131231025;

  public static final int default_header = 2131231026;

  public static final int default_header_unenable = 2131231027;

  public static final int default_img = 2131231028;

  public static final int default_ptr_flip = 2131231029;

  public static final int default_ptr_rotate = 2131231030;

  public static final int define_icon = 2131231031;

  public static final int delete_space = 2131231032;

  public static final int deposit_balance = 2131231033;

  public static final int deposit_deduction_amount = 2131231034;

  public static final int deposit_icon = 2131231035;

  /**
   * Six design_ names are consecutive, from 2131231036 to 2131231041. design_ic_visibility and
   * design_ic_visibility_off hold 2131231038 and 2131231039, so the off form is the plain form
   * plus 1.
   */
  public static final int design_bottom_navigation_item_background = 2131231036;

  public static final int design_fab_background = 2131231037;

  public static final int design_ic_visibility = 2131231038;

  public static final int design_ic_visibility_off = 2131231039;

  public static final int design_password_eye = 2131231040;

  public static final int design_snackbar_background = 2131231041;

  public static final int dialog_bg_shape = 2131231042;

  public static final int dialog_bg_shape2 = 2131231043;

  public static final int divider_arrow = 2131231044;

  public static final int divider_blue = 2131231045;

  public static final int divider_blue_bg = 2131231046;

  public static final int divider_grey = 2131231047;

  public static final int divider_grey_bg = 2131231048;

  public static final int divider_orangle = 2131231049;

  /**
   * Starts nine dot_ names. Digits sort before letters, so dot_1 to dot_3 come first: dot_n is
   * 2131231049 + n for n from 1 to 3. The letter-level dots follow, with dot_a_level at
   * 2131231053.
   */
  public static final int dot_1 = 2131231050;

  public static final int dot_2 = 2131231051;

  public static final int dot_3 = 2131231052;

  public static final int dot_a_level = 2131231053;

  public static final int dot_b_level = 2131231054;

  public static final int dot_c_level = 2131231055;

  public static final int dot_cross_shop_level = 2131231056;

  public static final int dot_red = 2131231057;

  public static final int dot_unkown_level = 2131231058;

  public static final int down_icon = 2131231059;

  public static final int edit_btn_selector = 2131231060;

  public static final int edit_icon = 2131231061;

  public static final int edit_icon2 = 2131231062;

  public static final int edit_record_pass = 2131231063;

  public static final int edit_record_unpass = 2131231064;

  public static final int edittext_bg = 2131231065;

  public static final int edittext_del_logo = 2131231066;

  public static final int edittext_focused = 2131231067;

  public static final int edittext_normal = 2131231068;

  public static final int empty_bg = 2131231069;

  public static final int et_bg = 2131231070;

  /**
   * Starts 69 names with the even_ prefix, from 2131231071 to 2131231139. (2131231139 −
   * 2131231071) + 1 = 69, which matches the count of even_ fields listed.
   */
  public static final int even_back_contrary_btn_normal_shape = 2131231071;

  public static final int even_back_contrary_btn_selected_shape = 2131231072;

  public static final int even_back_contrary_btn_selector = 2131231073;

  public static final int even_back_contrary_btx_selector = 2131231074;

  public static final int even_check_box_btn_normal_selector = 2131231075;

  public static final int even_check_box_btn_selected_selector = 2131231076;

  public static final int even_customers_tabheader_textcolor_selector = 2131231077;

  public static final int even_day_event_btx_selector = 2131231078;

  /**
   * The left and right button groups each have normal_shape, selected_shape and selector, in that
   * order. The right trio, 2131231082 to 2131231084, is therefore the left trio, 2131231079 to
   * 2131231081, plus 3.
   */
  public static final int even_dialog_bottom_btn_left_normal_shape = 2131231079;

  public static final int even_dialog_bottom_btn_left_selected_shape = 2131231080;

  public static final int even_dialog_bottom_btn_left_selector = 2131231081;

  public static final int even_dialog_bottom_btn_right_normal_shape = 2131231082;

  public static final int even_dialog_bottom_btn_right_selected_shape = 2131231083;

  public static final int even_dialog_bottom_btn_right_selector = 2131231084;

  public static final int even_dialog_bottom_btx_selector = 2131231085;

  public static final int even_editbtn_selected = 2131231086;

  public static final int even_editbtn_selector = 2131231087;

  public static final int even_edittext_bg_shape = 2131231088;

  public static final int even_green_btn_normal = 2131231089;

  public static final int even_green_btn_selected = 2131231090;

  public static final int even_green_btn_selector = 2131231091;

  public static final int even_green_btn_unclickable_shape = 2131231092;

  public static final int even_green_btx_selector = 2131231093;

  public static final int even_groupbtn_makesure_tx_selector = 2131231094;

  public static final int even_icon_overall_back_selector = 2131231095;

  public static final int even_left_panel_bg_shape = 2131231096;

  public static final int even_list_dialog_item_seleced_layerlist = 2131231097;

  public static final int even_list_dialog_item_selector = 2131231098;

  public static final int even_list_item_seleced_layerlist = 2131231099;

  public static final int even_list_item_selector = 2131231100;

  /**
   * even_printer_unusing_ has normal, selected and selector forms at 2131231101 to 2131231103.
   * even_printer_using_selector follows at 2131231104 and has no normal or selected partner in
   * this class. The two groups do not form matching pairs.
   */
  public static final int even_printer_unusing_normal = 2131231101;

  public static final int even_printer_unusing_selected = 2131231102;

  public static final int even_printer_unusing_selector = 2131231103;

  public static final int even_printer_using_selector = 2131231104;

  public static final int even_red_btn_normal = 2131231105;

  public static final int even_red_btn_selected = 2131231106;

  public static final int even_red_btn_selector = 2131231107;

  public static final int even_red_btx_selector = 2131231108;

  public static final int even_sidebar_bg_layerlist = 2131231109;

  public static final int even_tabheader_bg_layerlist = 2131231110;

  public static final int even_text_btn_normal_shape = 2131231111;

  public static final int even_text_btn_selected = 2131231112;

  public static final int even_text_btn_selector = 2131231113;

  public static final int even_text_btx_selector = 2131231114;

  public static final int even_title_back_selector = 2131231115;

  public static final int even_title_cancel_btnbg_normal_shape = 2131231116;

  public static final int even_title_cancel_btnbg_selected_shape = 2131231117;

  public static final int even_title_cancel_btnbg_selector = 2131231118;

  public static final int even_title_cancel_btntx_selector = 2131231119;

  public static final int even_title_complete_btnbg_normal_shape = 2131231120;

  public static final int even_title_complete_btnbg_selected_shape = 2131231121;

  public static final int even_title_complete_btnbg_selector = 2131231122;

  public static final int even_title_edit_btnbg_normal_shape = 2131231123;

  public static final int even_title_edit_btnbg_selected_shape = 2131231124;

  public static final int even_title_edit_btnbg_selector = 2131231125;

  public static final int even_title_edit_btntx_selector = 2131231126;

  public static final int even_title_left_menu_icon_layerlist = 2131231127;

  public static final int even_title_overall_search_btn_normal_shape = 2131231128;

  public static final int even_title_overall_search_btn_selected_shape = 2131231129;

  public static final int even_title_overall_search_btn_selector = 2131231130;

  public static final int even_title_overall_search_btx_selector = 2131231131;

  public static final int even_title_text_selector = 2131231132;

  public static final int even_top_panel_bg_shape = 2131231133;

  public static final int even_tryagain_btnbg_normal_shape = 2131231134;

  public static final int even_tryagain_btnbg_pressed_shape = 2131231135;

  public static final int even_tryagain_btnbg_selector = 2131231136;

  public static final int even_tryagain_btntx_selector = 2131231137;

  /**
   * even_voice_play_anim (2131231138) and even_voice_play_btn_selector (2131231139) close the
   * even_ run. female_icon follows at 2131231140, which is the next integer after the run's last
   * value.
   */
  public static final int even_voice_play_anim = 2131231138;

  public static final int even_voice_play_btn_selector = 2131231139;

  /**
   * female_icon is 2131231140, while male_icon is 2131231357, 217 apart. A choice between them by
   * gender must name both fields. white_gender_female and white_gender_male, by contrast, are
   * adjacent at 2131231942 and 2131231943.
   */
  public static final int female_icon = 2131231140;

  /**
   * find_icon_n is 2131231140 + n for n from 1 to 7, giving 2131231141 to 2131231147. For n = 8
   * the formula reaches 2131231148, which is find_service_icon, so n must stay within 1 to 7.
   */
  public static final int find_icon_1 = 2131231141;

  public static final int find_icon_2 = 2131231142;

  public static final int find_icon_3 = 2131231143;

  public static final int find_icon_4 = 2131231144;

  public static final int find_icon_5 = 2131231145;

  public static final int find_icon_6 = 2131231146;

  public static final int find_icon_7 = 2131231147;

  public static final int find_service_icon = 2131231148;

  public static final int for_the_material_icon = 2131231149;

  public static final int function_add_icon = 2131231150;

  public static final int function_remove_icon = 2131231151;

  public static final int fuwuzhong_circle_bg = 2131231152;

  public static final int gender_bg = 2131231153;

  public static final int general_icon = 2131231154;

  public static final int gray_blur_btn_bg = 2131231155;

  public static final int gray_frame_btn_selector = 2131231156;

  public static final int gray_text_btn_selector = 2131231157;

  public static final int green_circle_bg = 2131231158;

  public static final int green_line_view = 2131231159;

  public static final int grey_big_divider = 2131231160;

  public static final int grey_btn_selector = 2131231161;

  public static final int grey_check_false = 2131231162;

  public static final int grey_circle_bg = 2131231163;

  public static final int grey_corner_btn_selector = 2131231164;

  public static final int grey_rectangle_bg = 2131231165;

  /**
   * guide_n is 2131231165 + n for n from 1 to 3. guide_page_next directly follows at 2131231169,
   * so a loop that runs one step past guide_3 picks up that entry instead of a fourth guide page.
   */
  public static final int guide_1 = 2131231166;

  public static final int guide_2 = 2131231167;

  public static final int guide_3 = 2131231168;

  public static final int guide_page_next = 2131231169;

  public static final int head_photo_preview_circle_mask = 2131231170;

  public static final int help_icon = 2131231171;

  public static final int help_icon2 = 2131231172;

  /**
   * Starts fourteen ic_ names, from 2131231173 to 2131231186. All of them sort before every icon_
   * name because '_' (95) is below 'o' (111). ic_launcher is 2131231183; 2131231183 − 2131230726 =
   * 457, so it is the 458th field.
   */
  public static final int ic_back = 2131231173;

  public static final int ic_camera = 2131231174;

  public static final int ic_check = 2131231175;

  public static final int ic_citypicker_bar_back = 2131231176;

  public static final int ic_citypicker_custome = 2131231177;

  public static final int ic_citypicker_ios = 2131231178;

  public static final int ic_citypicker_jingdong = 2131231179;

  public static final int ic_citypicker_onecity = 2131231180;

  public static final int ic_citypicker_three_city = 2131231181;

  public static final int ic_close = 2131231182;

  public static final int ic_launcher = 2131231183;

  public static final int ic_launcher_background = 2131231184;

  public static final int ic_media_item_nor = 2131231185;

  public static final int ic_media_item_sel = 2131231186;

  /**
   * Starts 114 names with the icon_ prefix, from 2131231187 to 2131231300. (2131231300 −
   * 2131231187) + 1 = 114. The count does not include iconfont_downgrey, which follows the run.
   */
  public static final int icon_add_friend = 2131231187;

  public static final int icon_add_pic_vip = 2131231188;

  public static final int icon_agree = 2131231189;

  public static final int icon_alarm_s = 2131231190;

  public static final int icon_alert_delay = 2131231191;

  public static final int icon_alert_finish = 2131231192;

  public static final int icon_alert_ignore = 2131231193;

  public static final int icon_approval = 2131231194;

  public static final int icon_booking = 2131231195;

  public static final int icon_btn_add_pic = 2131231196;

  public static final int icon_business_stat = 2131231197;

  public static final int icon_call = 2131231198;

  public static final int icon_call_blue = 2131231199;

  public static final int icon_call_salesman = 2131231200;

  public static final int icon_call_white = 2131231201;

  /**
   * icon_camera2 sorts before icon_camera_inside because '2' is below '_'. The inside and outside
   * icons each have a _selected form equal to the plain value plus 1: 2131231203 and 2131231204,
   * then 2131231205 and 2131231206.
   */
  public static final int icon_camera2 = 2131231202;

  public static final int icon_camera_inside = 2131231203;

  public static final int icon_camera_inside_selected = 2131231204;

  public static final int icon_camera_outside = 2131231205;

  public static final int icon_camera_outside_selected = 2131231206;

  public static final int icon_car_info = 2131231207;

  public static final int icon_client = 2131231208;

  public static final int icon_client_company = 2131231209;

  public static final int icon_client_person = 2131231210;

  public static final int icon_close = 2131231211;

  public static final int icon_delete = 2131231212;

  public static final int icon_delete2 = 2131231213;

  public static final int icon_delete_black = 2131231214;

  public static final int icon_filter = 2131231215;

  public static final int icon_forum = 2131231216;

  public static final int icon_friends = 2131231217;

  public static final int icon_goods_manage2 = 2131231218;

  public static final int icon_guide = 2131231219;

  public static final int icon_handin = 2131231220;

  public static final int icon_has_booking = 2131231221;

  public static final int icon_history = 2131231222;

  public static final int icon_home_selected = 2131231223;

  public static final int icon_insurance = 2131231224;

  public static final int icon_invite = 2131231225;

  public static final int icon_kefu = 2131231226;

  public static final int icon_kefu2 = 2131231227;

  public static final int icon_light_off = 2131231228;

  public static final int icon_light_on = 2131231229;

  public static final int icon_location_white = 2131231230;

  public static final int icon_login_account = 2131231231;

  public static final int icon_login_pwd = 2131231232;

  /**
   * The six main tabs alternate select and unselect forms. Tab n's select icon is 2131231233 + 2(n
   * − 1), and its unselect icon is that value plus 1. For n = 6 this gives 2131231243 and
   * 2131231244, the last two of the twelve.
   */
  public static final int icon_main_tab_01_select = 2131231233;

  public static final int icon_main_tab_01_unselect = 2131231234;

  public static final int icon_main_tab_02_select = 2131231235;

  public static final int icon_main_tab_02_unselect = 2131231236;

  public static final int icon_main_tab_03_select = 2131231237;

  public static final int icon_main_tab_03_unselect = 2131231238;

  public static final int icon_main_tab_04_select = 2131231239;

  public static final int icon_main_tab_04_unselect = 2131231240;

  public static final int icon_main_tab_05_select = 2131231241;

  public static final int icon_main_tab_05_unselect = 2131231242;

  public static final int icon_main_tab_06_select = 2131231243;

  public static final int icon_main_tab_06_unselect = 2131231244;

  public static final int icon_maintenance = 2131231245;

  public static final int icon_mall_index_top = 2131231246;

  public static final int icon_member_card = 2131231247;

  public static final int icon_member_card_xingainian = 2131231248;

  public static final int icon_more_vertical = 2131231249;

  public static final int icon_navigation_at_selector = 2131231250;

  public static final int icon_navigation_home_selector = 2131231251;

  public static final int icon_online_customer_service = 2131231252;

  public static final int icon_other_income_expense = 2131231253;

  public static final int icon_pause = 2131231254;

  public static final int icon_pay_success = 2131231255;

  public static final int icon_performance = 2131231256;

  public static final int icon_phone_call = 2131231257;

  public static final int icon_pic_download = 2131231258;

  public static final int icon_pic_more = 2131231259;

  public static final int icon_pin = 2131231260;

  public static final int icon_play = 2131231261;

  public static final int icon_point_left = 2131231262;

  public static final int icon_point_right = 2131231263;

  /**
   * The add and reduce controls each have normal, press and selector forms, in that order. The
   * reduce trio (2131231268 to 2131231270) is therefore the add trio (2131231265 to 2131231267)
   * plus 3. icon_reception itself sits just before them at 2131231264.
   */
  public static final int icon_reception = 2131231264;

  public static final int icon_reception_add_normal = 2131231265;

  public static final int icon_reception_add_press = 2131231266;

  public static final int icon_reception_add_selector = 2131231267;

  public static final int icon_reception_reduce_normal = 2131231268;

  public static final int icon_reception_reduce_press = 2131231269;

  public static final int icon_reception_reduce_selector = 2131231270;

  public static final int icon_refresh = 2131231271;

  public static final int icon_refuse = 2131231272;

  public static final int icon_remark = 2131231273;

  public static final int icon_reminder = 2131231274;

  public static final int icon_rescue = 2131231275;

  public static final int icon_save = 2131231276;

  public static final int icon_scan = 2131231277;

  public static final int icon_scanning = 2131231278;

  public static final int icon_service_manage = 2131231279;

  public static final int icon_setting = 2131231280;

  public static final int icon_share = 2131231281;

  public static final int icon_share2 = 2131231282;

  public static final int icon_share_grey = 2131231283;

  public static final int icon_share_link = 2131231284;

  public static final int icon_share_qrcode = 2131231285;

  public static final int icon_sms = 2131231286;

  public static final int icon_stock = 2131231287;

  public static final int icon_store = 2131231288;

  public static final int icon_task = 2131231289;

  public static final int icon_tip = 2131231290;

  public static final int icon_triangle_up = 2131231291;

  public static final int icon_tx01 = 2131231292;

  public static final int icon_tx02 = 2131231293;

  public static final int icon_tx03 = 2131231294;

  public static final int icon_un_paid = 2131231295;

  public static final int icon_unpurchase = 2131231296;

  public static final int icon_vin = 2131231297;

  public static final int icon_vin_config = 2131231298;

  public static final int icon_weibao_ziliao_xingainian = 2131231299;

  public static final int icon_wx = 2131231300;

  /**
   * Sorts after every icon_ name because '_' (95) is below 'f' (102). That is why it directly
   * follows icon_wx, holding 2131231301 against 2131231300.
   */
  public static final int iconfont_downgrey = 2131231301;

  public static final int incoming_call_bg = 2131231302;

  public static final int increased_amount = 2131231303;

  /**
   * indicator2 and indicator3 (2131231304 and 2131231305) sort before the indicator_ names because
   * digits come before '_'. indicator_selected2 and indicator_selected3 are 2131231309 and
   * 2131231310, so each selected form is its plain form plus 5.
   */
  public static final int indicator2 = 2131231304;

  public static final int indicator3 = 2131231305;

  public static final int indicator_arrow = 2131231306;

  public static final int indicator_bg_bottom = 2131231307;

  public static final int indicator_bg_top = 2131231308;

  public static final int indicator_selected2 = 2131231309;

  public static final int indicator_selected3 = 2131231310;

  public static final int input_close = 2131231311;

  public static final int input_suggest_bg = 2131231312;

  public static final int install_bg = 2131231313;

  public static final int install_icon = 2131231314;

  public static final int into_warehouse_icon = 2131231315;

  public static final int invalid_circle_bg = 2131231316;

  public static final int invalid_icon = 2131231317;

  /**
   * Six inventory_ names are consecutive, from 2131231318 to 2131231323. They sort by the word
   * after the prefix, so the order follows spelling rather than any grouping of purpose.
   */
  public static final int inventory_aad_taking_bill = 2131231318;

  public static final int inventory_overview_icon = 2131231319;

  public static final int inventory_room_manager_icon = 2131231320;

  public static final int inventory_statistics_icon = 2131231321;

  public static final int inventory_supplier_manager_icon = 2131231322;

  public static final int inventory_warning_icon = 2131231323;

  public static final int is_setting = 2131231324;

  public static final int item_click_selector = 2131231325;

  public static final int item_delete_normal_icon = 2131231326;

  public static final int item_delete_normal_icon2 = 2131231327;

  public static final int job_circle_bg = 2131231328;

  public static final int job_icon = 2131231329;

  public static final int key_grey_rectangle = 2131231330;

  public static final int key_press_selector = 2131231331;

  public static final int key_selector = 2131231332;

  /**
   * Starts fourteen lck_ names, from 2131231333 to 2131231346. (2131231346 − 2131231333) + 1 = 14,
   * and all of them sit together because no other name begins with lck.
   */
  public static final int lck_default_frame_bg_shape = 2131231333;

  public static final int lck_information_button_bg_nomal_shape = 2131231334;

  public static final int lck_information_button_bg_selected_shape = 2131231335;

  public static final int lck_information_button_bg_selector = 2131231336;

  public static final int lck_iten_printer = 2131231337;

  /**
   * off_shape sorts before on_shape because 'f' (102) is below 'n' (110). The off, on and selector
   * forms hold 2131231338, 2131231339 and 2131231340, so the on form is the off form plus 1.
   */
  public static final int lck_printer_bg_round_0_off_shape = 2131231338;

  public static final int lck_printer_bg_round_0_on_shape = 2131231339;

  public static final int lck_printer_bg_round_0_selector = 2131231340;

  public static final int lck_printer_button_bg_nomal_shape = 2131231341;

  public static final int lck_printer_button_bg_selected_shape = 2131231342;

  public static final int lck_printer_button_bg_selector = 2131231343;

  public static final int lck_printer_test_button_bg_off_shape = 2131231344;

  public static final int lck_printer_test_button_bg_on_d_shape = 2131231345;

  public static final int lck_printer_test_button_bg_selector = 2131231346;

  public static final int line_divider = 2131231347;

  public static final int line_one_shape = 2131231348;

  public static final int line_two_shape = 2131231349;

  public static final int list_item_bg_selector = 2131231350;

  public static final int list_item_selector = 2131231351;

  /**
   * The only loading_ name, so there is no numbered sequence after _01. The next field, location,
   * is 2131231353, and adding 1 to this value therefore does not reach a second loading frame.
   */
  public static final int loading_01 = 2131231352;

  public static final int location = 2131231353;

  public static final int location_tip_bg = 2131231354;

  public static final int main_tab_item_bg_selector = 2131231355;

  public static final int maintenance_bg_item = 2131231356;

  /**
   * male_icon is 2131231357, 217 above female_icon at 2131231140. The distance comes from the
   * names between them and carries no meaning of its own.
   */
  public static final int male_icon = 2131231357;

  public static final int map_pin = 2131231358;

  public static final int marker_info_bg = 2131231359;

  /**
   * Starts ten member_ names, from 2131231360 to 2131231369. member_down_arrow (2131231365) and
   * member_up_arrow (2131231369) are 4 apart, so a toggle between them must name both fields
   * rather than add 1.
   */
  public static final int member_add_amount_icon = 2131231360;

  public static final int member_bussiness_icon = 2131231361;

  public static final int member_consume_amount = 2131231362;

  public static final int member_corner_bg = 2131231363;

  public static final int member_corner_gray_bg = 2131231364;

  public static final int member_down_arrow = 2131231365;

  public static final int member_icon = 2131231366;

  public static final int member_icon2 = 2131231367;

  public static final int member_total_amount_icon = 2131231368;

  public static final int member_up_arrow = 2131231369;

  /**
   * The audio and video entries each have normal, pressed and selector forms, in that order. The
   * video trio (2131231373 to 2131231375) is the audio trio (2131231370 to 2131231372) plus 3.
   */
  public static final int message_plus_audio_chat_normal = 2131231370;

  public static final int message_plus_audio_chat_pressed = 2131231371;

  public static final int message_plus_audio_chat_selector = 2131231372;

  public static final int message_plus_video_chat_normal = 2131231373;

  public static final int message_plus_video_chat_pressed = 2131231374;

  public static final int message_plus_video_chat_selector = 2131231375;

  public static final int more_btn_selector = 2131231376;

  public static final int more_function_icon = 2131231377;

  public static final int navigation_empty_icon = 2131231378;

  /**
   * Starts 193 names with the nim_ prefix, the largest prefix group here, from 2131231379 to
   * 2131231571. (2131231571 − 2131231379) + 1 = 193.
   */
  public static final int nim_actionbar_black_bg = 2131231379;

  public static final int nim_actionbar_dark_back_icon = 2131231380;

  public static final int nim_actionbar_dark_logo_icon = 2131231381;

  public static final int nim_actionbar_nest_dark_logo = 2131231382;

  public static final int nim_actionbar_search_dark_icon = 2131231383;

  public static final int nim_actionbar_white_back_icon = 2131231384;

  public static final int nim_admin_icon = 2131231385;

  public static final int nim_align_bottom_green_btn_selector = 2131231386;

  public static final int nim_arrow_right = 2131231387;

  /**
   * The left animation name is followed by left_1 to left_3, so left_n is 2131231388 + n. The
   * right names repeat the pattern 4 higher: right_n is 2131231392 + n. For example, right_1 is
   * 2131231393 = 2131231389 + 4.
   */
  public static final int nim_audio_animation_list_left = 2131231388;

  public static final int nim_audio_animation_list_left_1 = 2131231389;

  public static final int nim_audio_animation_list_left_2 = 2131231390;

  public static final int nim_audio_animation_list_left_3 = 2131231391;

  public static final int nim_audio_animation_list_right = 2131231392;

  public static final int nim_audio_animation_list_right_1 = 2131231393;

  public static final int nim_audio_animation_list_right_2 = 2131231394;

  public static final int nim_audio_animation_list_right_3 = 2131231395;

  public static final int nim_avatar_default = 2131231396;

  public static final int nim_avatar_group = 2131231397;

  public static final int nim_bg_edittext_rectangle = 2131231398;

  public static final int nim_bg_edittext_rectangle_focused = 2131231399;

  public static final int nim_bg_edittext_rectangle_normal = 2131231400;

  public static final int nim_bg_message_tip = 2131231401;

  public static final int nim_blue_edit_text_bg = 2131231402;

  public static final int nim_bottom_divider_match_parent_selector = 2131231403;

  public static final int nim_cameras = 2131231404;

  public static final int nim_cameras_hover = 2131231405;

  public static final int nim_cameras_selector = 2131231406;

  public static final int nim_cancel_record_red_bg = 2131231407;

  public static final int nim_chatroom_robot_link_view_press_round = 2131231408;

  public static final int nim_chatroom_robot_link_view_round = 2131231409;

  public static final int nim_chatroom_robot_link_view_selector = 2131231410;

  public static final int nim_checkbox_not_checked = 2131231411;

  public static final int nim_contact_checkbox_checked_green = 2131231412;

  public static final int nim_contact_checkbox_checked_grey = 2131231413;

  public static final int nim_contact_checkbox_unchecked = 2131231414;

  public static final int nim_contact_hit_letter_bg = 2131231415;

  public static final int nim_contact_letter_view_hit_point = 2131231416;

  public static final int nim_contact_list_item_selecter = 2131231417;

  public static final int nim_contact_select_dot_avatar = 2131231418;

  public static final int nim_default_img = 2131231419;

  public static final int nim_default_img_failed = 2131231420;

  public static final int nim_dialog_toast_bg = 2131231421;

  public static final int nim_easy_edit_text_dialog_bg = 2131231422;

  public static final int nim_emoji_ck_bg = 2131231423;

  public static final int nim_emoji_del = 2131231424;

  public static final int nim_emoji_icon = 2131231425;

  public static final int nim_emoji_icon_inactive = 2131231426;

  public static final int nim_emoji_item_selector = 2131231427;

  /**
   * The numbered frames sort by spelling, not by number: five is 2131231429, four 2131231430, one
   * 2131231431, three 2131231432 and two 2131231433. Code that plays them in numeric order must
   * list each field by name; stepping by value visits them in alphabetical order instead.
   */
  public static final int nim_explosion = 2131231428;

  public static final int nim_explosion_five = 2131231429;

  public static final int nim_explosion_four = 2131231430;

  public static final int nim_explosion_one = 2131231431;

  public static final int nim_explosion_three = 2131231432;

  public static final int nim_explosion_two = 2131231433;

  public static final int nim_g_download_progress_bar = 2131231434;

  public static final int nim_g_download_progress_bar_bg = 2131231435;

  public static final int nim_g_ic_failed_small = 2131231436;

  public static final int nim_g_image_preview_white_btn_selecter = 2131231437;

  public static final int nim_g_unread_badge = 2131231438;

  public static final int nim_gray_edit_text_bg = 2131231439;

  public static final int nim_grey_delete_icon = 2131231440;

  public static final int nim_ic_actionbar_robot_info = 2131231441;

  public static final int nim_ic_failed = 2131231442;

  /**
   * The menu icon has normal, pressed and selector forms at 2131231443, 2131231444 and 2131231445.
   * The same three-part order appears for many nim_ controls below, because "normal" sorts before
   * "pressed", and "pressed" sorts before "selector".
   */
  public static final int nim_ic_menu_normal = 2131231443;

  public static final int nim_ic_menu_pressed = 2131231444;

  public static final int nim_ic_menu_selector = 2131231445;

  public static final int nim_ic_message_actionbar_p2p_add = 2131231446;

  public static final int nim_ic_message_actionbar_team = 2131231447;

  public static final int nim_ic_messge_history = 2131231448;

  public static final int nim_ic_trans_fail = 2131231449;

  public static final int nim_icon_download_pause = 2131231450;

  public static final int nim_icon_download_resume = 2131231451;

  public static final int nim_icon_edit_delete = 2131231452;

  public static final int nim_icon_reddot = 2131231453;

  public static final int nim_image_default = 2131231454;

  public static final int nim_image_download_failed = 2131231455;

  public static final int nim_list_item_bg_selecter = 2131231456;

  public static final int nim_list_item_selector = 2131231457;

  public static final int nim_loading_small_white = 2131231458;

  public static final int nim_location_bk = 2131231459;

  public static final int nim_main_tab_new_message_notify = 2131231460;

  public static final int nim_master_icon = 2131231461;

  public static final int nim_message_activity_top_tip = 2131231462;

  public static final int nim_message_audio_playing_left_blue_bg = 2131231463;

  public static final int nim_message_audio_playing_right_blue_bg = 2131231464;

  public static final int nim_message_button_bottom_add_selector = 2131231465;

  public static final int nim_message_button_bottom_audio_selector = 2131231466;

  public static final int nim_message_button_bottom_emoji_selector = 2131231467;

  public static final int nim_message_button_bottom_send_selector = 2131231468;

  public static final int nim_message_button_bottom_text_selector = 2131231469;

  /**
   * The edittext_box, emotion, keyboard and plus inputs each come as a pair in which the _pressed
   * form is the plain value plus 1. Those pairs are 2131231470/471, 472/473, 474/475 and 476/477.
   * The send and voice pairs use _normal and _pressed names at 478/479 and 480/481.
   */
  public static final int nim_message_input_edittext_box = 2131231470;

  public static final int nim_message_input_edittext_box_pressed = 2131231471;

  public static final int nim_message_input_emotion = 2131231472;

  public static final int nim_message_input_emotion_pressed = 2131231473;

  public static final int nim_message_input_keyboard = 2131231474;

  public static final int nim_message_input_keyboard_pressed = 2131231475;

  public static final int nim_message_input_plus = 2131231476;

  public static final int nim_message_input_plus_pressed = 2131231477;

  public static final int nim_message_input_send_normal = 2131231478;

  public static final int nim_message_input_send_pressed = 2131231479;

  public static final int nim_message_input_voice_normal = 2131231480;

  public static final int nim_message_input_voice_pressed = 2131231481;

  public static final int nim_message_item_left_selector = 2131231482;

  public static final int nim_message_item_right_selector = 2131231483;

  public static final int nim_message_item_round_bg = 2131231484;

  public static final int nim_message_left_white_bg = 2131231485;

  public static final int nim_message_left_white_bg_pressed = 2131231486;

  /**
   * The location, photo and video extras each have normal, pressed and selector forms. They hold
   * 2131231487 to 2131231489, 2131231490 to 2131231492 and 2131231493 to 2131231495, so each trio
   * is 3 above the one before it.
   */
  public static final int nim_message_plus_location_normal = 2131231487;

  public static final int nim_message_plus_location_pressed = 2131231488;

  public static final int nim_message_plus_location_selector = 2131231489;

  public static final int nim_message_plus_photo_normal = 2131231490;

  public static final int nim_message_plus_photo_pressed = 2131231491;

  public static final int nim_message_plus_photo_selector = 2131231492;

  public static final int nim_message_plus_video_normal = 2131231493;

  public static final int nim_message_plus_video_pressed = 2131231494;

  public static final int nim_message_plus_video_selector = 2131231495;

  public static final int nim_message_right_blue_bg = 2131231496;

  public static final int nim_message_right_blue_bg_pressed = 2131231497;

  public static final int nim_message_unread_news_icon_normal = 2131231498;

  public static final int nim_message_unread_news_icon_pressed = 2131231499;

  public static final int nim_message_unread_news_icon_selector = 2131231500;

  public static final int nim_message_view_bottom = 2131231501;

  public static final int nim_messages_list_empty_bg = 2131231502;

  /**
   * selected sorts before unselected because 's' (115) is below 'u' (117). That puts them at
   * 2131231503 and 2131231504, so the unselected form is the selected form plus 1.
   */
  public static final int nim_moon_page_selected = 2131231503;

  public static final int nim_moon_page_unselected = 2131231504;

  public static final int nim_music_icon_play = 2131231505;

  public static final int nim_new_message_notify = 2131231506;

  public static final int nim_nim_action_bar_button_selector = 2131231507;

  public static final int nim_picker_image_normal = 2131231508;

  public static final int nim_picker_image_selected = 2131231509;

  public static final int nim_picker_orignal_checked = 2131231510;

  public static final int nim_picker_orignal_normal = 2131231511;

  public static final int nim_picker_preview_btn_selector = 2131231512;

  public static final int nim_picker_preview_disable = 2131231513;

  public static final int nim_picker_preview_normal = 2131231514;

  public static final int nim_picker_preview_pressed = 2131231515;

  public static final int nim_picker_preview_unselected = 2131231516;

  public static final int nim_play_btn_select = 2131231517;

  public static final int nim_popup_menu_bg = 2131231518;

  public static final int nim_popup_menu_item_black_selector = 2131231519;

  public static final int nim_popup_menu_item_selector = 2131231520;

  public static final int nim_portrait_mask_round = 2131231521;

  public static final int nim_portrait_mask_square = 2131231522;

  public static final int nim_progress_bar_background = 2131231523;

  public static final int nim_progress_bar_foreground = 2131231524;

  public static final int nim_progress_small_white = 2131231525;

  public static final int nim_recent_contact_ic_sending = 2131231526;

  public static final int nim_recent_contact_sticky_selecter = 2131231527;

  public static final int nim_record_start = 2131231528;

  public static final int nim_record_video = 2131231529;

  public static final int nim_red_round_button = 2131231530;

  public static final int nim_red_round_button_pressed = 2131231531;

  public static final int nim_red_round_button_selector = 2131231532;

  public static final int nim_robot_link_view_bg = 2131231533;

  public static final int nim_robot_link_view_press_bg = 2131231534;

  public static final int nim_robot_link_view_press_round = 2131231535;

  public static final int nim_robot_link_view_round = 2131231536;

  public static final int nim_robot_link_view_selector = 2131231537;

  public static final int nim_sample_footer_loading = 2131231538;

  public static final int nim_sample_footer_loading_progress = 2131231539;

  public static final int nim_scrollbar_handle_holo_dark = 2131231540;

  public static final int nim_semitransparency_selector = 2131231541;

  /**
   * The plain toggle name sorts first, then _off, then _on, at 2131231542, 2131231543 and
   * 2131231544. Choosing by a boolean state needs the two suffixed names, and on is off plus 1.
   */
  public static final int nim_slide_toggle = 2131231542;

  public static final int nim_slide_toggle_off = 2131231543;

  public static final int nim_slide_toggle_on = 2131231544;

  public static final int nim_sticker_button_background_normal_layer_list = 2131231545;

  public static final int nim_sticker_button_background_pressed_layer_list = 2131231546;

  public static final int nim_team_admin_icon = 2131231547;

  public static final int nim_team_create_btn = 2131231548;

  public static final int nim_team_create_btn_pressed = 2131231549;

  /**
   * The add and delete members each have normal, pressed and selector forms. The delete trio
   * (2131231554 to 2131231556) is the add trio (2131231551 to 2131231553) plus 3.
   * nim_team_member_item_delete_icon follows at 2131231557.
   */
  public static final int nim_team_create_btn_selector = 2131231550;

  public static final int nim_team_member_add_normal = 2131231551;

  public static final int nim_team_member_add_pressed = 2131231552;

  public static final int nim_team_member_add_selector = 2131231553;

  public static final int nim_team_member_delete_normal = 2131231554;

  public static final int nim_team_member_delete_pressed = 2131231555;

  public static final int nim_team_member_delete_selector = 2131231556;

  public static final int nim_team_member_item_delete_icon = 2131231557;

  public static final int nim_team_owner_icon = 2131231558;

  public static final int nim_touch_bg = 2131231559;

  public static final int nim_unsupport_mime_type = 2131231560;

  public static final int nim_video_capture_start_btn = 2131231561;

  public static final int nim_video_capture_stop_btn = 2131231562;

  public static final int nim_video_play_icon = 2131231563;

  public static final int nim_video_play_icon_pressed = 2131231564;

  public static final int nim_video_play_icon_selector = 2131231565;

  public static final int nim_view_pager_indicator_selector = 2131231566;

  public static final int nim_watch_video_download_progress_background = 2131231567;

  public static final int nim_watch_video_download_progress_foreground = 2131231568;

  public static final int nim_white_round_button = 2131231569;

  public static final int nim_white_round_button_pressed = 2131231570;

  /**
   * Last nim_ entry, at 2131231571. no_content follows at 2131231572; it sorts after every nim_
   * name because 'm' (109) is below 'o' (111).
   */
  public static final int nim_white_round_button_selector = 2131231571;

  public static final int no_content = 2131231572;

  public static final int normal_service_corner_blue_no_solid_bg = 2131231573;

  public static final int normal_service_corner_blue_solid_bg = 2131231574;

  /**
   * Starts eleven notification_ names, from 2131231575 to 2131231585.
   * notify_panel_notification_icon_bg follows at 2131231586, because "notification" sorts before
   * "notify" ('i' is below 'y').
   */
  public static final int notification_action_background = 2131231575;

  public static final int notification_bg = 2131231576;

  public static final int notification_bg_low = 2131231577;

  public static final int notification_bg_low_normal = 2131231578;

  public static final int notification_bg_low_pressed = 2131231579;

  public static final int notification_bg_normal = 2131231580;

  public static final int notification_bg_normal_pressed = 2131231581;

  public static final int notification_icon_background = 2131231582;

  public static final int notification_template_icon_bg = 2131231583;

  public static final int notification_template_icon_low_bg = 2131231584;

  public static final int notification_tile_bg = 2131231585;

  public static final int notify_panel_notification_icon_bg = 2131231586;

  public static final int offline_icon = 2131231587;

  public static final int old_bill_icon = 2131231588;

  public static final int online_icon = 2131231589;

  public static final int open_more = 2131231590;

  public static final int orange_circle_img = 2131231591;

  public static final int orangle_corner_bg = 2131231592;

  public static final int other_procurement_icon = 2131231593;

  public static final int other_warehouse_icon = 2131231594;

  public static final int out_record_icon = 2131231595;

  public static final int pass_icon = 2131231596;

  public static final int pay_success_icon = 2131231597;

  public static final int pending_storage_icon = 2131231598;

  public static final int percent_icon = 2131231599;

  public static final int performance_bg_icon = 2131231600;

  public static final int performance_month_icon1 = 2131231601;

  public static final int performance_month_icon2 = 2131231602;

  public static final int permission_blue_text_btn_selector = 2131231603;

  public static final int permission_common_btn_selector = 2131231604;

  public static final int permission_dialog_bg_shape = 2131231605;

  public static final int personal_performance_icon = 2131231606;

  public static final int picture_icon = 2131231607;

  public static final int pin = 2131231608;

  public static final int progress_animation = 2131231609;

  public static final int progress_animation_dialog = 2131231610;

  /**
   * progressbar1 to progressbar8 hold 2131231611 to 2131231618, so progressbarN is 2131231610 + N.
   * The underscore forms that follow are each 8 higher: progressbar_1 is 2131231619 = 2131231611 +
   * 8.
   */
  public static final int progressbar1 = 2131231611;

  public static final int progressbar2 = 2131231612;

  public static final int progressbar3 = 2131231613;

  public static final int progressbar4 = 2131231614;

  public static final int progressbar5 = 2131231615;

  public static final int progressbar6 = 2131231616;

  public static final int progressbar7 = 2131231617;

  public static final int progressbar8 = 2131231618;

  public static final int progressbar_1 = 2131231619;

  public static final int progressbar_2 = 2131231620;

  public static final int progressbar_3 = 2131231621;

  public static final int progressbar_4 = 2131231622;

  public static final int progressbar_5 = 2131231623;

  public static final int progressbar_6 = 2131231624;

  public static final int progressbar_7 = 2131231625;

  public static final int progressbar_8 = 2131231626;

  /**
   * Sorts after progressbar_8 because 'h' (104) is above '8' (56). It holds 2131231627, so a loop
   * over progressbar_1 to _8 must stop at 8 to avoid reaching this entry.
   */
  public static final int progressbar_horizontal = 2131231627;

  public static final int purchase_bill_state_bg = 2131231628;

  public static final int purchase_record_icon = 2131231629;

  public static final int purchase_returns_icon = 2131231630;

  public static final int qq_icon = 2131231631;

  public static final int radio_check_false = 2131231632;

  public static final int radio_check_true = 2131231633;

  /**
   * reception_detail_iconN is 2131231633 + N for N from 1 to 8, giving 2131231634 to 2131231641.
   * For N = 9 the formula reaches 2131231642, which is reception_record_bg.
   */
  public static final int reception_detail_icon1 = 2131231634;

  public static final int reception_detail_icon2 = 2131231635;

  public static final int reception_detail_icon3 = 2131231636;

  public static final int reception_detail_icon4 = 2131231637;

  public static final int reception_detail_icon5 = 2131231638;

  public static final int reception_detail_icon6 = 2131231639;

  public static final int reception_detail_icon7 = 2131231640;

  public static final int reception_detail_icon8 = 2131231641;

  public static final int reception_record_bg = 2131231642;

  /**
   * The four reception_state_ names are consecutive, from 2131231643 to 2131231646. They sort by
   * the word after the prefix, so their order reflects spelling only.
   */
  public static final int reception_state_blue = 2131231643;

  public static final int reception_state_grey = 2131231644;

  public static final int reception_state_qu_xiao = 2131231645;

  public static final int reception_state_ti_che = 2131231646;

  public static final int rectangle_white_bg = 2131231647;

  public static final int red_blur_btn_bg = 2131231648;

  public static final int red_circle_img = 2131231649;

  public static final int red_circle_img2 = 2131231650;

  public static final int red_circle_withe_bg = 2131231651;

  public static final int red_point_oval_bg = 2131231652;

  public static final int remind_icon = 2131231653;

  public static final int right_big_arrow = 2131231654;

  public static final int right_into = 2131231655;

  public static final int role_circle_bg = 2131231656;

  public static final int role_icon = 2131231657;

  public static final int round_progress_bar = 2131231658;

  public static final int row_item_divider = 2131231659;

  public static final int sale_online_rectangle_bg = 2131231660;

  public static final int scan_bottom = 2131231661;

  public static final int scan_create_icon = 2131231662;

  public static final int search_bar_icon_normal = 2131231663;

  public static final int search_icon = 2131231664;

  public static final int search_left_icon = 2131231665;

  /**
   * close sorts before open, giving 2131231666 and 2131231667. A visibility toggle can add 1 here
   * only because no other name sorts between the two.
   */
  public static final int see_pwd_close = 2131231666;

  public static final int see_pwd_open = 2131231667;

  public static final int sel_back_press = 2131231668;

  public static final int sel_grid_camera_bg = 2131231669;

  public static final int sel_media_item_checked = 2131231670;

  public static final int sel_top_ok = 2131231671;

  public static final int select_background = 2131231672;

  public static final int select_icon = 2131231673;

  public static final int selector_corner_radiobutton_bg = 2131231674;

  public static final int selector_pickerview_btn = 2131231675;

  public static final int selector_radiobutton_text_color = 2131231676;

  /**
   * setting_false (2131231677) and setting_true (2131231680) are 3 apart, because setting_icon and
   * setting_icon_unenable sort between them. A boolean choice therefore needs both names rather
   * than false plus 1.
   */
  public static final int setting_false = 2131231677;

  public static final int setting_icon = 2131231678;

  public static final int setting_icon_unenable = 2131231679;

  public static final int setting_true = 2131231680;

  public static final int sex_choose_selector = 2131231681;

  public static final int shape_bank_card = 2131231682;

  public static final int shape_bank_submit = 2131231683;

  public static final int shape_rectangle_dashed = 2131231684;

  public static final int share_icon = 2131231685;

  public static final int shop_plate_icon = 2131231686;

  public static final int shop_vin_icon = 2131231687;

  public static final int show_value_bg_left = 2131231688;

  public static final int show_value_bg_right = 2131231689;

  public static final int sidebar_background = 2131231690;

  public static final int sliding_back_shadow = 2131231691;

  public static final int small_black_normal_add = 2131231692;

  /**
   * Starts 41 names with the smssdk_ prefix, from 2131231693 to 2131231733. They sort after
   * small_black_normal_add because 'a' (97) is below 's' (115) in the third letter.
   */
  public static final int smssdk_arrow_right = 2131231693;

  public static final int smssdk_authorize_bottom_left_round_btn = 2131231694;

  public static final int smssdk_authorize_bottom_right_round_btn = 2131231695;

  public static final int smssdk_authorize_dialog_bg = 2131231696;

  public static final int smssdk_authorize_dialog_checkbox_bg_selector = 2131231697;

  public static final int smssdk_authorize_dot = 2131231698;

  public static final int smssdk_back_arrow = 2131231699;

  public static final int smssdk_back_arrow2 = 2131231700;

  public static final int smssdk_back_arrow_bitmap = 2131231701;

  public static final int smssdk_btn_disenable = 2131231702;

  public static final int smssdk_btn_enable = 2131231703;

  public static final int smssdk_btn_line_bg = 2131231704;

  public static final int smssdk_checkbox_bg_checked = 2131231705;

  public static final int smssdk_checkbox_bg_uncheck = 2131231706;

  public static final int smssdk_cl_divider = 2131231707;

  public static final int smssdk_clear_search = 2131231708;

  public static final int smssdk_conners_edittext_bg = 2131231709;

  public static final int smssdk_corners_bg = 2131231710;

  /**
   * smssdk_corners_bg, _nor and _pre hold 2131231710, 2131231711 and 2131231712. The plain name
   * comes first because it is a prefix of the other two.
   */
  public static final int smssdk_corners_bg_nor = 2131231711;

  public static final int smssdk_corners_bg_pre = 2131231712;

  public static final int smssdk_country_bg_selector = 2131231713;

  public static final int smssdk_country_group_scroll_down = 2131231714;

  public static final int smssdk_country_group_scroll_up = 2131231715;

  public static final int smssdk_cp_default_avatar = 2131231716;

  public static final int smssdk_default_avatar = 2131231717;

  public static final int smssdk_dialog_back = 2131231718;

  public static final int smssdk_dialog_bg = 2131231719;

  public static final int smssdk_dialog_btn_back = 2131231720;

  public static final int smssdk_dialog_btn_nor = 2131231721;

  public static final int smssdk_dialog_btn_pre = 2131231722;

  public static final int smssdk_edittext_bg_selector = 2131231723;

  public static final int smssdk_ic_popup_dialog_close = 2131231724;

  public static final int smssdk_input_bg_focus = 2131231725;

  public static final int smssdk_input_bg_normal = 2131231726;

  public static final int smssdk_input_bg_special_focus = 2131231727;

  public static final int smssdk_input_bg_special_normal = 2131231728;

  public static final int smssdk_nav_back = 2131231729;

  public static final int smssdk_phone = 2131231730;

  public static final int smssdk_popup_dialog_bg = 2131231731;

  public static final int smssdk_search = 2131231732;

  public static final int smssdk_search_icon = 2131231733;

  public static final int statistics_help_icon = 2131231734;

  public static final int tabheader_textcolor_selector = 2131231735;

  public static final int tel_icon = 2131231736;

  public static final int test_wheel_bg = 2131231737;

  public static final int text_bar_bg = 2131231738;

  public static final int text_indicator = 2131231739;

  public static final int text_rb_state = 2131231740;

  /**
   * title_add_icon sorts before titleback_normal and titleback_white because '_' (95) is below 'b'
   * (98). The three hold 2131231741, 2131231742 and 2131231743.
   */
  public static final int title_add_icon = 2131231741;

  public static final int titleback_normal = 2131231742;

  public static final int titleback_white = 2131231743;

  public static final int to_be_purchased_icon = 2131231744;

  public static final int to_purchase_circle_bg = 2131231745;

  /**
   * to_be_purchased_icon and to_purchase_circle_bg (2131231744 and 2131231745) come before
   * today_background at 2131231746 because '_' is below 'd'.
   */
  public static final int today_background = 2131231746;

  public static final int tooltip_frame_dark = 2131231747;

  public static final int tooltip_frame_light = 2131231748;

  public static final int tui_huo_dai_jie = 2131231749;

  public static final int tui_huo_ji_lu = 2131231750;

  /**
   * Starts 106 names with the udesk_ prefix, from 2131231751 to 2131231856. udesk_001 sorts first
   * because digits sort below letters.
   */
  public static final int udesk_001 = 2131231751;

  public static final int udesk_anim_progress = 2131231752;

  public static final int udesk_audio_tip = 2131231753;

  public static final int udesk_bg_commodity_link = 2131231754;

  public static final int udesk_bg_selected_frame_photos = 2131231755;

  public static final int udesk_camer_normal1 = 2131231756;

  public static final int udesk_cancle = 2131231757;

  public static final int udesk_cancle_audio = 2131231758;

  public static final int udesk_checkbox_selector = 2131231759;

  public static final int udesk_checkphoto_bg_select_false = 2131231760;

  public static final int udesk_checkphoto_bg_select_true = 2131231761;

  public static final int udesk_close = 2131231762;

  public static final int udesk_defalut_image_loading = 2131231763;

  public static final int udesk_defualt_failure = 2131231764;

  public static final int udesk_dlg_select_singlechoice_check_mark_light = 2131231765;

  public static final int udesk_event_bg = 2131231766;

  public static final int udesk_express_noraml_bg = 2131231767;

  public static final int udesk_express_pressed_bg = 2131231768;

  public static final int udesk_file_icon = 2131231769;

  public static final int udesk_helper_shape_bg = 2131231770;

  public static final int udesk_helpersearch_editext = 2131231771;

  public static final int udesk_ic_arrow = 2131231772;

  public static final int udesk_ic_cheat_add = 2131231773;

  public static final int udesk_ic_cheat_emo = 2131231774;

  public static final int udesk_ic_cheat_keyboard = 2131231775;

  public static final int udesk_ic_cheat_voice = 2131231776;

  public static final int udesk_ic_emoji_del = 2131231777;

  public static final int udesk_ic_placeholder = 2131231778;

  public static final int udesk_ic_search = 2131231779;

  public static final int udesk_im_default_agent_avatar = 2131231780;

  public static final int udesk_im_default_user_avatar = 2131231781;

  public static final int udesk_im_input_bg = 2131231782;

  public static final int udesk_im_item_bg_left = 2131231783;

  public static final int udesk_im_item_bg_right = 2131231784;

  public static final int udesk_im_record_left_default = 2131231785;

  /**
   * The left and right play frames are 5 apart for the same number. left_play1 is 2131231786 and
   * right_play1 is 2131231791; left_play2 is 2131231787 and right_play2 is 2131231792. The default
   * names and the play_left and play_right names sort between them.
   */
  public static final int udesk_im_record_left_play1 = 2131231786;

  public static final int udesk_im_record_left_play2 = 2131231787;

  public static final int udesk_im_record_play_left = 2131231788;

  public static final int udesk_im_record_play_right = 2131231789;

  public static final int udesk_im_record_right_default = 2131231790;

  public static final int udesk_im_record_right_play1 = 2131231791;

  public static final int udesk_im_record_right_play2 = 2131231792;

  public static final int udesk_im_retry = 2131231793;

  public static final int udesk_image_normal1 = 2131231794;

  public static final int udesk_image_placeholder = 2131231795;

  public static final int udesk_imgroup_bg_selector = 2131231796;

  public static final int udesk_location_normal = 2131231797;

  public static final int udesk_navigation_bg = 2131231798;

  public static final int udesk_offline_status = 2131231799;

  public static final int udesk_online_status = 2131231800;

  public static final int udesk_orgin_pressed = 2131231801;

  public static final int udesk_origin_normal = 2131231802;

  public static final int udesk_page_selected = 2131231803;

  public static final int udesk_page_unselected = 2131231804;

  public static final int udesk_photo_time_bg = 2131231805;

  public static final int udesk_pop_background = 2131231806;

  public static final int udesk_popvodieo_bg = 2131231807;

  public static final int udesk_progress_drawable = 2131231808;

  public static final int udesk_progressbar = 2131231809;

  public static final int udesk_puw_bg_corners = 2131231810;

  public static final int udesk_puw_bg_left_corners = 2131231811;

  public static final int udesk_puw_bg_left_false_corners = 2131231812;

  public static final int udesk_puw_bg_right_corners = 2131231813;

  public static final int udesk_puw_bg_right_false_corners = 2131231814;

  public static final int udesk_puw_bt_selecter_left = 2131231815;

  public static final int udesk_puw_bt_selecter_right = 2131231816;

  public static final int udesk_queue_status = 2131231817;

  public static final int udesk_radio_checkbox = 2131231818;

  public static final int udesk_radio_uncheckbox = 2131231819;

  public static final int udesk_record_button_normal = 2131231820;

  public static final int udesk_record_button_recoding = 2131231821;

  public static final int udesk_recorder = 2131231822;

  public static final int udesk_remark_bg = 2131231823;

  public static final int udesk_remark_tag_checked_bg = 2131231824;

  public static final int udesk_remark_tag_uncheck_bg = 2131231825;

  public static final int udesk_select_picture_icon = 2131231826;

  public static final int udesk_selector_common_item = 2131231827;

  public static final int udesk_selector_edit_focus = 2131231828;

  public static final int udesk_selector_view_pager_indicator = 2131231829;

  public static final int udesk_send_msg_bg = 2131231830;

  public static final int udesk_shape_bottom_gray = 2131231831;

  public static final int udesk_shape_bottom_green = 2131231832;

  public static final int udesk_shape_oval = 2131231833;

  public static final int udesk_shape_session_btn_voice_normal = 2131231834;

  public static final int udesk_shape_session_btn_voice_press = 2131231835;

  public static final int udesk_shape_tab_normal = 2131231836;

  public static final int udesk_shape_tab_press = 2131231837;

  /**
   * off sorts before on, so udesk_star_off is 2131231838 and udesk_star_on is 2131231839, one
   * apart. A star drawn for a rating can add 1 to the off value only while this pair stays
   * adjacent.
   */
  public static final int udesk_star_off = 2131231838;

  public static final int udesk_star_on = 2131231839;

  public static final int udesk_struct_bg = 2131231840;

  public static final int udesk_submit_remark_bg = 2131231841;

  public static final int udesk_survy_cancle = 2131231842;

  public static final int udesk_survy_common = 2131231843;

  public static final int udesk_survy_img = 2131231844;

  public static final int udesk_survy_normal = 2131231845;

  public static final int udesk_survy_statify = 2131231846;

  public static final int udesk_survy_unstatify = 2131231847;

  public static final int udesk_switch_camera = 2131231848;

  public static final int udesk_tip_agent = 2131231849;

  public static final int udesk_titlebar_back = 2131231850;

  public static final int udesk_video_cancle = 2131231851;

  public static final int udesk_video_icon = 2131231852;

  public static final int udesk_video_item_img = 2131231853;

  public static final int udesk_video_item_r_img = 2131231854;

  public static final int udesk_video_normal = 2131231855;

  public static final int udesk_video_play = 2131231856;

  /**
   * udeskv_n is 2131231856 + n for n from 1 to 7. These names sort after every udesk_ name because
   * '_' (95) is below 'v' (118), which is why udeskv_1 directly follows udesk_video_play.
   */
  public static final int udeskv_1 = 2131231857;

  public static final int udeskv_2 = 2131231858;

  public static final int udeskv_3 = 2131231859;

  public static final int udeskv_4 = 2131231860;

  public static final int udeskv_5 = 2131231861;

  public static final int udeskv_6 = 2131231862;

  public static final int udeskv_7 = 2131231863;

  /**
   * Starts 45 names with the umeng_socialize_ prefix, from 2131231864 to 2131231908. Most paired
   * _off and _on names are adjacent, with on equal to off plus 1. For example, douban is
   * 2131231867/2131231868 and qq is 2131231877/2131231878.
   */
  public static final int umeng_socialize_at_button = 2131231864;

  public static final int umeng_socialize_at_normal = 2131231865;

  public static final int umeng_socialize_at_selected = 2131231866;

  public static final int umeng_socialize_douban_off = 2131231867;

  public static final int umeng_socialize_douban_on = 2131231868;

  public static final int umeng_socialize_follow_check = 2131231869;

  public static final int umeng_socialize_follow_off = 2131231870;

  public static final int umeng_socialize_follow_on = 2131231871;

  public static final int umeng_socialize_location_off = 2131231872;

  public static final int umeng_socialize_location_on = 2131231873;

  public static final int umeng_socialize_oauth_check = 2131231874;

  public static final int umeng_socialize_oauth_check_off = 2131231875;

  public static final int umeng_socialize_oauth_check_on = 2131231876;

  public static final int umeng_socialize_qq_off = 2131231877;

  public static final int umeng_socialize_qq_on = 2131231878;

  public static final int umeng_socialize_qzone_off = 2131231879;

  public static final int umeng_socialize_qzone_on = 2131231880;

  public static final int umeng_socialize_renren_off = 2131231881;

  public static final int umeng_socialize_renren_on = 2131231882;

  public static final int umeng_socialize_share_pic = 2131231883;

  public static final int umeng_socialize_share_to_button = 2131231884;

  public static final int umeng_socialize_shareboard_item_background = 2131231885;

  public static final int umeng_socialize_sina_off = 2131231886;

  public static final int umeng_socialize_sina_on = 2131231887;

  public static final int umeng_socialize_sms_off = 2131231888;

  public static final int umeng_socialize_sms_on = 2131231889;

  /**
   * The back and right title buttons each have plain, _normal and _selected forms. The right trio
   * (2131231893 to 2131231895) is the back trio (2131231890 to 2131231892) plus 3.
   */
  public static final int umeng_socialize_title_back_bt = 2131231890;

  public static final int umeng_socialize_title_back_bt_normal = 2131231891;

  public static final int umeng_socialize_title_back_bt_selected = 2131231892;

  public static final int umeng_socialize_title_right_bt = 2131231893;

  public static final int umeng_socialize_title_right_bt_normal = 2131231894;

  public static final int umeng_socialize_title_right_bt_selected = 2131231895;

  public static final int umeng_socialize_title_tab_button_left = 2131231896;

  public static final int umeng_socialize_title_tab_button_right = 2131231897;

  public static final int umeng_socialize_title_tab_left_normal = 2131231898;

  public static final int umeng_socialize_title_tab_left_pressed = 2131231899;

  public static final int umeng_socialize_title_tab_right_normal = 2131231900;

  public static final int umeng_socialize_title_tab_right_pressed = 2131231901;

  public static final int umeng_socialize_tx_off = 2131231902;

  public static final int umeng_socialize_tx_on = 2131231903;

  /**
   * wechat and wechat_gray are 2131231904 and 2131231905, and wxcircle and wxcircle_gray are
   * 2131231906 and 2131231907. Each gray form is its plain form plus 1.
   */
  public static final int umeng_socialize_wechat = 2131231904;

  public static final int umeng_socialize_wechat_gray = 2131231905;

  public static final int umeng_socialize_wxcircle = 2131231906;

  public static final int umeng_socialize_wxcircle_gray = 2131231907;

  public static final int umeng_socialize_x_button = 2131231908;

  /**
   * uncheck_bg is 2131231909, while check_bg is 2131230917, 992 lower. The two sort far apart
   * because they begin with different letters, so they are related only by name.
   */
  public static final int uncheck_bg = 2131231909;

  public static final int undefine_icon = 2131231910;

  public static final int up_icon = 2131231911;

  public static final int upate_now_icon = 2131231912;

  public static final int update_later_icon = 2131231913;

  public static final int upgrade_dialog_title_bg = 2131231914;

  public static final int upgrade_download_progressbar_bg = 2131231915;

  public static final int value_services_small = 2131231916;

  public static final int version_info_clock = 2131231917;

  public static final int version_info_icon = 2131231918;

  public static final int version_info_title_bg = 2131231919;

  public static final int view_mark_grey_circle = 2131231920;

  public static final int view_mark_white_circle = 2131231921;

  /**
   * The five vip_ names are consecutive, from 2131231922 to 2131231926. vip_false (2131231923) and
   * vip_true (2131231926) are 3 apart, with vip_icon and vip_no_bought between them.
   */
  public static final int vip_bought = 2131231922;

  public static final int vip_false = 2131231923;

  public static final int vip_icon = 2131231924;

  public static final int vip_no_bought = 2131231925;

  public static final int vip_true = 2131231926;

  public static final int voice_to_short = 2131231927;

  public static final int voucher_bg = 2131231928;

  public static final int warining_icon = 2131231929;

  public static final int wash_car_icon = 2131231930;

  public static final int wechat_gray_icon = 2131231931;

  public static final int wechat_icon = 2131231932;

  public static final int weichat_pay = 2131231933;

  public static final int weixin_marketing = 2131231934;

  public static final int wellcome_bg = 2131231935;

  public static final int wheel_bg = 2131231936;

  public static final int wheel_val = 2131231937;

  /**
   * Unlike a_level_icon, b_level_icon and c_level_icon, these three are adjacent. Level a, b or c
   * maps to 2131231938, 2131231939 or 2131231940, so an index i from 0 to 2 gives 2131231938 + i.
   */
  public static final int white_client_level_a = 2131231938;

  public static final int white_client_level_b = 2131231939;

  public static final int white_client_level_c = 2131231940;

  public static final int white_corner_bg = 2131231941;

  /**
   * female and male sort adjacent here, at 2131231942 and 2131231943. This differs from
   * female_icon and male_icon, which are 217 apart.
   */
  public static final int white_gender_female = 2131231942;

  public static final int white_gender_male = 2131231943;

  public static final int white_left_arrow = 2131231944;

  public static final int white_msg_icon = 2131231945;

  public static final int white_oval_bg = 2131231946;

  public static final int white_rectangle_bg = 2131231947;

  public static final int white_right_arrow = 2131231948;

  /**
   * work_bench_bg, work_bench_index_icon and work_bench_line are consecutive, at 2131231949 to
   * 2131231951. They sort by the word after the prefix.
   */
  public static final int work_bench_bg = 2131231949;

  public static final int work_bench_index_icon = 2131231950;

  public static final int work_bench_line = 2131231951;

  /**
   * The three xin_zeng_ names hold 2131231952 to 2131231954. They sort before xingainian_icon1 and
   * xingainian_icon2 (2131231955 and 2131231956) because '_' (95) is below 'g' (103).
   */
  public static final int xin_zeng_cai_gou_tui_huo = 2131231952;

  public static final int xin_zeng_qi_ta_cai_gou = 2131231953;

  public static final int xin_zeng_qi_ta_chu_ku = 2131231954;

  public static final int xingainian_icon1 = 2131231955;

  public static final int xingainian_icon2 = 2131231956;

  public static final int yiquxiao_circle_bg = 2131231957;

  /**
   * Highest value in the class. 2131231958 − 2131230726 = 1232, so this is position 1232 counted
   * from zero, and the class holds 1233 constants. Every value lies within the positive int range,
   * and none is 0.
   */
  public static final int yitiche_circle_bg = 2131231958;
}
