/*
 * Routes clicks on the alarm and text_color preferences to the activity's alarm launcher and
 * colour picker.
 */
package com.galvenia.dockclock;

import android.preference.Preference;

class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    PreferenceClickHandler(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {

        boolean handled = true;
        String key = preference.getKey();

        if (key.equals("alarm")) {
            activity.openAlarmSettings();
        }
        else if (key.equals("text_color")) {
            activity.pickTextColor("text_color");
        }
        else {
            // Returning false for any other key leaves the click to the preference's default
            // handling.
            handled = false;
        }

        return handled;
    }
}
