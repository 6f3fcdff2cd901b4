/*
 * Saves a chosen color into its preference only when the change listener accepts it: it stores the
 * int, persists its string form, and notifies that the preference changed. A cancellation changes
 * nothing.
 */
package com.galvenia.pref;

class ColorPreferenceCallback implements ColorPickerCallback {
	protected final ColorPickerPreference preference;
    ColorPreferenceCallback(ColorPickerPreference preference){
    	this.preference= preference;
    }
    
    @Override
    public void onColorSelected(ColorPickerDialog dialog, int color) {
        if (preference.callChangeListener(color)) {
        	preference.color = color;
        	preference.persistString(ColorPickerPreference.colorToString(color));
        	preference.notifyChanged();
        }
    }

    @Override
    public void onCancelled(ColorPickerDialog dialog) {
    }
}
