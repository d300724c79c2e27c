/*
 * Builds the settings screen from R.xml.preferences on the platform PreferenceActivity, which
 * saves each changed preference to the default SharedPreferences with no code here.
 */
package valdedex.punjabi.german.translator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The font size, kept as a string under R.string.sp_key_fontsize in the default
 * SharedPreferences that MainActivity reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
