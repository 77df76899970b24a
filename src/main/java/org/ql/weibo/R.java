package org.ql.weibo;

public final class R {
	public static final class array {
		public static final int UMageList = 0x7f070002;
		public static final int UMgenderList = 0x7f070003;
	}

	public static final class attr {
		public static final int activeColor = 0x7f010020;
		public static final int activeRadius = 0x7f010028;
		public static final int activeType = 0x7f010026;
		public static final int centered = 0x7f010037;
		public static final int circleSeparation = 0x7f010027;
		public static final int clipPadding = 0x7f010042;
		public static final int dividerPadding = 0x7f010051;
		public static final int fadeDelay = 0x7f01004e;
		public static final int fadeLength = 0x7f01004f;
		public static final int fadeOut = 0x7f010024;
		public static final int fades = 0x7f01004d;
		public static final int fillColor = 0x7f01003b;
		public static final int footerColor = 0x7f010043;
		public static final int footerIndicatorHeight = 0x7f010046;
		public static final int footerIndicatorStyle = 0x7f010045;
		public static final int footerIndicatorUnderlinePadding = 0x7f010047;
		public static final int footerLineHeight = 0x7f010044;
		public static final int footerPadding = 0x7f010048;
		public static final int gapWidth = 0x7f010041;
		public static final int heightProportion = 0x7f01002e;
		public static final int heightProportionType = 0x7f01002f;
		public static final int imageType = 0x7f01002b;
		public static final int inactiveColor = 0x7f010021;
		public static final int inactiveType = 0x7f010025;
		public static final int linePosition = 0x7f010049;
		public static final int lineWidth = 0x7f010040;
		public static final int loopAnimation = 0x7f01002a;
		public static final int pageColor = 0x7f01003c;
		public static final int radius = 0x7f01003d;
		public static final int scr_gif = 0x7f010029;
		public static final int screenOrientation = 0x7f010030;
		public static final int selectedBold = 0x7f01004a;
		public static final int selectedColor = 0x7f010038;
		public static final int showDividers = 0x7f010050;
		public static final int sidebuffer = 0x7f01001f;
		public static final int snap = 0x7f01003e;
		public static final int strokeColor = 0x7f01003f;
		public static final int strokeWidth = 0x7f010039;
		public static final int titlePadding = 0x7f01004b;
		public static final int topPadding = 0x7f01004c;
		public static final int unselectedColor = 0x7f01003a;
		public static final int vf_centered = 0x7f010023;
		public static final int vf_radius = 0x7f010022;
		public static final int vpiCirclePageIndicatorStyle = 0x7f010031;
		public static final int vpiIconPageIndicatorStyle = 0x7f010032;
		public static final int vpiLinePageIndicatorStyle = 0x7f010033;
		public static final int vpiTabPageIndicatorStyle = 0x7f010035;
		public static final int vpiTitlePageIndicatorStyle = 0x7f010034;
		public static final int vpiUnderlinePageIndicatorStyle = 0x7f010036;
		public static final int widthProportion = 0x7f01002c;
		public static final int widthProportionType = 0x7f01002d;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f0d0005;
		public static final int default_circle_indicator_snap = 0x7f0d0006;
		public static final int default_line_indicator_centered = 0x7f0d0007;
		public static final int default_title_indicator_selected_bold = 0x7f0d0008;
		public static final int default_underline_indicator_fades = 0x7f0d0009;
	}

