package com.pelvovex.android.embedded.gamecenter;

public final class R {
    public static final class array {
        public static final int gamedetail_titles = 0x7f070001;
        public static final int titles = 0x7f070000;
    }
    public static final class attr {
        public static final int jpcentered = 0x7f010009;
        public static final int jpclipPadding = 0x7f010014;
        public static final int jpfadeDelay = 0x7f010001;
        public static final int jpfadeLength = 0x7f010002;
        public static final int jpfades = 0x7f010000;
        public static final int jpfillColor = 0x7f01000d;
        public static final int jpfooterColor = 0x7f010015;
        public static final int jpfooterIndicatorHeight = 0x7f010018;
        public static final int jpfooterIndicatorStyle = 0x7f010017;
        public static final int jpfooterIndicatorUnderlinePadding = 0x7f010019;
        public static final int jpfooterLineHeight = 0x7f010016;
        public static final int jpfooterPadding = 0x7f01001a;
        public static final int jpgapWidth = 0x7f010013;
        public static final int jpjpradius = 0x7f01000f;
        public static final int jpjpsnap = 0x7f010010;
        public static final int jpjpstrokeColor = 0x7f010011;
        public static final int jplinePosition = 0x7f01001b;
        public static final int jplineWidth = 0x7f010012;
        public static final int jppageColor = 0x7f01000e;
        public static final int jpselectedBold = 0x7f01001c;
        public static final int jpselectedColor = 0x7f01000a;
        public static final int jpstrokeWidth = 0x7f01000b;
        public static final int jptitlePadding = 0x7f01001d;
        public static final int jptopPadding = 0x7f01001e;
        public static final int jpunselectedColor = 0x7f01000c;
        public static final int jpvpiCirclePageIndicatorStyle = 0x7f010003;
        public static final int jpvpiIconPageIndicatorStyle = 0x7f010004;
        public static final int jpvpiLinePageIndicatorStyle = 0x7f010005;
        public static final int jpvpiTabPageIndicatorStyle = 0x7f010007;
        public static final int jpvpiTitlePageIndicatorStyle = 0x7f010006;
        public static final int jpvpiUnderlinePageIndicatorStyle = 0x7f010008;
    }
    public static final class bool {
        public static final int jp_default_circle_indicator_centered = 0x7f0d0000;
        public static final int jp_default_circle_indicator_snap = 0x7f0d0001;
        public static final int jp_default_line_indicator_centered = 0x7f0d0002;
        public static final int jp_default_title_indicator_selected_bold = 0x7f0d0003;
        public static final int jp_default_underline_indicator_fades = 0x7f0d0004;
    }
    public static final class color {
        public static final int download_btn_download_color = 0x7f090011;
        public static final int download_btn_open_color = 0x7f090012;
        public static final int gamedetail_selector_tabtext = 0x7f090071;
        public static final int halftransparent = 0x7f09000d;
        public static final int jp_default_circle_indicator_fill_color = 0x7f090013;
        public static final int jp_default_circle_indicator_page_color = 0x7f090014;
        public static final int jp_default_circle_indicator_stroke_color = 0x7f090015;
        public static final int jp_default_line_indicator_selected_color = 0x7f090016;
        public static final int jp_default_line_indicator_unselected_color = 0x7f090017;
        public static final int jp_default_title_indicator_footer_color = 0x7f090018;
        public static final int jp_default_title_indicator_selected_color = 0x7f090019;
        public static final int jp_default_title_indicator_text_color = 0x7f09001a;
        public static final int jp_default_underline_indicator_selected_color = 0x7f09001b;
        public static final int jpvpi__background_holo_dark = 0x7f090000;
        public static final int jpvpi__background_holo_light = 0x7f090001;
        public static final int jpvpi__bright_foreground_disabled_holo_dark = 0x7f090004;
        public static final int jpvpi__bright_foreground_disabled_holo_light = 0x7f090005;
        public static final int jpvpi__bright_foreground_holo_dark = 0x7f090002;
        public static final int jpvpi__bright_foreground_holo_light = 0x7f090003;
        public static final int jpvpi__bright_foreground_inverse_holo_dark = 0x7f090006;
        public static final int jpvpi__bright_foreground_inverse_holo_light = 0x7f090007;
        public static final int jpvpi__dark_theme = 0x7f090072;
        public static final int jpvpi__light_theme = 0x7f090073;
        public static final int listview_bg_color = 0x7f090009;
        public static final int listview_text_color = 0x7f09000a;
        public static final int main_color = 0x7f090008;
        public static final int main_selector_tabtext = 0x7f090074;
        public static final int progressbar_bg = 0x7f09000e;
        public static final int progressbar_progress_bg = 0x7f09000f;
        public static final int selector_datalisttext = 0x7f09007a;
        public static final int selector_tabtext = 0x7f09007b;
        public static final int transparent = 0x7f09000c;
        public static final int under_line_indicator_color = 0x7f090010;
        public static final int white = 0x7f09000b;
    }
    public static final class dimen {
        public static final int checkmark_area = 0x7f0a0018;
        public static final int download_btn_margin_right = 0x7f0a000d;
        public static final int game_apk_size_margin_left = 0x7f0a000e;
        public static final int game_download_count_margin_left = 0x7f0a000f;
        public static final int game_introduction_area_margin_left = 0x7f0a000c;
        public static final int game_progressbar_height = 0x7f0a0010;
        public static final int item_icon_height = 0x7f0a0008;
        public static final int item_icon_margin_bottom = 0x7f0a000a;
        public static final int item_icon_margin_left = 0x7f0a0009;
        public static final int item_icon_margin_top = 0x7f0a000b;
        public static final int item_icon_width = 0x7f0a0007;

