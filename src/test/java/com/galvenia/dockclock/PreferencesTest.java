/*
 * Tests of the settings screen reached the way a user reaches it: launch the clock, press menu,
 * then build PreferencesActivity from the intent the clock started. The clock stays paused while
 * settings are edited, so a test can resume it and check that the edits reached it. click and pick
 * drive preferences through their normal click path and dialogs. The colour tests touch the
 * picker's views, then read the drawn pixels and the stored colour.
 */
package com.galvenia.dockclock;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvenia.dockclock.ui.ClockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.galvenia.dockclock.ClockScreenTest.idle;
import static com.galvenia.dockclock.ClockScreenTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as the clock opens it (menu key). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Every key the screen must contain; each list preference among them must offer more than one
     * entry, with as many values as entries.
     */
    static final String[] KEYS = { "activate_mode", "activate_after", "widget", "24_hour", "hide_am_pm",
            "text_color", "text_font", "text_size", "wallpaper", "brightness", "dimming", "dim_at_night",
            "touch_brighten", "orbit", "orbit_time", "orbit_size", "ringer_mode", "toast_messages",
            "weather_location", "weather_units", "alarm" };

    Context context;
    SharedPreferences prefs;
    /**
     * The clock controller from openSettings, kept so a test can resume the clock or read its
     * views after edits.
     */
    ActivityController<DockClockActivity> clock;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Launches the clock, presses menu and opens the settings screen it asks for. */
    PreferencesActivity openSettings() {
        clock = launch(context);
        clock.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The intent the menu key started is used unchanged, so the settings activity sees exactly
        // what the clock sends.
        Intent intent = shadowOf(clock.get()).getNextStartedActivity();
        // Pauses the clock as opening another activity would; resuming it later applies the edited
        // settings.
        clock.pause();
        // setup runs create, start, postCreate, resume and visible in one step.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    static void click(PreferencesActivity settings, String key) {
        // performClick runs the preference's own click handling: it toggles a checkbox or opens a
        // list's dialog.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        idle();
    }

    /** Picks a list entry the way a user does: click, then choose the item in its dialog. */
    static void pick(PreferencesActivity settings, String key, String value) {
        ListPreference list = (ListPreference) settings.findPreference(key);
        click(settings, key);
        // findIndexOfValue maps the wanted value to its row in the dialog; it returns -1 if the
        // value is not an entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(value));
        idle();
    }

    // ---- every setting

    @Test
    public void everySettingIsListedAndTheClockAppliesChanges() {
        PreferencesActivity settings = openSettings();
        for (String key : KEYS) {
            Preference preference = settings.findPreference(key);
            // The key is passed as the message, so a missing preference is named in the failure.
            assertNotNull(key, preference);
            if (preference instanceof ListPreference) {
                ListPreference list = (ListPreference) preference;
                // A list with a single entry would offer no choice.
                assertTrue(key, list.getEntries().length > 1);
                assertEquals(key, list.getEntries().length, list.getEntryValues().length);
            }
        }

        // Widget 2, a silent ringer (3), and orbit flipped from on to off.
        pick(settings, "widget", "2");
        pick(settings, "ringer_mode", "3");
        click(settings, "orbit");
        assertEquals("2", prefs.getString("widget", null));
        assertFalse(prefs.getBoolean("orbit", true));

        // Resuming the paused clock applies the new widget and ringer mode.
        clock.resume();
        idle();
        assertEquals(View.VISIBLE, clock.get().findViewById(R.id.widget2).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    // ---- 24_hour and hide_am_pm

    @Test
    public void twentyFourHourTogglesHideAmPm() {
        PreferencesActivity settings = openSettings();
        Preference hideAmPm = settings.findPreference("hide_am_pm");
        // With 24-hour time on by default, hide_am_pm starts disabled.
        assertFalse(hideAmPm.isEnabled());

        // Unticking 24-hour enables hide_am_pm and reaches the paused clock's view without a
        // resume.
        click(settings, "24_hour");
        assertTrue(hideAmPm.isEnabled());
        assertFalse(prefs.getBoolean("24_hour", true));
        assertFalse(((ClockView) clock.get().findViewById(R.id.clock1)).getTime24hrs());

        // Ticking it again disables hide_am_pm once more.
        click(settings, "24_hour");
        assertFalse(hideAmPm.isEnabled());
        assertTrue(((CheckBoxPreference) settings.findPreference("24_hour")).isChecked());
    }

    @Test
    public void autoLocationTogglesManualEntry() {
        PreferencesActivity settings = openSettings();
        Preference manual = settings.findPreference("weather_location");
        assertTrue(manual.isEnabled());

        // Turning auto location on disables manual entry.
        click(settings, "weather_location_auto");
        assertFalse(manual.isEnabled());
        // A second settings activity, built without an intent, also shows manual entry disabled.
        // So the state is stored, not held only by the first screen.
        PreferencesActivity reopened = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertFalse(reopened.findPreference("weather_location").isEnabled());

        click(settings, "weather_location_auto");
        assertTrue(manual.isEnabled());
    }

    // ---- alarm

    @Test
    public void alarmOpensTheFirstInstalledClockApp() {
        PreferencesActivity settings = openSettings();
        // Registers two clock components in the package manager, so the alarm preference has apps
        // to choose from.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"));

        // The alarm preference starts ACTION_MAIN with CATEGORY_LAUNCHER; the expected target is
        // the component added second.
        click(settings, "alarm");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(new ComponentName("com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"), started.getComponent());
    }

    @Test
    public void alarmWithNoClockAppShowsAMessage() {
        PreferencesActivity settings = openSettings();

        // With no clock app registered, nothing starts, and a dialog titled Alarm settings appears
        // instead.
        click(settings, "alarm");
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertEquals("Alarm settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // ---- text colour

    static void touch(View view, float x, float y) {
        // Sends only a down event; the picker views react to it without any move or up.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    static void assertNear(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8 and 16) within 7 each, never alpha, and
        // reports the actual colour in hex on failure.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerStoresThePickedColour() {
        PreferencesActivity settings = openSettings();
        click(settings, "text_color");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(R.id.colorpicker_viewHue);
        View box = dialog.findViewById(R.id.colorpicker_viewSatBri);
        View newColor = dialog.findViewById(R.id.colorpicker_newColor);
        RelativeLayout.LayoutParams cursor = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.colorpicker_cursor).getLayoutParams();
        RelativeLayout.LayoutParams target = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.colorpicker_target).getLayoutParams();
        // The dialog is laid out, so the sizes are real and the touches below land inside the
        // views.
        assertTrue(box.getWidth() > 0 && hue.getHeight() > 0);
        // With no stored colour, the old-colour swatch shows white.
        assertEquals(Color.WHITE, ((ColorDrawable) dialog.findViewById(R.id.colorpicker_oldColor).getBackground()).getColor());

        // half way up the strip is hue 180; the box then draws white to cyan over black
        int cursorTop = cursor.topMargin;
        touch(hue, 5f, hue.getHeight() / 2f);
        // The hue cursor moved to the touch.
        assertNotEquals(cursorTop, cursor.topMargin);
        // The box is drawn to a bitmap in NATIVE mode. Top-left is white, top-right is cyan and
        // the bottom middle is black, as the multiplied gradients give for hue 180.
        Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(drawn));
        assertNear(Color.WHITE, drawn.getPixel(0, 0));
        assertNear(Color.CYAN, drawn.getPixel(box.getWidth() - 1, 0));
        assertNear(Color.BLACK, drawn.getPixel(box.getWidth() / 2, box.getHeight() - 1));

        // the top of the strip is hue 0, the box's top right corner full saturation and value
        touch(hue, 5f, 0f);
        int targetLeft = target.leftMargin;
        touch(box, box.getWidth(), 0f);
        // The target marker moved right, to the touched edge.
        assertTrue(target.leftMargin > targetLeft);
        assertEquals(Color.RED, ((ColorDrawable) newColor.getBackground()).getColor());

        // OK stores a lower-case #rrggbb without alpha, and the paused clock shows it at once on
        // both views.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#ff0000", prefs.getString("text_color", null));
        assertEquals("#ff0000", ((ClockView) clock.get().findViewById(R.id.clock1)).getColor());
        assertEquals(Color.RED, clock.get().<android.widget.TextView>findViewById(R.id.textDate1).getCurrentTextColor());
    }

    @Test
    public void colourPickerCancelAndBackKeepTheColour() {
        prefs.edit().putString("text_color", "#336699").commit();
        PreferencesActivity settings = openSettings();

        click(settings, "text_color");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The stored colour is shown as the old colour.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) dialog.findViewById(R.id.colorpicker_oldColor).getBackground()).getColor());
        View box = dialog.findViewById(R.id.colorpicker_viewSatBri);
        // Touching the box changes the new colour, which cancel must discard.
        touch(box, 0f, 0f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("#336699", prefs.getString("text_color", null));

        click(settings, "text_color");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        touch(dialog.findViewById(R.id.colorpicker_viewSatBri), 0f, 0f);
        // Back closes the dialog and also keeps the stored colour.
        dialog.onBackPressed();
        idle();
        assertEquals("#336699", prefs.getString("text_color", null));
        assertFalse(dialog.isShowing());
    }
}