	public static final class color {
		public static final int act__default_color = 0x7f09001e;
		public static final int black = 0x7f09001f;
		public static final int blue = 0x7f090020;
		public static final int darkgrey = 0x7f090022;
		public static final int default_circle_indicator_fill_color = 0x7f090031;
		public static final int default_circle_indicator_page_color = 0x7f090032;
		public static final int default_circle_indicator_stroke_color = 0x7f090033;
		public static final int default_line_indicator_selected_color = 0x7f090034;
		public static final int default_line_indicator_unselected_color = 0x7f090035;
		public static final int default_title_indicator_footer_color = 0x7f090036;
		public static final int default_title_indicator_selected_color = 0x7f090037;
		public static final int default_title_indicator_text_color = 0x7f090038;
		public static final int default_underline_indicator_selected_color = 0x7f090039;
		public static final int grey = 0x7f090021;
		public static final int lightgrey = 0x7f090024;
		public static final int lightransparent = 0x7f090026;
		public static final int mm_actbtn_text = 0x7f090075;
		public static final int mm_btn_text = 0x7f090076;
		public static final int mm_style_one_btn_text = 0x7f090077;
		public static final int mm_style_two_btn_text = 0x7f090078;
		public static final int navpage = 0x7f090027;
		public static final int ql_alert_text_color = 0x7f090028;
		public static final int semitransparent = 0x7f090025;
		public static final int toasterro = 0x7f090023;
		public static final int transparent = 0x7f09000c;
		public static final int vpi__background_holo_dark = 0x7f090029;
		public static final int vpi__background_holo_light = 0x7f09002a;
		public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f09002d;
		public static final int vpi__bright_foreground_disabled_holo_light = 0x7f09002e;
		public static final int vpi__bright_foreground_holo_dark = 0x7f09002b;
		public static final int vpi__bright_foreground_holo_light = 0x7f09002c;
		public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f09002f;
		public static final int vpi__bright_foreground_inverse_holo_light = 0x7f090030;
		public static final int vpi__dark_theme = 0x7f09007c;
		public static final int vpi__light_theme = 0x7f09007d;
		public static final int white = 0x7f09000b;
	}

	public static final class dimen {
		public static final int LargeTextSize = 0x7f0a0026;
		public static final int TitleTextSize = 0x7f0a0027;
		public static final int default_circle_indicator_radius = 0x7f0a0029;
		public static final int default_circle_indicator_stroke_width = 0x7f0a002a;
		public static final int default_line_indicator_gap_width = 0x7f0a002c;
		public static final int default_line_indicator_line_width = 0x7f0a002b;
		public static final int default_line_indicator_stroke_width = 0x7f0a002d;
		public static final int default_title_indicator_clip_padding = 0x7f0a002e;
		public static final int default_title_indicator_footer_indicator_height = 0x7f0a0030;
		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f0a0031;
		public static final int default_title_indicator_footer_line_height = 0x7f0a002f;
		public static final int default_title_indicator_footer_padding = 0x7f0a0032;
		public static final int default_title_indicator_text_size = 0x7f0a0033;
		public static final int default_title_indicator_title_padding = 0x7f0a0034;
		public static final int default_title_indicator_top_padding = 0x7f0a0035;
		public static final int ql_alert_text_size = 0x7f0a0028;
		public static final int weibosdk_dialog_bottom_margin = 0x7f0a0039;
		public static final int weibosdk_dialog_left_margin = 0x7f0a0036;
		public static final int weibosdk_dialog_right_margin = 0x7f0a0038;
		public static final int weibosdk_dialog_top_margin = 0x7f0a0037;
	}

