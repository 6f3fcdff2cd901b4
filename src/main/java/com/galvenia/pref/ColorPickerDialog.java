/*
 * Builds an alert dialog for picking a color as hue, saturation and value. The constructor
 * converts the starting color into the shared hsv array, inflates the layout, and attaches touch
 * listeners. Those listeners write into hsv and refresh the preview, cursor and target. The OK,
 * Cancel and back-cancel listeners report to the callback. Because marker positions depend on
 * measured sizes, a one-shot layout listener places them after layout. getColor rebuilds the int
 * color from hsv on each call.
 */
package com.galvenia.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvenia.R;

public class ColorPickerDialog {
	final AlertDialog dialog;
    /**
     * Index 0 holds hue in degrees from 0 up to 360, and indexes 1 and 2 hold saturation and value
     * from 0 to 1; the touch listeners change it in place.
     */
    final float[] hsv = new float[3];	//current color as HSV
    /**
     * May be null; each button and cancel listener checks it before calling.
     */
    final ColorPickerCallback callback;

    final View hueView;
    final ColorPickerBox satBriBox;
    final View oldColorView;
    final View newColorView;
    final ImageView cursor;
    final ImageView target;
    final ViewGroup container;
	

	/**
     * creates new color picker dialog
     * @param context
     * 		activity context
     * @param color
     * 		initial color
     * @param listener
     * 		callback
     */
	public ColorPickerDialog(Context context, int color, ColorPickerCallback listener) {
		callback = listener;
		
		Color.colorToHSV(color, hsv);	//convert to specified color object to HSV, store in member variable
		
		View colorPickerDialog = LayoutInflater.from(context).inflate(R.layout.colorpicker_dialog, null);
		hueView = colorPickerDialog.findViewById(R.id.colorpicker_viewHue);
		satBriBox = (ColorPickerBox) colorPickerDialog.findViewById(R.id.colorpicker_viewSatBri);
		cursor = (ImageView) colorPickerDialog.findViewById(R.id.colorpicker_cursor);
	    oldColorView = colorPickerDialog.findViewById(R.id.colorpicker_oldColor);
	    newColorView = colorPickerDialog.findViewById(R.id.colorpicker_newColor);
	    target = (ImageView) colorPickerDialog.findViewById(R.id.colorpicker_target);
	    container = (ViewGroup) colorPickerDialog.findViewById(R.id.colorpicker_viewContainer);

        //data and ui
        satBriBox.setHue(getHue());
        // Both swatches start with the initial color, and only newColorView is repainted while the
        // user drags.
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);
        
        hueView.setOnTouchListener(new HueTouchListener(this));
        satBriBox.setOnTouchListener(new SatBriTouchListener(this));
	
        /*
         * create the alertdialog
         */
	    dialog = new AlertDialog.Builder(context)
	    .setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
	    .setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
	    .setOnCancelListener(new CancelListener(this)).create();
	    // Zero spacing on all four sides lets the inflated layout fill the dialog.
	    dialog.setView(colorPickerDialog, 0, 0, 0, 0);
	
        // the cursors need to be moved after the dialog is layed out 
	    colorPickerDialog.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, colorPickerDialog));
	}
	
	//sets
	final void setHue(float hue) {
        hsv[0] = hue;
    }

    final void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    final void setValue(float value) {
        hsv[2] = value;
    }

    //gets current of each hsv
    final int getColor() {
        return Color.HSVToColor(hsv);
    }

    final float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }
	
    protected void updateHueCursor() {
        // Hue grows upward from the bottom: in a 360 px column, hue 90 gives y 270.
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360);

        // Hue 0 would land on the bottom edge, so it is drawn at the top, where the hue touch
        // listener also yields 0.
        if (y == hueView.getMeasuredHeight()) {
            y = 0;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // Margins are relative to the container's content area, so its padding is subtracted, and
        // half the cursor size is subtracted to centre the image on the point.
        params.leftMargin = (int) ( hueView.getLeft() - Math.floor(cursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        params.topMargin = (int) (y + hueView.getTop() - Math.floor(cursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        cursor.setLayoutParams(params);
    }

    protected void updateSatBriTarget() {
        float saturation = getSaturation();
        // Saturation runs left to right and value from 1 at the top to 0 at the bottom: in a 200
        // px box, saturation 0.25 and value 0.75 put the target at x 50, y 50.
        float x = saturation * satBriBox.getMeasuredWidth();

        float brightness = 1f - getValue();
        float y = brightness * satBriBox.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        params.leftMargin = (int) (satBriBox.getLeft() + x - Math.floor(target.getMeasuredWidth() / 2) - container.getPaddingLeft());
        params.topMargin = (int) (satBriBox.getTop() + y - Math.floor(target.getMeasuredHeight() / 2) - container.getPaddingTop());
        target.setLayoutParams(params);
    }
    
    /**
     * Showing the dialog triggers the layout pass that the layout listener waits for before
     * placing the markers.
     */
    public void show() {
        dialog.show();
    }
}