        public static final int jp_default_circle_indicator_radius = 0x7f0a0019;
        public static final int jp_default_circle_indicator_stroke_width = 0x7f0a001a;
        public static final int jp_default_line_indicator_gap_width = 0x7f0a001c;
        public static final int jp_default_line_indicator_line_width = 0x7f0a001b;
        public static final int jp_default_line_indicator_stroke_width = 0x7f0a001d;
        public static final int jp_default_title_indicator_clip_padding = 0x7f0a001e;
        public static final int jp_default_title_indicator_footer_indicator_height = 0x7f0a0020;
        public static final int jp_default_title_indicator_footer_indicator_underline_padding = 0x7f0a0021;
        public static final int jp_default_title_indicator_footer_line_height = 0x7f0a001f;
        public static final int jp_default_title_indicator_footer_padding = 0x7f0a0022;
        public static final int jp_default_title_indicator_text_size = 0x7f0a0023;
        public static final int jp_default_title_indicator_title_padding = 0x7f0a0024;
        public static final int jp_default_title_indicator_top_padding = 0x7f0a0025;
        public static final int listview_dividerheight = 0x7f0a0011;
        public static final int listview_margin_left = 0x7f0a0004;
        public static final int listview_margin_right = 0x7f0a0005;
        public static final int listview_margin_top = 0x7f0a0006;
        public static final int middle_spacing = 0x7f0a0013;
        public static final int small_spacing = 0x7f0a0012;
        public static final int titlebar_height = 0x7f0a0000;
        public static final int titlebar_margin_left = 0x7f0a0002;
        public static final int titlebar_margin_right = 0x7f0a0003;
        public static final int titlebar_underline_indicator_height = 0x7f0a0001;
        public static final int video_icon_height = 0x7f0a0015;
        public static final int video_icon_margin_bottom = 0x7f0a0017;
        public static final int video_icon_margin_top = 0x7f0a0016;
        public static final int video_icon_width = 0x7f0a0014;
    }
    public static final class drawable {
        public static final int back_btn_default = 0x7f02000b;
        public static final int back_btn_pressed = 0x7f02000c;
        public static final int back_btn_selector = 0x7f02000d;
        public static final int bottom_border_line = 0x7f020017;
        public static final int btn_back = 0x7f02001b;
        public static final int comment = 0x7f02008a;
        public static final int custom_tab_indicator_divider = 0x7f020094;
        public static final int del_btn_selector = 0x7f020095;
        public static final int delete_btn_normal = 0x7f020097;
        public static final int delete_btn_pressed = 0x7f020098;

        public static final int dot_focused = 0x7f02009a;