	public static final class drawable {
		public static final int act__back_bg = 0x7f020005;
		public static final int act__back_default = 0x7f020006;
		public static final int act__back_press = 0x7f020007;
		public static final int act__background = 0x7f020008;
		public static final int btn_style_alert_dialog_background = 0x7f02006d;
		public static final int btn_style_alert_dialog_button = 0x7f02006e;
		public static final int btn_style_alert_dialog_button_normal = 0x7f02006f;
		public static final int btn_style_alert_dialog_button_pressed = 0x7f020070;
		public static final int btn_style_alert_dialog_cancel = 0x7f020071;
		public static final int btn_style_alert_dialog_cancel_normal = 0x7f020072;
		public static final int btn_style_alert_dialog_special = 0x7f020073;
		public static final int btn_style_alert_dialog_special_normal = 0x7f020074;
		public static final int btn_style_alert_dialog_special_pressed = 0x7f020075;
		public static final int btn_style_one = 0x7f020076;
		public static final int btn_style_one_disabled = 0x7f020077;
		public static final int btn_style_one_focused = 0x7f020078;
		public static final int btn_style_one_normal = 0x7f020079;
		public static final int btn_style_one_pressed = 0x7f02007a;
		public static final int ic_dialog_alert = 0x7f0200cb;
		public static final int ic_dialog_long_click = 0x7f0200cc;
		public static final int imid__bottom = 0x7f0200da;
		public static final int imid__btn_pressed = 0x7f0200db;
		public static final int imid__btn_unpressed = 0x7f0200dc;
		public static final int imid__frame = 0x7f0200dd;
		public static final int imid__mask = 0x7f0200de;
		public static final int mm_trans = 0x7f020170;
		public static final int ql_alert_checkbox_addview = 0x7f0201af;
		public static final int ql_alert_checkbox_addview_n = 0x7f0201b0;
		public static final int ql_alert_checkbox_addview_p = 0x7f0201b1;
		public static final int ql_alert_checkbox_circle_selected = 0x7f0201b2;
		public static final int ql_alert_checkbox_circle_selection = 0x7f0201b3;
		public static final int ql_alert_checkbox_circle_unselected = 0x7f0201b4;
		public static final int ql_alert_dialog_button = 0x7f0201b5;
		public static final int ql_alert_dialog_button_center = 0x7f0201b6;
		public static final int ql_alert_dialog_button_center_n = 0x7f0201b7;
		public static final int ql_alert_dialog_button_center_p = 0x7f0201b8;
		public static final int ql_alert_dialog_button_left = 0x7f0201b9;
		public static final int ql_alert_dialog_button_left_n = 0x7f0201ba;
		public static final int ql_alert_dialog_button_left_p = 0x7f0201bb;
		public static final int ql_alert_dialog_button_n = 0x7f0201bc;
		public static final int ql_alert_dialog_button_p = 0x7f0201bd;
		public static final int ql_alert_dialog_button_right = 0x7f0201be;
		public static final int ql_alert_dialog_button_right_n = 0x7f0201bf;
		public static final int ql_alert_dialog_button_right_p = 0x7f0201c0;
		public static final int ql_alert_dialog_content_bg = 0x7f0201c1;
		public static final int ql_alert_dialog_content_full_bg = 0x7f0201c2;
		public static final int ql_alert_dialog_divider = 0x7f0201c3;
		public static final int ql_alert_dialog_ic_info = 0x7f0201c4;
		public static final int ql_alert_dialog_ic_menu_generic = 0x7f0201c5;
		public static final int ql_alert_dialog_title_bg_green = 0x7f0201c6;
		public static final int ql_alert_listview_selected = 0x7f0201c7;
		public static final int ql_alert_listview_selected_default = 0x7f0201c8;
		public static final int ql_alert_listview_selected_press = 0x7f0201c9;
		public static final int ql_alert_loading_big = 0x7f0201ca;
		public static final int ql_alert_loading_img_big = 0x7f0201cb;
		public static final int ql_alert_loading_img_small = 0x7f0201cc;
		public static final int ql_alert_loading_small = 0x7f0201cd;
		public static final int ql_badge_ifaux = 0x7f0201ce;
		public static final int ql_loading = 0x7f0201d0;
		public static final int ql_pulltorefreshview_arrow = 0x7f0201d1;
		public static final int ql_pulltorefreshview_arrow_up = 0x7f0201d2;
		public static final int ql_xlistview_arrow = 0x7f0201d3;
		public static final int round_image_selected = 0x7f0201df;
		public static final int round_image_switcher_default = 0x7f0201e0;
		public static final int toast_frame = 0x7f020212;
		public static final int umeng_common_gradient_green = 0x7f02021c;
		public static final int umeng_common_gradient_orange = 0x7f02021d;
		public static final int umeng_common_gradient_red = 0x7f02021e;
		public static final int umeng_fb_bar_bg = 0x7f02021f;
		public static final int umeng_fb_blank_selector = 0x7f020220;
		public static final int umeng_fb_bottom_banner = 0x7f020221;
		public static final int umeng_fb_btn_back_default = 0x7f020222;
		public static final int umeng_fb_btn_back_pressed = 0x7f020223;
		public static final int umeng_fb_btn_back_selector = 0x7f020224;
		public static final int umeng_fb_dev_bubble = 0x7f020225;
		public static final int umeng_fb_gradient_green = 0x7f020226;
		public static final int umeng_fb_gradient_orange = 0x7f020227;
		public static final int umeng_fb_gray_frame = 0x7f020228;
		public static final int umeng_fb_list_item = 0x7f020229;
		public static final int umeng_fb_list_item_pressed = 0x7f02022a;
		public static final int umeng_fb_list_item_selector = 0x7f02022b;
		public static final int umeng_fb_point_new = 0x7f02022c;
		public static final int umeng_fb_point_normal = 0x7f02022d;
		public static final int umeng_fb_see_list_normal = 0x7f02022e;
		public static final int umeng_fb_see_list_pressed = 0x7f02022f;
		public static final int umeng_fb_see_list_selector = 0x7f020230;
		public static final int umeng_fb_statusbar_icon = 0x7f020231;
		public static final int umeng_fb_submit_selector = 0x7f020232;
		public static final int umeng_fb_top_banner = 0x7f020233;
		public static final int umeng_fb_user_bubble = 0x7f020234;
		public static final int umeng_fb_write_normal = 0x7f020235;
		public static final int umeng_fb_write_pressed = 0x7f020236;
		public static final int umeng_fb_write_selector = 0x7f020237;
		public static final int vpi__tab_indicator = 0x7f020249;
		public static final int vpi__tab_selected_focused_holo = 0x7f02024a;
		public static final int vpi__tab_selected_holo = 0x7f02024b;
		public static final int vpi__tab_selected_pressed_holo = 0x7f02024d;
		public static final int vpi__tab_unselected_focused_holo = 0x7f02024f;
		public static final int vpi__tab_unselected_holo = 0x7f020250;
		public static final int vpi__tab_unselected_pressed_holo = 0x7f020251;
		public static final int weibosdk_dialog_bg = 0x7f020257;
	}

