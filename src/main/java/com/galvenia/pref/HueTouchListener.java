/*
 * Turns a vertical touch on the hue column into a hue, then refreshes the saturation/brightness
 * box, the cursor and the new-color preview.
 */
package com.galvenia.pref;

import android.view.MotionEvent;
import android.view.View;

/**
 * listens for changes to the hue colorPicker
 */
class HueTouchListener implements View.OnTouchListener {
	final ColorPickerDialog picker;
    HueTouchListener(ColorPickerDialog picker) {
       this.picker= picker;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
            float y = event.getY();

            if (y < 0f) {
                y = 0f;
            }

            if (y > picker.hueView.getMeasuredHeight()) {
                y = picker.hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
            }

            // The top edge gives 360, reset to 0 below; in a 360 px column, y 90 gives hue 270.
            float hue = 360f - (y * (360f / picker.hueView.getMeasuredHeight()));

            if (hue == 360f) {
                hue = 0f;
            }
            picker.setHue(hue);

            // update view
            picker.satBriBox.setHue(picker.getHue());
            picker.updateHueCursor();
            picker.newColorView.setBackgroundColor(picker.getColor());
            return true;
        }
        // Any other action is reported as unhandled.
        return false;
    }
}
