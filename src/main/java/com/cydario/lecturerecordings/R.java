package com.cydario.lecturerecordings;

public final class R {
    private R() {}

    public static final class color {
        public static final int black=0x7f010000;
        public static final int light_grayed=0x7f010001;
        public static final int recording_highlight=0x7f010002;
        public static final int recording_highlight_hc=0x7f010003;
        public static final int recording_highlight_icsjb=0x7f010004;
        public static final int textview_dark=0x7f010005;
        public static final int theme_actionbar_dark_background=0x7f010006;
        public static final int theme_actionbar_light_background=0x7f010007;
        public static final int theme_black_background=0x7f010008;
        public static final int theme_gray_action_bar=0x7f010009;
        public static final int theme_gray_background=0x7f01000a;
        public static final int theme_green_action_bar_hc=0x7f01000b;
        public static final int theme_highlight=0x7f01000c;
        public static final int theme_highlight_hc=0x7f01000d;
        public static final int theme_highlight_record=0x7f01000e;
        public static final int theme_icon_active_50dark_50light=0x7f01000f;
        public static final int theme_icon_active_66dark_34light=0x7f010010;
        public static final int theme_icon_active_legacy=0x7f010011;
        public static final int theme_info_toast_background=0x7f010012;
        public static final int theme_launcher_background=0x7f010013;
        public static final int theme_launcher_foreground=0x7f010014;
        public static final int theme_launcher_monochrome=0x7f010015;
        public static final int theme_light_blue_action_bar_hc=0x7f010016;
        public static final int theme_light_blue_action_bar_icsjb=0x7f010017;
        public static final int theme_light_gray_action_bar=0x7f010018;
        public static final int theme_light_gray_background=0x7f010019;
        public static final int theme_navigationbar_dark_background=0x7f01001a;
        public static final int theme_navigationbar_light_background=0x7f01001b;
        public static final int theme_splash_dark_background=0x7f01001c;
        public static final int theme_splash_dark_foreground=0x7f01001d;
        public static final int theme_splash_light_background=0x7f01001e;
        public static final int theme_splash_light_foreground=0x7f01001f;
        public static final int theme_statusbar_dark_background=0x7f010020;
        public static final int theme_statusbar_light_background=0x7f010021;
        public static final int theme_systemui_background=0x7f010022;
        public static final int theme_textview_disabled_dark=0x7f010023;
        public static final int theme_toast_background=0x7f010024;
        public static final int theme_very_light_blue_action_bar_icsjb=0x7f010025;
        public static final int theme_very_light_gray_action_bar=0x7f010026;
        public static final int theme_white_background=0x7f010027;
        public static final int white=0x7f010028;

        private color() {}
    }
    public static final class dimen {
        public static final int app_defaultsize_height=0x7f020000;
        public static final int app_defaultsize_width=0x7f020001;
        public static final int app_minimumsize_height=0x7f020002;
        public static final int app_minimumsize_width=0x7f020003;

