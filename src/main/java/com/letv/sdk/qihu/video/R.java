package com.letv.sdk.qihu.video;

public final class R {
	public static final class anim {
		public static final int ad_progressbar = 0x7f040000;
	}

	public static final class attr {
		public static final int adType = 0x7f01000a;
		public static final int autoClick = 0x7f010003;
		public static final int autoLoad = 0x7f010000;
		public static final int autoShow = 0x7f010004;
		public static final int canClose = 0x7f010002;
		public static final int cid = 0x7f010005;
		public static final int clickstatistics = 0x7f010007;
		public static final int keepSize = 0x7f010001;
		public static final int pid = 0x7f010006;
		public static final int showstatistics = 0x7f010008;
		public static final int uid = 0x7f010009;

		public attr() {
		}
	}

	public static final class color {
		public static final int black = 0x7f060035;
		public static final int letv_color_00000000 = 0x7f060000;
		public static final int letv_color_00f0f0f0 = 0x7f060015;
		public static final int letv_color_00ffffff = 0x7f060013;
		public static final int letv_color_55000000 = 0x7f060010;
		public static final int letv_color_77067ac7 = 0x7f06001b;
		public static final int letv_color_773995d2 = 0x7f06001c;
		public static final int letv_color_77e14b4b = 0x7f060018;
		public static final int letv_color_80000000 = 0x7f060012;
		public static final int letv_color_8000a0e9 = 0x7f060007;
		public static final int letv_color_99000000 = 0x7f060011;
		public static final int letv_color_b3000000 = 0x7f06001d;
		public static final int letv_color_cc3c3c3c = 0x7f060023;
		public static final int letv_color_cc494949 = 0x7f060024;
		public static final int letv_color_cd000000 = 0x7f06000f;
		public static final int letv_color_ff000000 = 0x7f060001;
		public static final int letv_color_ff00a0e9 = 0x7f060005;
		public static final int letv_color_ff067ac7 = 0x7f06002a;
		public static final int letv_color_ff07c708 = 0x7f06001a;
		public static final int letv_color_ff08c809 = 0x7f060006;
		public static final int letv_color_ff2c95d2 = 0x7f060008;
		public static final int letv_color_ff393939 = 0x7f06000d;
		public static final int letv_color_ff3995d2 = 0x7f060029;
		public static final int letv_color_ff474747 = 0x7f06002b;
		public static final int letv_color_ff5c5c5c = 0x7f06001e;
		public static final int letv_color_ff5fbbf8 = 0x7f06002d;
		public static final int letv_color_ff606060 = 0x7f06002c;
		public static final int letv_color_ff616161 = 0x7f060004;
		public static final int letv_color_ff808080 = 0x7f06001f;
		public static final int letv_color_ff969696 = 0x7f06000c;
		public static final int letv_color_ffa1a1a1 = 0x7f060009;
		public static final int letv_color_ffadadad = 0x7f060026;
		public static final int letv_color_ffb4b4b4 = 0x7f060022;
		public static final int letv_color_ffbababa = 0x7f060025;
		public static final int letv_color_ffdadada = 0x7f06000b;
		public static final int letv_color_ffdc0101 = 0x7f060027;
		public static final int letv_color_ffdfdfdf = 0x7f06000a;
		public static final int letv_color_ffe14b4b = 0x7f060016;
		public static final int letv_color_ffe60012 = 0x7f06000e;
		public static final int letv_color_ffe6e6e6 = 0x7f060017;
		public static final int letv_color_ffeaeaea = 0x7f060028;
		public static final int letv_color_ffec7171 = 0x7f060019;
		public static final int letv_color_ffececec = 0x7f060021;
		public static final int letv_color_fff0f0f0 = 0x7f060014;
		public static final int letv_color_fff6f6f6 = 0x7f060003;
		public static final int letv_color_fff9a038 = 0x7f060020;
		public static final int letv_color_ffffffff = 0x7f060002;
		public static final int letv_ff494949 = 0x7f060033;
		public static final int main_blue = 0x7f06002e;
		public static final int main_darkgray = 0x7f060031;
		public static final int main_disable = 0x7f060032;
		public static final int main_gray = 0x7f06002f;
		public static final int main_white = 0x7f060030;
		public static final int transparent = 0x7f060034;

		public color() {
		}
	}