        public static final int dot_normal = 0x7f02009b;
        public static final int download_btn_normal = 0x7f02009c;
        public static final int download_btn_pressed = 0x7f02009d;
        public static final int download_btn_selector = 0x7f02009e;
        public static final int download_progressbar_bg = 0x7f0200a0;
        public static final int download_progressbar_progress = 0x7f0200a1;
        public static final int empty_photo = 0x7f0200a7;
        public static final int game_general_progress_horizontal = 0x7f0200af;
        public static final int game_icons = 0x7f0200b0;
        public static final int game_title_bar_bg = 0x7f0200b1;
        public static final int gamedetail_introtext_bg = 0x7f0200b2;
        public static final int gamedetail_navi_bg = 0x7f0200b3;
        public static final int huodong = 0x7f0200c9;
        public static final int icon_load_empty = 0x7f0200d1;
        public static final int icon_load_error = 0x7f0200d2;
        public static final int intro_checkbox_checked = 0x7f0200df;
        public static final int intro_checkbox_normal = 0x7f0200e0;
        public static final int intro_checkbox_selector = 0x7f0200e1;
        public static final int jpvpi__tab_indicator = 0x7f0200e3;
        public static final int ld_listview_arrow = 0x7f0200e4;
        public static final int list_divider = 0x7f0200e5;
        public static final int listview_item_selector = 0x7f0200ee;
        public static final int loadding = 0x7f0200f2;
        public static final int loadview_loading_progress = 0x7f0200fa;
        public static final int open_btn_normal = 0x7f0201a0;
        public static final int open_btn_pressed = 0x7f0201a1;
        public static final int open_btn_selector = 0x7f0201a2;
        public static final int page_indicator = 0x7f0201a3;
        public static final int page_indicator_focused = 0x7f0201a4;
        public static final int progressbar_bg = 0x7f0201ad;
        public static final int progressbar_progress = 0x7f0201ae;
        public static final int ratingbar = 0x7f0201d4;
        public static final int star_empty = 0x7f02020a;
        public static final int star_full = 0x7f02020b;
        public static final int star_half = 0x7f02020c;
        public static final int tab_bar_bg = 0x7f02020e;
        public static final int video_left = 0x7f02023e;
        public static final int video_left_btn_selector = 0x7f02023f;
        public static final int video_left_pressed = 0x7f020240;
        public static final int video_pic_cover = 0x7f020243;
        public static final int video_right = 0x7f020244;
        public static final int video_right_btn_selector = 0x7f020245;
        public static final int video_right_pressed = 0x7f020246;
        public static final int vpi__tab_selected_focused_holo = 0x7f02024a;
        public static final int vpi__tab_selected_holo = 0x7f02024b;
        public static final int vpi__tab_selected_pressed_holo = 0x7f02024d;
        public static final int vpi__tab_unselected_focused_holo = 0x7f02024f;
        public static final int vpi__tab_unselected_holo = 0x7f020250;
        public static final int vpi__tab_unselected_pressed_holo = 0x7f020251;
    }
    public static final class id {
        public static final int appIcon = 0x7f0801f5;
        public static final int back_btn = 0x7f080170;

        public static final int bottom = 0x7f080003;

