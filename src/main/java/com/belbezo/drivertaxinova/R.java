package com.belbezo.drivertaxinova;

public final class R {

    public static final class anim {
        public static final int expand_up = 2130968576;
        public static final int magnify = 2130968577;
        public static final int popup_hide = 2130968578;
        public static final int popup_hide_down = 2130968579;
        public static final int popup_hide_initial = 2130968580;
        public static final int popup_show = 2130968581;
        public static final int popup_show_down = 2130968582;
        public static final int shrink_down = 2130968583;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
        public static final int cameraBearing = 2130771971;
        public static final int cameraTargetLat = 2130771972;
        public static final int cameraTargetLng = 2130771973;
        public static final int cameraTilt = 2130771974;
        public static final int cameraZoom = 2130771975;
        public static final int mapType = 2130771970;
        public static final int uiCompass = 2130771976;
        public static final int uiRotateGestures = 2130771977;
        public static final int uiScrollGestures = 2130771978;
        public static final int uiTiltGestures = 2130771979;
        public static final int uiZoomControls = 2130771980;
        public static final int uiZoomGestures = 2130771981;
        public static final int useViewLifecycle = 2130771982;
        public static final int zOrderOnTop = 2130771983;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131099657;
        public static final int common_signin_btn_dark_text_default = 2131099648;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099649;
        public static final int common_signin_btn_default_background = 2131099656;
        public static final int common_signin_btn_light_text_default = 2131099652;
        public static final int common_signin_btn_light_text_disabled = 2131099654;
        public static final int common_signin_btn_light_text_focused = 2131099655;
        public static final int common_signin_btn_light_text_pressed = 2131099653;
        public static final int common_signin_btn_text_dark = 2131099658;
        public static final int common_signin_btn_text_light = 2131099659;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }

    public static final class drawable {
        public static final int background_splash = 2130837504;
        public static final int background_splash_bottom = 2130837505;
        public static final int bgpickupdetails = 2130837506;
        public static final int blue_button = 2130837507;
        public static final int button = 2130837508;
        public static final int button_grey = 2130837509;
        public static final int button_inchide = 2130837510;
        public static final int button_red = 2130837511;
        public static final int button_trimite_mesaj = 2130837512;
        public static final int car = 2130837513;
        public static final int common_signin_btn_icon_dark = 2130837514;
        public static final int common_signin_btn_icon_disabled_dark = 2130837515;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837516;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837517;
        public static final int common_signin_btn_icon_disabled_light = 2130837518;
        public static final int common_signin_btn_icon_focus_dark = 2130837519;
        public static final int common_signin_btn_icon_focus_light = 2130837520;
        public static final int common_signin_btn_icon_light = 2130837521;
        public static final int common_signin_btn_icon_normal_dark = 2130837522;
        public static final int common_signin_btn_icon_normal_light = 2130837523;
        public static final int common_signin_btn_icon_pressed_dark = 2130837524;
        public static final int common_signin_btn_icon_pressed_light = 2130837525;
        public static final int common_signin_btn_text_dark = 2130837526;
        public static final int common_signin_btn_text_disabled_dark = 2130837527;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837528;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837529;
        public static final int common_signin_btn_text_disabled_light = 2130837530;
        public static final int common_signin_btn_text_focus_dark = 2130837531;
        public static final int common_signin_btn_text_focus_light = 2130837532;
        public static final int common_signin_btn_text_light = 2130837533;
        public static final int common_signin_btn_text_normal_dark = 2130837534;
        public static final int common_signin_btn_text_normal_light = 2130837535;
        public static final int common_signin_btn_text_pressed_dark = 2130837536;
        public static final int common_signin_btn_text_pressed_light = 2130837537;
        public static final int gps_off = 2130837538;
        public static final int gps_on = 2130837539;
        public static final int ic_launcher = 2130837540;
        public static final int ic_plusone_medium_off_client = 2130837541;
        public static final int ic_plusone_small_off_client = 2130837542;
        public static final int ic_plusone_standard_off_client = 2130837543;
        public static final int ic_plusone_tall_off_client = 2130837544;
        public static final int mesagerie = 2130837545;
        public static final int navigatie = 2130837546;
        public static final int om = 2130837547;
        public static final int plane = 2130837548;
        public static final int taxi = 2130837549;
    }