	public static final class dimen {
		public static final int letv_dimens_text_10 = 0x7f070002;
		public static final int letv_dimens_text_11 = 0x7f070003;
		public static final int letv_dimens_text_12 = 0x7f070004;
		public static final int letv_dimens_text_13 = 0x7f070005;
		public static final int letv_dimens_text_14 = 0x7f070006;
		public static final int letv_dimens_text_15 = 0x7f070007;
		public static final int letv_dimens_text_16 = 0x7f070008;
		public static final int letv_dimens_text_17 = 0x7f070009;
		public static final int letv_dimens_text_18 = 0x7f07000a;
		public static final int letv_dimens_text_20 = 0x7f07000b;
		public static final int letv_dimens_text_21 = 0x7f07000c;
		public static final int letv_dimens_text_24 = 0x7f07000d;
		public static final int letv_dimens_text_28 = 0x7f07000e;
		public static final int letv_dimens_text_30 = 0x7f07000f;
		public static final int letv_dimens_text_7 = 0x7f070000;
		public static final int letv_dimens_text_8 = 0x7f070001;

		public dimen() {
		}
	}

	public static final class drawable {
		public static final int ad_btn_blue_selecter = 0x7f020022;
		public static final int ad_loading01 = 0x7f020024;
		public static final int ad_loading02 = 0x7f020025;
		public static final int ad_loading03 = 0x7f020026;
		public static final int ad_loading04 = 0x7f020027;
		public static final int ad_loading05 = 0x7f020028;
		public static final int ad_loading06 = 0x7f020029;
		public static final int ad_loading07 = 0x7f02002a;
		public static final int ad_loading08 = 0x7f02002b;
		public static final int ad_loading09 = 0x7f02002c;
		public static final int ad_loading10 = 0x7f02002d;
		public static final int ad_loading11 = 0x7f02002e;
		public static final int ad_pause_del = 0x7f020030;
		public static final int ad_progressbar = 0x7f020034;
		public static final int arrow_down = 0x7f020049;
		public static final int arrow_up = 0x7f02004a;
		public static final int back_normal = 0x7f02004b;
		public static final int back_press = 0x7f02004c;
		public static final int back_selecter = 0x7f02004d;
		public static final int back_white_selecter = 0x7f02004e;
		public static final int battery1 = 0x7f020054;
		public static final int battery2 = 0x7f020055;
		public static final int battery3 = 0x7f020056;
		public static final int battery4 = 0x7f020057;
		public static final int battery5 = 0x7f020058;
		public static final int battery_charge = 0x7f020059;
		public static final int blue_white_text_selecter = 0x7f02005c;
		public static final int brightness_icon = 0x7f02005e;
		public static final int btn_back_default = 0x7f020060;
		public static final int btn_back_default_white = 0x7f020061;
		public static final int btn_back_focus = 0x7f020062;
		public static final int btn_blue = 0x7f020063;
		public static final int btn_blue_nor = 0x7f020064;
		public static final int btn_blue_press = 0x7f020065;
		public static final int btn_blue_selecter = 0x7f020066;
		public static final int detail_episodes_title_bg = 0x7f02008a;
		public static final int detail_episodes_title_bg_normal = 0x7f02008b;
		public static final int detail_episodes_title_bg_selected = 0x7f02008c;
		public static final int dlna = 0x7f020095;
		public static final int episode_textcolor = 0x7f0200af;
		public static final int gesture_seek_bg = 0x7f0200db;
		public static final int letv_web_back = 0x7f020118;
		public static final int letv_web_back_ad = 0x7f020119;
		public static final int letv_web_pre = 0x7f02011a;
		public static final int letv_web_pre_ad = 0x7f02011b;
		public static final int letv_web_refresh = 0x7f02011c;
		public static final int letv_web_refresh_ad = 0x7f02011d;
		public static final int loading01 = 0x7f020145;
		public static final int loading02 = 0x7f020146;
		public static final int loading03 = 0x7f020147;
		public static final int loading04 = 0x7f020148;
		public static final int loading05 = 0x7f020149;
		public static final int loading06 = 0x7f02014a;
		public static final int loading07 = 0x7f02014b;
		public static final int loading08 = 0x7f02014c;
		public static final int loading09 = 0x7f02014d;
		public static final int loading10 = 0x7f02014e;
		public static final int loading11 = 0x7f02014f;
		public static final int lock_icon = 0x7f0201b4;
		public static final int mute = 0x7f0201c9;
		public static final int net_2g = 0x7f0201d2;
		public static final int net_3g = 0x7f0201d3;
		public static final int net_error_flag = 0x7f0201d5;
		public static final int net_no = 0x7f0201d6;
		public static final int net_wifi = 0x7f0201d8;
		public static final int not_muted = 0x7f0201dc;
		public static final int not_play = 0x7f0201dd;
		public static final int play_controller_bottom_bg = 0x7f0201f0;
		public static final int play_controller_collect = 0x7f0201f1;
		public static final int play_controller_collect_normal = 0x7f0201f2;
		public static final int play_controller_collect_selected = 0x7f0201f3;
		public static final int play_controller_detail = 0x7f0201f4;
		public static final int play_controller_detail_normal = 0x7f0201f5;
		public static final int play_controller_detail_selected = 0x7f0201f6;
		public static final int play_controller_download = 0x7f0201f7;
		public static final int play_controller_download_disable = 0x7f0201f8;
		public static final int play_controller_download_normal = 0x7f0201f9;
		public static final int play_controller_download_selected = 0x7f0201fa;
		public static final int play_controller_left_bg = 0x7f0201fb;
		public static final int play_controller_left_btn = 0x7f0201fc;
		public static final int play_controller_left_btn_normal = 0x7f0201fd;
		public static final int play_controller_left_btn_selected = 0x7f0201fe;
		public static final int play_controller_pause_btn = 0x7f0201ff;
		public static final int play_controller_pause_btn_normal = 0x7f020200;
		public static final int play_controller_pause_btn_selected = 0x7f020201;
		public static final int play_controller_play_btn = 0x7f020202;
		public static final int play_controller_play_btn_normal = 0x7f020203;
		public static final int play_controller_play_btn_selected = 0x7f020204;
		public static final int play_controller_player_thumb = 0x7f020205;
		public static final int play_controller_progress_style = 0x7f020206;
		public static final int play_controller_right_btn = 0x7f020207;
		public static final int play_controller_right_btn_normal = 0x7f020208;
		public static final int play_controller_right_btn_selected = 0x7f020209;
		public static final int play_controller_selection = 0x7f02020a;
		public static final int play_controller_selection_normal = 0x7f02020b;
		public static final int play_controller_selection_selected = 0x7f02020c;
		public static final int play_controller_top_bg = 0x7f02020d;
		public static final int play_controller_volume_bg = 0x7f02020e;
		public static final int play_controller_volume_thumb = 0x7f02020f;
		public static final int play_hd_bg = 0x7f020211;
		public static final int play_parent_selecter = 0x7f020213;
		public static final int play_skip = 0x7f020214;
		public static final int player_episode_content_bg = 0x7f020218;
		public static final int player_high_bg = 0x7f020219;
		public static final int player_list_bgcolor = 0x7f02021a;
		public static final int player_low_bg = 0x7f02021b;
		public static final int player_three_bg = 0x7f02022e;
		public static final int player_three_bg_normal = 0x7f02022f;
		public static final int player_three_bg_selected = 0x7f020230;
		public static final int progress_bg = 0x7f02023b;
		public static final int progress_secondary = 0x7f02023c;
		public static final int progress_seek = 0x7f02023d;
		public static final int progressbar = 0x7f02023e;
		public static final int sound_one = 0x7f0202a4;
		public static final int sound_seekbar_style = 0x7f0202a5;
		public static final int sound_three = 0x7f0202a6;
		public static final int sound_two = 0x7f0202a7;
		public static final int sound_zero = 0x7f0202a8;
		public static final int title_bg = 0x7f0202d0;
		public static final int ver_seekbar_style = 0x7f0202ee;
		public static final int volume_icon = 0x7f0202fc;
		public static final int web_back_button = 0x7f0202fd;
		public static final int web_back_nor = 0x7f0202fe;
		public static final int web_back_sel = 0x7f0202ff;
		public static final int web_bottom_bg = 0x7f020300;
		public static final int web_forward_button = 0x7f020301;
		public static final int web_forward_nol = 0x7f020302;
		public static final int web_forward_sel = 0x7f020303;
		public static final int web_reflush_button = 0x7f020304;
		public static final int web_reflush_nor = 0x7f020305;
		public static final int web_reflush_sel = 0x7f020306;
		public static final int webview_progress_style = 0x7f020314;
		public static final int wifi_tag_bg = 0x7f02031e;
		public static final int wifi_tag_bg_full = 0x7f02031f;

