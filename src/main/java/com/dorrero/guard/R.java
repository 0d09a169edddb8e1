package com.dorrero.guard;

/**
 * Shared application resource identifiers.
 */
public final class R {
  private R() {}

  public static final class drawable {
    public static int bravoos_horizontal_logo = 0x7f040001;
    public static int bravoos_badge_logo = 0x7f040000;
    public static int official_guard_app_icon = 0x7f04002b;
    public static int ic_launcher = 0x7f04001d;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0001;
    public static int google_app_id = 0x7f0a0023;
    public static int google_api_key = 0x7f0a0022;
    public static int google_crash_reporting_api_key = 0x7f0a0024;
    public static int google_storage_bucket = 0x7f0a0025;
    public static int gcm_defaultSenderId = 0x7f0a0021;
    public static int project_id = 0x7f0a0063;

    private string() {}
  }

  public static final class style {
    public static int Theme_DorreRoGuard = 0x7f0b000a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f0d0000;
    public static int data_extraction_rules = 0x7f0d0001;
    public static int network_security_config = 0x7f0d0002;

    private xml() {}
  }
}