    public static final class id {
        public static final int Castigator = 2131165228;
        public static final int action_comenzi_vechi = 2131165263;
        public static final int action_inchide = 2131165266;
        public static final int action_schimbat_sunet = 2131165265;
        public static final int action_settings = 2131165267;
        public static final int action_statii = 2131165264;
        public static final int adresa = 2131165207;
        public static final int alarm1 = 2131165192;
        public static final int alarm2 = 2131165193;
        public static final int alarm3 = 2131165194;
        public static final int alarm4 = 2131165195;
        public static final int alarm5 = 2131165197;
        public static final int alarm6 = 2131165198;
        public static final int alarm7 = 2131165199;
        public static final int alarm8 = 2131165200;
        public static final int alteMinute = 2131165250;
        public static final int btnComenziVechi = 2131165238;
        public static final int btnInchideAplicatia = 2131165239;
        public static final int btnInchideMeniu = 2131165240;
        public static final int btnReportAProblem = 2131165241;
        public static final int btnReportAProblem2 = 2131165242;
        public static final int btnStatii = 2131165237;
        public static final int btncancel = 2131165234;
        public static final int btntrimite = 2131165235;
        public static final int button1 = 2131165191;
        public static final int button2 = 2131165214;
        public static final int button3 = 2131165215;
        public static final int button4 = 2131165216;
        public static final int buttonAnuleazaComanda = 2131165243;
        public static final int buttonDezactivat = 2131165220;
        public static final int buttonInchideComanda = 2131165245;
        public static final int buttonMeniu = 2131165217;
        public static final int buttonNavigatie = 2131165218;
        public static final int buttonRefuza = 2131165247;
        public static final int buttonStatus = 2131165219;
        public static final int buttonTrimiteMesaj = 2131165210;
        public static final int city_map_view = 2131165202;
        public static final int data = 2131165226;
        public static final int dataComanda = 2131165229;
        public static final int detalii = 2131165249;
        public static final int editText1 = 2131165223;
        public static final int etsearch = 2131165233;
        public static final int hybrid = 2131165188;
        public static final int imageView1 = 2131165212;
        public static final int imageView2 = 2131165203;
        public static final int indicativ = 2131165213;
        public static final int layoutComandaAcceptata = 2131165205;
        public static final int layoutRow = 2131165225;
        public static final int layoutTopBar = 2131165211;
        public static final int leftLayoutTop = 2131165246;
        public static final int linear = 2131165204;
        public static final int listView1 = 2131165231;
        public static final int masini_in_statie = 2131165262;
        public static final int minute10 = 2131165253;
        public static final int minute2 = 2131165256;
        public static final int minute3 = 2131165260;
        public static final int minute4 = 2131165257;
        public static final int minute6 = 2131165251;
        public static final int minute8 = 2131165252;
        public static final int minuteOther = 2131165258;
        public static final int none = 2131165184;
        public static final int normal = 2131165185;
        public static final int numeClient = 2131165206;
        public static final int participanti = 2131165227;
        public static final int password = 2131165224;
        public static final int progressBar1 = 2131165261;
        public static final int r = 2131165236;
        public static final int radioAlarms = 2131165190;
        public static final int radioAlarms2 = 2131165196;
        public static final int refuza = 2131165259;
        public static final int relativeLayout1 = 2131165221;
        public static final int relativeLayoutButtons = 2131165248;
        public static final int relativeLayoutCallTaxi = 2131165244;
        public static final int relativeLayoutComenziInAsteptare = 2131165254;
        public static final int rotating_view = 2131165201;
        public static final int satellite = 2131165186;
        public static final int terrain = 2131165187;
        public static final int textView1 = 2131165189;
        public static final int textView2 = 2131165208;
        public static final int textView3 = 2131165209;
        public static final int textViewComenzi = 2131165255;
        public static final int tu = 2131165230;
        public static final int tv = 2131165232;
        public static final int username = 2131165222;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class layout {
        public static final int activity_change_sound = 2130903040;
        public static final int activity_map = 2130903041;
        public static final int activity_map_v2 = 2130903042;
        public static final int activity_register = 2130903043;
        public static final int activity_report_problem = 2130903044;
        public static final int activity_request_canceled = 2130903045;
        public static final int activity_splash_screen = 2130903046;
        public static final int comenzi_all_row = 2130903047;
        public static final int comenzi_row = 2130903048;
        public static final int comenzi_toate = 2130903049;
        public static final int comenzi_vechi = 2130903050;
        public static final int dialog = 2130903051;
        public static final int dialog_blocat_window = 2130903052;
        public static final int dialog_cant_send = 2130903053;
        public static final int dialog_meniu = 2130903054;
        public static final int dialog_mesaj_de_la_sofer = 2130903055;
        public static final int dialog_mesaj_trimis = 2130903056;
        public static final int dialog_outofwork_window = 2130903057;
        public static final int request_loaded = 2130903058;
        public static final int show_command = 2130903059;
        public static final int show_request = 2130903060;
        public static final int show_request_min = 2130903061;
        public static final int show_request_ral = 2130903062;
        public static final int show_waiting = 2130903063;
        public static final int statii = 2130903064;
        public static final int statii_row = 2130903065;
    }