        private dimen() {}
    }
    public static final class drawable {
        public static final int actionbar_hcview=0x7f030000;
        public static final int actionbar_icsjbview=0x7f030001;
        public static final int actionbar_view=0x7f030002;
        public static final int ic_dialog_error_active=0x7f030003;
        public static final int ic_dialog_info=0x7f030004;
        public static final int ic_dialog_info_dark=0x7f030005;
        public static final int ic_dialog_question=0x7f030006;
        public static final int ic_dialog_question_dark=0x7f030007;
        public static final int ic_menu_backward_dark=0x7f030008;
        public static final int ic_menu_error_active=0x7f030009;
        public static final int ic_menu_error_dark=0x7f03000a;
        public static final int ic_menu_forward_dark=0x7f03000b;
        public static final int ic_menu_fullscreen=0x7f03000c;
        public static final int ic_menu_fullscreen_dark=0x7f03000d;
        public static final int ic_menu_microphone_dark=0x7f03000e;
        public static final int ic_menu_overflow=0x7f03000f;
        public static final int ic_menu_overflow_dark=0x7f030010;
        public static final int ic_menu_pause=0x7f030011;
        public static final int ic_menu_pause_dark=0x7f030012;
        public static final int ic_menu_pause_light=0x7f030013;
        public static final int ic_menu_plus=0x7f030014;
        public static final int ic_menu_plus_dark=0x7f030015;
        public static final int ic_menu_record=0x7f030016;
        public static final int ic_menu_replay=0x7f030017;
        public static final int ic_menu_replay_dark=0x7f030018;
        public static final int ic_menu_replay_light=0x7f030019;
        public static final int ic_menu_search_backward=0x7f03001a;
        public static final int ic_menu_search_backward_dark=0x7f03001b;
        public static final int ic_menu_search_forward=0x7f03001c;
        public static final int ic_menu_search_forward_dark=0x7f03001d;
        public static final int ic_menu_search_tagger=0x7f03001e;
        public static final int ic_menu_search_tagger_dark=0x7f03001f;
        public static final int ic_menu_share=0x7f030020;
        public static final int ic_menu_share_active=0x7f030021;
        public static final int ic_menu_share_dark=0x7f030022;
        public static final int ic_menu_share_disabled=0x7f030023;
        public static final int ic_menu_share_disabled_dark=0x7f030024;
        public static final int ic_menu_speaker_dark=0x7f030025;
        public static final int ic_menu_stop=0x7f030026;
        public static final int ic_menu_stop_dark=0x7f030027;
        public static final int ic_menu_stop_light=0x7f030028;
        public static final int ic_menu_tagger_dark=0x7f030029;
        public static final int ic_menu_trash=0x7f03002a;
        public static final int ic_menu_trash_active=0x7f03002b;
        public static final int ic_menu_trash_dark=0x7f03002c;
        public static final int ic_menu_trash_disabled=0x7f03002d;
        public static final int ic_menu_trash_disabled_dark=0x7f03002e;
        public static final int ic_shortcut_record=0x7f03002f;
        public static final int launcherinterior=0x7f030030;
        public static final int launcherinterior_monochrome=0x7f030031;
        public static final int lecturerecordings=0x7f030032;
        public static final int lecturerecordings_dark=0x7f030033;
        public static final int logo=0x7f030034;
        public static final int logo_dark=0x7f030035;
        public static final int splash=0x7f030036;
        public static final int splash_dark=0x7f030037;
        public static final int splashbackground=0x7f030038;
        public static final int splashbackground_dark=0x7f030039;
        public static final int splashinterior=0x7f03003a;
        public static final int splashinterior_dark=0x7f03003b;
        public static final int theme_background=0x7f03003c;
        public static final int theme_systemui_background=0x7f03003d;
        public static final int toast=0x7f03003e;