	public static final class id {
		public static final int alertTitle = 0x7f080198;
		public static final int anotherBorder = 0x7f08000c;
		public static final int beginning = 0x7f080010;
		public static final int body = 0x7f0801a6;
		public static final int bottom = 0x7f080003;
		public static final int button1 = 0x7f08019f;
		public static final int button2 = 0x7f0801a1;
		public static final int button3 = 0x7f0801a0;
		public static final int buttonPanel = 0x7f08019d;
		public static final int checkbox = 0x7f0800b8;
		public static final int contentPanel = 0x7f08019a;
		public static final int content_list = 0x7f080090;
		public static final int cover = 0x7f080009;
		public static final int custom = 0x7f08019c;
		public static final int customPanel = 0x7f08019b;
		public static final int end = 0x7f080012;
		public static final int fill = 0x7f080006;
		public static final int icon = 0x7f080033;
		public static final int info_wv = 0x7f08026e;
		public static final int landscape = 0x7f08000e;
		public static final int leftLayout = 0x7f080024;
		public static final int leftSpacer = 0x7f08019e;
		public static final int message = 0x7f080167;
		public static final int middle = 0x7f080011;
		public static final int none = 0x7f080000;
		public static final int parentContent = 0x7f080199;
		public static final int parentPanel = 0x7f080195;
		public static final int popup_layout = 0x7f080091;
		public static final int popup_text = 0x7f080092;
		public static final int portrait = 0x7f08000d;
		public static final int primary = 0x7f080112;
		public static final int progress = 0x7f0801a3;
		public static final int progress_number = 0x7f0801a5;
		public static final int progress_percent = 0x7f0801a4;
		public static final int pull_to_load_image = 0x7f0801aa;
		public static final int pull_to_load_progress = 0x7f0801a9;
		public static final int pull_to_load_text = 0x7f0801ab;
		public static final int pull_to_refresh_header = 0x7f0801a8;
		public static final int pull_to_refresh_image = 0x7f0801ad;
		public static final int pull_to_refresh_progress = 0x7f0801ac;
		public static final int pull_to_refresh_text = 0x7f0801ae;
		public static final int pull_to_refresh_updated_at = 0x7f0801af;
		public static final int rightLayout = 0x7f080025;
		public static final int rightSpacer = 0x7f0801a2;
		public static final int screenHeight = 0x7f08000b;
		public static final int screenWidth = 0x7f08000a;
		public static final int scrollView = 0x7f0800d7;
		public static final int select_dialog_listview = 0x7f0801a7;
		public static final int sensor = 0x7f08000f;
		public static final int stroke = 0x7f080005;
		public static final int summary = 0x7f080113;
		public static final int sync_decoder = 0x7f080008;
		public static final int tabViewTagKey = 0x7f080013;
		public static final int text1 = 0x7f080046;
		public static final int title = 0x7f0800b1;
		public static final int titleBackground = 0x7f080023;
		public static final int title_template = 0x7f080197;
		public static final int top = 0x7f080004;
		public static final int topPanel = 0x7f080196;
		public static final int triangle = 0x7f080001;
		public static final int umeng_common_app = 0x7f080207;
		public static final int umeng_common_appIcon = 0x7f080208;
		public static final int umeng_common_description = 0x7f08020f;
		public static final int umeng_common_notification = 0x7f08020d;
		public static final int umeng_common_notification_controller = 0x7f08020a;
		public static final int umeng_common_progress_bar = 0x7f080210;
		public static final int umeng_common_progress_text = 0x7f080209;
		public static final int umeng_common_rich_notification_cancel = 0x7f08020c;
		public static final int umeng_common_rich_notification_continue = 0x7f08020b;
		public static final int umeng_common_title = 0x7f08020e;
		public static final int umeng_fb_age_spinner = 0x7f080228;
		public static final int umeng_fb_atomLinearLayout = 0x7f080211;
		public static final int umeng_fb_atom_left_margin = 0x7f080212;
		public static final int umeng_fb_atom_right_margin = 0x7f080216;
		public static final int umeng_fb_atomtxt = 0x7f080214;
		public static final int umeng_fb_bottom_sub = 0x7f080218;
		public static final int umeng_fb_btnSendFb = 0x7f08021a;
		public static final int umeng_fb_bubble = 0x7f080213;
		public static final int umeng_fb_content = 0x7f080227;
		public static final int umeng_fb_conversation_title = 0x7f080217;
		public static final int umeng_fb_dev_reply = 0x7f08021e;
		public static final int umeng_fb_editTxtFb = 0x7f080219;
		public static final int umeng_fb_exitBtn = 0x7f080222;
		public static final int umeng_fb_feedbackpreview = 0x7f08021d;
		public static final int umeng_fb_gender_spinner = 0x7f080229;
		public static final int umeng_fb_goback_btn = 0x7f080225;
		public static final int umeng_fb_imgBtn_submitFb = 0x7f08021b;
		public static final int umeng_fb_new_dev_reply_box = 0x7f080221;
		public static final int umeng_fb_new_reply_alert_title = 0x7f080220;
		public static final int umeng_fb_new_reply_notifier = 0x7f08021c;
		public static final int umeng_fb_rootId = 0x7f080224;
		public static final int umeng_fb_see_detail_btn = 0x7f080223;
		public static final int umeng_fb_see_list_btn = 0x7f080226;
		public static final int umeng_fb_stateOrTime = 0x7f080215;
		public static final int umeng_fb_state_or_date = 0x7f08021f;
		public static final int umeng_fb_submit = 0x7f08022a;
		public static final int underline = 0x7f080002;
		public static final int wait_finish = 0x7f080007;
		public static final int widget_frame = 0x7f080114;
		public static final int xlistview_footer_content = 0x7f08015c;
		public static final int xlistview_footer_hint_textview = 0x7f08015e;
		public static final int xlistview_footer_progressbar = 0x7f08015d;
		public static final int xlistview_header_arrow = 0x7f0801b4;
		public static final int xlistview_header_content = 0x7f0801b0;
		public static final int xlistview_header_hint_textview = 0x7f0801b2;
		public static final int xlistview_header_progressbar = 0x7f0801b5;
		public static final int xlistview_header_text = 0x7f0801b1;
		public static final int xlistview_header_time = 0x7f0801b3;
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation = 0x7f0e0005;
		public static final int default_title_indicator_footer_indicator_style = 0x7f0e0006;
		public static final int default_title_indicator_line_position = 0x7f0e0007;
		public static final int default_underline_indicator_fade_delay = 0x7f0e0008;
		public static final int default_underline_indicator_fade_length = 0x7f0e0009;
	}

