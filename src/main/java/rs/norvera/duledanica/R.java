package rs.norvera.duledanica;

/**
 * Compile-time generated resource identifier constants.
 */
public final class R {

  private R() {
  }

  /** String resources. */
  public static final class string {

    public static int app_name = 2131558428;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131558438;
    public static int gcm_defaultSenderId = 2131558460;
    public static int google_api_key = 2131558461;
    public static int google_app_id = 2131558462;
    public static int google_crash_reporting_api_key = 2131558463;
    public static int google_storage_bucket = 2131558464;
    public static int project_id = 2131558527;

    private string() {
    }
  }

  /** Color resources. */
  public static final class color {

    public static int black = 2130968608;
    public static int pozadina_background = 2130968654;
    public static int purple_200 = 2130968663;
    public static int purple_500 = 2130968664;
    public static int purple_700 = 2130968665;
    public static int teal_200 = 2130968678;
    public static int teal_700 = 2130968679;
    public static int white = 2130968684;

    private color() {
    }
  }

  /** XML resources (data extraction / backup rules, file paths). */
  public static final class xml {

    public static int backup_rules = 2131755008;
    public static int data_extraction_rules = 2131755009;
    public static int file_paths = 2131755010;

    private xml() {
    }
  }

  /** Drawable resources. */
  public static final class drawable {

    public static int cikica = 2131099746;
    public static int alfa = 2131099735;
    public static int audi = 2131099736;
    public static int bmw = 2131099737;
    public static int citroen = 2131099747;
    public static int dacia = 2131099767;
    public static int fiat = 2131099768;
    public static int ford = 2131099769;
    public static int honda = 2131099772;
    public static int hyundai = 2131099773;
    public static int ic_launcher_background = 2131099780;
    public static int ic_launcher_foreground = 2131099781;
    public static int kia = 2131099782;
    public static int mazda = 2131099783;
    public static int mercedes = 2131099784;
    public static int opel = 2131099798;
    public static int peugeot = 2131099799;
    public static int renault = 2131099800;
    public static int skoda = 2131099801;
    public static int toyota = 2131099804;
    public static int vw = 2131099805;
    public static int zastava = 2131099806;
    public static int zastava_yu = 2131099807;

    private drawable() {
    }
  }

  /** Mipmap (icon) resources. */
  public static final class mipmap {

    public static int ic_launcher = 2131427328;
    public static int ic_launcher_foreground = 2131427329;
    public static int ic_launcher_round = 2131427330;
    public static int pozadina = 2131427331;
    public static int pozadina_foreground = 2131427332;
    public static int pozadina_round = 2131427333;

    private mipmap() {
    }
  }
}
