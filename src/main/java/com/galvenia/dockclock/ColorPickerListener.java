/*
 * Saves the colour chosen in the picker dialog to a preference as an html hex string; cancelling
 * leaves the preference unchanged.
 */
package com.galvenia.dockclock;

import android.content.SharedPreferences;

import com.galvenia.pref.ColorPickerCallback;
import com.galvenia.pref.ColorPickerDialog;

class ColorPickerListener implements ColorPickerCallback {

    final PreferencesActivity activity;
    final String prefKey;

    ColorPickerListener(PreferencesActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
    }

    public void onCancelled(ColorPickerDialog dialog) {

    }

    public void onColorSelected(ColorPickerDialog dialog, int color) {
        // extract from int and convert back to html #000000 format 
        String hexString = "000000" + Integer.toHexString((color - 0xff000000));
        String htmlColour = "#" + hexString.substring(hexString.length() - 6);

        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString(prefKey, htmlColour);
        editor.commit();
    }
}
