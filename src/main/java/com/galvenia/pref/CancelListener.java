package com.galvenia.pref;

import android.content.DialogInterface;

/**
 * assume cancel for dialog visibility when back button is pressed
 */
class CancelListener implements DialogInterface.OnCancelListener {
	protected final ColorPickerDialog picker;
    CancelListener(ColorPickerDialog picker){
    	this.picker= picker;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-press cancel reports the same onCancelled as the Cancel button. The callback may be
        // null.
        if (picker.callback != null) {
        	picker.callback.onCancelled(picker);
        }
    }
}