        private drawable() {}
    }
    public static final class id {
        public static final int about_find_on_page=0x7f040000;
        public static final int about_general_settings=0x7f040001;
        public static final int about_help=0x7f040002;
        public static final int about_progress=0x7f040003;
        public static final int about_webview=0x7f040004;
        public static final int help_about=0x7f040005;
        public static final int help_find_on_page=0x7f040006;
        public static final int help_general_settings=0x7f040007;
        public static final int help_progress=0x7f040008;
        public static final int help_webview=0x7f040009;
        public static final int lecturerecordingsprefs_appdirectory_custom=0x7f04000a;
        public static final int lecturerecordingsprefs_appdirectory_custom_dirname=0x7f04000b;
        public static final int lecturerecordingsprefs_appdirectory_custom_full=0x7f04000c;
        public static final int lecturerecordingsprefs_appdirectory_custom_full_dirname=0x7f04000d;
        public static final int lecturerecordingsprefs_appdirectory_custom_layout=0x7f04000e;
        public static final int lecturerecordingsprefs_appdirectory_standard=0x7f04000f;
        public static final int lecturerecordingsprefs_appdirectory_standard2=0x7f040010;
        public static final int lecturerecordingsprefs_appdirectory_text=0x7f040011;
        public static final int preferencesearch_text=0x7f040012;
        public static final int recordingadapter_name=0x7f040013;
        public static final int recordingadapter_slider=0x7f040014;
        public static final int recordingadapter_status=0x7f040015;
        public static final int recordingadapter_time=0x7f040016;
        public static final int recordingsboard_about=0x7f040017;
        public static final int recordingsboard_background_recording=0x7f040018;
        public static final int recordingsboard_combine_recordings=0x7f040019;
        public static final int recordingsboard_find_on_recordings_board=0x7f04001a;
        public static final int recordingsboard_general_settings=0x7f04001b;
        public static final int recordingsboard_help=0x7f04001c;
        public static final int recordingsboard_pause=0x7f04001d;
        public static final int recordingsboard_plus=0x7f04001e;
        public static final int recordingsboard_record=0x7f04001f;
        public static final int recordingsboard_record_in_higher_quality=0x7f040020;
        public static final int recordingsboard_recordings_view=0x7f040021;
        public static final int recordingsboard_renamerecording_name=0x7f040022;
        public static final int recordingsboard_replay=0x7f040023;
        public static final int recordingsboard_share=0x7f040024;
        public static final int recordingsboard_stop=0x7f040025;
        public static final int recordingsboard_trash=0x7f040026;
        public static final int recordingsboardsearch_listview=0x7f040027;
        public static final int recordingsboardsearch_progress=0x7f040028;
        public static final int recordingsboardsearch_text=0x7f040029;
        public static final int recordingsboardsearchadapter_intent_data_id=0x7f04002a;
        public static final int recordingsboardsearchadapter_name=0x7f04002b;
        public static final int recordingsboardsearchadapter_text1=0x7f04002c;
        public static final int recordingsboardsearchadapter_text2=0x7f04002d;
        public static final int recordingsboardsearchadapter_time=0x7f04002e;
        public static final int search_about=0x7f04002f;
        public static final int search_general_settings=0x7f040030;
        public static final int search_help=0x7f040031;
        public static final int webviewsearch_backward=0x7f040032;
        public static final int webviewsearch_done=0x7f040033;
        public static final int webviewsearch_forward=0x7f040034;
        public static final int webviewsearch_result=0x7f040035;
        public static final int webviewsearch_text=0x7f040036;

        private id() {}
    }
    public static final class layout {
        public static final int about_layout=0x7f050000;
        public static final int appdirectory_layout=0x7f050001;
        public static final int help_layout=0x7f050002;
        public static final int preferencesearchmenu_layout=0x7f050003;
        public static final int recordingadapter_layout=0x7f050004;
        public static final int recordingsboard_layout=0x7f050005;
        public static final int recordingsboardsearch_layout=0x7f050006;
        public static final int recordingsboardsearchadapter_layout=0x7f050007;
        public static final int recordingsboardsearchmenu_layout=0x7f050008;
        public static final int renamerecording_layout=0x7f050009;
        public static final int webviewsearchmenu_hclayout=0x7f05000a;
        public static final int webviewsearchmenu_hcscrolllayout=0x7f05000b;
        public static final int webviewsearchmenu_icsjblayout=0x7f05000c;
        public static final int webviewsearchmenu_icsjbscrolllayout=0x7f05000d;
        public static final int webviewsearchmenu_layout=0x7f05000e;
        public static final int webviewsearchmenu_scrolllayout=0x7f05000f;

        private layout() {}
    }
    public static final class menu {
        public static final int about_menu=0x7f060000;
        public static final int help_menu=0x7f060001;
        public static final int recordingsboard_menu=0x7f060002;
        public static final int search_menu=0x7f060003;

        private menu() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f070000;
        public static final int ic_launcher0=0x7f070001;