        public static final int btn_agreement_no = 0x7f0800b0;
        public static final int btn_agreement_yes = 0x7f0800af;
        public static final int data_guide = 0x7f0800a4;
        public static final int data_guide_title = 0x7f0800a3;
        public static final int data_item_title = 0x7f0800a6;
        public static final int data_loadview = 0x7f0800a5;
        public static final int data_news = 0x7f0800a0;
        public static final int data_news_title = 0x7f08009f;
        public static final int data_scrollview = 0x7f080099;
        public static final int data_test = 0x7f0800a2;
        public static final int data_test_title = 0x7f0800a1;
        public static final int data_video_gv = 0x7f08009c;
        public static final int data_video_left = 0x7f08009d;
        public static final int data_video_right = 0x7f08009e;
        public static final int data_video_scrollview = 0x7f08009b;
        public static final int data_video_title = 0x7f08009a;
        public static final int datadetail_btn_back = 0x7f0800ab;
        public static final int datadetail_loadview = 0x7f0800ae;
        public static final int datadetail_rl_title = 0x7f0800aa;
        public static final int datadetail_title = 0x7f0800ac;
        public static final int datadetail_web = 0x7f0800ad;
        public static final int description = 0x7f0801dc;
        public static final int event_listview = 0x7f0800b9;
        public static final int event_loadview = 0x7f0800ba;
        public static final int eventdetail_btn_back = 0x7f0800bd;
        public static final int eventdetail_loadview = 0x7f0800c0;
        public static final int eventdetail_rl_title = 0x7f0800bc;
        public static final int eventdetail_title = 0x7f0800be;
        public static final int eventdetail_web = 0x7f0800bf;
        public static final int focus_viewpager = 0x7f0801c5;
        public static final int game_apk_size = 0x7f0800f6;
        public static final int game_download_button = 0x7f0800f1;
        public static final int game_download_count = 0x7f0800f7;
        public static final int game_icon = 0x7f0800ef;
        public static final int game_introduction_area = 0x7f0800f0;
        public static final int game_layout_bottom = 0x7f0800f4;
        public static final int game_name = 0x7f0800f2;
        public static final int game_progressbar = 0x7f0800f8;
        public static final int game_star_rating = 0x7f0800f3;
        public static final int game_type = 0x7f0800f5;
        public static final int gamedetail_btn_back = 0x7f0800fa;
        public static final int gamedetail_btn_delete = 0x7f080106;
        public static final int gamedetail_btn_download = 0x7f080105;
        public static final int gamedetail_icon = 0x7f0800fc;
        public static final int gamedetail_info = 0x7f0800ff;
        public static final int gamedetail_ll_navi = 0x7f080100;
        public static final int gamedetail_name = 0x7f0800fd;
        public static final int gamedetail_progressbar = 0x7f080104;
        public static final int gamedetail_rl_gameinfo = 0x7f0800fb;
        public static final int gamedetail_rl_title = 0x7f0800f9;
        public static final int gamedetail_score = 0x7f0800fe;
        public static final int gamedetail_vp = 0x7f080103;
        public static final int guidePages = 0x7f080107;
        public static final int hottest_listview = 0x7f080110;
        public static final int hottest_loadview = 0x7f080111;
        public static final int image_3 = 0x7f0801c9;
        public static final int image_4 = 0x7f0801ca;
        public static final int image_5 = 0x7f0801cb;
        public static final int intro_appinfo = 0x7f08011c;
        public static final int intro_content = 0x7f080118;
        public static final int intro_content_title = 0x7f080119;
        public static final int intro_copyright = 0x7f080125;
        public static final int intro_copyright_title = 0x7f080124;
        public static final int intro_developers = 0x7f080123;
        public static final int intro_developers_title = 0x7f080122;
        public static final int intro_guess = 0x7f08012a;
        public static final int intro_guess_title = 0x7f080129;
        public static final int intro_info_title = 0x7f08011d;
        public static final int intro_loadview = 0x7f08012b;
        public static final int intro_moretext = 0x7f08011b;
        public static final int intro_phone = 0x7f080127;
        public static final int intro_phone_title = 0x7f080126;
        public static final int intro_rl_guess = 0x7f080128;
        public static final int intro_screenshot_iv = 0x7f0801d4;
        public static final int intro_screentshot_viewGroup = 0x7f080117;
        public static final int intro_screentshot_viewpager = 0x7f080116;
        public static final int intro_scrollview = 0x7f080115;
        public static final int intro_text = 0x7f08011a;
        public static final int intro_updatedate = 0x7f08011f;
        public static final int intro_updatedate_title = 0x7f08011e;
        public static final int intro_versionname = 0x7f080121;
        public static final int intro_versionname_title = 0x7f080120;

        public static final int ld_listview = 0x7f08015b;

        public static final int ld_listview_header_arrow = 0x7f080163;
        public static final int ld_listview_header_content = 0x7f08015f;
        public static final int ld_listview_header_hint_textview = 0x7f080161;
        public static final int ld_listview_header_progressbar = 0x7f080164;
        public static final int ld_listview_header_text = 0x7f080160;
        public static final int ld_listview_header_time = 0x7f080162;

