/*
 * Turns a touch inside the saturation/brightness box into saturation from the x position and value
 * from the y position. It then moves the target and repaints the new-color preview.
 */
package com.galvenia.pref;

import android.view.MotionEvent;
import android.view.View;

/**
 * listens for changes to the satBri picker
 */
class SatBriTouchListener implements View.OnTouchListener {
	final ColorPickerDialog picker;
	SatBriTouchListener(ColorPickerDialog picker){
		this.picker= picker;
	}
	@Override
    public boolean onTouch(View view, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
            float x = event.getX();
            float y = event.getY();

            if (x < 0f) {
                x = 0f;
            }

            // Clamping both coordinates to the box keeps saturation and value within 0 to 1.
            if (x > picker.satBriBox.getMeasuredWidth()) {
                x = picker.satBriBox.getMeasuredWidth();
            }

            if (y < 0f) {
                y = 0f;
            }
            
            if (y > picker.satBriBox.getMeasuredHeight()) {
                y = picker.satBriBox.getMeasuredHeight();
            }

            picker.setSaturation(1f / picker.satBriBox.getMeasuredWidth() * x);
            // Value is inverted so the top is brightest: in a 200 px box, y 50 gives value 0.75,
            // and x 50 gives saturation 0.25.
            picker.setValue(1f - (1f / picker.satBriBox.getMeasuredHeight() * y));

            // update view
            picker.updateSatBriTarget();
            picker.newColorView.setBackgroundColor(picker.getColor());
            return true;
        }
        return false;
    }
}