	public static final class layout {
		public static final int act__default = 0x7f030003;
		public static final int act__system = 0x7f030004;
		public static final int alert_dialog_menu_layout = 0x7f03001a;
		public static final int alert_dialog_menu_list_layout = 0x7f03001b;
		public static final int alert_dialog_menu_list_layout_cancel = 0x7f03001c;
		public static final int alert_dialog_menu_list_layout_special = 0x7f03001d;
		public static final int alert_dialog_menu_list_layout_title = 0x7f03001e;
		public static final int imid__preference = 0x7f030041;
		public static final int imid__preference_widget_checkbox = 0x7f030042;
		public static final int ql_alert_dialog = 0x7f03006e;
		public static final int ql_alert_dialog_progress = 0x7f03006f;
		public static final int ql_alert_progress_dialog = 0x7f030070;
		public static final int ql_alert_select = 0x7f030071;
		public static final int ql_alert_select_item = 0x7f030072;
		public static final int ql_alert_select_multichoice = 0x7f030073;
		public static final int ql_alert_select_singlechoice = 0x7f030074;
		public static final int ql_pulltorefreshview_footer = 0x7f030075;
		public static final int ql_pulltorefreshview_header = 0x7f030076;
		public static final int ql_xlistview_footer = 0x7f030077;
		public static final int ql_xlistview_header = 0x7f030078;
		public static final int umeng_common_download_notification = 0x7f030097;
		public static final int umeng_fb_atom = 0x7f030098;
		public static final int umeng_fb_conversation = 0x7f030099;
		public static final int umeng_fb_conversation_item = 0x7f03009a;
		public static final int umeng_fb_conversations = 0x7f03009b;
		public static final int umeng_fb_conversations_item = 0x7f03009c;
		public static final int umeng_fb_list_item = 0x7f03009d;
		public static final int umeng_fb_new_reply_alert_dialog = 0x7f03009e;
		public static final int umeng_fb_send_feedback = 0x7f03009f;
		public static final int webalert = 0x7f0300aa;
	}

