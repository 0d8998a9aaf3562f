package com.pelbevan.thehindu.android;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771996;
        public static int fade_out = 2130771997;

        private anim() {
        }
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static int preloaded_fonts = 2130903048;

        private array() {
        }
    }

    public static final class bool {
        public static int access_control_enable = 2131034114;
        public static int article_share_enabled = 2131034115;
        public static int bookmark_enabled = 2131034120;
        public static int bookmark_enabled_in_page = 2131034122;
        public static int content_share_enabled = 2131034125;
        public static int digital_location_auto_hide = 2131034127;
        public static int digital_location_indicator_enabled = 2131034128;
        public static int disable_activity_transition_animation = 2131034129;
        public static int enable_auto_move_to_offline_downloaded_page = 2131034133;
        public static int enable_bottom_navigation = 2131034135;
        public static int enable_native_administration_page = 2131034138;
        public static int enable_search = 2131034141;
        public static int hide_settings_menu = 2131034147;
        public static int hide_top_menu_app_icon = 2131034148;
        public static int issue_auto_delete_enabled = 2131034152;
        public static int navigation_history_enabled = 2131034154;
        public static int portal_controls_reload = 2131034155;
        public static int portal_navigation_bar_hidden = 2131034156;
        public static int portal_navigator_enabled = 2131034157;
        public static int portal_position_event_enabled = 2131034158;
        public static int portrait_only = 2131034159;
        public static int pull_refresh_enabled = 2131034160;
        public static int reading_history_enabled = 2131034161;
        public static int section_tab_text_uppercase = 2131034166;
        public static int should_show_bookmark_in_reader_view = 2131034167;
        public static int should_show_history_button = 2131034171;
        public static int should_show_title_in_reder = 2131034172;
        public static int show_back_button_in_reader = 2131034173;
        public static int show_custom_home_button = 2131034174;
        public static int single_row_overview_scrubber_enabled = 2131034179;
        public static int slide_navigation_drawer_enabled = 2131034180;
        public static int top_menu_controls_scrubber = 2131034181;
        public static int top_menu_show_at_opening = 2131034182;
        public static int user_settings_enabled = 2131034183;

        private bool() {
        }
    }

    public static final class color {
        public static int administration_initial_background_color = 2131099675;
        public static int archive_menu_item_clicked = 2131099679;
        public static int archive_menu_item_disable = 2131099680;
        public static int archive_menu_item_enable = 2131099681;
        public static int archive_view_background_color = 2131099682;
        public static int archive_view_category_background_color = 2131099683;
        public static int archive_view_category_text_color = 2131099684;
        public static int archive_view_client_specific_color = 2131099685;
        public static int archive_view_goto_page_button_shadow_color = 2131099686;
        public static int archive_view_item_background_color = 2131099687;
        public static int articlerow_base = 2131099690;
        public static int articlerow_selected = 2131099691;
        public static int bookmark_preview_background_color = 2131099700;
        public static int bookmark_preview_container_background_color = 2131099701;
        public static int bookmark_preview_text_color = 2131099702;
        public static int brand_color = 2131099707;
        public static int client_topbar_navigation_color = 2131099729;
        public static int dark_brand_color = 2131099758;
        public static int drag_selection_color = 2131099802;
        public static int edition_back = 2131099803;
        public static int image_gallery_indicator_default_color = 2131099821;
        public static int image_gallery_indicator_selected_color = 2131099822;
        public static int issue_overview_initial_background_color = 2131099826;
        public static int issue_preview_html_background_color = 2131099827;
        public static int location_indicator_background_color = 2131099829;
        public static int location_indicator_color = 2131099830;
        public static int normal_floating_button = 2131100308;
        public static int portal_loading_background_color = 2131100320;
        public static int scrubber_selection_color = 2131100345;
        public static int section_tab_background_color = 2131100350;
        public static int section_tab_indicator_color = 2131100351;
        public static int section_tab_selection_color = 2131100352;
        public static int section_tab_text_color = 2131100353;
        public static int selected_floating_button = 2131100355;
        public static int tab_bg = 2131100372;
        public static int tab_text = 2131100373;
        public static int top_menu_background_color = 2131100382;
        public static int top_menu_item_text_color = 2131100383;
        public static int top_menu_popup_background_color = 2131100384;
        public static int top_menu_title_color = 2131100385;

        private color() {
        }
    }

    public static final class dimen {
        public static int article_image_height = 2131166028;
        public static int fab_margin = 2131166135;
        public static int issue_width = 2131166149;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int alert = 2131230807;
        public static int archive_bookmark_selector_image = 2131230808;
        public static int arrow_down = 2131230809;
        public static int arrow_right = 2131230810;
        public static int banner = 2131230820;
        public static int bl_epaper = 2131230826;
        public static int bookmark = 2131230827;
        public static int bottom_nav_background = 2131230828;
        public static int bottom_sheet_background = 2131230829;
        public static int btn_background = 2131230830;
        public static int btn_bg = 2131230831;
        public static int btn_bg_black = 2131230832;
        public static int default_dot = 2131230900;
        public static int drop_shadow = 2131230906;
        public static int drop_shadow_blue = 2131230907;
        public static int email = 2131230909;
        public static int epaper_icon = 2131230910;
        public static int ic_action_content = 2131230919;
        public static int ic_action_paper = 2131230920;
        public static int ic_action_settings = 2131230921;
        public static int ic_action_tick = 2131230922;
        public static int ic_add_bookmark = 2131230923;
        public static int ic_archive = 2131230924;
        public static int ic_back_menu = 2131230927;
        public static int ic_baseline_calendar_today_24 = 2131230928;
        public static int ic_baseline_close_24 = 2131230929;
        public static int ic_baseline_contactus = 2131230930;
        public static int ic_baseline_delete_outline_24 = 2131230934;
        public static int ic_baseline_download_24 = 2131230935;
        public static int ic_baseline_faq = 2131230936;
        public static int ic_baseline_favorite_border_24 = 2131230937;
        public static int ic_baseline_menu_24 = 2131230938;
        public static int ic_baseline_menu_book_24 = 2131230939;
        public static int ic_baseline_person_add_alt_1_24 = 2131230940;
        public static int ic_baseline_read_more_24 = 2131230941;
        public static int ic_baseline_settings_24 = 2131230942;
        public static int ic_baseline_star_outline_24 = 2131230943;
        public static int ic_baseline_sub = 2131230944;
        public static int ic_baseline_tnc = 2131230945;
        public static int ic_delete = 2131230954;
        public static int ic_down = 2131230955;
        public static int ic_font_size_control = 2131230957;
        public static int ic_fullpage = 2131230959;
        public static int ic_launcher = 2131230961;
        public static int ic_launcher_background = 2131230962;
        public static int ic_menu_article_view = 2131230971;
        public static int ic_menu_history_back = 2131230976;
        public static int ic_menu_navigation = 2131230978;
        public static int ic_menu_navigation_selected = 2131230979;
        public static int ic_menu_page_view = 2131230980;
        public static int ic_outline_faq = 2131230998;
        public static int ic_outline_freetrial = 2131230999;
        public static int ic_outline_helper = 2131231000;
        public static int ic_outline_lc = 2131231001;
        public static int ic_outline_more_vert_24 = 2131231002;
        public static int ic_outline_privacy = 2131231003;
        public static int ic_outline_quiz_24 = 2131231004;
        public static int ic_outline_tnc = 2131231005;
        public static int ic_tab_article_index_expandable = 2131231021;
        public static int ic_tab_article_index_expanded = 2131231022;
        public static int ic_tab_article_mode_arrow_left = 2131231023;
        public static int ic_tab_article_mode_arrow_right = 2131231024;
        public static int ic_up = 2131231027;
        public static int lock = 2131231031;
        public static int logo = 2131231032;
        public static int logo_new = 2131231033;
        public static int nav_item_selector_state = 2131231072;
        public static int onb1 = 2131231087;
        public static int onb2 = 2131231088;
        public static int onb3 = 2131231089;
        public static int onb4 = 2131231090;
        public static int onb5 = 2131231091;
        public static int onb_img1 = 2131231092;
        public static int onb_img2 = 2131231093;
        public static int onb_img3 = 2131231094;
        public static int onb_img4 = 2131231095;
        public static int plus = 2131231098;
        public static int pnglogo = 2131231099;
        public static int selected_dot = 2131231122;
        public static int splash = 2131231124;
        public static int tab_color_selector = 2131231127;
        public static int tab_selector = 2131231128;

        private drawable() {
        }
    }

    public static final class font {
        public static int merriweather = 2131296256;
        public static int merriweather_bold = 2131296257;
        public static int merriweather_sans = 2131296258;
        public static int merriweather_sans_bold = 2131296259;
        public static int playfair_display_black = 2131296260;
        public static int product_sans_bold = 2131296261;
        public static int product_sans_regular = 2131296262;
        public static int roboto = 2131296263;
        public static int roboto_bold = 2131296264;
        public static int roboto_thin = 2131296265;

        private font() {
        }
    }

    public static final class id {
        public static int account_details = 2131361848;
        public static int action_favorites = 2131361863;
        public static int action_home = 2131361864;
        public static int action_new_downloads = 2131361882;
        public static int action_quiz = 2131361884;
        public static int action_settings = 2131361885;
        public static int actions = 2131361888;
        public static int actions_fab = 2131361889;
        public static int addBookmark = 2131361892;
        public static int app_screen = 2131361909;
        public static int app_settings_recyclerview = 2131361910;
        public static int article_list = 2131361925;
        public static int backButton = 2131361933;
        public static int bannerImage = 2131361935;
        public static int bottomContainer = 2131361949;
        public static int bottom_navigation = 2131361950;
        public static int breakup = 2131361956;
        public static int btn_create_account = 2131361963;
        public static int btn_login_new = 2131361969;
        public static int buyButton = 2131361981;
        public static int center = 2131361996;
        public static int close = 2131362018;
        public static int contentShare = 2131362042;
        public static int continue_btn = 2131362048;
        public static int cropPageImage = 2131362062;
        public static int date = 2131362082;
        public static int delete = 2131362089;
        public static int deleteAll = 2131362090;
        public static int description = 2131362093;
        public static int download = 2131362111;
        public static int downloads = 2131362113;
        public static int edition = 2131362134;
        public static int editionName = 2131362135;
        public static int edition_select_btn = 2131362136;
        public static int editionsRecyclerView = 2131362137;
        public static int fragment_container = 2131362188;
        public static int fragment_home_page_container = 2131362192;
        public static int free_trial = 2131362193;
        public static int icon = 2131362245;
        public static int idIVImage = 2131362253;
        public static int imgView1 = 2131362263;
        public static int img_lock = 2131362266;
        public static int img_notification = 2131362267;
        public static int img_quiz = 2131362269;
        public static int issue_layout = 2131362312;
        public static int item_grid_recycler = 2131362321;
        public static int item_image = 2131362322;
        public static int item_image_listitem = 2131362323;
        public static int item_title = 2131362325;
        public static int item_title_listitem = 2131362326;
        public static int load_date = 2131362364;
        public static int load_date_text = 2131362365;
        public static int load_more = 2131362366;
        public static int load_more_text = 2131362367;
        public static int logged_in_view = 2131362371;
        public static int logged_out_view = 2131362372;
        public static int login = 2131362373;
        public static int logout = 2131362374;
        public static int mainView = 2131362381;
        public static int noData = 2131362478;
        public static int no_network_layout = 2131362482;
        public static int openIssue = 2131362498;
        public static int openReader = 2131362499;
        public static int or = 2131362501;
        public static int paymentProcessingView = 2131362528;
        public static int paymentProcessingViewRL = 2131362529;
        public static int planDetailsList = 2131362533;
        public static int plan_details = 2131362534;
        public static int plan_details_textView = 2131362535;
        public static int previous_editions_list = 2131362542;
        public static int price = 2131362543;
        public static int products = 2131362548;
        public static int progress_bar = 2131362550;
        public static int progress_bar_img = 2131362551;
        public static int purchase_sub = 2131362558;
        public static int retry = 2131362581;
        public static int rltv_layout1 = 2131362589;
        public static int rltv_layout2 = 2131362590;
        public static int rltv_layout3 = 2131362591;
        public static int rootView = 2131362592;
        public static int setting_name = 2131362635;
        public static int settings = 2131362636;
        public static int subscribe = 2131362713;
        public static int subscribe_eppr = 2131362714;
        public static int subscriptionInfo = 2131362715;
        public static int subscription_message = 2131362716;
        public static int subtitle = 2131362717;
        public static int supplements_recycler = 2131362718;
        public static int tabLayout = 2131362723;
        public static int tabText = 2131362725;
        public static int tab_layout = 2131362726;
        public static int text = 2131362745;
        public static int textView = 2131362753;
        public static int textView1 = 2131362754;
        public static int textView_NotNow = 2131362755;
        public static int textView_alert = 2131362756;
        public static int text_header_name = 2131362757;
        public static int title = 2131362778;
        public static int tnc = 2131362781;
        public static int today_issue_card = 2131362782;
        public static int today_issue_card_item = 2131362783;
        public static int toggleFitToWidthMenu = 2131362785;
        public static int toggleScrubber = 2131362786;
        public static int toolbar = 2131362788;
        public static int trailing_icon = 2131362794;
        public static int txt_choose_edition = 2131362817;
        public static int txt_choose_edition_sub = 2131362818;
        public static int txt_free_trial = 2131362821;
        public static int txt_hello_reader = 2131362823;
        public static int viewPager = 2131362837;
        public static int viewPager2 = 2131362838;
        public static int viewpager = 2131362850;
        public static int webView = 2131362854;

        private id() {
        }
    }

    public static final class integer {
        public static int column_count = 2131427333;
        public static int days_before_issue_auto_delete = 2131427336;
        public static int issue_preview_landscape_gutter_width = 2131427345;
        public static int location_indicator_timeout = 2131427346;
        public static int min_location_percent_width = 2131427381;
        public static int network_request_timeout_limit = 2131427395;
        public static int share_image_content_width = 2131427397;
        public static int top_menu_timeout = 2131427400;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_billing_connection = 2131558429;
        public static int activity_bl_starting = 2131558430;
        public static int activity_choose_edition = 2131558431;
        public static int activity_home_page = 2131558432;
        public static int activity_main = 2131558433;
        public static int activity_on_boarding = 2131558434;
        public static int activity_on_boarding_helper = 2131558435;
        public static int activity_piano_login = 2131558437;
        public static int activity_search = 2131558438;
        public static int activity_settings = 2131558439;
        public static int activity_splash_screen = 2131558440;
        public static int activity_starting = 2131558441;
        public static int activity_subscription_native = 2131558442;
        public static int activity_subscriptions = 2131558443;
        public static int activity_supplements = 2131558444;
        public static int activity_web_view = 2131558445;
        public static int app_settings_list_item = 2131558446;
        public static int app_settings_list_item_old = 2131558447;
        public static int bottom_sheet_layout = 2131558460;
        public static int custom_download_issue_item = 2131558474;
        public static int custom_downloads_item = 2131558475;
        public static int edition_item_layout = 2131558495;
        public static int fav_articles_item = 2131558497;
        public static int fragment_account_settings = 2131558503;
        public static int fragment_app_settings = 2131558504;
        public static int fragment_custom_downloads = 2131558506;
        public static int fragment_favorites = 2131558507;
        public static int fragment_issues = 2131558508;
        public static int fragment_my_account = 2131558509;
        public static int fragment_onboarding = 2131558510;
        public static int fragment_settings = 2131558512;
        public static int fragment_web_view = 2131558513;
        public static int image_slider_item = 2131558516;
        public static int plan_details_item = 2131558635;
        public static int previous_editions_item = 2131558654;
        public static int row_section_header = 2131558663;
        public static int subscription_native_item = 2131558673;
        public static int supplements_item = 2131558674;
        public static int tab_layout = 2131558680;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_navigation_main = 2131623938;
        public static int n_pageview = 2131623947;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int processing = 2131886083;

        private raw() {
        }
    }

    public static final class string {
        public static int Alert = 2131951616;
        public static int CLEVERTAP_ACCOUNT_ID = 2131951618;
        public static int CLEVERTAP_TOKEN = 2131951619;
        public static int Ok = 2131951620;
        public static int Subs_Alert = 2131951621;
        public static int Subs_Alert_older_issue = 2131951622;
        public static int alert = 2131951673;
        public static int alert_bl = 2131951674;
        public static int app_name = 2131951676;
        public static int article_warning = 2131951706;
        public static int cci_enews_error_during_issue_downloading_failed_description = 2131951721;
        public static int cci_enews_error_during_issue_downloading_failed_reason = 2131951722;
        public static int cci_enews_error_during_issue_downloading_failed_recovery_suggestion = 2131951723;
        public static int cci_enews_networking_error_cciobjects_json_download_404_failed_description = 2131951724;
        public static int cci_enews_networking_error_cciobjects_json_download_404_failed_reason = 2131951725;
        public static int cci_enews_networking_error_cciobjects_json_download_404_failed_recovery_suggestion = 2131951726;
        public static int cci_enews_networking_error_cciobjects_json_download_failed_description = 2131951727;
        public static int cci_enews_networking_error_cciobjects_json_download_failed_reason = 2131951728;
        public static int cci_enews_networking_error_cciobjects_json_download_failed_suggestion = 2131951730;
        public static int cci_enews_networking_error_file_download_failed_description = 2131951731;
        public static int cci_enews_networking_error_file_download_failed_reason = 2131951732;
        public static int cci_enews_networking_error_file_download_failed_recovery_suggestion = 2131951733;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951753;
        public static int create_account = 2131951804;
        public static int deeplink_host = 2131951818;
        public static int default_web_client_id = 2131951819;
        public static int download_progress_notification_type = 2131951828;
        public static int firebase_database_url = 2131951880;
        public static int free_trial = 2131951890;
        public static int gcm_defaultSenderId = 2131951892;
        public static int google_api_key = 2131951893;
        public static int google_app_id = 2131951894;
        public static int google_crash_reporting_api_key = 2131951895;
        public static int google_storage_bucket = 2131951896;
        public static int headText = 2131951897;
        public static int headText_new = 2131951898;
        public static int hello_blank_fragment = 2131951899;
        public static int hello_reader_login = 2131951900;
        public static int image_gallery_image_scale_type = 2131951909;
        public static int in_app_public_key = 2131951910;
        public static int lock = 2131951935;
        public static int login = 2131951936;
        public static int login_text = 2131951944;
        public static int logout = 2131951945;
        public static int logout_No = 2131951946;
        public static int logout_Yes = 2131951947;
        public static int logout_warning = 2131951949;
        public static int no_network = 2131952040;
        public static int not_now = 2131952049;
        public static int page_view_custome_title = 2131952062;
        public static int payment_processing = 2131952069;
        public static int portal_url = 2131952082;
        public static int project_id = 2131952093;
        public static int quiz = 2131952094;
        public static int section_tabs_custom_font = 2131952108;
        public static int share_content_link = 2131952119;
        public static int tab_app_settings = 2131952148;
        public static int tab_downloads = 2131952149;
        public static int tab_home = 2131952150;
        public static int tab_my_account = 2131952151;
        public static int tab_quiz = 2131952152;
        public static int tab_search = 2131952153;
        public static int tab_settings = 2131952154;
        public static int tts_amazon_polly = 2131952211;
        public static int tts_digital = 2131952213;
        public static int tts_service_selected = 2131952216;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017160;
        public static int Base_AppTheme = 2132017167;
        public static int BottomNavigationText = 2132017425;
        public static int BottomNavigationText_Selected = 2132017426;
        public static int BottomSheetDialogTheme = 2132017427;
        public static int BottomSheetStyle = 2132017428;
        public static int MyCustomTextAppearance = 2132017466;
        public static int Theme_Transparent = 2132017834;

        private style() {
        }
    }

    private R() {
    }
}