        public static final int loadview_bg = 0x7f080244;

        public static final int loadview_busy_layout = 0x7f08024a;

        public static final int loadview_busy_notice = 0x7f08024b;
        public static final int loadview_empty = 0x7f080243;
        public static final int loadview_error = 0x7f080246;
        public static final int loadview_error_btn = 0x7f080249;
        public static final int loadview_error_icon = 0x7f080247;
        public static final int loadview_error_tv = 0x7f080248;
        public static final int loadview_layout = 0x7f080242;

        public static final int loadview_notice = 0x7f080245;

        public static final int main_container = 0x7f08016e;

        public static final int main_tab_indicator = 0x7f080172;
        public static final int main_underline_indicator = 0x7f080171;
        public static final int newest_listview = 0x7f08018a;
        public static final int newest_loadview = 0x7f08018b;

        public static final int none = 0x7f080000;

        public static final int package_item_title = 0x7f0800bb;
        public static final int paused_text = 0x7f0801f8;
        public static final int progress_bar = 0x7f0801f7;

        public static final int progress_text = 0x7f0801f6;
        public static final int recom_item_img = 0x7f0801b8;
        public static final int recom_item_text = 0x7f0801b9;
        public static final int recommendation_listview = 0x7f0801c3;
        public static final int recommendation_loadview = 0x7f0801c4;
        public static final int tab_indicator = 0x7f080102;
        public static final int tabcontent = 0x7f080173;
        public static final int title = 0x7f0800b1;
        public static final int title_bar = 0x7f08016f;

        public static final int top = 0x7f080004;

        public static final int triangle = 0x7f080001;

        public static final int tv_title = 0x7f080028;

        public static final int underline = 0x7f080002;
        public static final int underline_indicator = 0x7f080101;
        public static final int v_dot0 = 0x7f0801c6;
        public static final int v_dot1 = 0x7f0801c7;
        public static final int v_dot2 = 0x7f0801c8;
        public static final int video_introduction = 0x7f080240;
        public static final int video_item_img = 0x7f0800a7;
        public static final int video_item_title = 0x7f0800a9;
        public static final int video_listview = 0x7f08023c;
        public static final int video_loadview = 0x7f08023d;

        public static final int video_pic = 0x7f08023e;
        public static final int video_pic_cover = 0x7f0800a8;
        public static final int video_title = 0x7f08023f;

        public static final int video_updatetime = 0x7f080241;

        public static final int viewGroup = 0x7f080108;
        public static final int xlistview_footer_content = 0x7f08015c;
        public static final int xlistview_footer_hint_textview = 0x7f08015e;
        public static final int xlistview_footer_progressbar = 0x7f08015d;
    }
    public static final class integer {
        public static final int jp_default_circle_indicator_orientation = 0x7f0e0000;
        public static final int jp_default_title_indicator_footer_indicator_style = 0x7f0e0001;
        public static final int jp_default_title_indicator_line_position = 0x7f0e0002;
        public static final int jp_default_underline_indicator_fade_delay = 0x7f0e0003;
        public static final int jp_default_underline_indicator_fade_length = 0x7f0e0004;
    }
    public static final class layout {
        public static final int data_fragment = 0x7f030022;
        public static final int data_item = 0x7f030023;
        public static final int data_video_item = 0x7f030024;
        public static final int datadetail = 0x7f030025;
        public static final int download_agreement = 0x7f030026;

        public static final int event_fragment = 0x7f03002a;
        public static final int event_item = 0x7f03002b;
        public static final int eventdetail = 0x7f03002c;
        public static final int game_general_item = 0x7f03003a;
        public static final int gamedetail = 0x7f03003b;
        public static final int gamepicture = 0x7f03003c;
        public static final int hottest_fragment = 0x7f030040;
        public static final int intro_fragment = 0x7f030043;
        public static final int ld_listview = 0x7f030057;
        public static final int ld_listview_footer = 0x7f030058;
        public static final int ld_listview_header = 0x7f030059;
        public static final int ld_ordinary_listview = 0x7f03005a;
        public static final int maintab = 0x7f03005f;
        public static final int newest_fragment = 0x7f030067;
        public static final int recom_item = 0x7f03007a;
        public static final int recommendation_fragment = 0x7f030080;
        public static final int recommendation_listview_header = 0x7f030081;
        public static final int screenshot_item = 0x7f030085;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f030090;

