/*
 * Base view that keeps the context it was built with and offers two display helpers: converting sp
 * values to pixels with the scaled density, and classifying the orientation from the display's
 * pixel dimensions.
 */
package com.galvenia.dockclock.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ScaledView extends View{

	public final Context context;

	public ScaledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	 
	public float spToPixels(Float sp)
    {
        float scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }
	
	public int getScreenOrientation() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // For example, 1920 by 1080 gives landscape, and equal sides give square.
        return (width == height) ? Configuration.ORIENTATION_SQUARE : (width < height) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }
}