		public drawable() {
		}
	}

	public static final class id {
		public static final int ad_close = 0x7f050102;
		public static final int ad_image = 0x7f0500f6;
		public static final int ad_loading = 0x7f0500fa;
		public static final int ad_mute = 0x7f0500f8;
		public static final int ad_time = 0x7f0500f7;
		public static final int ad_time_mute = 0x7f050248;
		public static final int ad_time_text = 0x7f050103;
		public static final int ad_video_click = 0x7f0500f3;
		public static final int ad_video_first = 0x7f0500f4;
		public static final int ad_video_layout = 0x7f0500f2;
		public static final int ad_video_second = 0x7f0500f5;
		public static final int ad_vip = 0x7f0500f9;
		public static final int arrow = 0x7f050222;
		public static final int back = 0x7f0500ed;
		public static final int back_iv = 0x7f0501dc;
		public static final int banner = 0x7f050003;
		public static final int begin = 0x7f050000;
		public static final int brightness_layout = 0x7f050253;
		public static final int brightness_verseekbar = 0x7f050254;
		public static final int button1 = 0x7f050215;
		public static final int button2 = 0x7f050216;
		public static final int button3 = 0x7f050217;
		public static final int content = 0x7f050291;
		public static final int detailplay_full_controller = 0x7f050141;
		public static final int dlna = 0x7f050152;
		public static final int episode_expandable = 0x7f05016a;
		public static final int episode_gridview = 0x7f050169;
		public static final int episode_listview = 0x7f05016b;
		public static final int error = 0x7f050292;
		public static final int errorTxt = 0x7f050294;
		public static final int focus = 0x7f050001;
		public static final int focus2 = 0x7f050002;
		public static final int forward = 0x7f050108;
		public static final int full_back = 0x7f05024b;
		public static final int full_bar = 0x7f050159;
		public static final int full_battery = 0x7f05024f;
		public static final int full_bottom = 0x7f05014a;
		public static final int full_content = 0x7f050158;
		public static final int full_content_introduction = 0x7f05015b;
		public static final int full_content_videos = 0x7f05015a;
		public static final int full_download = 0x7f050144;
		public static final int full_download_img = 0x7f050145;
		public static final int full_download_text = 0x7f050146;
		public static final int full_favorite = 0x7f050147;
		public static final int full_favorite_img = 0x7f050148;
		public static final int full_favorite_text = 0x7f050149;
		public static final int full_forward = 0x7f050155;
		public static final int full_hd = 0x7f050151;
		public static final int full_hd_layout = 0x7f050150;
		public static final int full_high_text = 0x7f05015f;
		public static final int full_introduction_bar = 0x7f05015d;
		public static final int full_left = 0x7f050143;
		public static final int full_low_text = 0x7f050160;
		public static final int full_loworhigh = 0x7f05015e;
		public static final int full_mletv = 0x7f05024d;
		public static final int full_net = 0x7f05024e;
		public static final int full_play = 0x7f050154;
		public static final int full_play_seekbar = 0x7f05014c;
		public static final int full_play_seekbar_layout = 0x7f05014b;
		public static final int full_play_skip_begin = 0x7f05014d;
		public static final int full_play_skip_end = 0x7f05014e;
		public static final int full_progress_text = 0x7f050156;
		public static final int full_rewind = 0x7f050153;
		public static final int full_right = 0x7f050157;
		public static final int full_sound_icon = 0x7f050249;
		public static final int full_sound_seekbar = 0x7f05024a;
		public static final int full_time = 0x7f050250;
		public static final int full_title = 0x7f05024c;
		public static final int full_top = 0x7f050142;
		public static final int full_videos_bar = 0x7f05015c;
		public static final int fullback = 0x7f050004;
		public static final int go_download = 0x7f050296;
		public static final int introduction_info01 = 0x7f050163;
		public static final int introduction_info02 = 0x7f050164;
		public static final int introduction_info03 = 0x7f050165;
		public static final int introduction_info04 = 0x7f050166;
		public static final int introduction_info05 = 0x7f050167;
		public static final int introduction_intro = 0x7f050168;
		public static final int introduction_score = 0x7f050162;
		public static final int introduction_title = 0x7f050161;
		public static final int ip_error = 0x7f050268;
		public static final int ip_error_text = 0x7f050269;
		public static final int jump_error = 0x7f050265;
		public static final int jump_error_button = 0x7f050267;
		public static final int jump_error_text = 0x7f050266;
		public static final int letv_webview_title = 0x7f0501dd;
		public static final int loading = 0x7f050259;
		public static final int loading_progress = 0x7f050107;
		public static final int lock = 0x7f050252;
		public static final int net_error_flag = 0x7f050293;
		public static final int no_play_error = 0x7f05025a;
		public static final int no_play_error_icon = 0x7f05025b;
		public static final int pause_del = 0x7f0500fd;
		public static final int pause_img = 0x7f0500fc;
		public static final int pause_layout = 0x7f0500fb;
		public static final int play_ad_img = 0x7f050244;
		public static final int play_ad_layout = 0x7f0500b5;
		public static final int play_ad_loading_layout = 0x7f050247;
		public static final int play_ad_pause_del = 0x7f050245;
		public static final int play_ad_time = 0x7f050246;
		public static final int play_ad_videoview = 0x7f050243;
		public static final int play_controller_seekbar = 0x7f05014f;
		public static final int play_epsiode_progress = 0x7f050221;
		public static final int play_fragment = 0x7f0500b4;
		public static final int play_gestrue = 0x7f050251;
		public static final int play_lower = 0x7f0500b7;
		public static final int play_upper = 0x7f0500b6;
		public static final int play_upper_layout = 0x7f0500b3;
		public static final int player_episode_item_txt = 0x7f050273;
		public static final int player_episode_item_txt01 = 0x7f05026f;
		public static final int player_episode_item_txt02 = 0x7f050270;
		public static final int player_episode_item_txt03 = 0x7f050271;
		public static final int player_episode_item_txt04 = 0x7f050272;
		public static final int player_movie_item_txt = 0x7f05028e;
		public static final int progress = 0x7f0501b0;
		public static final int progress_layout = 0x7f050255;
		public static final int refresh = 0x7f050021;
		public static final int request_error = 0x7f05025c;
		public static final int request_error_btn = 0x7f05025e;
		public static final int request_error_text = 0x7f05025d;
		public static final int text_bottom_ad = 0x7f050101;
		public static final int text_top_ad = 0x7f050100;
		public static final int title = 0x7f050104;
		public static final int title_bar = 0x7f050220;
		public static final int title_text = 0x7f050011;
		public static final int total = 0x7f050256;
		public static final int try_agin = 0x7f050295;
		public static final int video_view = 0x7f0501a8;
		public static final int vip_error_text1 = 0x7f050260;
		public static final int vip_error_text2 = 0x7f050261;
		public static final int vip_login_error = 0x7f050263;
		public static final int vip_login_error_button = 0x7f050264;
		public static final int vip_not_login_error = 0x7f05025f;
		public static final int vip_not_login_error_button = 0x7f050262;
		public static final int volume_layout = 0x7f050257;
		public static final int volume_verseekbar = 0x7f050258;
		public static final int webView = 0x7f050105;
		public static final int web_address = 0x7f050106;
		public static final int webview_title_url = 0x7f0501de;
		public static final int wifiTopViewHalfAd = 0x7f0500fe;
		public static final int wifiTopViewHalfViewAd = 0x7f0500ff;