        private mipmap() {}
    }
    public static final class string {
        public static final int about_specialversion=0x7f080000;
        public static final int about_title=0x7f080001;
        public static final int general_OK=0x7f080002;
        public static final int general_about_label=0x7f080003;
        public static final int general_cancel=0x7f080004;
        public static final int general_cannot_inflate_menu_toast=0x7f080005;
        public static final int general_cannot_inflate_view_toast=0x7f080006;
        public static final int general_cannot_read_file_toast=0x7f080007;
        public static final int general_cannot_start_activity_toast=0x7f080008;
        public static final int general_cannot_write_file_toast=0x7f080009;
        public static final int general_comma_space=0x7f08000a;
        public static final int general_find_in_settings=0x7f08000b;
        public static final int general_find_on_page_label=0x7f08000c;
        public static final int general_find_on_recordings_board=0x7f08000d;
        public static final int general_help_label=0x7f08000e;
        public static final int general_no=0x7f08000f;
        public static final int general_record_security_problem_toast=0x7f080010;
        public static final int general_search_backward_label=0x7f080011;
        public static final int general_search_done_allcaps_label=0x7f080012;
        public static final int general_search_done_label=0x7f080013;
        public static final int general_search_forward_label=0x7f080014;
        public static final int general_search_result_label=0x7f080015;
        public static final int general_send_email_abort_toast=0x7f080016;
        public static final int general_send_email_title=0x7f080017;
        public static final int general_settings_label=0x7f080018;
        public static final int general_view_link_abort_toast=0x7f080019;
        public static final int general_view_link_title=0x7f08001a;
        public static final int general_yes=0x7f08001b;
        public static final int help_english_only_toast=0x7f08001c;
        public static final int help_files_custom=0x7f08001d;
        public static final int help_files_default=0x7f08001e;
        public static final int help_title=0x7f08001f;
        public static final int lecturerecordings_abort_cannot_access_appdir_message=0x7f080020;
        public static final int lecturerecordings_abort_cannot_access_appdir_title=0x7f080021;
        public static final int lecturerecordings_abort_mediasharedexternal_storage_not_mounted_message=0x7f080022;
        public static final int lecturerecordings_abort_mediasharedexternal_storage_not_mounted_title=0x7f080023;
        public static final int lecturerecordings_abort_mediasharedexternal_storage_not_writable_message=0x7f080024;
        public static final int lecturerecordings_abort_mediasharedexternal_storage_not_writable_title=0x7f080025;
        public static final int lecturerecordings_about_html=0x7f080026;
        public static final int lecturerecordings_language=0x7f080027;
        public static final int lecturerecordings_name=0x7f080028;
        public static final int lecturerecordings_quick_recording_shortcut=0x7f080029;
        public static final int lecturerecordings_search_description=0x7f08002a;
        public static final int lecturerecordings_search_name=0x7f08002b;
        public static final int lecturerecordings_shortcut_name=0x7f08002c;
        public static final int lecturerecordings_welcome_message1a=0x7f08002d;
        public static final int lecturerecordings_welcome_message1b=0x7f08002e;
        public static final int lecturerecordings_welcome_message2=0x7f08002f;
        public static final int lecturerecordings_welcome_title=0x7f080030;
        public static final int lecturerecordingsprefs_app_directory_cannot_access_toast=0x7f080031;
        public static final int lecturerecordingsprefs_app_directory_cannot_create_toast=0x7f080032;
        public static final int lecturerecordingsprefs_app_directory_not_directory_toast=0x7f080033;
        public static final int lecturerecordingsprefs_app_directory_setup_summary=0x7f080034;
        public static final int lecturerecordingsprefs_app_directory_setup_title=0x7f080035;
        public static final int lecturerecordingsprefs_appdirectory_custom=0x7f080036;
        public static final int lecturerecordingsprefs_appdirectory_standard=0x7f080037;
        public static final int lecturerecordingsprefs_appdirectory_standard2=0x7f080038;
        public static final int lecturerecordingsprefs_appdirectory_text=0x7f080039;
        public static final int lecturerecordingsprefs_directory_message=0x7f08003a;
        public static final int lecturerecordingsprefs_directory_title=0x7f08003b;
        public static final int lecturerecordingsprefs_display_title=0x7f08003c;
        public static final int lecturerecordingsprefs_inverse_sorting_summary=0x7f08003d;
        public static final int lecturerecordingsprefs_inverse_sorting_title=0x7f08003e;
        public static final int lecturerecordingsprefs_keep_screen_on_summary=0x7f08003f;
        public static final int lecturerecordingsprefs_keep_screen_on_title=0x7f080040;
        public static final int lecturerecordingsprefs_keep_screen_unlocked_summary=0x7f080041;
        public static final int lecturerecordingsprefs_keep_screen_unlocked_title=0x7f080042;
        public static final int lecturerecordingsprefs_storage_title=0x7f080043;
        public static final int lecturerecordingsprefs_title=0x7f080044;
        public static final int lecturerecordingsprefs_use_dark_theme_message=0x7f080045;
        public static final int lecturerecordingsprefs_use_dark_theme_summary=0x7f080046;
        public static final int lecturerecordingsprefs_use_dark_theme_title=0x7f080047;
        public static final int lecturerecordingsprefs_use_dark_theme_title2=0x7f080048;
        public static final int notification_recording_active=0x7f080049;
        public static final int notification_recording_failed=0x7f08004a;
        public static final int notification_replay_active=0x7f08004b;
        public static final int notification_silent=0x7f08004c;
        public static final int notification_title=0x7f08004d;
        public static final int notification_title_internal=0x7f08004e;
        public static final int recordingsboard_background_recording_label=0x7f08004f;
        public static final int recordingsboard_combine_recordings_label=0x7f080050;
        public static final int recordingsboard_delete_recording_message=0x7f080051;
        public static final int recordingsboard_delete_recording_title=0x7f080052;
        public static final int recordingsboard_delete_recording_trashoff_toast=0x7f080053;
        public static final int recordingsboard_delete_recording_trashon_toast=0x7f080054;
        public static final int recordingsboard_market_later=0x7f080055;
        public static final int recordingsboard_market_message=0x7f080056;
        public static final int recordingsboard_market_title=0x7f080057;
        public static final int recordingsboard_pause_label=0x7f080058;
        public static final int recordingsboard_plus_label=0x7f080059;
        public static final int recordingsboard_rating_hate_it=0x7f08005a;
        public static final int recordingsboard_rating_like_it=0x7f08005b;
        public static final int recordingsboard_rating_love_it=0x7f08005c;
        public static final int recordingsboard_rating_not_crazy_about_it=0x7f08005d;
        public static final int recordingsboard_rating_title=0x7f08005e;
        public static final int recordingsboard_record_in_higher_quality_label=0x7f08005f;
        public static final int recordingsboard_record_label=0x7f080060;
        public static final int recordingsboard_record_stop_toast=0x7f080061;
        public static final int recordingsboard_recording=0x7f080062;
        public static final int recordingsboard_recording_cannot_determine_duration_toast=0x7f080063;
        public static final int recordingsboard_recording_cannot_pause_toast=0x7f080064;
        public static final int recordingsboard_recording_cannot_play_toast=0x7f080065;
        public static final int recordingsboard_recording_cannot_record_toast=0x7f080066;
        public static final int recordingsboard_recording_cannot_seek_to_toast=0x7f080067;
        public static final int recordingsboard_recording_cannot_stop_toast=0x7f080068;
        public static final int recordingsboard_renamerecording_text=0x7f080069;
        public static final int recordingsboard_replay_label=0x7f08006a;
        public static final int recordingsboard_share_label=0x7f08006b;
        public static final int recordingsboard_share_recording_abort_toast=0x7f08006c;
        public static final int recordingsboard_share_recording_noapp_message=0x7f08006d;
        public static final int recordingsboard_share_recording_noapp_title=0x7f08006e;
        public static final int recordingsboard_share_recording_shareoff_toast=0x7f08006f;
        public static final int recordingsboard_share_recording_shareon_toast=0x7f080070;
        public static final int recordingsboard_share_recording_title=0x7f080071;
        public static final int recordingsboard_stop_label=0x7f080072;
        public static final int recordingsboard_title=0x7f080073;
        public static final int recordingsboard_trash_label=0x7f080074;
        public static final int recordingsboardcontentprovider_recording=0x7f080075;

