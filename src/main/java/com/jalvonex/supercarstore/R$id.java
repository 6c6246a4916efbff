/*
 * Defines a flat table of named `int` constants, one per identifier, with no methods, no mutable
 * state and no call order to respect. Every value shares the upper sixteen bits 0x7f09, and the
 * low sixteen bits go up by exactly one from each declaration to the next. The first block writes
 * values in hexadecimal and the second in decimal, but both are plain `int` literals. Declaration
 * order follows the character codes of the names, so an id's position comes from its spelling, not
 * from any meaning of the name. Each field is a `static final int` set by a constant expression,
 * so the Java compiler copies the value into every class that reads it, and a changed value
 * reaches callers only after they are recompiled.
 */
package com.jalvonex.supercarstore;

/**
 * Declared `final`, so it cannot be subclassed. No constructor is written, so Java supplies a
 * public no-argument one, but no instance is ever needed because every member is static. Callers
 * read the fields straight through the class name. Renaming or removing a field breaks those
 * callers at compile time. Changing only a value compiles cleanly and leaves old copies inlined in
 * classes that were not rebuilt.
 */
public final class R$id {
	/**
	 * Names that begin with uppercase letters come first because the order follows character
	 * codes, where 'A' to 'Z' are 65 to 90 and 'a' to 'z' are 97 to 122. That puts this name at
	 * entry 0 with value 0x7f090000, which is 2131296256 in decimal. The top byte 0x7f is below
	 * 0x80, so the sign bit is clear and every value in the table is a positive `int`.
	 */
	public static final int ALT=0x7f090000;
	/**
	 * The entry index is the value minus 0x7f090000, so here 0x7f090001 gives entry 1. The same
	 * subtraction recovers the index for any field in the table. Indices run with no gaps from 0
	 * upward in declaration order.
	 */
	public static final int BallBeat=0x7f090001;
	public static final int BallClipRotate=0x7f090002;
	public static final int BallClipRotateMultiple=0x7f090003;
	public static final int BallClipRotatePulse=0x7f090004;
	public static final int BallGridBeat=0x7f090005;
	public static final int BallGridPulse=0x7f090006;
	public static final int BallPulse=0x7f090007;
	/**
	 * A name that is a prefix of a longer name sorts before it. BallPulse, at entry 7, therefore
	 * precedes BallPulseRise at entry 8 and BallPulseSync at entry 9, which both extend it.
	 */
	public static final int BallPulseRise=0x7f090008;
	public static final int BallPulseSync=0x7f090009;
	public static final int BallRotate=0x7f09000a;
	public static final int BallScale=0x7f09000b;
	public static final int BallScaleMultiple=0x7f09000c;
	public static final int BallScaleRipple=0x7f09000d;
	public static final int BallScaleRippleMultiple=0x7f09000e;
	public static final int BallSpinFadeLoader=0x7f09000f;
	/**
	 * The count is an ordinary binary increment, so it carries across hex digits.
	 * BallSpinFadeLoader is 0x7f09000f, and adding one gives 0x7f090010 here, entry 16, rather
	 * than any digit-by-digit pattern.
	 */
	public static final int BallTrianglePath=0x7f090010;
	public static final int BallZigZag=0x7f090011;
	public static final int BallZigZagDeflect=0x7f090012;
	/**
	 * These four names share the prefix "Bas", and 's' (115) sorts after 'l' (108). They therefore
	 * follow every "Ball..." name and take the consecutive entries 0x13 through 0x16. Within the
	 * group, their order comes from the first letter after the underscore.
	 */
	public static final int BaseQuickAdapter_databinding_support=0x7f090013;
	public static final int BaseQuickAdapter_dragging_support=0x7f090014;
	public static final int BaseQuickAdapter_swiping_support=0x7f090015;
	public static final int BaseQuickAdapter_viewholder_support=0x7f090016;
	/**
	 * All-caps names are ordered letter by letter like any others. CTRL takes 0x17 ahead of
	 * CubeTransition at 0x18, since the second characters compare 'T' (84) against 'u' (117).
	 */
	public static final int CTRL=0x7f090017;
	public static final int CubeTransition=0x7f090018;
	public static final int FILL=0x7f090019;
	/**
	 * Ordering is case sensitive, and this pair shows it. FUNCTION gets 0x1a and FixedBehind gets
	 * 0x1b because 'U' (85) is below 'i' (105). Without case sensitivity, "fixed" would sort
	 * before "function".
	 */
	public static final int FUNCTION=0x7f09001a;
	public static final int FixedBehind=0x7f09001b;
	public static final int FixedFront=0x7f09001c;
	public static final int LineScale=0x7f09001d;
	public static final int LineScaleParty=0x7f09001e;
	public static final int LineScalePulseOut=0x7f09001f;
	public static final int LineScalePulseOutRapid=0x7f090020;
	public static final int LineSpinFadeLoader=0x7f090021;
	/**
	 * The same case rule places META at 0x22 before MatchLayout at 0x23, since 'E' (69) is lower
	 * than 'a' (97) in the second position.
	 */
	public static final int META=0x7f090022;
	public static final int MatchLayout=0x7f090023;
	public static final int Pacman=0x7f090024;
	public static final int SHIFT=0x7f090025;
	public static final int STROKE=0x7f090026;
	public static final int SYM=0x7f090027;
	/**
	 * Scale comes after every all-caps "S" name. It takes 0x28, right after SYM at 0x27, because
	 * 'c' (99) is higher than 'H', 'T' and 'Y' (72, 84, 89).
	 */
	public static final int Scale=0x7f090028;
	public static final int SemiCircleSpin=0x7f090029;
	public static final int SquareSpin=0x7f09002a;
	public static final int Translate=0x7f09002b;
	public static final int TriangleSkewSpin=0x7f09002c;
	/**
	 * This is the first name starting with a lowercase letter, at 0x2d, which is entry 45. Entries
	 * 0 through 44 all begin with an uppercase letter, and every later field begins lowercase.
	 */
	public static final int account_divider=0x7f09002d;
	public static final int account_log=0x7f09002e;
	/**
	 * Digits sort before the underscore. action0 (0x2f) therefore comes ahead of action_bar
	 * (0x30): '0' is 48 and '_' is 95.
	 */
	public static final int action0=0x7f09002f;
	public static final int action_bar=0x7f090030;
	public static final int action_bar_activity_content=0x7f090031;
	public static final int action_bar_container=0x7f090032;
	public static final int action_bar_right_clickable_textview=0x7f090033;
	public static final int action_bar_root=0x7f090034;
	public static final int action_bar_spinner=0x7f090035;
	public static final int action_bar_subtitle=0x7f090036;
	public static final int action_bar_title=0x7f090037;
	public static final int action_container=0x7f090038;
	public static final int action_context_bar=0x7f090039;
	public static final int action_divider=0x7f09003a;
	public static final int action_image=0x7f09003b;
	public static final int action_menu_divider=0x7f09003c;
	public static final int action_menu_presenter=0x7f09003d;
	public static final int action_mode_bar=0x7f09003e;
	public static final int action_mode_bar_stub=0x7f09003f;
	public static final int action_mode_close_button=0x7f090040;
	public static final int action_search=0x7f090041;
	public static final int action_settings=0x7f090042;
	public static final int action_text=0x7f090043;
	/**
	 * The underscore (95) is lower than every lowercase letter. All "action_..." names end at
	 * action_text (0x43) before actionbar_menu (0x44). The plain prefix actions (0x45) then comes
	 * before actionsLayout (0x46) and actions_page_indicator (0x47).
	 */
	public static final int actionbar_menu=0x7f090044;
	public static final int actions=0x7f090045;
	public static final int actionsLayout=0x7f090046;
	public static final int actions_page_indicator=0x7f090047;
	public static final int activity_chooser_view_content=0x7f090048;
	/**
	 * A two-letter name. Its only visible property is its position: as a prefix of ad_gallery,
	 * ad_layout and ad_view, it takes 0x49 just before them.
	 */
	public static final int ad=0x7f090049;
	public static final int ad_gallery=0x7f09004a;
	public static final int ad_layout=0x7f09004b;
	public static final int ad_view=0x7f09004c;
	public static final int add=0x7f09004d;
	public static final int add_btn=0x7f09004e;
	public static final int add_buddy=0x7f09004f;
	public static final int alertTitle=0x7f090050;
	public static final int alias=0x7f090051;
	public static final int all=0x7f090052;
	public static final int always=0x7f090053;
	public static final int anchorView=0x7f090054;
	public static final int announce_content=0x7f090055;
	public static final int announce_create_time=0x7f090056;
	public static final int announce_title=0x7f090057;
	public static final int app_bar_layout=0x7f090058;
	public static final int area_tv=0x7f090059;
	public static final int arrow_right=0x7f09005a;
	public static final int assist_my_location=0x7f09005b;
	public static final int async=0x7f09005c;
	public static final int attribute=0x7f09005d;
	public static final int audioRecord=0x7f09005e;
	public static final int audioTextSwitchLayout=0x7f09005f;
	public static final int auto=0x7f090060;
	public static final int auto_focus=0x7f090061;
	public static final int autonavi_mapView=0x7f090062;
	public static final int backBtn=0x7f090063;
	public static final int backIcon=0x7f090064;
	public static final int background=0x7f090065;
	public static final int baseline=0x7f090066;
	public static final int basic=0x7f090067;
	public static final int begin_chat=0x7f090068;
	public static final int beginning=0x7f090069;
	public static final int bind_car_divider=0x7f09006a;
	public static final int birth_layout=0x7f09006b;
	public static final int birth_picker_layout=0x7f09006c;
	public static final int birth_value=0x7f09006d;
	public static final int birthday=0x7f09006e;
	public static final int blocking=0x7f09006f;
	public static final int both=0x7f090070;
	public static final int bottom=0x7f090071;
	public static final int bottomLine=0x7f090072;
	public static final int bottom_bar=0x7f090073;
	public static final int bottom_divider=0x7f090074;
	public static final int bottom_line=0x7f090075;
	public static final int bt_submit_profile=0x7f090076;
	/**
	 * The bare name btn (0x77) comes first among its relatives as their shared prefix. Names
	 * continuing with an uppercase letter (0x78 to 0x7b) come next, then those continuing with an
	 * underscore (from 0x7c). The order is 'A'-'Z' below '_' below 'a'-'z'.
	 */
	public static final int btn=0x7f090077;
	public static final int btnAlSelected=0x7f090078;
	public static final int btnCancel=0x7f090079;
	public static final int btnSelect=0x7f09007a;
	public static final int btnSubmit=0x7f09007b;
	/**
	 * This field and btn_purchase (0x7f0900b4) are separate constants, because Java field names
	 * are case sensitive. Here the value is 0x7f09007c. Both are `int`, so using one in place of
	 * the other still compiles and only shows up as a different id at run time.
	 */
	public static final int btn_Purchase=0x7f09007c;
	/**
	 * The ordering puts btn_add at 0x7d, its digit-suffixed forms btn_add1 to btn_add3 at 0x7e to
	 * 0x80, btn_addCar at 0x81 and btn_add_attendance at 0x82. That follows digits (48-57), then
	 * 'C' (67), then '_' (95). Note that 0x7f09007f + 1 carries to 0x7f090080.
	 */
	public static final int btn_add=0x7f09007d;
	public static final int btn_add1=0x7f09007e;
	public static final int btn_add2=0x7f09007f;
	public static final int btn_add3=0x7f090080;
	public static final int btn_addCar=0x7f090081;
	public static final int btn_add_attendance=0x7f090082;
	public static final int btn_add_items=0x7f090083;
	public static final int btn_add_service=0x7f090084;
	public static final int btn_add_shopping_cart=0x7f090085;
	public static final int btn_add_task=0x7f090086;
	public static final int btn_back=0x7f090087;
	public static final int btn_backpress=0x7f090088;
	public static final int btn_billing=0x7f090089;
	public static final int btn_bind=0x7f09008a;
	public static final int btn_booking=0x7f09008b;
	public static final int btn_buy=0x7f09008c;
	public static final int btn_cancel=0x7f09008d;
	public static final int btn_cancelInventoryInBill=0x7f09008e;
	public static final int btn_car_wash=0x7f09008f;
	public static final int btn_change_reminding=0x7f090090;
	public static final int btn_check=0x7f090091;
	public static final int btn_check_out=0x7f090092;
	public static final int btn_commit=0x7f090093;
	public static final int btn_company=0x7f090094;
	public static final int btn_confirm=0x7f090095;
	public static final int btn_defer=0x7f090096;
	public static final int btn_delete=0x7f090097;
	public static final int btn_detail=0x7f090098;
	public static final int btn_dialog_cancel=0x7f090099;
	public static final int btn_dialog_ok=0x7f09009a;
	public static final int btn_dir=0x7f09009b;
	public static final int btn_edit=0x7f09009c;
	public static final int btn_enable=0x7f09009d;
	public static final int btn_female=0x7f09009e;
	public static final int btn_finish=0x7f09009f;
	public static final int btn_go=0x7f0900a0;
	public static final int btn_invalid=0x7f0900a1;
	public static final int btn_inventory_in=0x7f0900a2;
	public static final int btn_invite=0x7f0900a3;
	public static final int btn_login=0x7f0900a4;
	public static final int btn_logout_clear_data=0x7f0900a5;
	public static final int btn_male=0x7f0900a6;
	public static final int btn_member_card=0x7f0900a7;
	public static final int btn_minus=0x7f0900a8;
	public static final int btn_new_member_card=0x7f0900a9;
	public static final int btn_next=0x7f0900aa;
	public static final int btn_next_step=0x7f0900ab;
	/**
	 * Constant expressions like this may be used as `switch` case labels. Each value in the table
	 * is different, so any set of these fields can share one `switch` without a duplicate-label
	 * compile error.
	 */
	public static final int btn_ok=0x7f0900ac;
	public static final int btn_paper_type=0x7f0900ad;
	public static final int btn_pay=0x7f0900ae;
	public static final int btn_personal=0x7f0900af;
	public static final int btn_pic_ok=0x7f0900b0;
	public static final int btn_pic_rechoose=0x7f0900b1;
	public static final int btn_pick_material=0x7f0900b2;
	public static final int btn_plus=0x7f0900b3;
	/**
	 * This is the lowercase twin of btn_Purchase, and its value differs (0x7f0900b4 against
	 * 0x7f09007c). The two are 56 entries apart because one sorts among the
	 * underscore-then-uppercase names and the other among the lowercase ones.
	 */
	public static final int btn_purchase=0x7f0900b4;
	public static final int btn_purchase_and_pick=0x7f0900b5;
	public static final int btn_purchase_out=0x7f0900b6;
	public static final int btn_recent_contacts=0x7f0900b7;
	public static final int btn_refresh=0x7f0900b8;
	public static final int btn_register=0x7f0900b9;
	public static final int btn_renewal=0x7f0900ba;
	public static final int btn_reset=0x7f0900bb;
	public static final int btn_retake=0x7f0900bc;
	public static final int btn_return=0x7f0900bd;
	public static final int btn_return_pay=0x7f0900be;
	public static final int btn_save=0x7f0900bf;
	public static final int btn_save_edit=0x7f0900c0;
	public static final int btn_search=0x7f0900c1;
	public static final int btn_setting=0x7f0900c2;
	public static final int btn_sounds=0x7f0900c3;
	public static final int btn_submit=0x7f0900c4;
	public static final int btn_suppler=0x7f0900c5;
	public static final int btn_sure=0x7f0900c6;
	public static final int btn_switch=0x7f0900c7;
	public static final int btn_switch_goods=0x7f0900c8;
	public static final int btn_switch_service=0x7f0900c9;
	public static final int btn_test_print=0x7f0900ca;
	public static final int btn_to_pay=0x7f0900cb;
	public static final int btn_trial=0x7f0900cc;
	public static final int btn_unreturn=0x7f0900cd;
	public static final int btn_unreturn_pay=0x7f0900ce;
	public static final int btn_upgrade=0x7f0900cf;
	public static final int btn_user_define_name=0x7f0900d0;
	public static final int btn_user_status=0x7f0900d1;
	/**
	 * "but" sorts after "btn" because 'u' (117) is above 'n' (110). That makes btn_user_status
	 * (0xd1) the last "btn" name and this one the next entry, 0xd2.
	 */
	public static final int buttonAudioMessage=0x7f0900d2;
	public static final int buttonMoreFuntionInText=0x7f0900d3;
	public static final int buttonPanel=0x7f0900d4;
	public static final int buttonSend=0x7f0900d5;
	public static final int buttonSendMessage=0x7f0900d6;
	public static final int buttonTextMessage=0x7f0900d7;
	public static final int button_back=0x7f0900d8;
	public static final int calendar_view=0x7f0900d9;
	public static final int cancelBtn=0x7f0900da;
	public static final int cancel_action=0x7f0900db;
	public static final int cancel_btn=0x7f0900dc;
	public static final int capture_layout=0x7f0900dd;
	public static final int car_number_view=0x7f0900de;
	public static final int catalog=0x7f0900df;
	public static final int cb=0x7f0900e0;
	public static final int cb_check_ispass=0x7f0900e1;
	public static final int cb_privacy_agreement=0x7f0900e2;
	public static final int cb_push_message=0x7f0900e3;
	public static final int cb_selector=0x7f0900e4;
	public static final int cb_using=0x7f0900e5;
	/**
	 * The bare prefix comes first at 0xe6. centerCrop (0xe7) and centerInside (0xe8) follow, ahead
	 * of center_horizontal (0xe9) and center_vertical (0xea), because uppercase 'C' and 'I' sort
	 * below '_'.
	 */
	public static final int center=0x7f0900e6;
	public static final int centerCrop=0x7f0900e7;
	public static final int centerInside=0x7f0900e8;
	public static final int center_horizontal=0x7f0900e9;
	public static final int center_vertical=0x7f0900ea;
	public static final int cet=0x7f0900eb;
	public static final int chains=0x7f0900ec;
	public static final int changeFormButton=0x7f0900ed;
	public static final int chaoxin=0x7f0900ee;
	public static final int chart_view=0x7f0900ef;
	public static final int check_btn=0x7f0900f0;
	public static final int check_view=0x7f0900f1;
	public static final int checkbox=0x7f0900f2;
	public static final int choose_tab=0x7f0900f3;
	public static final int chronometer=0x7f0900f4;
	public static final int cityInputText=0x7f0900f5;
	public static final int city_listview=0x7f0900f6;
	public static final int city_recyclerview=0x7f0900f7;
	public static final int city_tv=0x7f0900f8;
	public static final int cityname_tv=0x7f0900f9;
	public static final int clContact=0x7f0900fa;
	public static final int clCountry=0x7f0900fb;
	public static final int cleanDataButton=0x7f0900fc;
	public static final int clear_btn=0x7f0900fd;
	public static final int clip_horizontal=0x7f0900fe;
	public static final int clip_vertical=0x7f0900ff;
	public static final int closeConnectButton=0x7f090100;
	public static final int close_img=0x7f090101;
	public static final int collapseActionView=0x7f090102;
	public static final int column=0x7f090103;
	public static final int column_reverse=0x7f090104;
	public static final int commment_bt=0x7f090105;
	public static final int commodity_rl=0x7f090106;
	/**
	 * Names sharing a long prefix stay adjacent in the order. These eight take the consecutive
	 * entries 0x107 through 0x10e, ordered by the text after the shared prefix.
	 */
	public static final int common_dialog_bottom_ll=0x7f090107;
	public static final int common_dialog_cancel_tv=0x7f090108;
	public static final int common_dialog_close_iv=0x7f090109;
	public static final int common_dialog_confirm_tv=0x7f09010a;
	public static final int common_dialog_message_tv=0x7f09010b;
	public static final int common_dialog_title_tv=0x7f09010c;
	public static final int common_dialog_top_rl=0x7f09010d;
	public static final int common_dialog_vertical_line=0x7f09010e;
	public static final int confirmBtn=0x7f09010f;
	public static final int contactCountText=0x7f090110;
	public static final int contact_divider=0x7f090111;
	public static final int contact_list_view=0x7f090112;
	public static final int contact_ll=0x7f090113;
	public static final int contact_loading_frame=0x7f090114;
	public static final int contact_select_area=0x7f090115;
	public static final int contact_select_area_grid=0x7f090116;
	public static final int contact_select_area_head=0x7f090117;
	public static final int contact_select_area_image=0x7f090118;
	public static final int contact_select_back=0x7f090119;
	public static final int contactsLayout=0x7f09011a;
	public static final int contacts_item_desc=0x7f09011b;
	public static final int contacts_item_head=0x7f09011c;
	public static final int contacts_item_name=0x7f09011d;
	public static final int contacts_item_name_layout=0x7f09011e;
	public static final int contacts_item_time=0x7f09011f;
	/**
	 * container (0x120), content (0x121) and contentPanel (0x122) show prefix and case rules
	 * together. "tai" sorts before "ten" by 'a' against 'e', and the bare content precedes its
	 * extensions.
	 */
	public static final int container=0x7f090120;
	public static final int content=0x7f090121;
	public static final int contentPanel=0x7f090122;
	public static final int contentView=0x7f090123;
	public static final int content_container=0x7f090124;
	public static final int content_gridview=0x7f090125;
	public static final int content_layout=0x7f090126;
	public static final int content_view=0x7f090127;
	public static final int control_download_btn=0x7f090128;
	public static final int coordinator=0x7f090129;
	public static final int country_lvcountry=0x7f09012a;
	public static final int cover=0x7f09012b;
	public static final int cropable_image_view=0x7f09012c;
	public static final int currentCity=0x7f09012d;
	public static final int currentCityTag=0x7f09012e;
	public static final int custom=0x7f09012f;
	public static final int customPanel=0x7f090130;
	public static final int custom_dialog_text_view=0x7f090131;
	public static final int custom_loading=0x7f090132;
	public static final int customer_name_et=0x7f090133;
	public static final int customersTab1=0x7f090134;
	public static final int customersTab2=0x7f090135;
	public static final int dataContent=0x7f090136;
	public static final int data_list=0x7f090137;
	public static final int data_view=0x7f090138;
	public static final int date=0x7f090139;
	public static final int date_tip=0x7f09013a;
	public static final int day=0x7f09013b;
	public static final int decode=0x7f09013c;
	public static final int decode_failed=0x7f09013d;
	public static final int decode_succeeded=0x7f09013e;
	public static final int decor_content_parent=0x7f09013f;
	public static final int default_activity_button=0x7f090140;
	public static final int default_item_city_name_tv=0x7f090141;
	public static final int delete_btn=0x7f090142;
	public static final int des_edit=0x7f090143;
	public static final int design_bottom_sheet=0x7f090144;
	public static final int design_menu_item_action_area=0x7f090145;
	public static final int design_menu_item_action_area_stub=0x7f090146;
	public static final int design_menu_item_text=0x7f090147;
	public static final int design_navigation_view=0x7f090148;
	public static final int dialog=0x7f090149;
	public static final int direct_share=0x7f09014a;
	public static final int direct_share_bt=0x7f09014b;
	public static final int disableHome=0x7f09014c;
	public static final int disabled=0x7f09014d;
	public static final int discussion_name=0x7f09014e;
	/**
	 * Numeric suffixes are compared as characters, not as numbers. divider1 is 0x150, divider10
	 * through divider17 take 0x151 to 0x158, and only then does divider2 get 0x159, so divider2
	 * minus divider1 is 9, not 1. An id cannot be reached by adding an offset to a suffix, and
	 * divider9 (0x160) sits just before divider_bottom (0x161).
	 */
	public static final int divider=0x7f09014f;
	public static final int divider1=0x7f090150;
	public static final int divider10=0x7f090151;
	public static final int divider11=0x7f090152;
	public static final int divider12=0x7f090153;
	public static final int divider13=0x7f090154;
	public static final int divider14=0x7f090155;
	public static final int divider15=0x7f090156;
	public static final int divider16=0x7f090157;
	public static final int divider17=0x7f090158;
	public static final int divider2=0x7f090159;
	public static final int divider3=0x7f09015a;
	public static final int divider4=0x7f09015b;
	public static final int divider5=0x7f09015c;
	public static final int divider6=0x7f09015d;
	public static final int divider7=0x7f09015e;
	public static final int divider8=0x7f09015f;
	public static final int divider9=0x7f090160;
	public static final int divider_bottom=0x7f090161;
	public static final int divider_line=0x7f090162;
	public static final int downloadProgressBackground=0x7f090163;
	public static final int downloadProgressForeground=0x7f090164;
	public static final int downloadProgressText=0x7f090165;
	public static final int dragGridView=0x7f090166;
	public static final int dtest=0x7f090167;
	/**
	 * All thirteen "easy_..." names fall in one unbroken run from 0x168 to 0x174, ordered by the
	 * words after the prefix. easy_alert sorts before easy_dialog, then easy_edit and
	 * easy_progress. easy_progress_dialog_message (0x175) extends the run because "easy_progress_"
	 * sorts after easy_progress_bar.
	 */
	public static final int easy_alert_dialog_edit_text=0x7f090168;
	public static final int easy_alert_dialog_layout=0x7f090169;
	public static final int easy_dialog_btn_divide_view=0x7f09016a;
	public static final int easy_dialog_list_view=0x7f09016b;
	public static final int easy_dialog_message_2=0x7f09016c;
	public static final int easy_dialog_message_text_view=0x7f09016d;
	public static final int easy_dialog_negative_btn=0x7f09016e;
	public static final int easy_dialog_positive_btn=0x7f09016f;
	public static final int easy_dialog_title_button=0x7f090170;
	public static final int easy_dialog_title_text_view=0x7f090171;
	public static final int easy_dialog_title_view=0x7f090172;
	public static final int easy_edit_dialog_root=0x7f090173;
	public static final int easy_progress_bar=0x7f090174;
	public static final int easy_progress_dialog_message=0x7f090175;
	public static final int editText=0x7f090176;
	public static final int editTextMessage=0x7f090177;
	public static final int editTitle=0x7f090178;
	public static final int editTitleContent=0x7f090179;
	public static final int editViewTitle=0x7f09017a;
	public static final int edit_query=0x7f09017b;
	public static final int edit_remark=0x7f09017c;
	public static final int edit_text_length=0x7f09017d;
	public static final int edittext=0x7f09017e;
	public static final int email=0x7f09017f;
	public static final int email_layout=0x7f090180;
	public static final int emoj_tab_view=0x7f090181;
	public static final int emoj_tab_view_container=0x7f090182;
	public static final int emojiLayout=0x7f090183;
	public static final int emoji_button=0x7f090184;
	public static final int emoticon_picker_view=0x7f090185;
	/**
	 * emptyBg at 0x186 is a prefix of emptyBg1 at 0x187. Appending a character always sorts later,
	 * so the longer name follows immediately.
	 */
	public static final int emptyBg=0x7f090186;
	public static final int emptyBg1=0x7f090187;
	public static final int emptyContent=0x7f090188;
	public static final int encode_failed=0x7f090189;
	public static final int encode_succeeded=0x7f09018a;
	public static final int end=0x7f09018b;
	public static final int end_padder=0x7f09018c;
	public static final int enterAlways=0x7f09018d;
	public static final int enterAlwaysCollapsed=0x7f09018e;
	public static final int errorContent=0x7f09018f;
	public static final int errorTextView=0x7f090190;
	/**
	 * A two-letter name. Its position matters only to the order: it is a prefix of every "et_..."
	 * name, so it takes 0x191 directly before et_Name (0x192). et_Name comes before et_account
	 * because 'N' (78) is below 'a' (97).
	 */
	public static final int et=0x7f090191;
	public static final int et_Name=0x7f090192;
	public static final int et_account=0x7f090193;
	public static final int et_address=0x7f090194;
	public static final int et_alarm_number=0x7f090195;
	public static final int et_alias=0x7f090196;
	public static final int et_alternativeTelephone=0x7f090197;
	public static final int et_amount=0x7f090198;
	public static final int et_balance_use=0x7f090199;
	/**
	 * This field and et_bank_account on the next line are different constants, 0x19a and 0x19b.
	 * 'A' (65) sorts below '_' (95), so the camel-case spelling comes first. Both spellings are
	 * valid and map to different ids.
	 */
	public static final int et_bankAccount=0x7f09019a;
	public static final int et_bank_account=0x7f09019b;
	public static final int et_bank_name=0x7f09019c;
	public static final int et_bank_number=0x7f09019d;
	public static final int et_billCode=0x7f09019e;
	public static final int et_bonus_paid=0x7f09019f;
	public static final int et_brand=0x7f0901a0;
	public static final int et_brand_name=0x7f0901a1;
	public static final int et_cancelReason=0x7f0901a2;
	public static final int et_carNumber=0x7f0901a3;
	public static final int et_car_remark=0x7f0901a4;
	public static final int et_card_name=0x7f0901a5;
	public static final int et_card_number=0x7f0901a6;
	public static final int et_check_item_consequence=0x7f0901a7;
	public static final int et_check_item_name=0x7f0901a8;
	public static final int et_check_item_standard=0x7f0901a9;
	public static final int et_city=0x7f0901aa;
	public static final int et_client_name=0x7f0901ab;
	public static final int et_client_phone=0x7f0901ac;
	public static final int et_client_remark=0x7f0901ad;
	public static final int et_cloudGoodsCode=0x7f0901ae;
	/**
	 * et_code (0x1af) comes before et_companyId (0x1b0). The two agree through "et_co", and then
	 * 'd' (100) is below 'm' (109). The same one-character comparison decides every adjacent pair
	 * in the table.
	 */
	public static final int et_code=0x7f0901af;
	public static final int et_companyId=0x7f0901b0;
	public static final int et_company_name=0x7f0901b1;
	public static final int et_company_remark=0x7f0901b2;
	public static final int et_contactName=0x7f0901b3;
	public static final int et_contactPhoneOrTelephone=0x7f0901b4;
	public static final int et_count=0x7f0901b5;
	public static final int et_decucation_deposit_count=0x7f0901b6;
	public static final int et_deposit_count=0x7f0901b7;
	public static final int et_deposit_use=0x7f0901b8;
	/**
	 * This is the last value written in hexadecimal: 0x7f0901b9, entry 441. The entries from 0 to
	 * this point form 442 consecutive ids.
	 */
	public static final int et_desc=0x7f0901b9;
    /**
     * From here values are written as decimal literals with the modifiers in the order `final
     * static`. Java accepts modifiers in any order, so these fields are the same kind of constant
     * as those above. Converting shows the shared prefix: 2131297967 minus 2131296256 (0x7f090000)
     * is 1711, so this value is 0x7f0906af.
     */
    public final static int noteLargerImageView = 2131297967;
    public final static int noteListView = 2131297968;
    public final static int noticeText = 2131297969;
    public final static int notification_background = 2131297970;
    public final static int notification_main_column = 2131297971;
    public final static int notification_main_column_container = 2131297972;
    /**
     * The decimal values also rise by exactly one per line. nowrap at 2131297973 is six above
     * noteLargerImageView at 2131297967, six declarations earlier.
     */
    public final static int nowrap = 2131297973;
    public final static int number_edit = 2131297974;
    public final static int ok_btn = 2131297975;
    public final static int open_share = 2131297976;
    public final static int operate_layout = 2131297977;
    /**
     * options1, options2 and options3 are 2131297978, 2131297979 and 2131297980. optionspicker
     * follows at 2131297981 because any lowercase letter sorts after a digit.
     */
    public final static int options1 = 2131297978;
    public final static int options2 = 2131297979;
    public final static int options3 = 2131297980;
    public final static int optionspicker = 2131297981;
    public final static int original_select_view = 2131297982;
    public final static int other_check = 2131297983;
    public final static int other_layout = 2131297984;
    public final static int outmost_container = 2131297985;
    /**
     * The ordering is by names only, so the values carry no grouping beyond spelling. packed
     * (2131297986) and parallax (2131297987) are adjacent simply because "pac" sorts just before
     * "par".
     */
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
    /**
     * The "picker_image_folder_..." names form a consecutive run from 2131298000 to 2131298003.
     * The shorter picker_image_folder_listView and picker_image_folder_loading come before the
     * longer names that extend loading.
     */
    public final static int picker_image_folder_listView = 2131298000;
    public final static int picker_image_folder_loading = 2131298001;
    public final static int picker_image_folder_loading_empty = 2131298002;
    public final static int picker_image_folder_loading_tips = 2131298003;
    public final static int picker_image_preview_operator_bar = 2131298004;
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
    /**
     * picture_holder_name (2131298019) follows every "picker_..." name because "pic" plus 't'
     * (116) is above "pic" plus 'k' (107).
     */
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
    public final static int progressBar = 2131298040;
    public final static int progressContent = 2131298041;
    public final static int progress_bar_parent = 2131298042;
    public final static int progress_circular = 2131298043;
    public final static int progress_download = 2131298044;
    public final static int progress_horizontal = 2131298045;
    public final static int province_tv = 2131298046;
    /**
     * These four are ordered by the letter after "pull": 'D' (68), 'F' (70), 'F' (70), 'U' (85).
     * The tie between the two "From" names is broken by 'E' against 'S'. That gives
     * pullDownFromTop 2131298047, pullFromEnd 2131298048, pullFromStart 2131298049 and
     * pullUpFromBottom 2131298050, all ahead of the lowercase pull_to_refresh_ names.
     */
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
    /**
     * All "rb_..." names come before "rbtn_..." names because '_' (95) is below 't' (116). rb_vip
     * (2131298064) is directly followed by rbtn_client_female (2131298065).
     */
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
    /**
     * right (2131298094) precedes rightBtn (2131298095), which precedes right_icon and right_side.
     * That is the same bare-prefix, then uppercase, then underscore order used throughout.
     */
    public final static int right = 2131298094;
    public final static int rightBtn = 2131298095;
    public final static int right_icon = 2131298096;
    public final static int right_side = 2131298097;
    /**
     * A two-letter name. Here only the order can be stated: as the shared prefix it takes
     * 2131298098, then rlCtrl, rlEmotionAdd, rlRoot and rlSur, and the underscore names begin at
     * rl_banner, 2131298103.
     */
    public final static int rl = 2131298098;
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
    /**
     * rl_root (2131298124) and rlRoot (2131298101) are separate constants 23 entries apart,
     * because an underscore and an uppercase letter sort in different places. Picking the wrong
     * spelling still compiles.
     */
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
    /**
     * rt_quick_add (2131298142) sorts after row_title (2131298141) because 't' (116) follows 'o'
     * (111) in the second position. Spelling alone decides adjacency, regardless of any shared
     * meaning.
     */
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
    public final static int rv_work_place = 2131298162;
    public final static int rv_workplace = 2131298163;
    /**
     * The four "save_..." names take 2131298164 to 2131298167. save_to_local_btn comes last
     * because 't' is the highest letter after the shared prefix.
     */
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
    /**
     * These five names share a long prefix and take the consecutive values 2131298222 through
     * 2131298226. Order within the group comes from the characters after "dialog_".
     */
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
    /**
     * spread (2131298236) comes directly before spread_inside (2131298237), the usual prefix-first
     * rule, and src_atop follows at 2131298238.
     */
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
    /**
     * tab1 through tab4 take 2131298268 to 2131298271. tabCarIcon, tabCarTx, tabIcon, tabMode,
     * tabTx, tabTx1 and tabTx2 follow, because uppercase letters sort after digits. Only then come
     * tab_constomer_icon and the other underscore names.
     */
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
    /**
     * text (2131298322) is followed by text1, text2 and then textMessageLayout. textView4
     * (2131298330) comes before textViewAlreadyRead (2131298331) because '4' (52) is below 'A'
     * (65).
     */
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
    /**
     * title is 2131298348 and its ten extensions follow up to title_template at 2131298358. The
     * uppercase continuations from titleCancelBtn to titleView all sort before the underscore
     * form.
     */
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
    /**
     * tv is 2131298375 and tv1 is 2131298376, but tv2 is 2131298385 because tv10 through tv17 sort
     * between them. tvTitle (2131298393) follows tv9, since 'T' (84) is above '9' (57) and below
     * '_'.
     */
    public final static int tv = 2131298375;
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
    public final static int tvTitle = 2131298393;
    /**
     * Digits after the underscore are also compared character by character. The order runs
     * tv_1000rmb, tv_120, tv_15, tv_200rmb, tv_30, then tv_5 (2131298399), tv_500rmb and tv_60. In
     * this order "5" sorts after "30" but before "500rmb".
     */
    public final static int tv_1000rmb = 2131298394;
    public final static int tv_120 = 2131298395;
    public final static int tv_15 = 2131298396;
    public final static int tv_200rmb = 2131298397;
    public final static int tv_30 = 2131298398;
    public final static int tv_5 = 2131298399;
    public final static int tv_500rmb = 2131298400;
    public final static int tv_60 = 2131298401;
    /**
     * Uppercase names after "tv_" sort after the digit-led names ('I' is 73, above every digit),
     * and they would precede any lowercase continuation. That places tv_IntervalDays at
     * 2131298402, right after tv_60 at 2131298401.
     */
    public final static int tv_IntervalDays = 2131298402;
    public final static int tv_LostLock = 2131298403;
    public final static int tv_Navigation = 2131298404;
    /**
     * This is the last value in the table: 2131298405 minus 2131296256 is 2149, so it is
     * 0x7f090865. The decimal run therefore spans entries 1711 through 2149, still under
     * `Integer.MAX_VALUE`, 2147483647.
     */
    public final static int tv_NumCountless = 2131298405;
}
