/*
 * Draws the current time centred in a view sized to fit a sample time string, with an optional
 * AM/PM suffix at a quarter of the main text size. onMeasure derives the time format, text size,
 * paint settings, width and height. It caches them until a setter marks the view dirty again.
 * onDraw then formats the current time and places it with those cached values, sharing the paint,
 * textSize, width, height and amPmWidth fields. onDraw therefore depends on onMeasure having run
 * at least once, so that timeFormat and textSize are set.
 */
package com.galvenia.dockclock.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

/* 
 * This class is responsible for drawing the clock
 */
public class ClockView extends ScaledView{
	
	/* constants */
    private static String LOG_TAG = "com.galvenia.dockclock.clockview";
    private static final Boolean DEBUG = false;

    /* paint */
    private final Paint paint = new Paint();
    
    /* clock properties */
    private String color = "#e3e3e3";
    /**
     * Multiplier applied to the base text size in onMeasure; the default of zero, or any negative
     * value, leaves the base size unchanged.
     */
    private float textSizeAdjust;
    private Typeface typeface;
    
    /* time properties */
    private Boolean time24hrs = true;
    private String timeFormat;
    
    /* am / pm properties */
    private Boolean hideAmPm = false;
    private float amPmWidth;
    
    private float textSize;
    private int width;
    private int height;
    /**
     * Field initializers run after the ScaledView constructor has stored context, so spToPixels
     * can read the display metrics here; the padding is added on every side of the measured size
     * and lifts the baseline off the bottom edge.
     */
    private final float padding = spToPixels(4f);
    /**
     * Only setColor, setTextSizeAdjust, setTime24hrs, setHideAmPm and setTypeface set this flag.
     * onMeasure recomputes size and bounds only while it is true, so other changes keep the
     * cached measurements.
     */
    private Boolean dirty = true;
    
	public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public float getAmPmWidth() {
		return amPmWidth;
	}

	public String getColor() {
		return color;
	}

	public Boolean getHideAmPm() {
		return hideAmPm;
	}

	public float getTextSizeAdjust() {
		return textSizeAdjust;
	}

	public Boolean getTime24hrs() {
		return time24hrs;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	@Override
	public void onDraw(Canvas canvas) {

        /* for debugging so you can see the clock bounds */
        if (DEBUG) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.LTGRAY);
            rectPaint.setAlpha(125);
            canvas.drawRect(new Rect(0, 0, width, height), rectPaint);
        }

        Date date = new Date();
        String timeStr = (new SimpleDateFormat(timeFormat)).format(date);

        /* ensure that paint has correct font size */
        paint.setTextSize(textSize);
        
        //measure width for desired font size
        float textWidth = paint.measureText(timeStr);
        //calculate width AM/PM
        float totalTextWidth = (!time24hrs && !hideAmPm) ? textWidth + amPmWidth : textWidth;
        // Centres the combined text horizontally: a width of 300 px and a total text width of 260
        // px give startX 20.
        float startX = (width - totalTextWidth) / 2;
        canvas.drawText(timeStr, startX, height - padding, paint);

        if (!time24hrs && !hideAmPm) {
            // The suffix uses a quarter of the main size, the same size amPmWidth was measured at,
            // and shares the main text's baseline right after the digits.
            paint.setTextSize(textSize / 4);
            canvas.drawText((new SimpleDateFormat("a")).format(date), startX + textWidth, height - padding, paint);
        }
    }
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(dirty){
			
			// Square screens count as not landscape and get the smaller base size.
			Boolean isLandscape = (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE);
	        /* calculate size for text */
	        this.timeFormat = time24hrs ? "HH:mm" : "h:mm";
	        // Example: landscape at a scaled density of 2 gives 370 px, and 12-hour mode then
	        // scales it by 0.9 to 333 px.
	        this.textSize = spToPixels(isLandscape ? 185f : 111.00001f);
	        this.textSize = time24hrs ? textSize : textSize * .9f;
	
	        if (typeface != null) {
	            paint.setTypeface(typeface);
	        }
	
	        if (color != null && color.length() > 0) {
	            paint.setColor(Color.parseColor(color));
	        }
	        paint.setAntiAlias(true);
	
	        Rect rect = new Rect();
	        width = 0;
	        paint.setTextSize(textSize);
	        paint.measureText("00:00");
	
	        // adjust text size
	        if (textSizeAdjust > 0) {
	            // The adjustment multiplies the already mode-scaled size, so 333 px with an adjust
	            // of 1.5 becomes 499.5 px.
	            textSize = textSize * textSizeAdjust;
	        }
	
	        // save text size
	        paint.setTextSize(textSize);
	
	        // The size comes from the fixed sample "00:00" rather than the current time, so the
	        // view does not resize from minute to minute.
	        float textWidth = paint.measureText("00:00");
	        paint.getTextBounds("00:00", 0, "00:00".length(), rect);
	        width += textWidth + (padding * 2);
	        // Height is the ink height of the sample digits plus padding top and bottom, truncated
	        // to whole pixels.
	        height = rect.height() + (int) (padding * 2);
	
	        if (!time24hrs && !hideAmPm) {
	            paint.setTextSize(textSize / 4);
	            amPmWidth = paint.measureText("AM");
	            // The measured "AM" width is kept for onDraw, which adds it to the digit width
	            // when centring.
	            width += amPmWidth;
	        }
	        
	        // Later measure passes skip the block and report the cached width and height.
	        dirty = false;
		}
        
		// The measure specs are not consulted; the view reports its own computed size.
		setMeasuredDimension(width, height);
	}

	/**
	 * Does not mark the view dirty; a later dirty measure pass in 12-hour mode with the suffix
	 * shown overwrites this value.
	 */
	public void setAmPmWidth(float amPmWidth) {
		this.amPmWidth = amPmWidth;
	}

	/**
	 * A null or empty string keeps the paint's previous color on the next measure pass.
	 */
	public void setColor(String color) {
		this.color = color;
		dirty = true;
	}

	/**
	 * The only way to force recomputation without changing a property, for instance when the
	 * screen orientation that chooses the base size has changed.
	 */
	public void setDirty(Boolean dirty) {
		this.dirty = dirty;
	}
	
	public void setHideAmPm(Boolean hideAmPm) {
		this.hideAmPm = hideAmPm;
		dirty = true;
	}

	public void setTextSizeAdjust(float textSizeAdjust) {
		this.textSizeAdjust = textSizeAdjust;
		dirty = true;
	}

	public void setTime24hrs(Boolean time24hrs) {
		this.time24hrs = time24hrs;
		dirty = true;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		dirty = true;
	}
}
