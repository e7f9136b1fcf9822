package com.zenrira.pscpayapi;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorBlack = 2131099698;
    public static int colorPrimary = 2131099699;
    public static int colorPrimaryDark = 2131099700;
    public static int iconBackground = 2131099757;
    public static int splashscreen_background = 2131100252;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_afternoonsendicon = 2131230805;
    public static int assets_images_cardtopbg1 = 2131230806;
    public static int assets_images_classification = 2131230807;
    public static int assets_images_classificationon = 2131230808;
    public static int assets_images_collection = 2131230809;
    public static int assets_images_collectionon = 2131230810;
    public static int assets_images_customsendtimebg = 2131230811;
    public static int assets_images_homepage = 2131230812;
    public static int assets_images_homepageon = 2131230813;
    public static int assets_images_hoticon = 2131230814;
    public static int assets_images_icbaobiao = 2131230815;
    public static int assets_images_icbereceived = 2131230816;
    public static int assets_images_icbeshipped = 2131230817;
    public static int assets_images_icclearshop = 2131230818;
    public static int assets_images_icduizhangdan = 2131230819;
    public static int assets_images_icfuwu = 2131230820;
    public static int assets_images_icguanyuwomen = 2131230821;
    public static int assets_images_ickaifapiao = 2131230822;
    public static int assets_images_ickuhuzhangkuan = 2131230823;
    public static int assets_images_iclianxiwomen = 2131230824;
    public static int assets_images_icpendingpayment = 2131230825;
    public static int assets_images_icqudaodingdan = 2131230826;
    public static int assets_images_icreturngoods = 2131230827;
    public static int assets_images_icshangpinfankui = 2131230828;
    public static int assets_images_icshouhouguize = 2131230829;
    public static int assets_images_ictuiguangma = 2131230830;
    public static int assets_images_icwoderongzi = 2131230831;
    public static int assets_images_icwodeshanghu = 2131230832;
    public static int assets_images_icxiadanma = 2131230833;
    public static int assets_images_icxiaoxizhongxin = 2131230834;
    public static int assets_images_icxinrenlianjie = 2131230835;
    public static int assets_images_icyajinkuang = 2131230836;
    public static int assets_images_loading = 2131230837;
    public static int assets_images_loadinganimate = 2131230838;
    public static int assets_images_mine = 2131230839;
    public static int assets_images_mineon = 2131230840;
    public static int assets_images_morningsendicon = 2131230841;
    public static int assets_images_photo = 2131230842;
    public static int assets_images_pointtopbg1 = 2131230843;
    public static int assets_images_pointtopbg2 = 2131230844;
    public static int assets_images_pointtopbg3 = 2131230845;
    public static int assets_images_shoppingcart = 2131230846;
    public static int assets_images_shoppingcarton = 2131230847;
    public static int assets_images_skillpagetitle = 2131230848;
    public static int custom_marker = 2131230861;
    public static int iconsecurity = 2131230979;
    public static int node_modules_exporouter_assets_error = 2131231085;
    public static int node_modules_exporouter_assets_file = 2131231086;
    public static int node_modules_exporouter_assets_forward = 2131231087;
    public static int node_modules_exporouter_assets_pkg = 2131231088;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231089;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231090;
    public static int rn_edit_text_material = 2131231105;
    public static int rounded_button = 2131231106;
    public static int splashscreen = 2131231107;
    public static int splashscreen_image = 2131231108;
    public static int tippopheadbg = 2131231111;
  }

  public static final class id {
    private id() {}

    public static int accept_button = 2131361807;
    public static int cancle_button = 2131361899;
    public static int image1 = 2131362077;
    public static int image2 = 2131362078;
    public static int message = 2131362121;
    public static int privacy_webview = 2131362191;
    public static int textTitle = 2131362302;
    public static int title = 2131362315;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427381;
  }

  public static final class layout {
    private layout() {}

    public static int activity_privacy_policy = 2131558428;
    public static int custom_alert_dialog = 2131558430;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
  }

  public static final class raw {
    private raw() {}

    public static int assets_fonts_spacemonoregular = 2131755008;
    public static int components_iconfont_iconfont = 2131755009;
  }

  public static final class string {
    private string() {}

    public static int CODE_PUSH_APK_BUILD_TIME = 2131820544;
    public static int CodePushDeploymentKey = 2131820545;
    public static int CodePushServerUrl = 2131820546;
    public static int appCenterAnalytics_whenToEnableAnalytics = 2131820576;
    public static int appCenterCrashes_whenToSendCrashes = 2131820577;
    public static int app_name = 2131820578;
    public static int expo_splash_screen_resize_mode = 2131820704;
    public static int expo_splash_screen_status_bar_translucent = 2131820705;
    public static int expo_system_ui_user_interface_style = 2131820706;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886090;
    public static int ResetEditText = 2131886426;
    public static int Theme_App_SplashScreen = 2131886633;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2132017152;
  }
}
