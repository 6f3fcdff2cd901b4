/*
 * Settings screen that loads the preference hierarchy and attaches the shared click and change
 * handlers. Those handlers call back into its package-private methods and read its prefs, context
 * and locationSearch fields. It also sets the enabled state of two dependent preferences at open
 * time. It launches the first installed clock app found in a fixed list, opens a colour picker for
 * the text colour and shows simple message dialogs.
 */
package com.galvenia.dockclock;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.galvenia.pref.ColorPickerDialog;
import com.galvenia.weather.WeatherProvider;
import com.galvenia.weather.YahooWeatherProvider;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Default shared preferences, read and written by the handlers and listeners once onCreate has
     * set it.
     */
    SharedPreferences prefs;

    Context context;

    /**
     * Location search used by PreferenceChangeHandler; its provider name is saved alongside each
     * chosen location.
     */
    WeatherProvider locationSearch;

    private final Preference.OnPreferenceClickListener clickListener = new PreferenceClickHandler(this);

    private final Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;

        locationSearch = new YahooWeatherProvider(this);

        // Must come before the findPreference calls below, which return null for keys not yet
        // loaded.
        addPreferencesFromResource(R.xml.prefs);

        // attach click/change handlers
        findPreference("alarm").setOnPreferenceClickListener(clickListener);
        findPreference("text_color").setOnPreferenceClickListener(clickListener);
        findPreference("weather_location").setOnPreferenceChangeListener(changeListener);
        findPreference("24_hour").setOnPreferenceChangeListener(changeListener);
        findPreference("weather_location_auto").setOnPreferenceChangeListener(changeListener);

        // Keeps hide_am_pm's enabled state in step with 24_hour, and weather_location's with
        // weather_location_auto, at open time. The default of true means hide_am_pm starts
        // disabled when 24_hour was never set.
        findPreference("hide_am_pm").setEnabled(!prefs.getBoolean("24_hour", true));
        findPreference("weather_location").setEnabled(!prefs.getBoolean("weather_location_auto", false));

    }

    final void openAlarmSettings() {
        boolean exists = false;
        PackageManager packageManager = getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName;

        // Each row holds a label, a package and an activity class. Rows are tried in order and the
        // first installed one wins, so device-maker apps are preferred to the standard ones.
        String[][] clockApps = new String[][] { { "HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
            { "Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
            { "Sony Ericsson Alarm", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" },
            { "Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
            { "Standard Alarm Clock", "com.android.alarmclock", "com.android.alarmclock.AlarmClock" },
            { "Standard Alarm Clock ALT 2", "com.google.android.deskclock", "com.android.deskclock.AlarmClock" },
            { "Standard Alarm Clock ALT", "com.android.deskclock", "com.android.deskclock.AlarmClock" } };

        for (int i = 0; i < clockApps.length; i++) {

            String app = clockApps[i][0];
            String packageName = clockApps[i][1];
            String activity = clockApps[i][2];

            try {
                componentName = new ComponentName(packageName, activity);
                // Throws NameNotFoundException when the activity is not installed, which skips to
                // the next row before the component is set.
                packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                intent.setComponent(componentName);
                exists = true;
                break;
            }
            catch (PackageManager.NameNotFoundException e) {
                // not found
            }

        }

        if (exists) {
            startActivity(intent);
        }
        else {
            showMessage("Alarm settings", "Sorry, your system clock/alarm application could not be found.");
        }
    }

    final void pickTextColor(String prefKey) {

        // default white
        int currentColor = Color.parseColor(prefs.getString(prefKey, "#ffffff"));
        // ColorPickerListener writes the chosen colour back under the same key in "#rrggbb" form.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, currentColor, new ColorPickerListener(this, prefKey));

        colorPickerDialog.show();
    }

    protected void showMessage(String title, String message) {
        // The neutral button's listener does nothing; the dialog closes because AlertDialog
        // buttons dismiss it, and being cancelable also lets the back key close it.
        new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(true)
                                     .setNeutralButton(android.R.string.cancel, new CancelClickListener(this)).show();
    }
}
