package com.veltatix.myvideo;

public final class R {
    private R() {}

    public static final class anim {
        public static int view_enter = 2130772022;

        public static int view_exit = 2130772023;

        private anim() {}
    }

    public static final class attr {
        public static int bgColorChecked = 2130903162;

        public static int bgColorUnchecked = 2130903163;

        public static int bgHeight = 2130903164;

        public static int bgWidth = 2130903165;

        public static int borderColorChecked = 2130903168;

        public static int borderColorUnchecked = 2130903169;

        public static int borderWidth = 2130903172;

        public static int duration = 2130903488;

        public static int isChecked = 2130903676;

        public static int maxProgress = 2130903901;

        public static int minProgress = 2130903924;

        public static int progress = 2130904066;

        public static int progressBackgroundColor = 2130904067;

        public static int progressColor = 2130904073;

        public static int progressWidth = 2130904074;

        public static int rdv_auto_start = 2130904086;

        public static int rdv_dot_count = 2130904087;

        public static int rdv_dot_mode = 2130904088;

        public static int rdv_dot_radius = 2130904089;

        public static int rdv_end_color = 2130904090;

        public static int rdv_rotate_angle = 2130904091;

        public static int rdv_start_color = 2130904092;

        public static int sliderColorChecked = 2130904196;

        public static int sliderColorUnchecked = 2130904197;

        public static int sliderHeight = 2130904198;

        public static int sliderRadius = 2130904199;

        public static int sliderWidth = 2130904201;

        public static int switchable = 2130904324;

        public static int textChecked = 2130904403;

        public static int textColorChecked = 2130904405;

        public static int textColorUnchecked = 2130904407;

        public static int textSize = 2130904423;

        public static int textUnchecked = 2130904425;

        public static int viewRadius = 2130904580;

        private attr() {}
    }

    public static final class color {
        public static int add_voice_bg_color = 2131034140;

        public static int adjust_selected_bg = 2131034141;

        public static int audio_music = 2131034144;

        public static int audio_record = 2131034145;

        public static int black = 2131034159;

        public static int black_242 = 2131034164;

        public static int black_half = 2131034171;

        public static int cl_626262 = 2131034189;

        public static int cl_646464 = 2131034190;

        public static int cl_DFE0E1 = 2131034191;

        public static int cl_register_hint = 2131034192;

        public static int colorAccent = 2131034193;

        public static int colorPrimary = 2131034195;

        public static int colorPrimaryDark = 2131034196;

        public static int colorTranslucent = 2131034199;

        public static int color_1fffffff = 2131034200;

        public static int color_55ff0000 = 2131034201;

        public static int color_8050E3C2 = 2131034203;

        public static int color_cc000000 = 2131034206;

        public static int color_ff101010 = 2131034207;

        public static int color_ff181818 = 2131034208;

        public static int color_ff1e1e1e = 2131034209;

        public static int color_ff212223 = 2131034210;

        public static int color_ff242424 = 2131034211;

        public static int color_ff2a2a2a = 2131034212;

        public static int color_ff363636 = 2131034213;

        public static int color_ff4a4a4a = 2131034214;

        public static int color_ff4a90e2 = 2131034215;

        public static int color_ff50e3c2 = 2131034216;

        public static int color_ff808080 = 2131034217;

        public static int color_ff979797 = 2131034218;

        public static int color_ffb1b1b1 = 2131034219;

        public static int color_ffcccccc = 2131034220;

        public static int color_fffc2b55 = 2131034221;

        public static int color_ffff365E = 2131034222;

        public static int color_ffff365e = 2131034223;

        public static int common_tab_select = 2131034227;

        public static int edit_activity_main_color = 2131034272;

        public static int f4 = 2131034276;

        public static int ff000000 = 2131034277;

        public static int ffffffff = 2131034278;

        public static int menu_bg = 2131034853;

        public static int menu_divide_color = 2131034854;

        public static int red_fc2b55 = 2131034926;

        public static int timeline_bg_color = 2131034943;

        public static int track_background_color_adjust = 2131034947;

        public static int track_background_color_ai_caption = 2131034948;

        public static int track_background_color_audio = 2131034949;

        public static int track_background_color_caption = 2131034950;

        public static int track_background_color_compound_caption = 2131034951;

        public static int track_background_color_filter = 2131034952;

        public static int track_background_color_fx = 2131034953;