		public id() {
		}
	}

	public static final class layout {
		public static final int activity_play = 0x7f030024;
		public static final int ad_play = 0x7f03002f;
		public static final int ad_view = 0x7f030030;
		public static final int ad_webview = 0x7f030031;
		public static final int detailplay_full_controller = 0x7f03004c;
		public static final int detailplay_full_introduction = 0x7f03004d;
		public static final int detailplay_full_videos = 0x7f03004e;
		public static final int fragment_play = 0x7f030059;
		public static final int letv_ad_webview = 0x7f03006d;
		public static final int letv_webview = 0x7f03006e;
		public static final int main = 0x7f030079;
		public static final int media_epsiodes_list_selecter = 0x7f03007b;
		public static final int personal_info_line = 0x7f030084;
		public static final int play_ad_layout = 0x7f030088;
		public static final int play_adjoin_layout = 0x7f030089;
		public static final int play_full_play = 0x7f03008a;
		public static final int play_full_sound = 0x7f03008b;
		public static final int play_full_top = 0x7f03008c;
		public static final int play_gesture_layout = 0x7f03008d;
		public static final int play_loading_layout = 0x7f03008e;
		public static final int player_expand_child_grid_item = 0x7f030091;
		public static final int player_gridview_item = 0x7f030092;
		public static final int player_listview_item = 0x7f030094;
		public static final int public_loading_layout = 0x7f030097;

