/*
 * Paints every saturation and value pair for one hue on each draw. Two linear gradients, sized to
 * the measured width and height, are multiplied together. As a result the top-left corner is
 * white, the top-right corner is the pure hue and the bottom row is black. setHue is the only
 * input.
 */
package com.galvenia.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/brightness box for the set hue: saturation rises left to right, value falls top to
 * bottom.
 */
public class ColorPickerBox extends View {
    private final Paint paint = new Paint();
    /**
     * HSV triple: hue, then saturation 1 and value 1, so HSVToColor gives the pure, brightest
     * colour of that hue.
     */
    private final float[] color = { 0f, 1f, 1f };

    public ColorPickerBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both shaders are rebuilt on every draw from the current size, so a resize needs no extra
        // step.
        Shader value = new LinearGradient(0f, 0f, 0f, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0f, 0f, width, 0f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
        // MULTIPLY darkens the white-to-hue row by the white-to-black column; a black pixel in
        // either gradient gives black.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0f, 0f, width, height, paint);
    }

    void setHue(float hue) {
        color[0] = hue;
        // Forces a redraw, so the gradients are rebuilt with the new hue.
        invalidate();
    }
}