        public static int track_background_color_fx_build = 2131034954;

        public static int track_background_color_pip = 2131034955;

        public static int track_background_color_sign = 2131034956;

        public static int track_background_color_sticker = 2131034957;

        public static int white = 2131034988;

        public static int white_5 = 2131034991;

        public static int white_8 = 2131034993;

        public static int yone_home_bg_color = 2131034997;

        public static int yone_login_bg_color = 2131034998;

        private color() {}
    }

    public static final class dimen {
        public static int close_original_voice_text_size = 2131099736;

        public static int dkplayer_controller_seekbar_size_n = 2131099797;

        public static int dkplayer_play_btn_size = 2131099798;

        public static int dp0p2 = 2131099799;

        public static int dp0p5 = 2131099800;

        public static int dp1 = 2131099801;

        public static int dp1p5 = 2131099806;

        public static int dp10 = 2131099802;

        public static int dp13 = 2131099803;

        public static int dp15 = 2131099804;

        public static int dp17 = 2131099805;

        public static int dp2 = 2131099807;

        public static int dp20 = 2131099808;

        public static int dp27 = 2131099809;

        public static int dp3 = 2131099810;

        public static int dp33 = 2131099811;

        public static int dp35 = 2131099812;

        public static int dp36 = 2131099813;

        public static int dp40 = 2131099814;

        public static int dp5 = 2131099815;

        public static int dp55 = 2131099816;

        public static int dp6 = 2131099817;

        public static int dp60 = 2131099818;

        public static int dp7 = 2131099819;

        public static int dp_px_10 = 2131099822;

        public static int dp_px_12 = 2131099927;

        public static int dp_px_150 = 2131099963;

        public static int dp_px_30 = 2131100129;

        public static int dp_px_36 = 2131100195;

        public static int dp_px_44 = 2131100284;

        public static int dp_px_50 = 2131100351;

        public static int dp_px_54 = 2131100395;

        public static int dp_px_56 = 2131100417;

        public static int dp_px_66 = 2131100528;

        public static int dp_px_78 = 2131100661;

        public static int editor_timeline_span_line_height = 2131100907;

        public static int editor_timeline_view_hand_width = 2131100908;

        public static int hand_view_hand_width = 2131100914;

        public static int line_view_bitmap_height = 2131100925;

        public static int line_view_bitmap_margin = 2131100926;

        public static int line_view_bitmap_width = 2131100927;

        public static int line_view_height = 2131100928;

        public static int line_view_margin = 2131100929;

        public static int menu_item_image_height = 2131101329;

        public static int menu_item_image_width = 2131101330;

        public static int menu_item_text_size = 2131101331;

        public static int multi_thumbnail_sequence_height = 2131101528;

        public static int multi_thumbnail_sequence_main_margin = 2131101529;

        public static int multi_thumbnail_sequence_other_margin = 2131101530;

        public static int sp10 = 2131101546;

        public static int sp12 = 2131101547;

        public static int sp14 = 2131101548;

        public static int sp8 = 2131101549;

        public static int sp9 = 2131101550;

        public static int sp_px_36 = 2131101559;

        public static int title_icon_back_height = 2131101596;

        public static int title_icon_back_width = 2131101597;

        public static int title_textSize = 2131101599;

        public static int track_view_background_radius = 2131101609;

        public static int track_view_fx_real_height = 2131101610;

        public static int track_view_hand_fx_real_height = 2131101611;

        public static int track_view_hand_real_margin_top = 2131101612;

        public static int track_view_height = 2131101613;

        public static int track_view_real_height = 2131101614;

        public static int track_view_real_margin_top = 2131101615;

        public static int tt_track_view_hand_fx_real_height = 2131101616;

        private dimen() {}
    }

    public static final class drawable {
        public static int animation_cover_in = 2131165303;

        public static int animation_cover_out = 2131165304;

        public static int bg_audio_draw_text = 2131165307;

        public static int bg_audio_fade_bottom = 2131165308;

        public static int bg_audio_fade_top = 2131165309;

        public static int bg_checkbox = 2131165310;

        public static int bg_confirm = 2131165311;

        public static int bg_round_corner_solid_242424 = 2131165324;

        public static int bg_round_corner_solid_ff212 = 2131165325;

        public static int bg_round_corner_white = 2131165326;

        public static int bg_round_corners_solid_white = 2131165327;