		public layout() {
		}
	}

	public static final class string {
		public static final int ad_play_view_text_bottom = 0x7f08001d;
		public static final int ad_play_view_text_top = 0x7f08001c;
		public static final int app_name = 0x7f080000;
		public static final int back = 0x7f08001f;
		public static final int detail_area = 0x7f08000a;
		public static final int detail_director = 0x7f080006;
		public static final int detail_discipline = 0x7f080011;
		public static final int detail_duration = 0x7f08000e;
		public static final int detail_episode = 0x7f080005;
		public static final int detail_hd = 0x7f080014;
		public static final int detail_language = 0x7f080012;
		public static final int detail_lecturer = 0x7f08000f;
		public static final int detail_school = 0x7f080010;
		public static final int detail_smooth = 0x7f080015;
		public static final int detail_starring = 0x7f080007;
		public static final int detail_synopsis = 0x7f08000b;
		public static final int detail_tag = 0x7f08000c;
		public static final int detail_theme = 0x7f080013;
		public static final int detail_total = 0x7f08000d;
		public static final int detail_type = 0x7f080009;
		public static final int detail_years = 0x7f080008;
		public static final int download = 0x7f08001e;
		public static final int fast_forward = 0x7f080026;
		public static final int fast_rewind = 0x7f080027;
		public static final int get_data_error = 0x7f080019;
		public static final int go_download = 0x7f080017;
		public static final int moreaboutusactivity_webtitle = 0x7f08001a;
		public static final int mute_btn = 0x7f080029;
		public static final int net_error = 0x7f080018;
		public static final int play_ad_second = 0x7f08001b;
		public static final int play_btn = 0x7f080021;
		public static final int seek_bar = 0x7f080023;
		public static final int toast_favorite_cancel = 0x7f080003;
		public static final int toast_favorite_cancel_failed = 0x7f080004;
		public static final int toast_favorite_failed = 0x7f080002;
		public static final int toast_favorite_ok = 0x7f080001;
		public static final int try_agin = 0x7f080016;
		public static final int video_detail = 0x7f080024;
		public static final int video_source = 0x7f080020;
		public static final int video_value = 0x7f080025;
		public static final int volume_bar = 0x7f080022;
		public static final int xuan_ji = 0x7f080028;