	public static final class string {
		public static final int UMAppUpdate = 0x7f0b00af;
		public static final int UMBreak_Network = 0x7f0b00aa;
		public static final int UMContentTooLong = 0x7f0b008f;
		public static final int UMDeleteFeedback = 0x7f0b00a4;
		public static final int UMDeleteMsg = 0x7f0b00a6;
		public static final int UMDeleteThread = 0x7f0b00a2;
		public static final int UMDialog_InstallAPK = 0x7f0b00b2;
		public static final int UMEmptyFbNotAllowed = 0x7f0b008e;
		public static final int UMFbList_ListItem_State_Fail = 0x7f0b0093;
		public static final int UMFbList_ListItem_State_ReSend = 0x7f0b0090;
		public static final int UMFbList_ListItem_State_Resending = 0x7f0b0092;
		public static final int UMFbList_ListItem_State_Sending = 0x7f0b0091;
		public static final int UMFb_Atom_State_Fail = 0x7f0b0094;
		public static final int UMFb_Atom_State_Resending = 0x7f0b0096;
		public static final int UMFb_Atom_State_Sending = 0x7f0b0095;
		public static final int UMFeedbackContent = 0x7f0b009b;
		public static final int UMFeedbackConversationTitle = 0x7f0b0099;
		public static final int UMFeedbackGoBack = 0x7f0b009d;
		public static final int UMFeedbackGotIt = 0x7f0b009e;
		public static final int UMFeedbackListTitle = 0x7f0b0098;
		public static final int UMFeedbackSeeDetail = 0x7f0b009f;
		public static final int UMFeedbackSummit = 0x7f0b009c;
		public static final int UMFeedbackTitle = 0x7f0b009a;
		public static final int UMFeedbackUmengTitle = 0x7f0b0097;
		public static final int UMGprsCondition = 0x7f0b00ad;
		public static final int UMNewReplyAlertTitle = 0x7f0b00a1;
		public static final int UMNewReplyFlick = 0x7f0b00a7;
		public static final int UMNewReplyHint = 0x7f0b00a9;
		public static final int UMNewReplyTitle = 0x7f0b00a8;
		public static final int UMNewVersion = 0x7f0b00ac;
		public static final int UMNotNow = 0x7f0b00b0;
		public static final int UMResendFeedback = 0x7f0b00a5;
		public static final int UMToast_IsUpdating = 0x7f0b00b1;
		public static final int UMUpdateNow = 0x7f0b00ae;
		public static final int UMUpdateTitle = 0x7f0b00ab;
		public static final int UMViewFeedback = 0x7f0b00a3;
		public static final int UMViewThread = 0x7f0b00a0;
		public static final int app_back = 0x7f0b0083;
		public static final int app_cancel = 0x7f0b0085;
		public static final int app_name = 0x7f0b0036;
		public static final int app_ok = 0x7f0b0084;
		
