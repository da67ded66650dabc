package br.com.cyrivio;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0d001e;

    public static int notification_channel_name = 0x7f0d009d;

    public static int notification_text = 0x7f0d009e;

    public static int notification_title = 0x7f0d009f;

    public static int onboarding_btn_next = 0x7f0d00a1;

    public static int onboarding_btn_start = 0x7f0d00a2;

    public static int onboarding_desc_1 = 0x7f0d00a3;

    public static int onboarding_desc_2 = 0x7f0d00a4;

    public static int onboarding_desc_3 = 0x7f0d00a5;

    public static int onboarding_title_1 = 0x7f0d00a6;

    public static int onboarding_title_2 = 0x7f0d00a7;

    public static int onboarding_title_3 = 0x7f0d00a8;

    public static int permission_denied_message = 0x7f0d00a9;

    public static int permission_location_rationale = 0x7f0d00aa;
  }

  public static final class style {
    private style() {}

    public static int Theme_CyriVio = 0x7f0e010e;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f100000;
  }
}
