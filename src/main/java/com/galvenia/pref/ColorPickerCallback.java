/*
 * Receives the dialog's outcome: a cancellation, or the chosen color.
 */
package com.galvenia.pref;

public interface ColorPickerCallback {
    void onCancelled(ColorPickerDialog dialog);
    void onColorSelected(ColorPickerDialog dialog, int color);
}
