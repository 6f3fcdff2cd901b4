/*
 * Holds mutable static int ids of layout resources, read by field name. The values are distinct
 * but not listed in numeric order, and because the fields are not final they can be reassigned at
 * runtime.
 */
package com.galvenia.ui;

/**
 * The Class LayoutIds.
 *
 * Resource ids of the Android xml layout files.
 * This class acts like the Android generated R class.
 */
public final class LayoutIds
{
    public static int time_period_pref_dialog = 0x7f030006;
    public static int main = 0x7f030004;
    public static int brightness_pref_dialog = 0x7f030001;
    public static int colorpicker_pref_widget = 0x7f030003;
    public static int colorpicker_dialog = 0x7f030002;
    public static int ad_layout = 0x7f030000;
    public static int number_picker_dialog = 0x7f030005;
    public static int timezone_pref_dialog = 0x7f030008;
    public static int timezone_list_item = 0x7f030007;

}
