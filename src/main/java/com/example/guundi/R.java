package com.example.guundi;

/**
 * Resource lookup constants
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060022;

    public static int purple_200 = 0x7f060058;

    public static int purple_500 = 0x7f060059;

    public static int purple_700 = 0x7f06005a;

    public static int splash_fond = 0x7f060061;

    public static int teal_200 = 0x7f060068;

    public static int teal_700 = 0x7f060069;

    public static int white = 0x7f06006e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_alerte_bouclier = 0x7f080078;

    public static int ic_alerte_camera = 0x7f080079;

    public static int ic_alerte_micro = 0x7f08007a;

    public static int ic_alerte_triangle = 0x7f08007b;

    public static int ic_google_logo = 0x7f080082;

    public static int ic_launcher_background = 0x7f080083;

    public static int ic_launcher_foreground = 0x7f080084;

    public static int logo_guundi = 0x7f080085;

    public static int logo_guundi_blanc = 0x7f080086;

    public static int logo_guundi_splash = 0x7f080087;

    public static int undraw_apk_scan = 0x7f080097;

    public static int undraw_phishing = 0x7f080098;

    public static int undraw_security = 0x7f080099;

    public static int undraw_trust_hub = 0x7f08009a;
  }

  public static final class font {
    private font() {}

    public static int poppins_bold = 0x7f090000;

    public static int poppins_semibold = 0x7f090001;
  }

  public static final class id {
    private id() {}

    public static int alert_actions = 0x7f0a003e;

    public static int alert_advice = 0x7f0a003f;

    public static int alert_card = 0x7f0a0040;

    public static int alert_close = 0x7f0a0041;

    public static int alert_explanation = 0x7f0a0042;

    public static int alert_gauge = 0x7f0a0043;

    public static int alert_icon = 0x7f0a0044;

    public static int alert_icon_halo = 0x7f0a0045;

    public static int alert_root = 0x7f0a0046;

    public static int alert_site = 0x7f0a0047;

    public static int alert_title = 0x7f0a0048;
  }

  public static final class layout {
    private layout() {}

    public static int layout_floating_alert = 0x7f0d0020;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class raw {
    private raw() {}

    public static int caddy_local_root = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int accessibility_service_description = 0x7f10001b;

    public static int alert_understood = 0x7f10001c;

    public static int app_name = 0x7f100020;
  }

  public static final class style {
    private style() {}

    public static int Theme_Guundi = 0x7f11010f;
  }

  public static final class xml {
    private xml() {}

    public static int accessibility_service_config = 0x7f130000;

    public static int backup_rules = 0x7f130001;

    public static int data_extraction_rules = 0x7f130002;

    public static int file_paths = 0x7f130003;

    public static int network_security_config = 0x7f130004;
  }
}