        public static int bg_round_fc2b55_12_clickable = 2131165328;

        public static int btn_record_selector = 2131165341;

        public static int cb_close_voice = 2131165342;

        public static int cutting_four_three = 2131165347;

        public static int cutting_free_bg = 2131165348;

        public static int cutting_nine_sixteen = 2131165349;

        public static int cutting_one_tone = 2131165350;

        public static int cutting_sixteen_nine = 2131165351;

        public static int cutting_three_four = 2131165352;

        public static int dkplayer_layer_progress_bar = 2131165358;

        public static int dkplayer_seekbar_thumb = 2131165359;

        public static int dkplayer_seekbar_thumb_normal = 2131165360;

        public static int dkplayer_seekbar_thumb_pressed = 2131165361;

        public static int dkplayer_selector_play_button = 2131165362;

        public static int dkplayer_shape_play_bg = 2131165363;

        public static int edit_color_background_mask = 2131165364;

        public static int edit_seek_bar = 2131165365;

        public static int edit_seek_bar_ball = 2131165366;

        public static int editor_drawable_corner_white = 2131165367;

        public static int ic_main_home_delete = 2131165381;

        public static int ic_main_tab_bg = 2131165382;

        public static int ic_tab_home_select = 2131165388;

        public static int ic_tab_home_unselect = 2131165389;

        public static int ic_tab_me_select = 2131165390;

        public static int ic_tab_me_unselect = 2131165391;

        public static int icon_transtion_default = 2131165392;

        public static int login_btn_bg = 2131165393;

        public static int login_not_show_pwd = 2131165394;

        public static int nv_compile_progress = 2131165470;

        public static int nv_compile_progress_selected = 2131165471;

        public static int shape_corn_half_corners_bottom = 2131165480;

        public static int shape_corn_select_ratio = 2131165481;

        public static int shape_radius_8_bg_press = 2131165482;

        public static int shape_radius_8_register_edite = 2131165483;

        public static int shape_radius_8_white = 2131165484;

        public static int sp_normal_bg = 2131165494;

        public static int sp_round_corner8_black = 2131165505;

        public static int yone_edit_common_edit_dialog = 2131165562;

        public static int yone_edit_track_left_icon_slot = 2131165564;

        public static int yone_edit_track_right_icon_slot = 2131165565;

        private drawable() {}
    }

    public static final class id {
        public static int audio_view = 2131230833;

        public static int base_item_view_prop_icon = 2131230842;

        public static int base_item_view_speed_text = 2131230843;

        public static int base_item_view_time_text = 2131230844;

        public static int base_item_view_volume_icon = 2131230845;

        public static int btn_register_register = 2131230888;

        public static int c_register_pwd = 2131230903;

        public static int c_register_repwd = 2131230904;

        public static int c_register_vcode = 2131230905;

        public static int ck_change_voice = 2131230940;

        public static int color_picker_view = 2131230958;

        public static int data = 2131230985;

        public static int edit_operation_view = 2131231046;

        public static int edit_preview_view = 2131231050;

        public static int edit_timeline = 2131231055;

        public static int editor_main_track_parent = 2131231057;

        public static int editor_multi_thumbnail_sequence_view = 2131231058;

        public static int editor_parent_view = 2131231059;

        public static int editor_timeline_view_left_handle = 2131231060;

        public static int editor_timeline_view_right_handle = 2131231061;

        public static int editor_timeline_view_time_making_line_recycler = 2131231062;

        public static int editor_track_view = 2131231063;

        public static int et_hex = 2131231071;

        public static int et_register_activationcode = 2131231072;

        public static int et_register_phone = 2131231073;

        public static int et_register_pwd = 2131231074;

        public static int et_register_repwd = 2131231075;

        public static int et_register_vcode = 2131231076;

        public static int fl_add_cover_container = 2131231094;

        public static int fl_bottom_container = 2131231098;

        public static int fl_container = 2131231101;

        public static int fl_key_frame_container = 2131231109;

        public static int fl_left_slot = 2131231110;

        public static int fl_original_container = 2131231113;

        public static int fl_right_slot = 2131231118;

        public static int fl_top_container = 2131231123;

        public static int handle_layout = 2131231148;

        public static int hex_layout = 2131231150;

        public static int image = 2131231171;

        public static int image_item_rv_linear = 2131231172;

