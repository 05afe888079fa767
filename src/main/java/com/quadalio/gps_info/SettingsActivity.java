/*
 * Shows the app's settings from a named preferences file and, while the screen is visible, writes
 * a default back whenever one of four numeric rate settings is cleared. Registering in onResume
 * and unregistering in onPause keep the change listener active only while the screen is in the
 * foreground.
 */
package com.quadalio.gps_info;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.quadalio.gps_info_logging.R;

import java.util.Map;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This must match the file bound in onCreate, because the stored values and the change
     * listener both go through that file.
     */
    public String getPreferencesName() {
        return "SettingsActivityPrefs";
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        try
        {
            Map<String, ?> keys = sharedPrefs.getAll();
            SharedPreferences.Editor editor = sharedPrefs.edit();

            //Get the current value, default to 0
            String value = "0";
            // Non-string entries such as toggles keep the value "0", so they never count as blank
            // and are never reset.
            if (keys.get(key) instanceof String) {
                value = sharedPrefs.getString(key, "");
            }

            //If it's blank, make it the default value
            if (value.equals("") || value.equals(".")) {
                if (key.equals(getString(R.string.GPS_UpdateRateKey))) {
                    EditTextPreference pref = ((EditTextPreference)super.findPreference(key));
                    editor.putString(key, String.valueOf(getResources().getInteger(R.integer.GPS_UpdateRateDefault)));
                    editor.apply();
                    // Setting the preference text as well keeps the visible field in step with the
                    // stored default; the value is then non-blank, so a repeat notification for
                    // this key changes nothing.
                    pref.setText(String.valueOf(getResources().getInteger(R.integer.GPS_UpdateRateDefault)));

                } else if (key.equals(getString(R.string.GPS_UpdateRateMinDistanceKey))) {
                    EditTextPreference pref = ((EditTextPreference)super.findPreference(key));
                    editor.putString(key, String.valueOf(getResources().getInteger(R.integer.GPS_UpdateRateMinDistanceDefault)));
                    editor.apply();
                    pref.setText(String.valueOf(getResources().getInteger(R.integer.GPS_UpdateRateMinDistanceDefault)));

                } else if (key.equals(getString(R.string.WIFI_UpdateRateKey))) {
                    EditTextPreference pref = ((EditTextPreference)super.findPreference(key));
                    editor.putString(key, String.valueOf(getResources().getInteger(R.integer.WIFI_UpdateRateDefaultValue)));
                    editor.apply();
                    pref.setText(String.valueOf(getResources().getInteger(R.integer.WIFI_UpdateRateDefaultValue)));

                } else if (key.equals(getString(R.string.WIFI_UpdateRateMetersKey))) {
                    EditTextPreference pref = ((EditTextPreference)super.findPreference(key));
                    editor.putString(key, String.valueOf(getResources().getInteger(R.integer.WIFI_UpdateRateMetersDefaultValue)));
                    editor.apply();
                    pref.setText(String.valueOf(getResources().getInteger(R.integer.WIFI_UpdateRateMetersDefaultValue)));

                }

                else {
                    Log.e("onSharedPrefChangeElse", "Unknown Key: " + key + " with value of: " + value);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure is logged and swallowed, so a bad entry does not crash the settings
            // screen.
            Log.e("onSharedPrefChangeErr", "Exception thrown: " + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before the XML is loaded, so the preferences read and write
        // that file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(getPreferencesName());
        addPreferencesFromResource(R.xml.preferences);

        android.preference.Preference prefVersion = findPreference(getResources().getString(R.string.VersionPrefScreenKey));
        prefVersion.setSummary("1.0.4");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
