/*
 * Reports the Cancel button to the dialog's callback as a cancellation, the same call
 * CancelListener makes, and does nothing when no callback is set.
 */
package com.galvenia.pref;

import android.content.DialogInterface;

/**
 * negative click
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
	protected final ColorPickerDialog picker;
	
    NegativeClickListener(ColorPickerDialog picker){
    	this.picker= picker;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (picker.callback != null) {
        	picker.callback.onCancelled(picker);
        }
    }
}