        public static int indicator_view = 2131231181;

        public static int iv_add_cover = 2131231207;

        public static int iv_apply_all = 2131231209;

        public static int iv_avatar = 2131231210;

        public static int iv_back = 2131231211;

        public static int iv_back_pressed = 2131231212;

        public static int iv_close = 2131231219;

        public static int iv_confirm = 2131231222;

        public static int iv_consult = 2131231223;

        public static int iv_cover = 2131231224;

        public static int iv_image = 2131231237;

        public static int iv_img = 2131231238;

        public static int iv_operation_play = 2131231252;

        public static int iv_point = 2131231258;

        public static int iv_progress = 2131231259;

        public static int iv_r = 2131231261;

        public static int iv_record = 2131231262;

        public static int iv_record_confirm = 2131231263;

        public static int iv_single_img = 2131231277;

        public static int iv_thumb = 2131231283;

        public static int layout_bottom = 2131231304;

        public static int layout_editor_timeline_speed = 2131231305;

        public static int leftHandle = 2131231309;

        public static int leftTime = 2131231311;

        public static int linear_scroll = 2131231320;

        public static int ll_account_read_hint = 2131231325;

        public static int ll_main_tab = 2131231344;

        public static int ll_span_view = 2131231358;

        public static int ll_speed = 2131231359;

        public static int ll_speed_container = 2131231360;

        public static int main_layout = 2131231386;

        public static int multi_color_view = 2131231454;

        public static int new_color_panel = 2131231469;

        public static int normal = 2131231473;

        public static int old_color_panel = 2131231480;

        public static int pb = 2131231495;

        public static int pic_recycler = 2131231499;

        public static int pip_multi_thumbnail_sequence_view = 2131231501;

        public static int play_btn = 2131231507;

        public static int preview_layout = 2131231513;

        public static int progress_bar_h = 2131231517;

        public static int progress_rl = 2131231521;

        public static int ratio_recyclerView = 2131231525;

        public static int real_follow_time = 2131231526;

        public static int recycleView = 2131231529;

        public static int recycler = 2131231530;

        public static int refreshLayout = 2131231531;

        public static int relativeLayout = 2131231533;

        public static int rightHandle = 2131231537;

        public static int rightTime = 2131231538;

        public static int rl_content = 2131231552;

        public static int rl_content_container = 2131231553;

        public static int rl_pro = 2131231558;

        public static int scale = 2131231588;

        public static int seekBar = 2131231622;

        public static int seek_bar = 2131231623;

        public static int seek_bar_view = 2131231624;

        public static int select_music_time = 2131231629;

        public static int speed_view = 2131231655;

        public static int text_view = 2131231728;

        public static int top_operation_bar_layout = 2131231749;

        public static int track_drag_left_hand = 2131231752;

        public static int track_drag_right_hand = 2131231753;

        public static int track_drag_view = 2131231754;

        public static int track_view_horizontal_layout = 2131231755;

        public static int track_view_horizontal_scroll = 2131231756;

        public static int track_view_vertical_parent = 2131231757;

        public static int track_view_vertical_scroll = 2131231758;

        public static int tv_angle = 2131231774;

        public static int tv_apply_all = 2131231775;

        public static int tv_cancel = 2131231778;

        public static int tv_confirm = 2131231787;

        public static int tv_confirm_left = 2131231788;

        public static int tv_confirm_right = 2131231789;

        public static int tv_content = 2131231790;

        public static int tv_current_text = 2131231792;

        public static int tv_dot = 2131231800;

        public static int tv_editor_timeline_speed_text = 2131231809;

        public static int tv_editor_timeline_time_text = 2131231810;

        public static int tv_end = 2131231811;

        public static int tv_export_video = 2131231818;

        public static int tv_first_tip = 2131231820;

        public static int tv_follow_left = 2131231821;

        public static int tv_follow_right = 2131231822;

        public static int tv_load_more = 2131231843;

        public static int tv_music_time_follow = 2131231861;

        public static int tv_name = 2131231863;

        public static int tv_operate_time = 2131231870;

        public static int tv_point = 2131231882;

        public static int tv_progress = 2131231886;

        public static int tv_register_y = 2131231893;

        public static int tv_reset = 2131231894;

        public static int tv_speed = 2131231911;

        public static int tv_start = 2131231912;

        public static int tv_start_record = 2131231913;

