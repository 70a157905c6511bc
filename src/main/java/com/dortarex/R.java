package com.dortarex;

public final class R {

	public static final class string {
		public static final int about_activity_chooser_header_txt = 0x7f080001;
		public static final int about_activity_my_thoughts_mail_txt = 0x7f080002;
		public static final int about_activity_top_title_txt = 0x7f080003;
		public static final int about_activity_version_txt = 0x7f080004;
		public static final int action_settings = 0x7f080005;
		public static final int activity_about_body_1_txt = 0x7f080006;
		public static final int activity_about_body_2_txt = 0x7f080007;
		public static final int activity_about_body_3_txt = 0x7f080008;
		public static final int activity_about_bottom_txt = 0x7f080009;
		public static final int activity_about_header_txt = 0x7f08000a;
		public static final int activity_about_share_btn_txt = 0x7f08000b;
		public static final int activity_about_subheader_txt = 0x7f08000c;
		public static final int activity_add_a_walker_header_txt = 0x7f08000d;
		public static final int activity_add_a_walker_search_hint = 0x7f08000e;
		public static final int activity_add_park_choose_facilities_txt = 0x7f08000f;
		public static final int activity_add_park_find_txt = 0x7f080010;
		public static final int activity_add_park_park_name_hint_txt = 0x7f080011;
		public static final int activity_add_park_send_txt_btn = 0x7f080012;
		public static final int activity_add_service_choose_category_txt = 0x7f080013;
		public static final int activity_add_service_hours_activity_txt = 0x7f080014;
		public static final int activity_add_service_phone_hint_txt = 0x7f080015;
		public static final int activity_add_service_service_name_hint_txt = 0x7f080016;
		public static final int activity_add_service_submit_btn_txt = 0x7f080017;
		public static final int activity_add_service_website_hint_txt = 0x7f080018;
		public static final int activity_big_picture_comment_hint = 0x7f080019;
		public static final int activity_big_picture_read_more_txt = 0x7f08001a;
		public static final int activity_big_picture_share_txt = 0x7f08001b;
		public static final int activity_follow_list_search_hint = 0x7f08001c;
		public static final int activity_follow_list_search_txt = 0x7f08001d;
		public static final int activity_invite_friend_header_txt = 0x7f08001e;
		public static final int activity_invite_friend_search_hint = 0x7f08001f;
		public static final int activity_park_now_at_txt = 0x7f080020;
		public static final int activity_search_for_friends_search_hint = 0x7f080021;
		public static final int activity_service_rating_header_txt = 0x7f080022;
		public static final int activity_settings_about_txt = 0x7f080023;
		public static final int activity_settings_edit_profile_txt = 0x7f080024;
		public static final int activity_settings_header_txt = 0x7f080025;
		public static final int activity_settings_invite_friends_txt = 0x7f080026;
		public static final int activity_settings_logout_txt = 0x7f080027;
		public static final int activity_settings_privacy_everyone_txt = 0x7f080028;
		public static final int activity_settings_privacy_header_txt = 0x7f080029;
		public static final int activity_settings_privacy_only_friends_txt = 0x7f08002a;
		public static final int activity_settings_privacy_only_me_txt = 0x7f08002b;
		public static final int activity_settings_privacy_txt = 0x7f08002c;
		public static final int activity_settings_send_thoughts_txt = 0x7f08002d;
		public static final int activity_settings_sound_txt = 0x7f08002e;
		public static final int activity_settings_terms_txt = 0x7f08002f;
		public static final int activity_settings_tutorial_txt = 0x7f080030;
		public static final int activity_splash_never_post_text = 0x7f080031;
		public static final int activity_terms_of_service_show_privacy_txt = 0x7f080032;
		public static final int activity_walk_summery_km_txt = 0x7f080033;
		public static final int activity_walk_summery_min_txt = 0x7f080034;
		public static final int activity_walk_summery_share_txt = 0x7f080035;
		public static final int activity_walk_summery_walks_hidden_txt = 0x7f080036;
		public static final int activity_walk_summery_with_txt = 0x7f080037;
		public static final int activity_webkit_cancel_txt = 0x7f080038;
		public static final int activity_webkit_copy_link_txt = 0x7f080039;
		public static final int activity_webkit_header_txt = 0x7f08003a;
		public static final int activity_webkit_open_in_browser_txt = 0x7f08003b;
		public static final int add_park = 0x7f08003c;
		public static final int add_park_activity_headet_txt = 0x7f08003d;
		public static final int add_photo = 0x7f08003e;
		public static final int add_service_activity_headet_txt = 0x7f08003f;
		public static final int add_title = 0x7f080040;
		public static final int add_walker_activity_hint_txt = 0x7f080041;
		public static final int add_walker_activity_top_title_txt = 0x7f080042;
		public static final int add_walker_activity_yes_no_pop_up_body_1_txt = 0x7f080043;
		public static final int add_walker_activity_yes_no_pop_up_body_2_txt = 0x7f080044;
		public static final int add_walker_activity_yes_no_pop_up_header_txt = 0x7f080045;
		public static final int ampm_circle_radius_multiplier = 0x7f080046;
		public static final int app_id = 0x7f080047;
		public static final int app_name = 0x7f080048;
		public static final int are_you_sure_you_want_to_add_a_new_park = 0x7f080049;
		public static final int auth_client_needs_enabling_title = 0x7f08004a;
		public static final int auth_client_needs_installation_title = 0x7f08004b;
		public static final int auth_client_needs_update_title = 0x7f08004c;
		public static final int auth_client_play_services_err_notification_msg = 0x7f08004d;
		public static final int auth_client_requested_by_msg = 0x7f08004e;
		public static final int auth_client_using_bad_version_title = 0x7f08004f;
		public static final int big_picture_activity_added_s_txt = 0x7f080050;
		public static final int big_picture_activity_chooser_header_txt = 0x7f080051;
		public static final int big_picture_activity_comment_txt = 0x7f080052;
		public static final int big_picture_activity_like_txt = 0x7f080053;
		public static final int big_picture_activity_problem_toast_body_txt = 0x7f080054;
		public static final int big_picture_activity_share_body_1_txt = 0x7f080055;
		public static final int big_picture_activity_share_body_2_txt = 0x7f080056;
		public static final int big_picture_activity_share_body_3_txt = 0x7f080057;
		public static final int big_picture_activity_share_defult_name_txt = 0x7f080058;
		public static final int big_picture_activity_write_something_hint = 0x7f080059;
		public static final int big_picture_activity_yes_no_pop_up_body_txt = 0x7f08005a;
		public static final int big_picture_activity_yes_no_pop_up_header_txt = 0x7f08005b;
		public static final int big_picture_activity_yes_no_pop_up_no_txt = 0x7f08005c;
		public static final int big_picture_activity_yes_no_pop_up_yes_txt = 0x7f08005d;
		public static final int block_user = 0x7f08005e;
		public static final int cancel = 0x7f08005f;
		public static final int chat = 0x7f080060;
		public static final int circle_radius_multiplier = 0x7f080061;
		public static final int circle_radius_multiplier_24HourMode = 0x7f080062;
		public static final int com_crashlytics_android_build_id = 0x7f080000;
		public static final int com_facebook_choose_friends = 0x7f080063;
		public static final int com_facebook_dialogloginactivity_ok_button = 0x7f080064;
		public static final int com_facebook_image_download_unknown_error = 0x7f080065;
		public static final int com_facebook_internet_permission_error_message = 0x7f080066;
		public static final int com_facebook_internet_permission_error_title = 0x7f080067;
		public static final int com_facebook_like_button_liked = 0x7f080068;
		public static final int com_facebook_like_button_not_liked = 0x7f080069;
		public static final int com_facebook_loading = 0x7f08006a;
		public static final int com_facebook_loginview_cancel_action = 0x7f08006b;
		public static final int com_facebook_loginview_log_in_button = 0x7f08006c;
		public static final int com_facebook_loginview_log_out_action = 0x7f08006d;
		public static final int com_facebook_loginview_log_out_button = 0x7f08006e;
		public static final int com_facebook_loginview_logged_in_as = 0x7f08006f;
		public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f080070;
		public static final int com_facebook_logo_content_description = 0x7f080071;
		public static final int com_facebook_nearby = 0x7f080072;
		public static final int com_facebook_picker_done_button_text = 0x7f080073;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f080074;
		public static final int com_facebook_placepicker_subtitle_format = 0x7f080075;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f080076;
		public static final int com_facebook_requesterror_password_changed = 0x7f080077;
		public static final int com_facebook_requesterror_permissions = 0x7f080078;
		public static final int com_facebook_requesterror_reconnect = 0x7f080079;
		public static final int com_facebook_requesterror_relogin = 0x7f08007a;
		public static final int com_facebook_requesterror_web_login = 0x7f08007b;
		public static final int com_facebook_tooltip_default = 0x7f08007c;
		public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f08007d;
		public static final int com_facebook_usersettingsfragment_logged_in = 0x7f08007e;
		public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f08007f;
		public static final int common_google_play_services_enable_button = 0x7f080080;
		public static final int common_google_play_services_enable_text = 0x7f080081;
		public static final int common_google_play_services_enable_title = 0x7f080082;
		public static final int common_google_play_services_install_button = 0x7f080083;
		public static final int common_google_play_services_install_text_phone = 0x7f080084;
		public static final int common_google_play_services_install_text_tablet = 0x7f080085;
		public static final int common_google_play_services_install_title = 0x7f080086;
		public static final int common_google_play_services_invalid_account_text = 0x7f080087;
		public static final int common_google_play_services_invalid_account_title = 0x7f080088;
		public static final int common_google_play_services_network_error_text = 0x7f080089;
		public static final int common_google_play_services_network_error_title = 0x7f08008a;
		public static final int common_google_play_services_unknown_issue = 0x7f08008b;
		public static final int common_google_play_services_unsupported_text = 0x7f08008c;
		public static final int common_google_play_services_unsupported_title = 0x7f08008d;
		public static final int common_google_play_services_update_button = 0x7f08008e;
		public static final int common_google_play_services_update_text = 0x7f08008f;
		public static final int common_google_play_services_update_title = 0x7f080090;
		public static final int common_signin_button_text = 0x7f080091;
		public static final int common_signin_button_text_long = 0x7f080092;
		public static final int connot_sign_in = 0x7f080094;
		public static final int connect_error = 0x7f080093;
		public static final int continue_three_arrows = 0x7f080095;
		public static final int controll_walk_stats_last_week_txt = 0x7f080096;
		public static final int controll_walk_stats_this_week_txt = 0x7f080097;
		public static final int controll_walk_stats_today_txt = 0x7f080098;
		public static final int crop__cancel = 0x7f080099;
		public static final int crop__done = 0x7f08009a;
		public static final int crop__pick_error = 0x7f08009b;
		public static final int crop__saving = 0x7f08009c;
		public static final int crop__wait = 0x7f08009d;
		public static final int dash_or_dash = 0x7f08009e;
		public static final int date_util_max_added_s_txt = 0x7f08009f;
		public static final int date_util_max_ago_txt = 0x7f0800a0;
		public static final int date_util_max_day_txt = 0x7f0800a1;
		public static final int date_util_max_hour_txt = 0x7f0800a2;
		public static final int date_util_max_minute_txt = 0x7f0800a3;
		public static final int date_util_max_seconds_txt = 0x7f0800a4;
		public static final int date_util_max_year_txt = 0x7f0800a5;
		public static final int date_util_mini_days_txt = 0x7f0800a6;
		public static final int date_util_mini_hours_txt = 0x7f0800a7;
		public static final int date_util_mini_minutes_txt = 0x7f0800a8;
		public static final int date_util_mini_seconds_txt = 0x7f0800a9;
		public static final int date_util_mini_years_txt = 0x7f0800aa;
		public static final int day_of_week_label_typeface = 0x7f0800ab;
		public static final int day_picker_description = 0x7f0800ac;
		public static final int delete = 0x7f0800ad;
		public static final int delete_event = 0x7f0800ae;
		public static final int deleted_key = 0x7f0800af;
		public static final int dialog_comments_your_commnet_hint = 0x7f0800b0;
		public static final int dialog_select_image_source_take_picture_txt = 0x7f0800b1;
		public static final int dialog_select_image_source_unlink_txt = 0x7f0800b2;
		public static final int dialog_select_image_source_upload = 0x7f0800b3;
		public static final int dog_walk_baloon_adapter_body_txt = 0x7f0800b4;
		public static final int dog_walk_baloon_adapter_delete_walker_header_txt = 0x7f0800b5;
		public static final int dog_walk_baloon_adapter_no_txt = 0x7f0800b6;
		public static final int dog_walk_baloon_adapter_yes_txt = 0x7f0800b7;
		public static final int dog_walk_partial_controller_is_walking_txt = 0x7f0800b8;
		public static final int dog_walk_partial_controller_no_location_toast_txt = 0x7f0800b9;
		public static final int dog_walk_service_finish_walk_notification_txt = 0x7f0800ba;
		public static final int dog_walk_service_go_back_txt = 0x7f0800bb;
		public static final int dog_walker_toggle_left_text = 0x7f0800bc;
		public static final int dog_walker_toggle_right_text = 0x7f0800bd;
		public static final int dogs_to_walk_adapter_remove_dog_body_1_txt = 0x7f0800be;
		public static final int dogs_to_walk_adapter_remove_dog_body_2_txt = 0x7f0800bf;
		public static final int dogs_to_walk_adapter_remove_dog_header_txt = 0x7f0800c0;
		public static final int done_label = 0x7f0800c1;
		public static final int done_three_arrows = 0x7f0800c2;
		public static final int edit = 0x7f0800c3;
		public static final int edit_profile_activity_top_title_txt = 0x7f0800c4;
		public static final int edit_profile_fragment_breed_txt = 0x7f0800c5;
		public static final int edit_profile_fragment_create_profile_header_txt = 0x7f0800c6;
		public static final int edit_profile_fragment_dog_created_add_owner_txt = 0x7f0800c7;
		public static final int edit_profile_fragment_dog_created_body_1_txt = 0x7f0800c8;

	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f0c0000;
		public static final int AppTheme = 0x7f0c0001;
		public static final int Crop = 0x7f0c0002;
		public static final int Crop_ActionButton = 0x7f0c0003;
		public static final int Crop_ActionButtonText = 0x7f0c0004;
		public static final int Crop_ActionButtonText_Cancel = 0x7f0c0005;
		public static final int Crop_ActionButtonText_Done = 0x7f0c0006;
		public static final int Crop_DoneCancelBar = 0x7f0c0007;
		public static final int ampm_label = 0x7f0c0008;
		public static final int com_facebook_loginview_default_style = 0x7f0c0009;
		public static final int com_facebook_loginview_silver_style = 0x7f0c000a;
		public static final int day_of_week_label_condensed = 0x7f0c000b;
		public static final int done_button_light = 0x7f0c000e;
		public static final int time_label = 0x7f0c000c;
		public static final int time_label_thin = 0x7f0c000f;
		public static final int tooltip_bubble_text = 0x7f0c000d;
	}

