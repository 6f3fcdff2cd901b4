/*
 * Base view with display-metric helpers: it classifies the screen as square, portrait or landscape
 * by comparing pixel width and height. It also converts between pixels and scale-independent units
 * using the scaled density.
 */
package com.galvenia.dockclock.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Master View object
 */
public class MasterView extends View
{
  /**
   * Kept so the helpers can read display metrics from its resources.
   */
  public final Context context;

  public MasterView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }

  /**
   * Get the screen orientation Landscape/Portrait/Square
   *
   * @return orientation int
   */
  public int getScreenOrientation()
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    int orientation;

    // Only exactly equal sides count as square; e.g. 800 by 480 is landscape and 480 by 800
    // portrait.
    if (width == height) {
      orientation = Configuration.ORIENTATION_SQUARE;
    } else {
      if (width < height)
        orientation = Configuration.ORIENTATION_PORTRAIT;
      else
        orientation = Configuration.ORIENTATION_LANDSCAPE;
    }
    return orientation;
  }

  /**
   * Convert pixel value floats to sp
   *
   * @param px pixel value float
   * @return float to sp values
   */
  public float pxToSp(Float px)
  {
    float sf = context.getResources().getDisplayMetrics().scaledDensity;
    // scaledDensity includes the user font scale; e.g. 30 px at 2.0 gives 15 sp.
    return px / sf;
  }

  /**
   * Convert sp value floats to pixels
   *
   * @param sp float sp value
   * @return value in px
   */
  public float spToPx(Float sp)
  {
    float sf = context.getResources().getDisplayMetrics().scaledDensity;
    // Inverse of pxToSp: 15 sp at a scaled density of 2.0 gives 30 px.
    return sp * sf;
  }

}
