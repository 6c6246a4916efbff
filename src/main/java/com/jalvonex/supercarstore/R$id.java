package com.jalvonex.supercarstore;

/**
 * Each field is a view identifier in the Android resource ID layout 0xPPTTEEEE. The top byte 0x7f
 * is the package, the next byte 0x09 is the resource type, and the low 16 bits are the entry
 * index. All entries here share the 0x7f09 prefix, so only the low half differs between them. The
 * fields are static final int constants with literal initializers, which makes them compile-time
 * constants. Java copies such values into every class that reads them, and they are legal in
 * switch case labels. If a value here changes, any class compiled against the old value keeps the
 * old number until it is rebuilt too. A value also has to equal the ID the packaged resources hold
 * for the same name, or lookups by that ID find a different view or none.
 */
public final class R$id {
	/**
	 * The entry index starts at 0x0000 and rises by exactly one per field, with no gaps, down to
	 * the last line of the class. Fields are in ordinal string order of their names, not in the
	 * order of any screen or feature. Uppercase letters sort before '_', and '_' sorts before
	 * lowercase letters. So the all-uppercase and capitalized names fill the first 0x2d entries.
	 */
	public static final int ALT=0x7f090000;
	public static final int BallBeat=0x7f090001;
	public static final int BallClipRotate=0x7f090002;
	public static final int BallClipRotateMultiple=0x7f090003;
	public static final int BallClipRotatePulse=0x7f090004;
	public static final int BallGridBeat=0x7f090005;
	public static final int BallGridPulse=0x7f090006;
	public static final int BallPulse=0x7f090007;
	public static final int BallPulseRise=0x7f090008;
	public static final int BallPulseSync=0x7f090009;
	public static final int BallRotate=0x7f09000a;
	public static final int BallScale=0x7f09000b;
	public static final int BallScaleMultiple=0x7f09000c;
	public static final int BallScaleRipple=0x7f09000d;
	public static final int BallScaleRippleMultiple=0x7f09000e;
	public static final int BallSpinFadeLoader=0x7f09000f;
	public static final int BallTrianglePath=0x7f090010;
	public static final int BallZigZag=0x7f090011;
	public static final int BallZigZagDeflect=0x7f090012;
	public static final int BaseQuickAdapter_databinding_support=0x7f090013;
	public static final int BaseQuickAdapter_dragging_support=0x7f090014;
	public static final int BaseQuickAdapter_swiping_support=0x7f090015;
	public static final int BaseQuickAdapter_viewholder_support=0x7f090016;
	public static final int CTRL=0x7f090017;
	public static final int CubeTransition=0x7f090018;
	public static final int FILL=0x7f090019;
	public static final int FUNCTION=0x7f09001a;
	public static final int FixedBehind=0x7f09001b;
	public static final int FixedFront=0x7f09001c;
	public static final int LineScale=0x7f09001d;
	public static final int LineScaleParty=0x7f09001e;
	public static final int LineScalePulseOut=0x7f09001f;
	public static final int LineScalePulseOutRapid=0x7f090020;
	public static final int LineSpinFadeLoader=0x7f090021;
	public static final int META=0x7f090022;
	public static final int MatchLayout=0x7f090023;
	public static final int Pacman=0x7f090024;
	public static final int SHIFT=0x7f090025;
	public static final int STROKE=0x7f090026;
	public static final int SYM=0x7f090027;
	public static final int Scale=0x7f090028;
	public static final int SemiCircleSpin=0x7f090029;
	public static final int SquareSpin=0x7f09002a;
	public static final int Translate=0x7f09002b;
	public static final int TriangleSkewSpin=0x7f09002c;
	/**
	 * This is the first lowercase name, so its entry index is 0x2d = 45, just after
	 * TriangleSkewSpin at 0x2c. Inserting or removing a name anywhere above shifts the index of
	 * every field after it by one.
	 */
	public static final int account_divider=0x7f09002d;
	public static final int account_log=0x7f09002e;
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
	public static final int actionbar_menu=0x7f090044;
	public static final int actions=0x7f090045;
	public static final int actionsLayout=0x7f090046;
	public static final int actions_page_indicator=0x7f090047;
	public static final int activity_chooser_view_content=0x7f090048;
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
	public static final int btn=0x7f090077;
	public static final int btnAlSelected=0x7f090078;
	public static final int btnCancel=0x7f090079;
	public static final int btnSelect=0x7f09007a;
	public static final int btnSubmit=0x7f09007b;
	/**
	 * 'P' (0x50) sorts before 'a' (0x61), so btn_Purchase comes ahead of btn_add. btn_Purchase and
	 * btn_purchase (0x7f0900b4, further down) are two separate identifiers with different values.
	 * Java names are case-sensitive, and picking the wrong one silently addresses a different
	 * view.
	 */
	public static final int btn_Purchase=0x7f09007c;
	public static final int btn_add=0x7f09007d;
	public static final int btn_add1=0x7f09007e;
	public static final int btn_add2=0x7f09007f;
	public static final int btn_add3=0x7f090080;
	/**
	 * btn_addCar follows btn_add3 because 'C' (0x43) sorts after '3' (0x33). The numbered btn_add1
	 * to btn_add3 and this field are all distinct IDs from plain btn_add at 0x7f09007d.
	 */
	public static final int btn_addCar=0x7f090081;
	public static final int btn_add_attendance=0x7f090082;
	public static final int btn_add_items=0x7f090083;
	public static final int btn_add_service=0x7f090084;
	public static final int btn_add_shopping_cart=0x7f090085;
	public static final int btn_add_task=0x7f090086;
	/**
	 * btn_back, btn_backpress, backBtn and button_back are four distinct IDs. The same holds for
	 * btnCancel, btn_cancel, cancelBtn, cancel_btn and btn_dialog_cancel. A layout and the code
	 * that finds its views must use the same one of these names.
	 */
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
	public static final int btn_ok=0x7f0900ac;
	public static final int btn_paper_type=0x7f0900ad;
	public static final int btn_pay=0x7f0900ae;
	public static final int btn_personal=0x7f0900af;
	public static final int btn_pic_ok=0x7f0900b0;
	public static final int btn_pic_rechoose=0x7f0900b1;
	public static final int btn_pick_material=0x7f0900b2;
	public static final int btn_plus=0x7f0900b3;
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
	public static final int buttonAudioMessage=0x7f0900d2;
	public static final int buttonMoreFuntionInText=0x7f0900d3;
	public static final int buttonPanel=0x7f0900d4;
	public static final int buttonSend=0x7f0900d5;
	public static final int buttonSendMessage=0x7f0900d6;
	/**
	 * Digits and uppercase letters both sort before lowercase letters, which puts
	 * buttonAudioMessage through buttonTextMessage ahead of button_back. 'T' (0x54) is still below
	 * '_' (0x5F).
	 */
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
	public static final int divider=0x7f09014f;
	/**
	 * Names compare as strings, not as numbers. divider1 is followed by divider10 through
	 * divider17 before divider2 appears. Worked example: divider1 is 0x150, divider10 is 0x151,
	 * and divider2 is 0x159, nine entries later.
	 */
	public static final int divider1=0x7f090150;
	public static final int divider10=0x7f090151;
	public static final int divider11=0x7f090152;
	public static final int divider12=0x7f090153;
	public static final int divider13=0x7f090154;
	public static final int divider14=0x7f090155;
	public static final int divider15=0x7f090156;
	public static final int divider16=0x7f090157;
	public static final int divider17=0x7f090158;
	/**
	 * divider2 through divider9 sit after divider17. A new divider18 would fall between divider17
	 * and divider2 and move each of these up by one.
	 */
	public static final int divider2=0x7f090159;
	public static final int divider3=0x7f09015a;
	public static final int divider4=0x7f09015b;
	public static final int divider5=0x7f09015c;
	public static final int divider6=0x7f09015d;
	public static final int divider7=0x7f09015e;
	public static final int divider8=0x7f09015f;
	public static final int divider9=0x7f090160;
	/**
	 * divider_bottom and divider_line follow divider9 because '_' (0x5F) sorts after every digit.
	 */
	public static final int divider_bottom=0x7f090161;
	public static final int divider_line=0x7f090162;
	public static final int downloadProgressBackground=0x7f090163;
	public static final int downloadProgressForeground=0x7f090164;
	public static final int downloadProgressText=0x7f090165;
	public static final int dragGridView=0x7f090166;
	public static final int dtest=0x7f090167;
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
	 * emptyBg1 directly follows emptyBg because a string sorts before any longer string that
	 * starts with it.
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
	public static final int et=0x7f090191;
	/**
	 * et_Name sorts ahead of et_account because 'N' (0x4E) is below 'a' (0x61). It is the only
	 * capitalized name in the et_ group.
	 */
	public static final int et_Name=0x7f090192;
	public static final int et_account=0x7f090193;
	public static final int et_address=0x7f090194;
	public static final int et_alarm_number=0x7f090195;
	public static final int et_alias=0x7f090196;
	public static final int et_alternativeTelephone=0x7f090197;
	public static final int et_amount=0x7f090198;
	public static final int et_balance_use=0x7f090199;
	public static final int et_bankAccount=0x7f09019a;
	/**
	 * et_bankAccount (0x19a) and et_bank_account (0x19b) are separate IDs with consecutive values.
	 * A layout that declares one does not answer lookups by the other.
	 */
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
	public static final int et_code=0x7f0901af;
	public static final int et_companyId=0x7f0901b0;
	public static final int et_company_name=0x7f0901b1;
	public static final int et_company_remark=0x7f0901b2;
	public static final int et_contactName=0x7f0901b3;
	/**
	 * et_contactPhoneOrTelephone is one identifier. Its value says nothing about how many input
	 * fields it stands for.
	 */
	public static final int et_contactPhoneOrTelephone=0x7f0901b4;
	public static final int et_count=0x7f0901b5;
	public static final int et_decucation_deposit_count=0x7f0901b6;
	public static final int et_deposit_count=0x7f0901b7;
	public static final int et_deposit_use=0x7f0901b8;
	/**
	 * This is the last entry, index 0x1b9 = 441, so the class holds 442 IDs numbered 0 through
	 * 441. The next free index would be 0x1ba, but a new name only gets the end slot if it sorts
	 * after et_desc. Otherwise it lands in its sorted position and every later field shifts by
	 * one.
	 */
	public static final int et_desc=0x7f0901b9;
}