        public static int tv_start_text = 2131231914;

        public static int tv_time = 2131231922;

        public static int tv_title = 2131231930;

        public static int tv_title_tip = 2131231932;

        public static int v_bottom_line = 2131231983;

        public static int v_color = 2131231984;

        public static int v_effect_line = 2131231985;

        public static int v_empty_animation_in = 2131231986;

        public static int v_empty_animation_out = 2131231987;

        public static int v_end_empty = 2131231988;

        public static int v_margin_end = 2131231989;

        public static int v_mask = 2131231990;

        public static int v_point_mask = 2131231991;

        public static int v_selected_bg = 2131231992;

        public static int v_start_empty = 2131231993;

        public static int v_title_line = 2131231994;

        public static int videoPlayVideo = 2131231998;

        public static int videoView = 2131231999;

        public static int view = 2131232000;

        public static int viewPager = 2131232001;

        public static int view_background = 2131232002;

        public static int view_base_line = 2131232003;

        public static int view_base_line_top = 2131232004;

        public static int view_mask = 2131232008;

        public static int view_sdk_wave_form = 2131232011;

        public static int view_sdk_wave_form_custom = 2131232012;

        public static int view_seek_bar = 2131232013;

        public static int view_shadow = 2131232014;

        public static int vp_main = 2131232022;

        private id() {}
    }

    public static final class layout {
        public static int activity_draft_edit = 2131427364;

        public static int activity_main = 2131427370;

        public static int activity_pre_image = 2131427374;

        public static int activity_pre_video = 2131427375;

        public static int activity_register = 2131427378;

        public static int base_item_view_speed_layout = 2131427390;

        public static int common_dialog = 2131427393;

        public static int cut_music_view = 2131427396;

        public static int dialog_c_loading = 2131427413;

        public static int dialog_color_picker = 2131427414;

        public static int editor_timeline_span_view_layout = 2131427428;

        public static int frag_college = 2131427431;

        public static int include_view_edit_confirm = 2131427440;

        public static int item_add_audio_view = 2131427443;

        public static int item_add_recording_view = 2131427444;

        public static int item_canvas_color = 2131427445;

        public static int item_college_base = 2131427449;

        public static int item_college_grid = 2131427450;

        public static int item_college_img = 2131427451;

        public static int item_college_single_img = 2131427452;

        public static int item_college_video = 2131427453;

        public static int item_pre_imag = 2131427461;

        public static int item_rv_linear2 = 2131427463;

        public static int item_time_dot = 2131427466;

        public static int layout_custom_speed_params = 2131427475;

        public static int layout_span_view = 2131427476;

        public static int load_more_footer = 2131427477;

        public static int pop_cancel_smart_keyer = 2131427545;

        public static int record_view = 2131427546;

        public static int timeline_editor_pip_view = 2131427563;

        public static int timeline_editor_view_layout = 2131427564;

        public static int track_hand_view = 2131427566;

        public static int track_view_layout = 2131427567;

        public static int view_adjust_seek_bar = 2131427579;

        public static int view_canvas_color = 2131427580;

        public static int view_change_voice_item = 2131427582;

        public static int view_cutting_menu = 2131427583;

        public static int view_edit_atomic_curve = 2131427585;

        public static int view_edit_chang_speed = 2131427586;

        public static int view_edit_chang_transtion = 2131427587;

        public static int view_edit_chang_voice = 2131427588;

        public static int view_edit_change_apply_time = 2131427589;

        public static int view_edit_text_daley = 2131427590;

        public static int view_item_cutting_ration = 2131427594;

        public static int view_middle_operation = 2131427595;

        public static int view_thumbnail_cover = 2131427599;

        public static int view_video_play = 2131427602;

        private layout() {}
    }

    public static final class mipmap {
        public static int back_black = 2131623947;

        public static int bg_add_audio = 2131623952;

        public static int bg_round_corner_red = 2131623953;

        public static int c_loading_bg = 2131623954;

        public static int c_loading_pro = 2131623955;

        public static int control_bar_ic_pause = 2131623991;

        public static int control_bar_ic_play = 2131623992;

        public static int custom_sticker_scale = 2131623994;

        public static int dialog_btm_close = 2131623997;

        public static int dkplayer_ic_action_pause = 2131624000;

        public static int dkplayer_ic_action_play_arrow = 2131624001;

        public static int ic_add_material = 2131624008;

