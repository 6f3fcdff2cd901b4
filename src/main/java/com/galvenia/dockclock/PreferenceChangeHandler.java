/*
 * Validates or reacts to changes of three preferences before the framework stores them. A new
 * weather location is searched through the activity's WeatherProvider. This code writes the result
 * itself, either at once for a single match or through a LocationChoiceListener dialog. The
 * 24_hour and weather_location_auto switches enable or disable their dependent preference and let
 * the framework save the value.
 */
package com.galvenia.dockclock;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedHashMap;

class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    final PreferencesActivity activity;

    PreferenceChangeHandler(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean handle = false;

        String key = preference.getKey();
        String value;

        // Returning false for this key stops the framework saving the typed text; every write or
        // removal of the three weather keys happens in this branch or in LocationChoiceListener.
        if (key.equals("weather_location")) {
            value = ((String) newValue).trim();
            handle = false;

            if (value.length() > 0) {

                LinkedHashMap<String, String> locations = activity.locationSearch.searchLocations(value, 0, 0);

                // A null result means no match; the old location keys stay as they were.
                if (locations == null) {
                    activity.showMessage("Weather location", "Sorry that location was not found, please re-enter and try again.");

                }
                else {
                    if (locations.size() == 1) {
                        // With one match, the typed text itself, not the provider's description,
                        // becomes the stored name.
                        String locationID = locations.keySet().iterator().next();

                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.putString("weather_location", value);
                        editor.putString("weather_location_id", locationID);
                        editor.putString("weather_provider", activity.locationSearch.getProviderName());
                        editor.commit();

                        Toast.makeText(activity.getApplicationContext(), "Location '" + value + "' valid, weather found", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // prompt for choice
                        String[] descriptions = locations.values().toArray(new String[locations.size()]);
                        // Keys and values of a LinkedHashMap iterate in the same order, so index i
                        // names the same location in both arrays.
                        String[] locationIds = locations.keySet().toArray(new String[locations.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
                        builder.setTitle("Select correct location");

                        // -1 leaves no item preselected; the listener saves on the first tap.
                        builder.setSingleChoiceItems(descriptions, -1, new LocationChoiceListener(this, locationIds, descriptions));

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                }
            }
            else {
                // Blank input removes all three keys, leaving no location id for WeatherLoadTask.
                Log.d("com.galvenia.dockclock", "Clearing weather location");
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.remove("weather_location");
                editor.remove("weather_location_id");
                editor.remove("weather_provider");
                editor.commit();
            }

        }
        else if (key.equals("24_hour")) {
            Boolean checked = (Boolean) newValue;
            // disable the am/pm hiding option if 24 hour is on

            activity.findPreference("hide_am_pm").setEnabled(!checked);

            // True lets the framework save the checkbox value; any other key falls through and
            // returns false.
            handle = true;
        }
        else if (key.equals("weather_location_auto")) {
            Boolean checked = (Boolean) newValue;
            // disable manual location if auto is on

            activity.findPreference("weather_location").setEnabled(!checked);

            handle = true;
        }

        return handle;
    }
}