	public static final class styleable {

		public static final int[] FontableView = {0x7f01001a};
		public static final int FontableView_fontType = 0;
		public static final int[] ExpandableLayout = { 0x7f010017, 0x7f010018,0x7f010019 };

		public static final int ExpandableLayout_headerLayout = 0;
		public static final int ExpandableLayout_contentLayout = 1;
		public static final int ExpandableLayout_duration = 2;

		public static final int[] ExpandableHListView = { 0x7f01000e, 0x7f01000f,0x7f010010, 0x7f010011,0x7f010012, 0x7f010013,0x7f010014, 0x7f010015,0x7f010016 };
		
		public static final int ExpandableHListView_hlv_indicatorGravity = 0;
		public static final int ExpandableHListView_hlv_childIndicatorGravity = 1;
		public static final int ExpandableHListView_hlv_childDivider = 2;
		public static final int ExpandableHListView_hlv_groupIndicator = 3;
		public static final int ExpandableHListView_hlv_childIndicator = 4;
		public static final int ExpandableHListView_hlv_indicatorPaddingLeft = 5;
		public static final int ExpandableHListView_hlv_indicatorPaddingTop = 6;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingLeft = 7;
		public static final int ExpandableHListView_hlv_childIndicatorPaddingTop = 8;
		