        public static int ic_confirm = 2131624011;

        public static int ic_custom_s_back = 2131624012;

        public static int ic_draft_back = 2131624013;

        public static int ic_four_three = 2131624015;

        public static int ic_four_three_selected = 2131624016;

        public static int ic_free = 2131624017;

        public static int ic_free_selected = 2131624018;

        public static int ic_launcher = 2131624019;

        public static int ic_menu_cut_unselect = 2131624020;

        public static int ic_middle_operation_zoom = 2131624021;

        public static int ic_multi_trans = 2131624022;

        public static int ic_music_seek_bar = 2131624023;

        public static int ic_nine_sixteen = 2131624024;

        public static int ic_nine_sixteen_selected = 2131624025;

        public static int ic_one_tone = 2131624026;

        public static int ic_one_tone_selected = 2131624027;

        public static int ic_record_confirm = 2131624028;

        public static int ic_record_stop = 2131624029;

        public static int ic_recording = 2131624030;

        public static int ic_sixteen_nine = 2131624031;

        public static int ic_sixteen_nine_selected = 2131624032;

        public static int ic_three_four = 2131624033;

        public static int ic_three_four_selected = 2131624034;

        public static int ic_transition_added = 2131624036;

        public static int ic_transition_bg = 2131624037;

        public static int ic_transition_dip_to_black = 2131624038;

        public static int ic_transition_dip_to_white = 2131624039;

        public static int ic_transition_fade = 2131624040;

        public static int ic_transition_stretch_in = 2131624041;

        public static int ic_transition_swap = 2131624042;

        public static int ic_transition_turning = 2131624043;

        public static int ic_voice = 2131624044;

        public static int ic_voice_closed = 2131624045;

        public static int ic_yone_me_head_def = 2131624046;

        public static int ic_yone_unknow_icon = 2131624048;

        public static int icon_add_key_frame = 2131624049;

        public static int icon_add_key_frame_curve_select = 2131624050;

        public static int icon_add_key_frame_curve_unselect = 2131624051;

        public static int icon_add_point = 2131624052;

        public static int icon_animation_in = 2131624053;

        public static int icon_animation_out = 2131624054;

        public static int icon_delete_key_frame = 2131624061;

        public static int icon_face = 2131624063;

        public static int icon_feed_back_pic = 2131624064;

        public static int icon_remove_point = 2131624075;

        public static int icon_volume = 2131624078;

        public static int key_frame_icon = 2131624087;

        public static int key_frame_icon_selected = 2131624088;

        public static int lineview_bitmap_cover = 2131624090;

        public static int main_menu_ic_add = 2131624093;

        public static int main_menu_ic_music_flag = 2131624094;

        public static int manager_no = 2131624101;

        public static int manager_select = 2131624102;

        public static int mosaic = 2131624116;

        public static int play_btn_white = 2131624131;

        public static int prop_head = 2131624132;

        public static int sub_menu_icon_edit_speed = 2131624137;

        public static int sub_menu_icon_edit_sticker_voice = 2131624138;

        public static int sub_menu_name_edit_change_track = 2131624139;

        public static int sub_menu_name_edit_mixed_mode = 2131624140;

        public static int yone_bg_rect_slot = 2131624151;

        public static int yone_edit_icon_slot = 2131624194;

        private mipmap() {}
    }

    public static final class string {
        public static int activity_cut_export_template_cancel = 2131820571;

        public static int activity_cut_export_template_please_not_lock_screen_info = 2131820572;

        public static int add_voice = 2131820574;

        public static int adjust_reset = 2131820575;

        public static int app_name = 2131820579;

        public static int apply_all_clip = 2131820581;

        public static int audio_compilation = 2131820597;

        public static int audio_max_track = 2131820598;

        public static int audio_num = 2131820599;

        public static int cancel = 2131820613;

        public static int cancel_smart_keyer = 2131820614;

        public static int cancel_smart_keyer_hint = 2131820615;

        public static int cancel_theme_change_ratio = 2131820616;

        public static int close_original_voice = 2131820624;

        public static int confirm = 2131820626;

        public static int contactBusiness = 2131820627;

        public static int current_position_not_allow_cut = 2131820629;

        public static int current_position_not_allow_freeze = 2131820630;

        public static int cut_music_time = 2131820632;

        public static int draft_confirm = 2131820635;

