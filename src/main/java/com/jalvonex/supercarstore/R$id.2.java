package com.jalvonex.supercarstore;

/**
 * Every field is a static final int with a constant initializer, so Java copies the value into
 * each class that reads it at compile time. Changing a number here does not reach code already
 * compiled against the old value, so both sides must be rebuilt together.
 */
public final class R$id {
    /**
     * Each field's value is exactly one more than the field before it, and the fields are listed
     * in the byte order of their names. Inserting a field in the middle while keeping that pattern
     * would renumber every field after it.
     */
    public final static int noteLargerImageView = 2131297967;
    public final static int noteListView = 2131297968;
    public final static int noticeText = 2131297969;
    public final static int notification_background = 2131297970;
    public final static int notification_main_column = 2131297971;
    public final static int notification_main_column_container = 2131297972;
    public final static int nowrap = 2131297973;
    public final static int number_edit = 2131297974;
    public final static int ok_btn = 2131297975;
    public final static int open_share = 2131297976;
    public final static int operate_layout = 2131297977;
    public final static int options1 = 2131297978;
    public final static int options2 = 2131297979;
    public final static int options3 = 2131297980;
    public final static int optionspicker = 2131297981;
    public final static int original_select_view = 2131297982;
    public final static int other_check = 2131297983;
    public final static int other_layout = 2131297984;
    public final static int outmost_container = 2131297985;
    public final static int packed = 2131297986;
    public final static int parallax = 2131297987;
    public final static int parent = 2131297988;
    public final static int parentPanel = 2131297989;
    public final static int parent_matrix = 2131297990;
    public final static int pb = 2131297991;
    public final static int pb_progress = 2131297992;
    public final static int phone = 2131297993;
    public final static int phone_layout = 2131297994;
    public final static int photo_preview_dock = 2131297995;
    public final static int picker_album_fragment = 2131297996;
    public final static int picker_bottombar = 2131297997;
    public final static int picker_bottombar_preview = 2131297998;
    public final static int picker_bottombar_select = 2131297999;
    public final static int picker_image_folder_listView = 2131298000;
    public final static int picker_image_folder_loading = 2131298001;
    public final static int picker_image_folder_loading_empty = 2131298002;
    public final static int picker_image_folder_loading_tips = 2131298003;
    public final static int picker_image_preview_operator_bar = 2131298004;
    /**
     * Names are matched exactly as declared, including their spelling. A reference spelled
     * differently is a compile error, not a fallback to a similar field.
     */
    public final static int picker_image_preview_orignal_image = 2131298005;
    public final static int picker_image_preview_orignal_image_tip = 2131298006;
    public final static int picker_image_preview_photos_select = 2131298007;
    public final static int picker_image_preview_root = 2131298008;
    public final static int picker_image_preview_send = 2131298009;
    public final static int picker_image_preview_viewpager = 2131298010;
    public final static int picker_images_gridview = 2131298011;
    public final static int picker_photo_grid_item_img = 2131298012;
    public final static int picker_photo_grid_item_select = 2131298013;
    public final static int picker_photo_grid_item_select_hotpot = 2131298014;
    public final static int picker_photofolder_cover = 2131298015;
    public final static int picker_photofolder_info = 2131298016;
    public final static int picker_photofolder_num = 2131298017;
    public final static int picker_photos_fragment = 2131298018;
    public final static int picture_holder_name = 2131298019;
    public final static int picture_left_back = 2131298020;
    public final static int pin = 2131298021;
    public final static int platform_info = 2131298022;
    public final static int play_image = 2131298023;
    public final static int pointer = 2131298024;
    public final static int popmenu_listview = 2131298025;
    public final static int popup_menu_icon = 2131298026;
    public final static int popup_menu_title = 2131298027;
    public final static int popupwindow_calendar = 2131298028;
    public final static int popupwindow_calendar_month = 2131298029;
    public final static int portrait_panel = 2131298030;
    public final static int post_share = 2131298031;
    public final static int postion_value = 2131298032;
    public final static int preview_view = 2131298033;
    public final static int printButton = 2131298034;
    public final static int printTestButton = 2131298035;
    public final static int printerSetingButton = 2131298036;
    public final static int product_name = 2131298037;
    public final static int product_view = 2131298038;
    public final static int progress = 2131298039;
    /**
     * progressBar, progress_bar_parent, progress_circular and progress_horizontal are four
     * different ids. A shared prefix does not group them under one value.
     */
    public final static int progressBar = 2131298040;
    public final static int progressContent = 2131298041;
    public final static int progress_bar_parent = 2131298042;
    public final static int progress_circular = 2131298043;
    public final static int progress_download = 2131298044;
    public final static int progress_horizontal = 2131298045;
    public final static int province_tv = 2131298046;
    public final static int pullDownFromTop = 2131298047;
    public final static int pullFromEnd = 2131298048;
    public final static int pullFromStart = 2131298049;
    public final static int pullUpFromBottom = 2131298050;
    public final static int pull_to_refresh_image = 2131298051;
    public final static int pull_to_refresh_progress = 2131298052;
    public final static int pull_to_refresh_sub_text = 2131298053;
    public final static int pull_to_refresh_text = 2131298054;
    public final static int quickSideBarView = 2131298055;
    public final static int quit = 2131298056;
    public final static int quit_team = 2131298057;
    public final static int radio = 2131298058;
    public final static int rb_client_all = 2131298059;
    public final static int rb_no_vip = 2131298060;
    public final static int rb_subscribe_all = 2131298061;
    public final static int rb_subscribed = 2131298062;
    public final static int rb_unsubscribe = 2131298063;
    public final static int rb_vip = 2131298064;
    public final static int rbtn_client_female = 2131298065;
    public final static int rbtn_client_male = 2131298066;
    public final static int rbtn_site_gate = 2131298067;
    public final static int rbtn_site_workplace = 2131298068;
    public final static int record_btn = 2131298069;
    public final static int record_times = 2131298070;
    public final static int recording_id = 2131298071;
    public final static int recy_bringinto = 2131298072;
    public final static int recy_coordinator_layout = 2131298073;
    public final static int recy_recyclerView = 2131298074;
    public final static int recy_tabLayout = 2131298075;
    /**
     * recyclerView and recycler_view (2131298080) are separate fields with separate values. Code
     * that looks up one will not match anything tagged with the other.
     */
    public final static int recyclerView = 2131298076;
    public final static int recycler_content_list = 2131298077;
    public final static int recycler_header_list = 2131298078;
    public final static int recycler_line_list = 2131298079;
    public final static int recycler_view = 2131298080;
    public final static int refreshLayout = 2131298081;
    public final static int refresh_loading_indicator = 2131298082;
    public final static int refresh_status_textview = 2131298083;
    public final static int refreshing_indicator = 2131298084;
    public final static int regular_team_nickname = 2131298085;
    public final static int remove_buddy = 2131298086;
    public final static int restart_preview = 2131298087;
    public final static int return_scan_result = 2131298088;
    public final static int rg_client_type = 2131298089;
    public final static int rg_condition_subscribe = 2131298090;
    public final static int rg_condition_vip = 2131298091;
    public final static int rg_site = 2131298092;
    public final static int ri_userPhone = 2131298093;
    public final static int right = 2131298094;
    public final static int rightBtn = 2131298095;
    public final static int right_icon = 2131298096;
    public final static int right_side = 2131298097;
    public final static int rl = 2131298098;
    /**
     * By the same rule, rlCtrl, rlEmotionAdd, rlRoot and rlSur all come before rl_banner, because
     * uppercase letters sort below '_'.
     */
    public final static int rlCtrl = 2131298099;
    public final static int rlEmotionAdd = 2131298100;
    public final static int rlRoot = 2131298101;
    public final static int rlSur = 2131298102;
    public final static int rl_banner = 2131298103;
    public final static int rl_baoyang_customer = 2131298104;
    public final static int rl_btn = 2131298105;
    public final static int rl_btns = 2131298106;
    public final static int rl_car_info = 2131298107;
    public final static int rl_cb1 = 2131298108;
    public final static int rl_cb2 = 2131298109;
    public final static int rl_client = 2131298110;
    public final static int rl_company_name = 2131298111;
    public final static int rl_content = 2131298112;
    public final static int rl_country = 2131298113;
    public final static int rl_dividend = 2131298114;
    public final static int rl_huifang_content = 2131298115;
    public final static int rl_huifang_customer = 2131298116;
    public final static int rl_huifang_items = 2131298117;
    public final static int rl_info = 2131298118;
    public final static int rl_introduction = 2131298119;
    public final static int rl_jianche_customer = 2131298120;
    public final static int rl_line_content = 2131298121;
    public final static int rl_lv_item_bg = 2131298122;
    public final static int rl_modulename_refresh = 2131298123;
    public final static int rl_root = 2131298124;
    public final static int rl_scan_gathering = 2131298125;
    public final static int rl_search_content = 2131298126;
    public final static int rl_select_client = 2131298127;
    public final static int rl_show_original = 2131298128;
    public final static int rl_switch = 2131298129;
    public final static int rl_switch_baoyang = 2131298130;
    public final static int rl_switch_huifang = 2131298131;
    public final static int rl_title = 2131298132;
    public final static int robot_content_view = 2131298133;
    public final static int robot_in = 2131298134;
    public final static int robot_out = 2131298135;
    public final static int root = 2131298136;
    public final static int rotate = 2131298137;
    public final static int row = 2131298138;
    public final static int row_content = 2131298139;
    public final static int row_reverse = 2131298140;
    public final static int row_title = 2131298141;
    public final static int rt_quick_add = 2131298142;
    public final static int rv_address = 2131298143;
    public final static int rv_area = 2131298144;
    public final static int rv_camera = 2131298145;
    public final static int rv_camera_item = 2131298146;
    public final static int rv_car_discern_record = 2131298147;
    public final static int rv_car_pic = 2131298148;
    public final static int rv_client_pic = 2131298149;
    public final static int rv_function = 2131298150;
    public final static int rv_goods = 2131298151;
    public final static int rv_goods_image = 2131298152;
    public final static int rv_goods_list = 2131298153;
    public final static int rv_more_feature = 2131298154;
    public final static int rv_navigation_list = 2131298155;
    public final static int rv_options_tags = 2131298156;
    public final static int rv_pic = 2131298157;
    public final static int rv_preview_selected_photos = 2131298158;
    public final static int rv_recommend_goods = 2131298159;
    public final static int rv_sell_schema = 2131298160;
    public final static int rv_text_list = 2131298161;
    /**
     * rv_work_place and rv_workplace differ only by an underscore, yet they hold different ids,
     * 2131298162 and 2131298163.
     */
    public final static int rv_work_place = 2131298162;
    public final static int rv_workplace = 2131298163;
    public final static int save_image_matrix = 2131298164;
    public final static int save_non_transition_alpha = 2131298165;
    public final static int save_scale_type = 2131298166;
    public final static int save_to_local_btn = 2131298167;
    public final static int sc_content = 2131298168;
    public final static int sc_pay_content = 2131298169;
    public final static int scan = 2131298170;
    public final static int scorll_detail = 2131298171;
    public final static int scrPlugin = 2131298172;
    public final static int screen = 2131298173;
    public final static int scroll = 2131298174;
    public final static int scrollContent = 2131298175;
    public final static int scrollIndicatorDown = 2131298176;
    public final static int scrollIndicatorUp = 2131298177;
    public final static int scrollView = 2131298178;
    public final static int scrollable = 2131298179;
    public final static int scrollable_panel = 2131298180;
    public final static int search_badge = 2131298181;
    public final static int search_bar = 2131298182;
    public final static int search_book_contents_failed = 2131298183;
    public final static int search_book_contents_succeeded = 2131298184;
    public final static int search_button = 2131298185;
    public final static int search_close_btn = 2131298186;
    public final static int search_edit_frame = 2131298187;
    public final static int search_friend_edit = 2131298188;
    public final static int search_go_btn = 2131298189;
    public final static int search_mag_icon = 2131298190;
    public final static int search_plate = 2131298191;
    public final static int search_src_text = 2131298192;
    public final static int search_voice_btn = 2131298193;
    public final static int selectImg = 2131298194;
    public final static int select_dialog_listview = 2131298195;
    public final static int selected_background = 2131298196;
    public final static int selected_line = 2131298197;
    public final static int selector_select_view = 2131298198;
    public final static int sendLayout = 2131298199;
    public final static int send_orignal_picture_root = 2131298200;
    public final static int send_to_others_btn = 2131298201;
    public final static int session_id = 2131298202;
    public final static int settings_item_name = 2131298203;
    public final static int shade_view = 2131298204;
    public final static int share_all_platform = 2131298205;
    public final static int share_bt = 2131298206;
    public final static int share_multi = 2131298207;
    public final static int shortcut = 2131298208;
    public final static int showCustom = 2131298209;
    public final static int showHome = 2131298210;
    public final static int showTitle = 2131298211;
    public final static int show_month_view = 2131298212;
    public final static int show_tip = 2131298213;
    public final static int show_year_view = 2131298214;
    public final static int sidrbar = 2131298215;
    public final static int signature = 2131298216;
    public final static int signature_layout = 2131298217;
    public final static int simple_image_view = 2131298218;
    public final static int size = 2131298219;
    public final static int slide_layout = 2131298220;
    public final static int smallLabel = 2131298221;
    public final static int smssdk_authorize_dialog_accept_tv = 2131298222;
    public final static int smssdk_authorize_dialog_logo_iv = 2131298223;
    public final static int smssdk_authorize_dialog_msg = 2131298224;
    public final static int smssdk_authorize_dialog_reject_tv = 2131298225;
    public final static int smssdk_authorize_dialog_title_tv = 2131298226;
    public final static int snackbar_action = 2131298227;
    public final static int snackbar_text = 2131298228;
    public final static int snap = 2131298229;
    public final static int snippet = 2131298230;
    public final static int sns_audio_download_progressBar = 2131298231;
    public final static int space_around = 2131298232;
    public final static int space_between = 2131298233;
    public final static int spacer = 2131298234;
    public final static int split_action_bar = 2131298235;
    public final static int spread = 2131298236;
    public final static int spread_inside = 2131298237;
    public final static int src_atop = 2131298238;
    public final static int src_in = 2131298239;
    public final static int src_over = 2131298240;
    public final static int srl_classics_arrow = 2131298241;
    public final static int srl_classics_center = 2131298242;
    public final static int srl_classics_progress = 2131298243;
    public final static int srl_classics_title = 2131298244;
    public final static int srl_classics_update = 2131298245;
    public final static int star_des = 2131298246;
    public final static int star_root = 2131298247;
    public final static int start = 2131298248;
    public final static int status_bar_latest_event_content = 2131298249;
    public final static int sticker_desc_label = 2131298250;
    public final static int sticker_thumb_image = 2131298251;
    public final static int stickinessRefreshView = 2131298252;
    public final static int still_gallery = 2131298253;
    public final static int stop_btn = 2131298254;
    public final static int stretch = 2131298255;
    public final static int subListView = 2131298256;
    public final static int submenuarrow = 2131298257;
    public final static int submit_area = 2131298258;
    public final static int submit_survy_tv = 2131298259;
    public final static int surfaceView = 2131298260;
    public final static int survy_content = 2131298261;
    public final static int sv = 2131298262;
    public final static int sv_content = 2131298263;
    public final static int swipeTag = 2131298264;
    public final static int swipeView = 2131298265;
    public final static int switchLayout = 2131298266;
    public final static int switch_cameras = 2131298267;
    public final static int tab1 = 2131298268;
    public final static int tab2 = 2131298269;
    public final static int tab3 = 2131298270;
    public final static int tab4 = 2131298271;
    public final static int tabCarIcon = 2131298272;
    public final static int tabCarTx = 2131298273;
    public final static int tabIcon = 2131298274;
    public final static int tabMode = 2131298275;
    public final static int tabTx = 2131298276;
    public final static int tabTx1 = 2131298277;
    public final static int tabTx2 = 2131298278;
    public final static int tab_constomer_icon = 2131298279;
    public final static int tab_constomer_tx = 2131298280;
    public final static int tab_indicator = 2131298281;
    public final static int tab_layout = 2131298282;
    public final static int tablayout_holder = 2131298283;
    public final static int tablayout_real = 2131298284;
    public final static int tag_et_brand = 2131298285;
    public final static int tag_et_goods_id = 2131298286;
    public final static int team_ack_msg = 2131298287;
    public final static int team_announce_content = 2131298288;
    public final static int team_announce_listview = 2131298289;
    public final static int team_announce_tips = 2131298290;
    public final static int team_announce_title = 2131298291;
    public final static int team_announcement_layout = 2131298292;
    public final static int team_authentication_layout = 2131298293;
    public final static int team_create_time = 2131298294;
    public final static int team_extension_layout = 2131298295;
    public final static int team_head_image = 2131298296;
    public final static int team_id = 2131298297;
    public final static int team_info_header = 2131298298;
    public final static int team_info_update_layout = 2131298299;
    public final static int team_introduce = 2131298300;
    public final static int team_introduce_layout = 2131298301;
    public final static int team_invite_layout = 2131298302;
    public final static int team_invitee_authen_layout = 2131298303;
    public final static int team_member_grid = 2131298304;
    public final static int team_member_grid_view = 2131298305;
    public final static int team_member_head_view = 2131298306;
    public final static int team_member_identity = 2131298307;
    public final static int team_member_identity_detail = 2131298308;
    public final static int team_member_name = 2131298309;
    /**
     * team_members_grid_view is distinct from team_member_grid_view (2131298305) and from
     * team_member_grid (2131298304).
     */
    public final static int team_members_grid_view = 2131298310;
    public final static int team_memeber_layout = 2131298311;
    public final static int team_mime_layout = 2131298312;
    public final static int team_name = 2131298313;
    public final static int team_name_layout = 2131298314;
    public final static int team_nickname = 2131298315;
    public final static int team_nickname_detail = 2131298316;
    public final static int team_notification_config_layout = 2131298317;
    public final static int team_notify_bar_panel = 2131298318;
    public final static int team_remove_member = 2131298319;
    public final static int temp_text_create = 2131298320;
    public final static int temp_text_with = 2131298321;
    public final static int text = 2131298322;
    public final static int text1 = 2131298323;
    public final static int text2 = 2131298324;
    public final static int textMessageLayout = 2131298325;
    public final static int textSpacerNoButtons = 2131298326;
    public final static int textSpacerNoTitle = 2131298327;
    public final static int textView = 2131298328;
    public final static int textView2 = 2131298329;
    public final static int textView4 = 2131298330;
    public final static int textViewAlreadyRead = 2131298331;
    public final static int textViewName = 2131298332;
    public final static int textViewTime = 2131298333;
    public final static int text_context = 2131298334;
    public final static int text_des_line = 2131298335;
    public final static int text_input_password_toggle = 2131298336;
    public final static int text_item = 2131298337;
    /**
     * Lowercase letters sort above '_', so textinfo follows text_item rather than sitting next to
     * textView.
     */
    public final static int textinfo = 2131298338;
    public final static int textinput_counter = 2131298339;
    public final static int textinput_error = 2131298340;
    public final static int thumb_check_panel = 2131298341;
    public final static int time = 2131298342;
    public final static int time_edit = 2131298343;
    public final static int timepicker = 2131298344;
    public final static int timer = 2131298345;
    public final static int timer_tip = 2131298346;
    public final static int timer_tip_container = 2131298347;
    public final static int title = 2131298348;
    public final static int titleCancelBtn = 2131298349;
    public final static int titleCompleteBtn = 2131298350;
    public final static int titleContent = 2131298351;
    public final static int titleDividerNoCustom = 2131298352;
    public final static int titleEditButton = 2131298353;
    public final static int titleFunction1 = 2131298354;
    public final static int titleFunction2 = 2131298355;
    public final static int titleFunction3 = 2131298356;
    public final static int titleView = 2131298357;
    public final static int title_template = 2131298358;
    public final static int today_background = 2131298359;
    public final static int toggle_layout = 2131298360;
    public final static int toolbar = 2131298361;
    public final static int top = 2131298362;
    public final static int topPanel = 2131298363;
    public final static int top_bar = 2131298364;
    public final static int top_divider_line = 2131298365;
    public final static int top_line = 2131298366;
    public final static int top_rl = 2131298367;
    public final static int touch_outside = 2131298368;
    public final static int trans_fail_icon = 2131298369;
    public final static int transition_current_scene = 2131298370;
    public final static int transition_layout_save = 2131298371;
    public final static int transition_position = 2131298372;
    public final static int transition_scene_layoutid_cache = 2131298373;
    public final static int transition_transform = 2131298374;
    public final static int tv = 2131298375;
    /**
     * Names sort as text, not as numbers. tv1 is 2131298376, then tv10 through tv17 take
     * 2131298377 to 2131298384, and tv2 only follows at 2131298385. The digit in a name says
     * nothing about the relative size of its id.
     */
    public final static int tv1 = 2131298376;
    public final static int tv10 = 2131298377;
    public final static int tv11 = 2131298378;
    public final static int tv12 = 2131298379;
    public final static int tv13 = 2131298380;
    public final static int tv14 = 2131298381;
    public final static int tv15 = 2131298382;
    public final static int tv16 = 2131298383;
    public final static int tv17 = 2131298384;
    public final static int tv2 = 2131298385;
    public final static int tv3 = 2131298386;
    public final static int tv4 = 2131298387;
    public final static int tv5 = 2131298388;
    public final static int tv6 = 2131298389;
    public final static int tv7 = 2131298390;
    public final static int tv8 = 2131298391;
    public final static int tv9 = 2131298392;
    /**
     * Uppercase letters sort before the underscore, so tvTitle (2131298393) sits between tv9 and
     * tv_1000rmb.
     */
    public final static int tvTitle = 2131298393;
    /**
     * The same text ordering applies here. tv_1000rmb (2131298394) comes before tv_120 and tv_15,
     * and tv_5 (2131298399) lands after tv_30.
     */
    public final static int tv_1000rmb = 2131298394;
    public final static int tv_120 = 2131298395;
    public final static int tv_15 = 2131298396;
    public final static int tv_200rmb = 2131298397;
    public final static int tv_30 = 2131298398;
    public final static int tv_5 = 2131298399;
    public final static int tv_500rmb = 2131298400;
    public final static int tv_60 = 2131298401;
    public final static int tv_IntervalDays = 2131298402;
    public final static int tv_LostLock = 2131298403;
    public final static int tv_Navigation = 2131298404;
    /**
     * The last value is 2131298405 and the first is 2131297967, a difference of 438 across 439
     * fields, so the range has no gaps and no repeats. If any number were reused, two names would
     * resolve to the same id. All values are positive and below Integer.MAX_VALUE (2147483647), so
     * none equals View.NO_ID, which is -1.
     */
    public final static int tv_NumCountless = 2131298405;
}
