/*
 * Holds process-wide static state that any class can read or change: the history and favorites
 * lists of TranslationEntry (null until assigned elsewhere), default language codes and tags,
 * translation host base addresses, the text size TranslateActivity applies in sp, and the ad
 * counter that TranslateActivity cycles.
 */
package valdedex.punjabi.german.translator;

import java.util.ArrayList;

public class AppState {
    public static ArrayList<TranslationEntry> history;
    public static ArrayList<TranslationEntry> favorites;

    public static String translatedText = "";
    // افتراضيات اللغة
    public static String defaultLang1Code = "de";
    public static String defaultLang2Code = "pa";
    public static String defaultLocaleTag = "de-DE";
    public static String defaultLang2Tag = "pa";
    // خوادم الترجمة
    public static String googleTranslateHost = "https://translate.google.com";
    public static String googleDictHost = "https://clients5.google.com";
    public static String googleApisHost = "https://translate.googleapis.com";
    public static String myMemoryHost = "http://mymemory.translated.net";
    // إعدادات الواجهة
    public static int textSize;
    // عداد الإعلانات
    public static int adCounter = 2;
}