        public static int draft_manage_cancel = 2131820636;

        public static int effect_plug_add = 2131820639;

        public static int export_content = 2131820642;

        public static int fade_in_time = 2131820648;

        public static int fade_out_time = 2131820649;

        public static int fourTThree = 2131820650;

        public static int free = 2131820651;

        public static int got_it = 2131820653;

        public static int i_know = 2131820667;

        public static int main_menu_name_edit = 2131820689;

        public static int main_menu_name_picture_in_picture = 2131820690;

        public static int main_menu_name_ratio = 2131820691;

        public static int main_yone_menu_name_cut = 2131820692;

        public static int max_track_pip = 2131820715;

        public static int menu_sub_tab_change_speed_practice = 2131820716;

        public static int nb_adjust2 = 2131820780;

        public static int nb_animate2 = 2131820781;

        public static int nb_audio1 = 2131820782;

        public static int nb_audio2 = 2131820783;

        public static int nb_background1 = 2131820784;

        public static int nb_caption2 = 2131820785;

        public static int nb_combination_caption2 = 2131820786;

        public static int nb_effect1 = 2131820787;

        public static int nb_effect2 = 2131820788;

        public static int nb_filter1 = 2131820789;

        public static int nb_filter2 = 2131820790;

        public static int nb_main0 = 2131820791;

        public static int nb_picture_edit1 = 2131820792;

        public static int nb_pip1 = 2131820793;

        public static int nb_ratio1 = 2131820794;

        public static int nb_sticker1 = 2131820795;

        public static int nb_sticker2 = 2131820796;

        public static int nb_video_edit1 = 2131820797;

        public static int nb_watermark1 = 2131820798;

        public static int nineTSixteen = 2131820802;

        public static int no_preview_in_keying = 2131820803;

        public static int not_support_4k = 2131820805;

        public static int oneTone = 2131820809;

        public static int open_original_voice = 2131820810;

        public static int original = 2131820811;

        public static int prompt = 2131820817;

        public static int revert_cancel = 2131820824;

        public static int revert_fail = 2131820825;

        public static int revert_finish = 2131820826;

        public static int reverting = 2131820827;

        public static int sixteenTNine = 2131820836;

        public static int smart_keyer_progress = 2131820837;

        public static int smart_keyer_success = 2131820838;

        public static int start_record = 2131820856;

        public static int stayTuned = 2131820858;

        public static int string_format_one_point = 2131820859;

        public static int sub_menu_audio_edit_change_voice = 2131820860;

        public static int sub_menu_audio_transition_all = 2131820861;

        public static int sub_menu_canvas_color = 2131820862;

        public static int sub_menu_caption_edit_copy = 2131820863;

        public static int sub_menu_caption_edit_delete = 2131820864;

        public static int sub_menu_caption_edit_style = 2131820865;

        public static int sub_menu_compound_caption_edit_copy = 2131820866;

        public static int sub_menu_compound_caption_edit_delete = 2131820867;

        public static int sub_menu_edit_bedspread = 2131820868;

        public static int sub_menu_name_edit_adjust = 2131820869;

        public static int sub_menu_name_edit_animation = 2131820870;

        public static int sub_menu_name_edit_beauty = 2131820871;

        public static int sub_menu_name_edit_change_main_track = 2131820872;

        public static int sub_menu_name_edit_change_sub_track = 2131820873;

        public static int sub_menu_name_edit_color_picker = 2131820874;

        public static int sub_menu_name_edit_copy = 2131820875;

        public static int sub_menu_name_edit_cut = 2131820876;

        public static int sub_menu_name_edit_delete = 2131820877;

        public static int sub_menu_name_edit_divide = 2131820878;

        public static int sub_menu_name_edit_filter = 2131820879;

        public static int sub_menu_name_edit_freeze_frame = 2131820880;

        public static int sub_menu_name_edit_mask = 2131820881;

        public static int sub_menu_name_edit_mirror = 2131820882;

        public static int sub_menu_name_edit_mixed_mode = 2131820883;

        public static int sub_menu_name_edit_opacity = 2131820884;

        public static int sub_menu_name_edit_prop = 2131820885;

        public static int sub_menu_name_edit_replace = 2131820886;

        public static int sub_menu_name_edit_reverse = 2131820887;

        public static int sub_menu_name_edit_rotation = 2131820888;