		public static final int image_to_max = 0x7f0b0082;
		public static final int pull_to_refresh_footer_pull_label = 0x7f0b0079;
		public static final int pull_to_refresh_footer_refreshing_label = 0x7f0b007a;
		public static final int pull_to_refresh_footer_release_label = 0x7f0b0078;
		public static final int pull_to_refresh_pull_label = 0x7f0b0075;
		public static final int pull_to_refresh_refreshing_label = 0x7f0b0077;
		public static final int pull_to_refresh_release_label = 0x7f0b0076;
		public static final int ql_xlistview_footer_hint_normal = 0x7f0b0080;
		public static final int ql_xlistview_footer_hint_ready = 0x7f0b0081;
		public static final int ql_xlistview_header_hint_loading = 0x7f0b007e;
		public static final int ql_xlistview_header_hint_normal = 0x7f0b007c;
		public static final int ql_xlistview_header_hint_ready = 0x7f0b007d;
		public static final int ql_xlistview_header_last_time = 0x7f0b007f;
		public static final int text = 0x7f0b007b;
		public static final int umeng_common_action_cancel = 0x7f0b008a;
		public static final int umeng_common_action_continue = 0x7f0b0089;
		public static final int umeng_common_action_info_exist = 0x7f0b0086;
		public static final int umeng_common_action_pause = 0x7f0b0088;
		public static final int umeng_common_download_failed = 0x7f0b008d;
		public static final int umeng_common_download_notification_prefix = 0x7f0b008b;
		public static final int umeng_common_info_interrupt = 0x7f0b0087;
		public static final int umeng_common_network_break_alert = 0x7f0b008c;
		//weibo
	    public static final int weibo_sign_appkey = 0x7f0b00b3;
	    public static final int weibo_sign_redirect_url = 0x7f0b00b4;
	    public static final int weibo_tencent_appkey = 0x7f0b00b5;
	    public static final int weibo_tencent_redirect_url = 0x7f0b00b6;
	    public static final int weibo_tencent_secret = 0x7f0b00b7;
	    public static final int weixin_appkey = 0x7f0b00b8;
	    public static final int yixin_appkey = 0x7f0b00b9;
	}

	public static final class style {
		public static final int DataSheetAnimation = 0x7f0c0029;
		public static final int MMButton = 0x7f0c0026;
		public static final int MMLineActionButton = 0x7f0c0028;
		public static final int MMLineButton = 0x7f0c0027;
		public static final int MMTheme_DataSheet = 0x7f0c002b;
		public static final int TextAppearance_TabPageIndicator = 0x7f0c002e;
		public static final int Theme_Dialog_Alert = 0x7f0c0025;
		public static final int Theme_PageIndicatorDefaults = 0x7f0c002c;
		public static final int Widget = 0x7f0c0003;
		public static final int Widget_IconPageIndicator = 0x7f0c002f;
		public static final int Widget_TabPageIndicator = 0x7f0c002d;
		public static final int act__theme = 0x7f0c001a;
		public static final int act__windowTitleBackgroundStyle = 0x7f0c0019;
		public static final int ql_alert_button = 0x7f0c001d;
		public static final int ql_alert_button_center = 0x7f0c0020;
		public static final int ql_alert_button_left = 0x7f0c001e;
		public static final int ql_alert_button_right = 0x7f0c001f;
		public static final int ql_alert_button_spacer = 0x7f0c0021;
		public static final int ql_alert_custom = 0x7f0c0022;
		public static final int ql_alert_icon = 0x7f0c0023;
		public static final int ql_alert_message = 0x7f0c001c;
		public static final int ql_alert_progress_message = 0x7f0c001b;
		public static final int ql_alert_title = 0x7f0c0024;
		public static final int ql_loadingProgressBarAnimStyle = 0x7f0c002a;
	}

