package com.galvenia.pref;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
	final ColorPickerDialog picker;
    LayoutListener(ColorPickerDialog picker, View view) {
    	this.picker= picker;
    	this.view= view;
    }

    @Override
    public void onGlobalLayout() {
    	// Runs after the first layout, when sizes and positions are known. Before layout the
    	// markers would be placed using zero measurements.
    	picker.updateHueCursor();
    	picker.updateSatBriTarget();

        // remove the listener to ensure this callback isn't called a second time
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
