/*
 * Holds mutable static int resource ids for drawable images, read by field name.
 * WeatherProvider.getIconResource falls back to weather_none. loadIconMap instead finds weather_
 * drawables by name through Resources.getIdentifier, not through these fields. The fields are not
 * final, so any code can reassign them at runtime.
 */
package com.galvenia.resources;

/**
 * The Class DrawableIds.
 *
 * Resource ids of the drawable images.
 * This class acts like the Android generated R class.
 */
public final class DrawableIds
{
    /**
     * Every value in this class is distinct, but the declaration order does not follow numeric
     * order, so the ids cannot be walked as a range.
     */
    public static int icon_alarm = 0x7f020007;
    public static int icon_battery = 0x7f020008;
    public static int vpi__tab_indicator = 0x7f020009;
    public static int vpi__tab_unselected_pressed_holo = 0x7f02000f;
    public static int vpi__tab_selected_pressed_holo = 0x7f02000c;
    public static int vpi__tab_selected_holo = 0x7f02000b;
    public static int vpi__tab_unselected_focused_holo = 0x7f02000d;
    public static int vpi__tab_unselected_holo = 0x7f02000e;
    public static int vpi__tab_selected_focused_holo = 0x7f02000a;
    public static int colorpicker_arrow_down = 0x7f020000;
    public static int colorpicker_arrow_right = 0x7f020001;
    public static int colorpicker_cursor = 0x7f020002;
    public static int colorpicker_hue = 0x7f020003;
    public static int colorpicker_target = 0x7f020004;
    public static int ic_launcher = 0x7f020005;
    public static int ic_launcher_dockclock = 0x7f020006;
    /**
     * These names must match the icon tokens in the icon map arrays, because loadIconMap puts
     * weather_ in front of each token and resolves it by name. A token with no matching drawable
     * gets 0 from getIdentifier, and weather_none is shown in its place.
     */
    public static int weather_big_rain = 0x7f020010;
    public static int weather_chance_of_rain_day = 0x7f020011;
    public static int weather_chance_of_rain_night = 0x7f020012;
    public static int weather_chance_of_snow = 0x7f020013;
    public static int weather_chance_of_storm_day = 0x7f020014;
    public static int weather_chance_of_storm_night = 0x7f020015;
    public static int weather_clear_night = 0x7f020016;
    public static int weather_cloudy = 0x7f020017;
    public static int weather_hazy_day = 0x7f020018;
    public static int weather_hazy_night = 0x7f020019;
    public static int weather_heavy_rain_day = 0x7f02001a;
    public static int weather_heavy_rain_night = 0x7f02001b;
    public static int weather_icy = 0x7f02001c;
    public static int weather_mist = 0x7f02001d;
    public static int weather_mostly_cloudy_day = 0x7f02001e;
    public static int weather_mostly_cloudy_night = 0x7f02001f;
    /**
     * getIconResource returns this whenever a code has no mapped icon or is mapped to 0.
     */
    public static int weather_none = 0x7f020020;
    public static int weather_partly_cloudy_day = 0x7f020021;
    public static int weather_partly_cloudy_night = 0x7f020022;
    public static int weather_rain = 0x7f020023;
    public static int weather_sleet = 0x7f020024;
    public static int weather_snow = 0x7f020025;
    public static int weather_storm = 0x7f020026;
    public static int weather_sunny = 0x7f020027;
    public static int weather_thunderstorm = 0x7f020028;
    public static int weather_windy = 0x7f020029;
}
