/*
 * Holds mutable static int ids of string-array resources, read by field name. YahooWeatherProvider
 * passes weather_icon_map_yahoo to loadIconMap. Each item in that array is comma-separated codes,
 * a vertical bar, then one or two comma-separated icon names.
 */
package com.galvenia.resources;

/**
 * The Class PreferenceIds.
 *
 * Resource ids of the string arrays used by the preferences
 * and the weather icon maps. This class acts like the Android generated R class.
 */
public final class PreferenceIds
{
    /**
     * Every pref_ name except pref_activate_mode has a twin ending in _value, and all values in
     * the class are distinct.
     */
    public static int pref_ringer_mode = 0x7f0d0005;
    public static int pref_ringer_mode_value = 0x7f0d0006;
    public static int pref_activate_mode = 0x7f0d0004;
    public static int pref_widget = 0x7f0d0007;
    public static int pref_widget_value = 0x7f0d0008;
    public static int pref_brightness = 0x7f0d0009;
    public static int pref_brightness_value = 0x7f0d000a;
    public static int pref_dimming = 0x7f0d000b;
    public static int pref_dimming_value = 0x7f0d000c;
    public static int pref_orbit_time = 0x7f0d000d;
    public static int pref_orbit_time_value = 0x7f0d000e;
    public static int pref_orbit_size = 0x7f0d000f;
    public static int pref_orbit_size_value = 0x7f0d0010;
    public static int pref_weather_units = 0x7f0d0011;
    public static int pref_weather_units_value = 0x7f0d0012;
    public static int pref_weather_units_speed = 0x7f0d0013;
    public static int pref_weather_units_speed_value = 0x7f0d0014;
    public static int pref_text_color = 0x7f0d0015;
    public static int pref_text_color_value = 0x7f0d0016;
    public static int pref_text_font = 0x7f0d0017;
    public static int pref_text_font_value = 0x7f0d0018;
    public static int pref_text_font_size = 0x7f0d0019;
    public static int pref_text_font_size_value = 0x7f0d001a;
    /**
     * Any icon map given to loadIconMap must keep the codes|icons item form. An item without a
     * bar, or with a non-integer code, throws while the provider is being constructed.
     */
    public static int weather_icon_map_openweathermap = 0x7f0d0001;
    public static int weather_icon_map_yahoo = 0x7f0d0000;
    public static int weather_imperial_temperature_locations = 0x7f0d0002;
    public static int weather_imperial_distance_locations = 0x7f0d0003;
    public static int weather_icon_map = 0x7f0d001b;
    public static int weather_icon_map_google = 0x7f0d001c;

}