		public string() {
		}
	}

	public static final class style {
		public static final int AD_Dialog_Notitle_Fullscreen = 0x7f090010;
		public static final int Dialog_MaskLayer = 0x7f09000e;
		public static final int letv_11_54bceb = 0x7f090006;
		public static final int letv_ad_text_18_ffffffff = 0x7f090012;
		public static final int letv_text_11_ffdfdfdf = 0x7f09000c;
		public static final int letv_text_13_ffeaeaea = 0x7f09000b;
		public static final int letv_text_13_ffffffff = 0x7f090003;
		public static final int letv_text_14_ff969696 = 0x7f090007;
		public static final int letv_text_14_ffffffff = 0x7f090008;
		public static final int letv_text_15_blue_white_style = 0x7f090001;
		public static final int letv_text_15_ff00a0e9 = 0x7f09000a;
		public static final int letv_text_15_ffa1a1a1 = 0x7f090000;
		public static final int letv_text_15_ffececec = 0x7f090009;
		public static final int letv_text_16_blue_white = 0x7f090011;
		public static final int letv_text_17_blue_white = 0x7f090004;
		public static final int letv_text_20_ffffffff = 0x7f090005;
		public static final int letv_text_21_ff393939 = 0x7f09000f;
		public static final int letv_text_28_ffbababa = 0x7f09000d;
		public static final int letv_text_30_bold_shadow_ffffff = 0x7f090002;

		public style() {
		}
	}

	public static final class styleable {
		public static final int adview_adType = 0x0000000a;
		public static final int adview_autoClick = 0x00000003;
		public static final int adview_autoLoad = 0x00000000;
		public static final int adview_autoShow = 0x00000004;
		public static final int adview_canClose = 0x00000002;
		public static final int adview_cid = 0x00000005;
		public static final int adview_clickstatistics = 0x00000007;
		public static final int adview_keepSize = 0x00000001;
		public static final int adview_pid = 0x00000006;
		public static final int adview_showstatistics = 0x00000008;
		public static final int adview_uid = 0x00000009;
		public static final int[] adview = new int[] {
			2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
			2130771974, 2130771975, 2130771976, 2130771977, 2130771978
		};

		public styleable() {
		}
	}

}
