/*
 * Handles the OK button by passing the color rebuilt from the dialog's current hue, saturation and
 * value to the callback, if one is set.
 */
package com.galvenia.pref;

import android.content.DialogInterface;

/**
 * positive click
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    protected final ColorPickerDialog picker;
    PositiveClickListener(ColorPickerDialog picker){
       this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (picker.callback != null) {
        	picker.callback.onColorSelected(picker, picker.getColor());
        }
    }
}