        private string() {}
    }
    public static final class style {
        public static final int CheckableTextViewMenuItem=0x7f090000;
        public static final int CheckableTextViewMenuItemSmall1=0x7f090001;
        public static final int CheckableTextViewMenuItemSmall2=0x7f090002;
        public static final int ColorViewMenuItem=0x7f090003;
        public static final int ColorViewMenuItemBase=0x7f090004;
        public static final int ColorViewMenuItemSmall1=0x7f090005;
        public static final int ColorViewMenuItemSmall2=0x7f090006;
        public static final int Dialog_Alert_FullScreen=0x7f090007;
        public static final int Dialog_Alert_Light_FullScreen=0x7f090008;
        public static final int Dialog_Alert_Transparent=0x7f090009;
        public static final int Dialog_Alert_Transparent_Style=0x7f09000a;
        public static final int Divider=0x7f09000b;
        public static final int DividerMenu=0x7f09000c;
        public static final int DividerMenuVertical=0x7f09000d;
        public static final int DrawingToolViewMenuItem=0x7f09000e;
        public static final int DrawingToolViewMenuItemBase=0x7f09000f;
        public static final int DrawingToolViewMenuItemSmall1=0x7f090010;
        public static final int DrawingToolViewMenuItemSmall2=0x7f090011;
        public static final int IconTextViewMenuItem=0x7f090012;
        public static final int IconTextViewMenuItemSmall1=0x7f090013;
        public static final int IconTextViewMenuItemSmall2=0x7f090014;
        public static final int ImageViewMenuItem=0x7f090015;
        public static final int ImageViewMenuItemBase=0x7f090016;
        public static final int ImageViewMenuItemSmall1=0x7f090017;
        public static final int ImageViewMenuItemSmall2=0x7f090018;
        public static final int LinearLayoutMenuItem=0x7f090019;
        public static final int LinearLayoutMenuItemBase=0x7f09001a;
        public static final int LinearLayoutMenuItemSmall1=0x7f09001b;
        public static final int LinearLayoutMenuItemSmall2=0x7f09001c;
        public static final int PencilViewMenuItem=0x7f09001d;
        public static final int PencilViewMenuItemBase=0x7f09001e;
        public static final int PencilViewMenuItemSmall1=0x7f09001f;
        public static final int PencilViewMenuItemSmall2=0x7f090020;
        public static final int TextViewMenuItem=0x7f090021;
        public static final int TextViewMenuItemBase=0x7f090022;
        public static final int TextViewMenuItemCompoundButton=0x7f090023;
        public static final int TextViewMenuItemLinearLayout=0x7f090024;
        public static final int TextViewMenuItemSmall1=0x7f090025;
        public static final int TextViewMenuItemSmall2=0x7f090026;
        public static final int Theme_Dark_Logo=0x7f090027;
        public static final int Theme_Holo_Dark_Black=0x7f090028;
        public static final int Theme_Holo_Dark_Black_Tabs=0x7f090029;
        public static final int Theme_Holo_Light_Gray=0x7f09002a;
        public static final int Theme_Holo_Light_Gray_Tabs=0x7f09002b;
        public static final int Theme_Holo_Light_White=0x7f09002c;
        public static final int Theme_Holo_Light_White_Tabs=0x7f09002d;
        public static final int Theme_Light_Logo=0x7f09002e;
        public static final int Theme_Material_Dialog_Alert_Blue=0x7f09002f;
        public static final int Theme_Material_Dialog_Alert_Blue_ButtonBarStyle=0x7f090030;
        public static final int Theme_Material_Light_Dialog_Alert_Blue=0x7f090031;
        public static final int Widget_Holo_Dark_ActionBar=0x7f090032;
        public static final int Widget_Holo_Light_ActionBar=0x7f090033;
        public static final int Widget_Light_ProgressBar=0x7f090034;
        public static final int Widget_Light_ProgressBar_Gray=0x7f090035;
        public static final int Widget_Light_ProgressBar_Gray_Small=0x7f090036;
        public static final int Widget_Light_ProgressBar_Small=0x7f090037;

        private style() {}
    }
    public static final class xml {
        public static final int locales_config=0x7f0a0000;
        public static final int searchable=0x7f0a0001;
        public static final int settings_display=0x7f0a0002;
        public static final int settings_headers=0x7f0a0003;
        public static final int settings_storage=0x7f0a0004;
        public static final int shortcuts=0x7f0a0005;

        private xml() {}
    }
}