		public static final int[] CircularImageView = { 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int CircularImageView_border = 0;
		public static final int CircularImageView_border_width = 1;
		public static final int CircularImageView_border_color = 2;
		public static final int CircularImageView_shadow = 3;
		
		public static final int[] Theme = {0x7f010043 };
		public static final int Theme_circularImageViewStyle = 0;


		public static final int[] CropImageView = { 0x7f01000b, 0x7f01000c,
			0x7f01000d };

		public static final int CropImageView_highlightColor = 0x00000000;
		public static final int CropImageView_showHandles = 0x00000002;
		public static final int CropImageView_showThirds = 0x00000001;
		
		
		public static final int[] com_facebook_picker_fragment = { 0x7f01004e,
			0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
			0x7f010054 };

    public static final int com_facebook_picker_fragment_title_bar_background = 5;
    public static final int com_facebook_picker_fragment_show_title_bar = 2;
    
    public static final int com_facebook_picker_fragment_extra_fields = 1;
    public static final int[] com_facebook_friend_picker_fragment = {
        0x7f010044
    };
    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
    public static final int[] com_facebook_like_view = {
        0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
        0x7f010049
    };
    public static final int com_facebook_like_view_auxiliary_view_position = 3;
    public static final int com_facebook_like_view_style = 2;
    public static final int com_facebook_like_view_horizontal_alignment = 4;
    public static final int com_facebook_like_view_foreground_color = 0;
    public static final int com_facebook_like_view_object_id = 1;
    public static final int[] com_facebook_login_view = {
        0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d
    };
    public static final int com_facebook_login_view_fetch_user_info = 1;
    public static final int com_facebook_login_view_login_text = 2;
    public static final int com_facebook_login_view_logout_text = 3;
    public static final int com_facebook_login_view_confirm_logout = 0;
    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
public static final int com_facebook_place_picker_fragment_results_limit = 1;
    public static final int com_facebook_place_picker_fragment_search_text = 2;
    
    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
    public static final int com_facebook_profile_picture_view_is_cropped = 1;
    public static final int com_facebook_profile_picture_view_preset_size = 0;
    
    public static final int com_facebook_picker_fragment_done_button_background = 6;
    public static final int com_facebook_picker_fragment_title_text = 3;
public static final int com_facebook_picker_fragment_done_button_text = 4;
public static final int com_facebook_picker_fragment_show_pictures = 0;

  public static final int[] com_facebook_profile_picture_view = {
     0x7f010059, 0x7f01005a
 };

 public static final int[] com_facebook_place_picker_fragment = {
     0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058
 };

        public static final int[] AbsHListView = {
            0x010100fb, 0x010100fc, 0x010100fe, 0x01010101,
            0x0101012b, 0x01010231, 0x7f010005, 0x7f010006
        };
        public static final int AbsHListView_android_cacheColorHint = 3;
        public static final int AbsHListView_android_choiceMode = 4;
		public static final int AbsHListView_android_drawSelectorOnTop = 1;
		public static final int AbsHListView_android_listSelector = 0;
		public static final int AbsHListView_android_scrollingCache = 2;
		public static final int AbsHListView_android_smoothScrollbar = 5;
		public static final int AbsHListView_hlv_stackFromRight = 6;
		public static final int AbsHListView_hlv_transcriptMode = 7;
        public static final int[] MapAttrs = {
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
            0x7f01002d, 0x7f01002e
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010034, 0x7f010035, 0x7f010036,
            0x7f010037
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] MapView = {
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
            0x7f010033
        };
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiZoomControls = 10;
		public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] HListView = {
            0x010100b2, 0x01010129, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
        };
        public static final int HListView_android_divider = 1;
        public static final int HListView_android_entries = 0;
        public static final int HListView_hlv_dividerWidth = 2;
        public static final int HListView_hlv_footerDividersEnabled = 4;
        public static final int HListView_hlv_headerDividersEnabled = 3;
        public static final int HListView_hlv_measureWithChild = 7;
        public static final int HListView_hlv_overScrollFooter = 6;
        public static final int HListView_hlv_overScrollHeader = 5;
        public static final int MapView_uiControls = 4;
        public static final int MapView_zoomLevel = 3;
        public static final int MapView_mapid = 0;
        public static final int MapView_centerLat = 1;
        public static final int MapView_centerLng = 2;
        public static final int[] SlidingUpPanelLayout = {
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
            0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040, 0x7f010041, 0x7f010042
        };
        public static final int SlidingUpPanelLayout_umanoAnchorPoint = 9;
        public static final int SlidingUpPanelLayout_umanoClipPanel = 8;
        public static final int SlidingUpPanelLayout_umanoDragView = 5;
        public static final int SlidingUpPanelLayout_umanoFadeColor = 3;
        public static final int SlidingUpPanelLayout_umanoFlingVelocity = 4;
        public static final int SlidingUpPanelLayout_umanoInitialState = 10;
        public static final int SlidingUpPanelLayout_umanoOverlay = 7;
        public static final int SlidingUpPanelLayout_umanoPanelHeight = 0;
        public static final int SlidingUpPanelLayout_umanoParallaxOffset = 2;
        public static final int SlidingUpPanelLayout_umanoScrollableView = 6;
        public static final int SlidingUpPanelLayout_umanoShadowHeight = 1;
	}

	public static final class xml {
		public static final int widget_info=0x7f060000;
	}
}