        public static final int video_fragment = 0x7f0300a5;
        public static final int video_item = 0x7f0300a6;
        public static final int view_layout_loadview = 0x7f0300a7;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0001;

        public static final int AppTheme = 0x7f0c0007;
        public static final int DatalListView = 0x7f0c0012;
        public static final int GameDetailStyle = 0x7f0c0009;
        public static final int GameDetailTabPageIndicator = 0x7f0c000c;
        public static final int GameDetailUnderlinePageIndicator = 0x7f0c0010;
        public static final int GeneralListView = 0x7f0c0011;
        public static final int JPCustomTabPageIndicator = 0x7f0c000a;
        public static final int JPCustomTabPageIndicator_Text = 0x7f0c000d;
        public static final int JPCustomUnderlinePageIndicator = 0x7f0c000e;
        public static final int JPTextAppearance_TabPageIndicator = 0x7f0c0005;
        public static final int JPTheme_PageIndicatorDefaults = 0x7f0c0002;
        public static final int JPWidget_IconPageIndicator = 0x7f0c0006;
        public static final int JPWidget_TabPageIndicator = 0x7f0c0004;
        public static final int MainStyledIndicators = 0x7f0c0008;
        public static final int MainTabPageIndicator = 0x7f0c000b;
        public static final int MainTabUnderlinePageIndicator = 0x7f0c000f;
        public static final int Theme_Translucent = 0x7f0c0000;
        public static final int Widget = 0x7f0c0003;
        public static final int agreementDialog = 0x7f0c0016;
        public static final int dot_style = 0x7f0c0013;
        public static final int loadviewLoadingProgress = 0x7f0c0015;
        public static final int progressBarHorizontal = 0x7f0c0014;
    }
    public static final class string {
        public static final int action_settings = 0x7f0b0037;
        public static final int app_name = 0x7f0b0036;
        public static final int backbtn = 0x7f0b0044;
        public static final int button_cancel_download = 0x7f0b0015;
        public static final int button_queue_for_wifi = 0x7f0b0014;
        public static final int button_start_now = 0x7f0b0016;
        public static final int cancel = 0x7f0b004d;
        public static final int cancel_running_download = 0x7f0b0033;
        public static final int complete = 0x7f0b004c;
        public static final int data_guide = 0x7f0b0065;
        public static final int data_itemindicate = 0x7f0b0066;
        public static final int data_news = 0x7f0b0063;
        public static final int data_test = 0x7f0b0064;
        public static final int data_video = 0x7f0b0062;
        public static final int delete = 0x7f0b004a;
        public static final int delete_download = 0x7f0b002f;
        public static final int deselect_all = 0x7f0b0035;
        public static final int dialog_cannot_resume = 0x7f0b002a;
        public static final int dialog_failed_body = 0x7f0b0022;
        public static final int dialog_file_already_exists = 0x7f0b002b;
        public static final int dialog_file_missing_body = 0x7f0b0027;
        public static final int dialog_insufficient_space_on_cache = 0x7f0b0029;
        public static final int dialog_insufficient_space_on_external = 0x7f0b0028;
        public static final int dialog_media_not_found = 0x7f0b002c;
        public static final int dialog_paused_body = 0x7f0b0024;
        public static final int dialog_queued_body = 0x7f0b0026;
        public static final int dialog_running_body = 0x7f0b0023;
        public static final int dialog_title_not_available = 0x7f0b0021;
        public static final int dialog_title_queued_body = 0x7f0b0025;
        public static final int download = 0x7f0b0047;
        public static final int download_can_not_found_file = 0x7f0b0050;
        public static final int download_can_not_open_file = 0x7f0b0051;
        public static final int download_error = 0x7f0b0020;
        public static final int download_menu_sort_by_date = 0x7f0b001b;
        public static final int download_menu_sort_by_size = 0x7f0b001a;
        public static final int download_no_application_title = 0x7f0b002d;
        public static final int download_pause_tip = 0x7f0b0049;
        public static final int download_paused = 0x7f0b001e;
        public static final int download_queued = 0x7f0b001c;
        public static final int download_running = 0x7f0b001d;
        public static final int download_success = 0x7f0b001f;
        public static final int download_title = 0x7f0b0017;
        public static final int download_unknown_title = 0x7f0b000a;
        public static final int downloadagreement_agree = 0x7f0b0055;
        public static final int downloadagreement_cancle = 0x7f0b0056;
        public static final int downloadagreement_text = 0x7f0b0054;
        public static final int downloadagreement_title = 0x7f0b0053;
        public static final int failed = 0x7f0b004e;
        public static final int gamedetail = 0x7f0b0045;
        public static final int gamedetail_gamedetail = 0x7f0b0057;
        public static final int gamedetail_gameicon = 0x7f0b0058;
        public static final int hello_world = 0x7f0b0038;
        public static final int intro_copyright = 0x7f0b005f;
        public static final int intro_customerphone = 0x7f0b0060;
        public static final int intro_detail = 0x7f0b005b;
        public static final int intro_developer = 0x7f0b005e;
        public static final int intro_gameintro = 0x7f0b0059;
        public static final int intro_guessyoulike = 0x7f0b0061;
        public static final int intro_more = 0x7f0b005a;
        public static final int intro_updatetime = 0x7f0b005c;
        public static final int intro_version = 0x7f0b005d;
        public static final int keep_queued_download = 0x7f0b0032;
        public static final int ld_listview_footer_hint_normal = 0x7f0b003d;
        public static final int ld_listview_footer_hint_ready = 0x7f0b003e;
        public static final int ld_listview_header_hint_loading = 0x7f0b003b;
        public static final int ld_listview_header_hint_normal = 0x7f0b0039;
        public static final int ld_listview_header_hint_ready = 0x7f0b003a;
        public static final int ld_listview_header_last_time = 0x7f0b003c;
        public static final int load_empty = 0x7f0b0052;
        public static final int missing_title = 0x7f0b0019;
        public static final int no_downloads = 0x7f0b0018;
        public static final int notification_download_complete = 0x7f0b000d;
        public static final int notification_download_failed = 0x7f0b000e;
        public static final int notification_filename_extras = 0x7f0b000c;
        public static final int notification_filename_separator = 0x7f0b000b;
        public static final int notification_need_wifi_for_size = 0x7f0b000f;
        public static final int open = 0x7f0b004f;
        public static final int pause = 0x7f0b0048;
        public static final int pause_download = 0x7f0b0030;
        public static final int pending = 0x7f0b0046;
        public static final int permdesc_accessAllDownloads = 0x7f0b0009;
        public static final int permdesc_downloadCacheNonPurgeable = 0x7f0b0007;
        public static final int permdesc_downloadCompletedIntent = 0x7f0b0005;
        public static final int permdesc_downloadManager = 0x7f0b0001;
        public static final int permdesc_downloadManagerAdvanced = 0x7f0b0003;
        public static final int permlab_accessAllDownloads = 0x7f0b0008;
        public static final int permlab_downloadCacheNonPurgeable = 0x7f0b0006;
        public static final int permlab_downloadCompletedIntent = 0x7f0b0004;
        public static final int permlab_downloadManager = 0x7f0b0000;
        public static final int permlab_downloadManagerAdvanced = 0x7f0b0002;
        public static final int remove_download = 0x7f0b002e;
        public static final int resume = 0x7f0b004b;
        public static final int resume_download = 0x7f0b0031;
        public static final int retry_download = 0x7f0b0034;
        public static final int title = 0x7f0b0043;
        public static final int title_section1 = 0x7f0b003f;
        public static final int title_section2 = 0x7f0b0040;
        public static final int title_section3 = 0x7f0b0041;
        public static final int title_section4 = 0x7f0b0042;
        public static final int toast_no_video = 0x7f0b0067;
        public static final int wifi_recommended_body = 0x7f0b0013;
        public static final int wifi_recommended_title = 0x7f0b0012;
        public static final int wifi_required_body = 0x7f0b0011;
        public static final int wifi_required_title = 0x7f0b0010;
    }
    public static final class styleable {
        public static final int[] JPCirclePageIndicator = { 0x10100c4, 0x10100d4, 0x7f010009, 0x7f01000b, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011 };

