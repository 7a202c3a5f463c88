package com.jaltabex.platform.epochres;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int gcm_defaultSenderId = 0x7f100069;
    public static final int google_api_key = 0x7f10006a;
    public static final int google_app_id = 0x7f10006b;
    public static final int google_crash_reporting_api_key = 0x7f10006c;
    public static final int google_storage_bucket = 0x7f10006d;
    public static final int project_id = 0x7f10009c;
  }

  public static final class array {
    private array() {}

    public static final int trident_deps = 0x7f030000;
    public static final int trident_modules = 0x7f030001;
  }

  public static final class drawable {
    private drawable() {}

    public static final int app_banner = 0x7f080060;
    public static final int app_icon = 0x7f080061;
    public static final int ic_launcher_foreground = 0x7f0800c5;
    public static final int push_icon = 0x7f0800e3;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int app_icon = 0x7f0e0000;
    public static final int app_icon_round = 0x7f0e0001;
    public static final int ic_launcher_background = 0x7f0e0002;
    public static final int ic_launcher_foreground = 0x7f0e0003;
  }

  public static final class style {
    private style() {}

    public static final int UnityThemeSelector = 0x7f110190;
    public static final int UnityThemeSelector_Translucent = 0x7f110191;
  }

  public static final class xml {
    private xml() {}

    public static final int file_paths = 0x7f130001;
    public static final int provider_paths = 0x7f130005;
  }

  public static final class color {
    private color() {}

    public static final int accent = 0x7f060019;
    public static final int primary = 0x7f0600a1;
    public static final int primary_dark = 0x7f0600a2;
  }
}
