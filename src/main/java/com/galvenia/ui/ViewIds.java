/*
 * Holds mutable static int ids of views inside layouts, read by field name so that code can find a
 * view by a named constant. The fields are not final, so any code may reassign them at runtime.
 */
package com.galvenia.ui;

/**
 * The Class ViewIds.
 *
 * Resource ids of the ui components in the Android xml layout file(s).
 * This class acts like the Android generated R class.
 */
public final class ViewIds
{
    /**
     * The values are declared out of numeric order, but together they fill every value from
     * 0x7f060000 to 0x7f06002f once, with no gaps or repeats. A new id should take a value not
     * already used here.
     */
    public static int dimmingOverlay = 0x7f060027;
    public static int widget1 = 0x7f060018;
    public static int widget2 = 0x7f060020;
    public static int widget3 = 0x7f060024;
    public static int imageWeather = 0x7f06001f;
    public static int clock1 = 0x7f060017;
    public static int horizontal = 0x7f060002;
    public static int seekBar = 0x7f060009;
    public static int seekBarValue = 0x7f06000a;
    /**
     * The colorpicker_ ids are scattered through the list. Their values still run without a break
     * from colorpicker_dialogView (0x7f06000b) to colorpicker_pref_widget_box (0x7f060014).
     */
    public static int colorpicker_pref_widget_box = 0x7f060014;
    public static int colorpicker_cursor = 0x7f06000f;
    /**
     * left, center, horizontal, vertical, none, triangle, underline, bottom and top hold the nine
     * lowest values, 0x7f060000 through 0x7f060008.
     */
    public static int left = 0x7f060000;
    public static int container = 0x7f060016;
    public static int timePicker2 = 0x7f06002b;
    public static int timePicker1 = 0x7f06002a;
    public static int resultsList = 0x7f06002f;
    public static int colorpicker_newColor = 0x7f060013;
    public static int center = 0x7f060001;
    public static int textConditions = 0x7f06001a;
    public static int triangle = 0x7f060005;
    public static int colorpicker_viewContainer = 0x7f06000c;
    public static int cityText = 0x7f06002e;
    public static int listView1 = 0x7f060028;
    public static int textTemp = 0x7f06001b;
    public static int textAlarm1 = 0x7f06001d;
    public static int containerParent = 0x7f060015;
    public static int text1 = 0x7f06002c;
    public static int vertical = 0x7f060003;
    public static int none = 0x7f060004;
    public static int textDate1 = 0x7f06001c;
    public static int text2 = 0x7f06002d;
    public static int textBattery1 = 0x7f06001e;
    public static int textDate2 = 0x7f060021;
    public static int textDate3 = 0x7f060025;
    public static int numberPicker1 = 0x7f060029;
    public static int top = 0x7f060008;
    public static int colorpicker_target = 0x7f060010;
    public static int textAlarm2 = 0x7f060023;
    public static int colorpicker_viewSatBri = 0x7f06000d;
    public static int colorpicker_viewHue = 0x7f06000e;
    public static int colorpicker_oldColor = 0x7f060012;
    public static int underline = 0x7f060006;
    public static int colorpicker_state = 0x7f060011;
    public static int colorpicker_dialogView = 0x7f06000b;
    public static int textLocation = 0x7f060019;
    public static int colorImageView = 0x7f060026;
    public static int bottom = 0x7f060007;
    public static int textBattery2 = 0x7f060022;

}