    public static final class menu {
        public static final int meniu = 2131492864;
        public static final int splash_screen = 2131492865;
    }

    public static final class raw {
        public static final int alarm = 2131034112;
        public static final int alarm2 = 2131034113;
        public static final int alarm3 = 2131034114;
        public static final int alarm4 = 2131034115;
        public static final int alarm5 = 2131034116;
        public static final int alarm6 = 2131034117;
        public static final int alarm7 = 2131034118;
        public static final int alarm8 = 2131034119;
    }

    public static final class string {
        public static final int ActivateGPS = 2131230783;
        public static final int ActivityEnabled = 2131230792;
        public static final int ActivitySuspended = 2131230791;
        public static final int Address = 2131230763;
        public static final int Answere = 2131230767;
        public static final int AtiFostBlocat = 2131230799;
        public static final int AuMaiRamas = 2131230801;
        public static final int Cancel = 2131230775;
        public static final int CancelOrder = 2131230765;
        public static final int CantSendMessage = 2131230798;
        public static final int ChangeSound = 2131230809;
        public static final int ClientName = 2131230761;
        public static final int Close = 2131230766;
        public static final int CloseApp = 2131230788;
        public static final int ComenziInAsteptare0 = 2131230753;
        public static final int Decline = 2131230772;
        public static final int Disabled = 2131230760;
        public static final int Distance = 2131230773;
        public static final int Error = 2131230779;
        public static final int IntroduceIndicativ = 2131230802;
        public static final int ItsAvailable = 2131230782;
        public static final int Loading = 2131230789;
        public static final int Login = 2131230749;
        public static final int LoginNotOK = 2131230785;
        public static final int LoginOK = 2131230784;
        public static final int MapKey = 2131230824;
        public static final int Meniu = 2131230807;
        public static final int MessageFromClient = 2131230795;
        public static final int MessageFromDispatch = 2131230790;
        public static final int MessageSent = 2131230768;
        public static final int Motiv = 2131230800;
        public static final int NewOrder = 2131230794;
        public static final int NewUpdateText = 2131230780;
        public static final int NoInternetConnection = 2131230777;
        public static final int NoInternetConnection2 = 2131230778;
        public static final int OK = 2131230811;
        public static final int OffDuty = 2131230759;
        public static final int OnDuty = 2131230758;
        public static final int OrderAccepted = 2131230754;
        public static final int OrderCanceled = 2131230752;
        public static final int OrderDate = 2131230762;
        public static final int OrderHistory = 2131230764;
        public static final int OrderRefused = 2131230797;
        public static final int OrderRefusedByDriver = 2131230804;
        public static final int OrderSentToDispatch = 2131230805;
        public static final int OrderTaken = 2131230776;
        public static final int Others = 2131230771;
        public static final int Pleaseselectsound = 2131230814;
        public static final int Pleasewriteyourproblem = 2131230810;
        public static final int Register = 2131230803;
        public static final int ReportSent = 2131230812;
        public static final int Retry = 2131230787;
        public static final int Send = 2131230770;
        public static final int SendMessageToClient = 2131230757;
        public static final int Statii = 2131230806;
        public static final int Time = 2131230755;
        public static final int TimeLeft = 2131230756;
        public static final int UserOrPasswordWrong = 2131230786;
        public static final int Version = 2131230781;
        public static final int WEB_URL = 2131230825;
        public static final int WEB_URL_APP = 2131230826;
        public static final int WaitLocating = 2131230774;
        public static final int WaitOrders = 2131230796;
        public static final int WaitingOrders = 2131230793;
        public static final int YourMessage = 2131230769;
        public static final int YourName = 2131230751;
        public static final int YourPassword = 2131230750;
        public static final int YourReportHasBeenSent = 2131230813;
        public static final int action_settings = 2131230747;
        public static final int alarm1 = 2131230815;
        public static final int alarm2 = 2131230816;
        public static final int alarm3 = 2131230817;
        public static final int alarm4 = 2131230818;
        public static final int alarm5 = 2131230819;
        public static final int alarm6 = 2131230820;
        public static final int alarm7 = 2131230821;
        public static final int alarm8 = 2131230822;
        public static final int app_name = 2131230746;
        public static final int auth_client_needs_enabling_title = 2131230741;
        public static final int auth_client_needs_installation_title = 2131230742;
        public static final int auth_client_needs_update_title = 2131230743;
        public static final int auth_client_play_services_err_notification_msg = 2131230744;
        public static final int auth_client_requested_by_msg = 2131230745;
        public static final int auth_client_using_bad_version_title = 2131230740;
        public static final int common_google_play_services_enable_button = 2131230726;
        public static final int common_google_play_services_enable_text = 2131230725;
        public static final int common_google_play_services_enable_title = 2131230724;
        public static final int common_google_play_services_install_button = 2131230723;
        public static final int common_google_play_services_install_text_phone = 2131230721;
        public static final int common_google_play_services_install_text_tablet = 2131230722;
        public static final int common_google_play_services_install_title = 2131230720;
        public static final int common_google_play_services_invalid_account_text = 2131230732;
        public static final int common_google_play_services_invalid_account_title = 2131230731;
        public static final int common_google_play_services_network_error_text = 2131230730;
        public static final int common_google_play_services_network_error_title = 2131230729;
        public static final int common_google_play_services_unknown_issue = 2131230733;
        public static final int common_google_play_services_unsupported_date_text = 2131230736;
        public static final int common_google_play_services_unsupported_text = 2131230735;
        public static final int common_google_play_services_unsupported_title = 2131230734;
        public static final int common_google_play_services_update_button = 2131230737;
        public static final int common_google_play_services_update_text = 2131230728;
        public static final int common_google_play_services_update_title = 2131230727;
        public static final int common_signin_button_text = 2131230738;
        public static final int common_signin_button_text_long = 2131230739;
        public static final int hello_world = 2131230748;
        public static final int mobil = 2131230808;
        public static final int save = 2131230823;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int Theme_Transparent = 2131427330;
        public static final int mapViewStyle = 2131427331;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adUnitId};
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
    }
}