        public static int sub_menu_name_edit_smart_keyer = 2131820889;

        public static int sub_menu_name_edit_volume = 2131820890;

        public static int sub_menu_sticker_edit_voice = 2131820891;

        public static int sub_menu_video_edit_change_voice = 2131820892;

        public static int text_one = 2131820897;

        public static int text_zero = 2131820898;

        public static int threeTFour = 2131820902;

        public static int timeline_add_cover = 2131820904;

        public static int toast_least_one_material = 2131820905;

        public static int trans_dip_to_black = 2131820906;

        public static int trans_dip_to_white = 2131820907;

        public static int trans_fade = 2131820908;

        public static int trans_stretch_in = 2131820910;

        public static int trans_swap = 2131820911;

        public static int trans_turning = 2131820912;

        public static int tv_custom = 2131820913;

        public static int tv_point_add = 2131820914;

        public static int tv_point_remove = 2131820915;

        public static int tv_reset = 2131820916;

        public static int um_key = 2131820926;

        public static int unusable_space = 2131820933;

        public static int video_change_voice = 2131820938;

        public static int video_clip_replace_failed = 2131820939;

        public static int voice_recording = 2131820940;

        public static int wait_when_smart_eyer = 2131820941;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886090;

        public static int CustomDialog = 2131886367;

        public static int FullScreenTheme = 2131886376;

        public static int TranslucentFullScreenTheme = 2131886827;

        public static int dialog = 2131887203;

        public static int edit_dlg_style = 2131887207;

        public static int register_common_editStyle = 2131887211;

        private style() {}
    }

    public static final class styleable {
        public static int[] CompileProgress = new int[] { 2130903901, 2130903924, 2130904066, 2130904067, 2130904073, 2130904074 };

        public static int CompileProgress_maxProgress = 0;

        public static int CompileProgress_minProgress = 1;

        public static int CompileProgress_progress = 2;

        public static int CompileProgress_progressBackgroundColor = 3;

        public static int CompileProgress_progressColor = 4;

        public static int CompileProgress_progressWidth = 5;

        public static int[] YOneSwitchView = new int[] { 2130903162, 2130903163, 2130903164, 2130903165, 2130903168, 2130903169, 2130903172, 2130903488, 2130903676, 2130904196, 2130904197, 2130904198, 2130904199, 2130904201, 2130904324, 2130904403, 2130904405, 2130904407, 2130904423, 2130904425, 2130904580 };

        public static int YOneSwitchView_bgColorChecked = 0;

        public static int YOneSwitchView_bgColorUnchecked = 1;

        public static int YOneSwitchView_bgHeight = 2;

        public static int YOneSwitchView_bgWidth = 3;

        public static int YOneSwitchView_borderColorChecked = 4;

        public static int YOneSwitchView_borderColorUnchecked = 5;

        public static int YOneSwitchView_borderWidth = 6;

        public static int YOneSwitchView_duration = 7;

        public static int YOneSwitchView_isChecked = 8;

        public static int YOneSwitchView_sliderColorChecked = 9;

        public static int YOneSwitchView_sliderColorUnchecked = 10;

        public static int YOneSwitchView_sliderHeight = 11;

        public static int YOneSwitchView_sliderRadius = 12;

        public static int YOneSwitchView_sliderWidth = 13;

        public static int YOneSwitchView_switchable = 14;

        public static int YOneSwitchView_textChecked = 15;

        public static int YOneSwitchView_textColorChecked = 16;

        public static int YOneSwitchView_textColorUnchecked = 17;

        public static int YOneSwitchView_textSize = 18;

        public static int YOneSwitchView_textUnchecked = 19;

        public static int YOneSwitchView_viewRadius = 20;

        public static int[] YoneRotateDotView = new int[] { 2130904086, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092 };

        public static int YoneRotateDotView_rdv_auto_start = 0;

        public static int YoneRotateDotView_rdv_dot_count = 1;

        public static int YoneRotateDotView_rdv_dot_mode = 2;

        public static int YoneRotateDotView_rdv_dot_radius = 3;

        public static int YoneRotateDotView_rdv_end_color = 4;

        public static int YoneRotateDotView_rdv_rotate_angle = 5;

        public static int YoneRotateDotView_rdv_start_color = 6;

        private styleable() {}
    }

    public static final class xml {
        public static int network_security_config = 2132017155;

        private xml() {}
    }
}
