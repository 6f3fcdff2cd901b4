/*
 * Handles a pick from the location chooser built by PreferenceChangeHandler. It saves the chosen
 * location's name, its id and the provider name, closes the dialog and confirms with a toast.
 */
package com.galvenia.dockclock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

class LocationChoiceListener implements DialogInterface.OnClickListener {
    final PreferenceChangeHandler owner;
    final String[] displayNames;
    final String[] locationIds;

    LocationChoiceListener(PreferenceChangeHandler owner, String[] locationIds, String[] displayNames) {
        this.owner = owner;

        this.displayNames = displayNames;
        this.locationIds = locationIds;
    }

    public void onClick(DialogInterface dialog, int index) {

        // index selects from both arrays, which must share one order; PreferenceChangeHandler
        // builds them from the same LinkedHashMap.
        String locationID = locationIds[index];
        String displayName = displayNames[index];

        // Only the text before the first comma is kept: "Springfield, Region, Country" is stored
        // as "Springfield".
        if (displayName.contains(", ")) {
            displayName = displayName.substring(0, displayName.indexOf(", "));
        }

        SharedPreferences.Editor editor = owner.activity.prefs.edit();
        editor.putString("weather_location", displayName);
        editor.putString("weather_location_id", locationID);
        editor.putString("weather_provider", owner.activity.locationSearch.getProviderName());
        editor.commit();

        dialog.dismiss();

        Toast.makeText(owner.activity.getApplicationContext(), "Location '" + displayName + "' valid, weather found", Toast.LENGTH_LONG).show();

    }
}
