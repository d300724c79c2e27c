/*
 * Wraps a private preferences file named "PrefsHelper" (mode 0 is MODE_PRIVATE). setValue saves
 * with apply, which updates the in-memory values at once and writes to disk in the background, so
 * a getValue right after already sees the new value.
 */
package valdedex.punjabi.german.translator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String flags kept in their own preferences file. getValue returns "" for a key never set, so
 * callers can compare it without a null check.
 */
public class PrefsHelper {
    private final SharedPreferences preferences;

    public PrefsHelper(Context context) {
        preferences = context.getSharedPreferences("PrefsHelper", 0);
    }

    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
