package com.galvenia.dockclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.galvenia.dockclock.core.Weather;
import com.galvenia.weather.YahooWeatherProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import stubs.yahoo.YahooStandIn;

import static com.galvenia.dockclock.ClockScreenTest.idle;
import static com.galvenia.dockclock.ClockScreenTest.launch;
import static com.galvenia.dockclock.ClockScreenTest.setLocalTime;
import static com.galvenia.dockclock.ClockScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather through YahooWeatherProvider, core.Weather and the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    Context context;
    SharedPreferences prefs;
    YahooStandIn standIn;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A new server per test means failNext counts and editForecast changes never carry into
        // the next test. If port 80 cannot be bound, start throws and the test errors before it
        // runs.
        standIn = YahooStandIn.start();
        // Weather loads run their background step at once, in order: a settings change can start
        // several loads, which share the clock's weatherData.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The field is null here once stopStandIn has run.
        if (standIn != null) {
            standIn.stop();
        }
        // Later tests in the same JVM would otherwise inherit whatever zone or locale a test left
        // behind, such as the German locale set in sunsetAndCoordinatesAreReadInAnyLocale.
        TimeZone.setDefault(ClockScreenTest.ZONE);
        Locale.setDefault(Locale.US);
    }

    void stopStandIn() {
        standIn.stop();
        standIn = null;
    }

    void storeLocation(String name, String id) {
        // commit() writes synchronously, so all three keys are stored before launch reads them.
        // They match the keys a location saved from the settings screen leaves behind.
        prefs.edit().putString("weather_location", name).putString("weather_location_id", id)
                .putString("weather_provider", "yahoo").commit();
    }

    /** Stores the location, launches the clock and lets its weather load finish. */
    DockClockActivity launchWithLocation(String name, String id) {
        storeLocation(name, id);
        DockClockActivity activity = launch(context).get();
        awaitWeather(activity);
        return activity;
    }

    /** Lets the clock's weather load (WeatherLoadTask) post its result. */
    static void awaitWeather(DockClockActivity activity) {
        // Idling runs the queued work. The assertion then fails at once if a load is still
        // pending, rather than letting the test read the previous text.
        idle();
        assertFalse(activity.weatherLoading);
    }

    static int icon(DockClockActivity activity) {
        // Robolectric records the resource id a drawable was created from, so the result compares
        // directly with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageWeather)).getDrawable()).getCreatedFromResId();
    }

    // ---- stored location

    @Test
    public void storedLocationShowsItsWeather() throws Exception {
        setLocalTime(12, 31);
        // The id 2486987 is the Springfield, MO entry, as sharedNameAsksWhichPlace confirms.
        DockClockActivity activity = launchWithLocation("Springfield", "2486987");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget1).getVisibility());
        assertEquals("Springfield", text(activity, R.id.textLocation));
        assertEquals("48°F, 52%, 7 mph", text(activity, R.id.textTemp));
        assertEquals("Sunny", text(activity, R.id.textConditions));
        assertEquals(R.drawable.weather_sunny, icon(activity));

        // a weather setting reloads at once; at night the night icon shows
        setLocalTime(23, 31);
        // "Ckph" switches both temperature and speed units. 48°F becomes 9°C because (48 − 32) × 5
        // / 9 ≈ 8.9 rounds to 9, and 7 mph becomes 11 km/h because 7 × 1.609 ≈ 11.3.
        prefs.edit().putString("weather_units", "Ckph").commit();
        awaitWeather(activity);
        assertEquals("9°C, 52%, 11 km/h", text(activity, R.id.textTemp));
        assertEquals(R.drawable.weather_clear_night, icon(activity));
    }

    @Test
    public void weatherReloadsOnTheHalfHourOnly() throws Exception {
        setLocalTime(12, 31);
        DockClockActivity activity = launchWithLocation("London", "44418");
        assertEquals("Showers", text(activity, R.id.textConditions));
        // With the server gone, any further fetch fails. The location text therefore shows whether
        // a reload was attempted.
        stopStandIn();

        // At 12:31 the tick must not start a load, so the earlier "London" text survives.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertFalse(activity.weatherLoading);
        assertEquals("London", text(activity, R.id.textLocation));

        setLocalTime(13, 0);
        // At 13:00 the tick starts a load. With the server down, that load replaces the location
        // line with the error text.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        awaitWeather(activity);
        assertEquals("Weather error occurred", text(activity, R.id.textLocation));
    }

    @Test
    public void noStoredLocationIsNotSet() throws Exception {
        DockClockActivity activity = launch(context).get();
        awaitWeather(activity);

        assertEquals("Weather location not set", text(activity, R.id.textLocation));
    }

    @Test
    public void unknownLocationOrServerDownIsAnError() throws Exception {
        // Id "1" is not in YahooStandIn's place list, so its feed has no weather elements and the
        // clock shows the error text.
        DockClockActivity unknown = launchWithLocation("Nowhere", "1");
        assertEquals("Weather error occurred", text(unknown, R.id.textLocation));

        stopStandIn();
        DockClockActivity down = launchWithLocation("London", "44418");
        assertEquals("Weather error occurred", text(down, R.id.textLocation));
        // On error, the temperature line is emptied instead of keeping stale data.
        assertEquals("", text(down, R.id.textTemp));
    }

    @Test
    public void serverErrorsAreRetriedTwice() throws Exception {
        // Two 503s followed by a success still show weather, so a load makes at least three
        // requests.
        standIn.failNext(2);
        DockClockActivity activity = launchWithLocation("London", "44418");
        assertEquals("Showers", text(activity, R.id.textConditions));

        // Three 503s in a row use up every try, so this load ends in the error text.
        standIn.failNext(3);
        prefs.edit().putString("weather_units", "Ckph").commit();
        awaitWeather(activity);
        assertEquals("Weather error occurred", text(activity, R.id.textLocation));
    }

    @Test
    public void feedWithoutLastBuildDateStillShowsWeather() throws Exception {
        // The regex drops the whole element from the feed, so the app must not depend on
        // lastBuildDate to show the current weather.
        standIn.editForecast = xml -> xml.replaceFirst("<lastBuildDate>.*</lastBuildDate>", "");
        DockClockActivity activity = launchWithLocation("London", "44418");
        assertEquals("Showers", text(activity, R.id.textConditions));
    }

    @Test
    public void sunsetAndCoordinatesAreReadInAnyLocale() throws Exception {
        // The German locale writes decimals with a comma. Parsing sunset times or coordinates with
        // the default locale would then fail or give the wrong result.
        Locale.setDefault(Locale.GERMANY);
        setLocalTime(17, 31);
        DockClockActivity activity = launchWithLocation("Springfield", "2486987");
        // after the 5:01 pm sunset
        assertEquals(R.drawable.weather_clear_night, icon(activity));

        // The coordinates go to the placefinder's reverse lookup, and YahooStandIn answers it with
        // the nearest place in its list.
        LinkedHashMap<?, ?> places = new YahooWeatherProvider(context).searchLocations(null, 51.5074, -0.1278);
        assertEquals("London, United Kingdom", places.get("44418"));
    }

    // ---- the weather_location setting

    ActivityController<DockClockActivity> clock;

    /** The clock and its settings screen, opened as in PreferencesTest. */
    PreferencesActivity openSettings() {
        // PreferencesTest's setUp is run by hand so its openSettings can be reused. This also sets
        // the clock field, which stays null in tests that never call openSettings.
        PreferencesTest settingsTest = new PreferencesTest();
        settingsTest.setUp();
        PreferencesActivity settings = settingsTest.openSettings();
        clock = settingsTest.clock;
        return settings;
    }

    static void enterLocation(PreferencesActivity settings, String text) {
        // Opening the preference shows its edit dialog. Pressing the positive button submits the
        // text, as a user would.
        PreferencesTest.click(settings, "weather_location");
        ((EditTextPreference) settings.findPreference("weather_location")).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the lookup finish and its toast, choice dialog or message appear before the
        // caller checks them.
        idle();
    }

    @Test
    public void uniqueLocationIsSavedAndTheClockReloads() throws Exception {
        PreferencesActivity settings = openSettings();

        // The surrounding spaces are trimmed before the name is looked up and saved.
        enterLocation(settings, " London ");
        assertEquals("London", prefs.getString("weather_location", null));
        assertEquals("44418", prefs.getString("weather_location_id", null));
        assertEquals("yahoo", prefs.getString("weather_provider", null));
        assertEquals("Location 'London' valid, weather found", ShadowToast.getTextOfLatestToast());

        // Saving a location makes the clock reload, so the new place's weather appears without a
        // relaunch.
        awaitWeather(clock.get());
        assertEquals("London", text(clock.get(), R.id.textLocation));
        assertEquals("Showers", text(clock.get(), R.id.textConditions));
    }

    @Test
    public void sharedNameAsksWhichPlace() {
        PreferencesActivity settings = openSettings();

        // The lookup ignores case and finds two places, so nothing is saved until one is chosen.
        enterLocation(settings, "springfield");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select correct location", shadowOf(choice).getTitle());
        assertArrayEquals(new CharSequence[] { "Springfield, IL, United States", "Springfield, MO, United States" },
                shadowOf(choice).getItems());

        // Item 1 is the second entry, Springfield, MO, whose id 2486987 is then stored.
        shadowOf(choice).clickOnItem(1);
        idle();
        assertEquals("Springfield", prefs.getString("weather_location", null));
        assertEquals("2486987", prefs.getString("weather_location_id", null));
        assertFalse(choice.isShowing());
    }

    @Test
    public void unknownNameIsReportedAndBlankTextClears() {
        storeLocation("London", "44418");
        PreferencesActivity settings = openSettings();

        // An unknown name shows a message and leaves the stored location untouched.
        enterLocation(settings, "Atlantis");
        assertEquals("Sorry that location was not found, please re-enter and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("44418", prefs.getString("weather_location_id", null));

        // Whitespace-only text removes all three keys, leaving the clock with no location.
        enterLocation(settings, "  ");
        assertFalse(prefs.contains("weather_location"));
        assertFalse(prefs.contains("weather_location_id"));
        assertFalse(prefs.contains("weather_provider"));
    }

    @Test
    public void savingALocationUnderAnotherWidgetLoadsNoWeather() throws Exception {
        // Widget "2" does not show weather, so saving a location must not start a load.
        prefs.edit().putString("widget", "2").commit();
        PreferencesActivity settings = openSettings();

        enterLocation(settings, "London");
        assertFalse(clock.get().weatherLoading);
        // After resume, the chosen widget is the one on screen.
        clock.resume();
        idle();
        assertEquals(View.VISIBLE, clock.get().findViewById(R.id.widget2).getVisibility());
    }

    // ---- core.Weather

    @Test
    public void coreWeatherFetchesWeatherAndLooksUpPlaces() {
        setLocalTime(12, 30);
        // The last argument picks the unit letter. fetch returns one of Weather's error codes and
        // fills the getters only on ERROR_OK.
        Weather paris = new Weather(context, "Paris", "615702", "C");
        assertEquals(Weather.ERROR_OK, paris.fetch());
        assertEquals("Foggy", paris.getConditions());
        assertEquals("7°C, 93%, 5 kph", paris.getWeatherData());
        assertEquals(R.drawable.weather_mist, paris.getIcon());

        setLocalTime(23, 30);
        Weather springfield = new Weather(context, "Springfield", "2486987", "F");
        assertEquals(Weather.ERROR_OK, springfield.fetch());
        assertEquals("48°F, 52%, 7 mph", springfield.getWeatherData());
        assertEquals(R.drawable.weather_clear_night, springfield.getIcon());

        // A known server with an unknown id gives ERROR_EXTRACT, while an unreachable server gives
        // ERROR_HTTP, as the next test shows.
        assertEquals(Weather.ERROR_EXTRACT, new Weather(context, "Nowhere", "1", "C").fetch());

        // The map runs from woeid to display name, in the order the server returned the places.
        LinkedHashMap<String, String> places = Weather.getWoeid("SPRINGFIELD");
        assertEquals("Springfield, IL, United States", places.get("2486982"));
        assertEquals("Springfield, MO, United States", places.get("2486987"));
        assertEquals(2, places.size());
        // No match gives null, unlike an unreachable server, which gives an empty map.
        assertNull(Weather.getWoeid("Atlantis"));
    }

    @Test
    public void coreWeatherWithTheServerDown() {
        stopStandIn();

        assertTrue(Weather.getWoeid("London").isEmpty());
        assertEquals(Weather.ERROR_HTTP, new Weather(context, "London", "44418", "C").fetch());
    }
}
