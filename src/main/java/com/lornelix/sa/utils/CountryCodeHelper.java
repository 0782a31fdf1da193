/*
 * Maps the device locale to a region and language folder path such as "EMEA/FR". A lazily created
 * singleton reads country-to-continent pairs once from a raw resource into a static map.
 * skipRegionAndLangDir looks up the locale's country there, groups the continent code into one of
 * the CONT_DIR folders and appends a language folder that falls back to EN.
 */
package com.lornelix.sa.utils;

import android.content.Context;

import com.lornelix.sa.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class CountryCodeHelper {

  private String TAG = "Country Code";
  private static HashMap<String, String> map;
  private static CountryCodeHelper instance;

  private CountryCodeHelper(Context context) {
    map = new HashMap<>();
    try {
      init(context);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * The context is used only on the first call, which loads the map; later calls return the same
   * instance.
   */
  public static CountryCodeHelper getInstance(Context context) {
    if (instance == null) {
      instance = new CountryCodeHelper(context);
    }
    return instance;
  }


  public static String skipRegionAndLangDir(Context context) {
    var cc = Locale.getDefault().getCountry().toUpperCase();
    String skipPath;
    String countryCode = CountryCodeHelper.getInstance(context).getRegionCode(cc);
    // The mapped value must name a CONT_CODE constant, because valueOf throws
    // IllegalArgumentException otherwise; unmapped countries arrive here as NA. AN and NA both
    // fall to the NA folder, so a country mapped to EU with language fr yields "EMEA/FR".
    switch (CountryCodeHelper.CONT_CODE.valueOf(countryCode)) {
      case AF:
      case EU:
        skipPath = CONT_DIR.EMEA.getDir();
        break;
      case SA:
        skipPath = CONT_DIR.LATAM.getDir();
        break;
      case AS:
      case OC:
        skipPath = CONT_DIR.APAC.getDir();
        break;
      default:
        skipPath = CONT_DIR.NA.getDir();
        break;
    }
    return skipPath + "/" + preferredOrDefaultLanguageFolder(Locale.getDefault().getLanguage().toUpperCase());
  }

  public static String skipRegionAndLangDirForceEnglish() {
    return "EN";
  }




  public static String preferredOrDefaultLanguageFolder(String userLanguage) {
    var languageFolder = LANG_DIR.DEFAULT.dir;
    for (LANG_DIR lang_dir : LANG_DIR.values()) {
      // Matching is exact and case-sensitive, so callers pass upper-case codes; "IT" matches
      // nothing and returns EN.
      if (lang_dir.dir.equals(userLanguage)) {
        languageFolder = userLanguage;
        break;
      }
    }

    return languageFolder;
  }


  private void init(Context context) throws IOException {
    if (map.isEmpty()) {
      InputStream is = context.getResources().openRawResource(R.raw.country_map);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));


      String line;
      boolean isReading = true;
      while (isReading) {
        line = reader.readLine();
        if (line == null) {
          isReading = false;
        } else if (!line.isEmpty() && !line.startsWith("#")) {
          String[] keyValues = line.split(",");
          map.put(keyValues[0], keyValues[1]);
        }
      }
      reader.close();
    }
  }


  public String getRegionCode(String cc) {

    return map.get(cc) != null ? map.get(cc) : CONT_CODE.NA.code;
  }


  public enum CONT_CODE {
    NA("NA"), AN("AN"), AF("AF"), EU("EU"), SA("SA"), AS("AS"), OC("OC");

    private String code;

    CONT_CODE(String code) {
      this.code = code;
    }

    public String getCode() {
      return this.code;
    }
  }

  public enum CONT_DIR {
    NA("NA"), EMEA("EMEA"), LATAM("LATAM"), APAC("APAC");

    private String dir;

    CONT_DIR(String dir) {
      this.dir = dir;
    }

    public String getDir() {
      return this.dir;
    }
  }

  public enum LANG_DIR {
    EN("EN"), FR("FR"), ES("ES"), NL("NL"), DE("DE"), SV("SV"), DEFAULT("EN");

    private String dir;

    LANG_DIR(String dir) {
      this.dir = dir;
    }

    public String getDir() {
      return this.dir == null ? DEFAULT.dir : this.dir;
    }
  }
}