	public static final class anim {
		public static final int push_down_out = 0x7f04000d;
		public static final int push_up_in = 0x7f04000e;
		public static final int ql_loading = 0x7f040010;
		public static final int slide_left_in = 0x7f040013;
		public static final int slide_left_out = 0x7f040014;
		public static final int slide_right_in = 0x7f040017;
		public static final int slide_right_out = 0x7f040018;
	}

	public static final class styleable {
		public static final int[] CircleFlowIndicator = { R.attr.activeColor,
				R.attr.inactiveColor, R.attr.vf_radius, R.attr.vf_centered,
				R.attr.fadeOut, R.attr.inactiveType, R.attr.activeType,
				R.attr.circleSeparation, R.attr.activeRadius };
		public static final int[] CirclePageIndicator = {
				android.R.attr.orientation, android.R.attr.background,
				R.attr.centered, R.attr.strokeWidth, R.attr.fillColor,
				R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor };
		public static final int[] GifView = { R.attr.scr_gif,
				R.attr.loopAnimation, R.attr.imageType };
		public static final int[] LinePageIndicator = {
				android.R.attr.background, R.attr.centered,
				R.attr.selectedColor, R.attr.strokeWidth,
				R.attr.unselectedColor, R.attr.lineWidth, R.attr.gapWidth };
		public static final int[] Proportion = { R.attr.widthProportion,
				R.attr.widthProportionType, R.attr.heightProportion,
				R.attr.heightProportionType, R.attr.screenOrientation };
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_activeRadius = 8;
		public static final int CircleFlowIndicator_activeType = 6;
		public static final int CircleFlowIndicator_circleSeparation = 7;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_inactiveType = 5;
		public static final int CircleFlowIndicator_vf_centered = 3;
		public static final int CircleFlowIndicator_vf_radius = 2;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_strokeWidth = 3;
		public static final int GifView_imageType = 2;
		public static final int GifView_loopAnimation = 1;
		public static final int GifView_scr_gif = 0;
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_gapWidth = 6;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;
		public static final int Proportion_heightProportion = 2;
		public static final int Proportion_heightProportionType = 3;
		public static final int Proportion_screenOrientation = 4;
		public static final int Proportion_widthProportion = 0;
		public static final int Proportion_widthProportionType = 1;
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_textSize = 0;	
		public static final int TitlePageIndicator_clipPadding = 4;
		public static final int TitlePageIndicator_footerColor = 5;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerLineHeight = 6;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedBold = 12;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_selectedColor = 1;
		public static final int ViewFlow_sidebuffer = 0;
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		public static final int[] TitlePageIndicator = { 
			android.R.attr.textSize, 
			android.R.attr.textColor,
			android.R.attr.background, 
			R.attr.selectedColor, 
			R.attr.clipPadding,
			R.attr.footerColor, 
			R.attr.footerLineHeight, 
			R.attr.footerIndicatorStyle,
			R.attr.footerIndicatorHeight, 
			R.attr.footerIndicatorUnderlinePadding,
			R.attr.footerPadding, 
			R.attr.linePosition, 
			R.attr.selectedBold,
			R.attr.titlePadding, 
			R.attr.topPadding };
		public static final int[] UnderlinePageIndicator = {
				android.R.attr.background, R.attr.selectedColor, R.attr.fades,
				R.attr.fadeDelay, R.attr.fadeLength };
		public static final int[] ViewFlow = { R.attr.sidebuffer };
		public static final int[] ViewPagerIndicator = {
				R.attr.vpiCirclePageIndicatorStyle,
				R.attr.vpiIconPageIndicatorStyle,
				R.attr.vpiLinePageIndicatorStyle,
				R.attr.vpiTitlePageIndicatorStyle, R.attr.vpiTabPageIndicatorStyle,
				R.attr.vpiUnderlinePageIndicatorStyle };
	}
}