        public static final int JPCirclePageIndicator_android_background = 0x1;

        public static final int JPCirclePageIndicator_android_orientation = 0x0;

        public static final int JPCirclePageIndicator_jpcentered = 0x2;

        public static final int JPCirclePageIndicator_jpfillColor = 0x4;

        public static final int JPCirclePageIndicator_jpjpradius = 0x6;

        public static final int JPCirclePageIndicator_jpjpsnap = 0x7;

        public static final int JPCirclePageIndicator_jpjpstrokeColor = 0x8;

        public static final int JPCirclePageIndicator_jppageColor = 0x5;

        public static final int JPCirclePageIndicator_jpstrokeWidth = 0x3;

        public static final int[] JPLinePageIndicator = { 0x10100d4, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f010012, 0x7f010013 };

        public static final int JPLinePageIndicator_android_background = 0x0;

        public static final int JPLinePageIndicator_jpcentered = 0x1;

        public static final int JPLinePageIndicator_jpgapWidth = 0x6;

        public static final int JPLinePageIndicator_jplineWidth = 0x5;

        public static final int JPLinePageIndicator_jpselectedColor = 0x2;

        public static final int JPLinePageIndicator_jpstrokeWidth = 0x3;

        public static final int JPLinePageIndicator_jpunselectedColor = 0x4;

        public static final int[] JPTitlePageIndicator = { 0x1010095, 0x1010098, 0x10100d4, 0x7f01000a, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e };

        public static final int JPTitlePageIndicator_android_textSize = 0x0;

        public static final int JPTitlePageIndicator_android_textColor = 0x1;

        public static final int JPTitlePageIndicator_android_background = 0x2;

        public static final int JPTitlePageIndicator_jpclipPadding = 0x4;

        public static final int JPTitlePageIndicator_jpfooterColor = 0x5;

        public static final int JPTitlePageIndicator_jpfooterIndicatorHeight = 0x8;

        public static final int JPTitlePageIndicator_jpfooterIndicatorStyle = 0x7;

        public static final int JPTitlePageIndicator_jpfooterIndicatorUnderlinePadding = 0x9;

        public static final int JPTitlePageIndicator_jpfooterLineHeight = 0x6;

        public static final int JPTitlePageIndicator_jpfooterPadding = 0xa;

        public static final int JPTitlePageIndicator_jplinePosition = 0xb;

        public static final int JPTitlePageIndicator_jpselectedBold = 0xc;

        public static final int JPTitlePageIndicator_jpselectedColor = 0x3;

        public static final int JPTitlePageIndicator_jptitlePadding = 0xd;

        public static final int JPTitlePageIndicator_jptopPadding = 0xe;

        public static final int[] JPUnderlinePageIndicator = { 0x10100d4, 0x7f010000, 0x7f010001, 0x7f010002, 0x7f01000a };

        public static final int JPUnderlinePageIndicator_android_background = 0x0;

        public static final int JPUnderlinePageIndicator_jpfadeDelay = 0x2;

        public static final int JPUnderlinePageIndicator_jpfadeLength = 0x3;

        public static final int JPUnderlinePageIndicator_jpfades = 0x1;

        public static final int JPUnderlinePageIndicator_jpselectedColor = 0x4;

        public static final int[] JPViewPagerIndicator = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };

        public static final int JPViewPagerIndicator_jpvpiCirclePageIndicatorStyle = 0x0;

        public static final int JPViewPagerIndicator_jpvpiIconPageIndicatorStyle = 0x1;

        public static final int JPViewPagerIndicator_jpvpiLinePageIndicatorStyle = 0x2;

        public static final int JPViewPagerIndicator_jpvpiTitlePageIndicatorStyle = 0x3;

        public static final int JPViewPagerIndicator_jpvpiTabPageIndicatorStyle = 0x4;

        public static final int JPViewPagerIndicator_jpvpiUnderlinePageIndicatorStyle = 0x5;
    }
}
